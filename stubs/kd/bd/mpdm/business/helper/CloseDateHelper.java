/*
 * Working replacement of another application's helper: the book date of an inventory bill. Close
 * dates are data: a row of CLOSE_ACCOUNT holds an organisation's inventory close date.
 */
package kd.bd.mpdm.business.helper;

import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CloseDateHelper {

    /** Inventory close dates: org, closedate. */
    public static final String CLOSE_ACCOUNT = "im_closeaccount";

    /**
     * The book date is the business date (biztime), unless the organisation's inventory is closed
     * up to that date: then it is the day after the last close date.
     */
    public static void initBookDate(String entityName, DynamicObject bill, MainEntityType srcMainType) {
        Date bookDate = (Date) bill.get("biztime");
        DynamicObject org = bill.getDynamicObject("org");
        if (org != null) {
            for (DynamicObject row : QueryServiceHelper.query(CLOSE_ACCOUNT, "closedate", new QFilter("org", "=", org.getPkValue()).toArray())) {
                Date closeDate = (Date) row.get("closedate");
                if (bookDate == null || !bookDate.after(closeDate)) {
                    bookDate = Date.from(closeDate.toInstant().plus(1, ChronoUnit.DAYS));
                }
            }
        }
        bill.set("bookdate", bookDate);
    }
}
