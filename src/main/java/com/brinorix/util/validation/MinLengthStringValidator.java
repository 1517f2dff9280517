package com.brinorix.util.validation;

/**
 * Validator for String, checking that it reaches a minimum length
 * 
 */
public class MinLengthStringValidator implements StringValidator {

    /*---[ Attributes ]-------------------------------------------------------*/

    /** Minimum length */
    private final int min;
    /*---[ Constructors ]-----------------------------------------------------*/

    /**
     * Creates a new instance of MinLengthStringValidator
     * 
     * @param argMin
     *            Minimum length
     * @throws IllegalArgumentException
     *             if min length is negative
     */
    public MinLengthStringValidator(final int argMin) {
        super();

        // Zero is accepted and then every non-null string passes, including the empty one.
        if (argMin < 0) {
            throw new IllegalArgumentException("Minimum cannot be negative");
        }
        min = argMin;
    }

    /*---[ Methods ]----------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid(final String argInput) {
        // Null never passes, even with a minimum of zero; a string exactly min characters long
        // does.
        if ((argInput == null) || (argInput.length() < this.min)) {
            return false;
        }

        return true;
    }

}
