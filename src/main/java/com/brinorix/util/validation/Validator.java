package com.brinorix.util.validation;

/**
 * Generic interface for validation
 * <p>
 * Typical usage is:
 * 
 * <pre>
 * Validator<String> validator = ... get a validator ...;
 * if (validator.isValid("foobar")) {
 *   ...
 * }
 * </pre>
 * 
 * @param <T>
 *            The type of the input to validate
 */
public interface Validator<T> {

    /**
     * Indicates whether an input is valid or not
     * 
     * @param argInput
     *            Input to check
     * @return <code>true</code> if input is valid, <code>false</code> otherwise
     */
    boolean isValid(T argInput);
}
