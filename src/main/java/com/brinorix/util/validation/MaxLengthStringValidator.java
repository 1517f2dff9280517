package com.brinorix.util.validation;

/**
 * Validator for String, checking if it does not exceed a maximum length
 * 
 */
public class MaxLengthStringValidator implements StringValidator {

    /*---[ Attributes ]-------------------------------------------------------*/

    /** Maximum length */
    private final int max;
    /*---[ Constructors ]-----------------------------------------------------*/

    /**
     * Creates a new instance of MaxLengthStringValidator
     * 
     * @param argMax
     *            Maximum length
     * @throws IllegalArgumentException
     *             if max length is negative
     */
    public MaxLengthStringValidator(final int argMax) {
        super();

        // Zero is accepted and then only the empty string passes.
        if (argMax < 0) {
            throw new IllegalArgumentException("Maximum cannot be negative");
        }
        this.max = argMax;
    }

    /*---[ Methods ]----------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid(final String argInput) {
        // Null never passes; a string exactly max characters long does, so max 5 accepts "abcde"
        // and rejects "abcdef".
        if ((argInput == null) || (argInput.length() > this.max)) {
            return false;
        }

        return true;
    }

}
