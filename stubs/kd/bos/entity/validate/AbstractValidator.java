/*
 * Stand-in of the host platform's base of operation validators, which the host runs before the
 * operation.
 */
package kd.bos.entity.validate;

public abstract class AbstractValidator {

    public abstract void validate();
}
