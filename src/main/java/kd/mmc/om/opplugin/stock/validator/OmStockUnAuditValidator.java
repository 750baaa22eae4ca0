/*
 * Validator with an empty validate body, so it never reports an error.
 */
package kd.mmc.om.opplugin.stock.validator;

import kd.bos.entity.validate.AbstractValidator;

public class OmStockUnAuditValidator extends AbstractValidator {

	@Override
	public void validate() {
	}


}
