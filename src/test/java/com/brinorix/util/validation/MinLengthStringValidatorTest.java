/*
 * Checks that MinLengthStringValidator rejects a negative minimum when built, and that with a
 * minimum of 8 it accepts a long enough string but rejects a shorter one or null.
 */
package com.brinorix.util.validation;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for MinLengthStringValidator
 * 
 */
public class MinLengthStringValidatorTest {

    /*---[ Tests: constructor ]-----------------------------------------------*/

    @Test
    public void testConstructorOk() {
        // check no error
        new MinLengthStringValidator(35);
    }

    /**
     * Zero is accepted because the constructor throws only for values below zero.
     */
    @Test
    public void testConstructorOkWithMinZero() {
        // check no error
        new MinLengthStringValidator(0);
    }

    @Test
    public void testConstructorKoWithMinNegative() {
        // Reaching fail means -35 was accepted; the catch also checks the exact message.
        try {
            new MinLengthStringValidator(-35);
            Assert.fail("Expected IllegalArgumentException for a negative min argument");
        } catch (IllegalArgumentException e) {
            Assert.assertEquals("Expected appropriate message in exception", "Minimum cannot be negative",
                    e.getMessage());
        }
    }

    /*---[ Tests: validation ]-------------------------------------------------*/

    @Test
    public void testValidatorWithCandidateOk() {
        final MinLengthStringValidator locValidator = new MinLengthStringValidator(8);
        // "Hello, World!" has 13 characters, and 13 is not below 8.
        Assert.assertTrue("Expected validation", locValidator.isValid("Hello, World!"));
    }

    @Test
    public void testValidatorWithCandidateTooShort() {
        final MinLengthStringValidator locValidator = new MinLengthStringValidator(8);
        // "Hello" has 5 characters, and 5 < 8 fails.
        Assert.assertFalse("Expected non-validation", locValidator.isValid("Hello"));
    }

    @Test
    public void testValidatorWithCandidateNull() {
        final MinLengthStringValidator locValidator = new MinLengthStringValidator(8);
        // Null is rejected before length is read, so no exception escapes.
        Assert.assertFalse("Expected non-validation", locValidator.isValid(null));
    }
}
