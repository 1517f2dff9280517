/*
 * Checks that MaxLengthStringValidator rejects a negative maximum when built, and that with a
 * maximum of 35 it accepts a shorter string but rejects a longer one or null.
 */
package com.brinorix.util.validation;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for MaxLengthStringValidator
 * 
 */
public class MaxLengthStringValidatorTest {

    /*---[ Tests: constructor ]-----------------------------------------------*/

    @Test
    public void testConstructorOk() {
        // check no error
        new MaxLengthStringValidator(35);
    }

    /**
     * Zero is accepted because the constructor throws only for values below zero.
     */
    @Test
    public void testConstructorOkWithMaxZero() {
        // check no error
        new MaxLengthStringValidator(0);
    }

    @Test
    public void testConstructorKoWithMaxNegative() {
        // Reaching fail means -35 was accepted; the catch also pins the exact message text.
        try {
            new MaxLengthStringValidator(-35);
            Assert.fail("Expected IllegalArgumentException for a negative max argument");
        } catch (IllegalArgumentException e) {
            Assert.assertEquals("Expected appropriate message in exception", "Maximum cannot be negative", e.getMessage());
        }
    }

    /*---[ Tests: validation ]-------------------------------------------------*/

    @Test
    public void testValidatorWithCandidateOk() {
        final MaxLengthStringValidator locValidator = new MaxLengthStringValidator(35);
        // "Hello, World!" has 13 characters, well within 35.
        Assert.assertTrue("Expected validation", locValidator.isValid("Hello, World!"));
    }

    @Test
    public void testValidatorWithCandidateTooLong() {
        final MaxLengthStringValidator locValidator = new MaxLengthStringValidator(35);
        // Seven five-letter words plus six spaces make 41 characters, so 41 > 35 fails.
        Assert.assertFalse("Expected non-validation",
                locValidator.isValid("Hello hello hello hello hello hello hello"));
    }

    @Test
    public void testValidatorWithCandidateNull() {
        final MaxLengthStringValidator locValidator = new MaxLengthStringValidator(35);
        // Null is rejected before any length is read, so no exception is expected.
        Assert.assertFalse("Expected non-validation", locValidator.isValid(null));
    }
}
