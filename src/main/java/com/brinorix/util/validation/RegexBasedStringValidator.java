package com.brinorix.util.validation;

import java.util.regex.Pattern;

/**
 * Validator for String, using a Regex to validate values
 * 
 */
public class RegexBasedStringValidator implements StringValidator {

    /*---[ Attributes ]-------------------------------------------------------*/

    /** Compiled Regex */
    private final Pattern pattern;

    /*---[ Constructors ]-----------------------------------------------------*/

    /**
     * Creates a new instance of RegexBasedStringValidator
     * 
     * @param argRegex
     *            Regex
     * @throws NullPointerException
     *             if Regex is <code>null</code>
     */
    public RegexBasedStringValidator(final String argRegex) {
        super();

        // Compiled once so each isValid call reuses it; a null or malformed regex fails here
        // rather than during validation.
        this.pattern = Pattern.compile(argRegex);
    }

    /*---[ Methods ]----------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid(final String argInput) {
        // matches() needs the whole input to match, so a pattern that fits only part of it fails.
        return argInput != null && this.pattern.matcher(argInput).matches();
    }

}
