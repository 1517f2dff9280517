/*
 * Checks that RegexBasedStringValidator fails fast on a null pattern and compiles an empty one. It
 * then runs a forbidden-character pattern and a hyphenated hexadecimal pattern against inputs that
 * must pass or fail.
 */
package com.brinorix.util.validation;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for RegexBasedStringValidator
 * 
 */
public class RegexBasedStringValidatorTest {

    /*---[ Tests: constructor ]-----------------------------------------------*/

    @Test
    public void testConstructorWithNull() {
        // Pattern.compile throws NullPointerException on a null regex; the empty catch body means
        // that exception is the passing outcome.
        try {
            new RegexBasedStringValidator(null);
            Assert.fail("Expected NullPointerexception");
        } catch (NullPointerException e) {
        }
    }

    /**
     * An empty pattern must compile without throwing.
     */
    @Test
    public void testConstructorWithEmptyString() {
        // check no error
        new RegexBasedStringValidator("");
    }

    /*---[ Tests: validation ]-------------------------------------------------*/

    @Test
    public void testValidatorAntiSpecialCharacters() {
        // The literal unescapes to a negated class excluding backslash, slash, colon, asterisk,
        // question mark, double quote, less-than, greater-than and pipe, repeated zero or more
        // times. Because matches() needs the whole input to fit, one forbidden character anywhere
        // fails, while an empty string passes.
        final Validator<String> locValidator = new RegexBasedStringValidator("[^\\\\/:*?\\\"<>|]*"); //$NON-NLS-1$

        // Windows forbidden chars
        Assert.assertFalse("Expected non-validation with backslash", locValidator.isValid("foo\\bar"));
        Assert.assertFalse("Expected non-validation with slash", locValidator.isValid("foo/bar"));
        Assert.assertFalse("Expected non-validation with column", locValidator.isValid("foo:bar"));
        Assert.assertFalse("Expected non-validation with asterisk", locValidator.isValid("foo*bar"));
        Assert.assertFalse("Expected non-validation with question mark", locValidator.isValid("foo?bar"));
        Assert.assertFalse("Expected non-validation with double-quote", locValidator.isValid("foo\"bar"));
        Assert.assertFalse("Expected non-validation with less-than sign", locValidator.isValid("foo<bar"));
        Assert.assertFalse("Expected non-validation with more-than sign", locValidator.isValid("foo>bar"));

        // Possible script injections
        Assert.assertFalse("Expected non-validation with 1st iframe construction",
                locValidator.isValid("<iframe src=>http://demo.testfire.net>"));
        // Each of these injection strings fails on its angle brackets alone.
        Assert.assertFalse("Expected non-validation with 2nd iframe construction",
                locValidator.isValid("<iframe src=>http://www.google.co.in>"));
        Assert.assertFalse("Expected non-validation with 1st script construction",
                locValidator.isValid("<script>alert('XSS')</script>"));
        Assert.assertFalse("Expected non-validation with 1st script construction",
                locValidator.isValid("<script>alert(1)</script>"));

        // Some values expected valid
        Assert.assertTrue("Expected validation with empty string", locValidator.isValid(""));
        // Comma, space and exclamation mark are outside the excluded set.
        Assert.assertTrue("Expected validation with hello world", locValidator.isValid("Hello, world!"));
        Assert.assertTrue("Expected validation with complex app name",
                locValidator.isValid("App-foobar_V1.5, release 7"));
        // Non-ASCII letters pass because the class excludes only the listed characters.
        Assert.assertTrue("Expected validation with non-ascii letters",
                locValidator.isValid("\u00e9\u00C7\u65E9\u5B89"));
    }

    @Test
    public void testValidatorGuid() {
        // Requires groups of 8, 4, 4, 4 and 12 characters separated by hyphens, where \p{XDigit}
        // matches 0-9, a-f and A-F.
        final Validator<String> locValidator = new RegexBasedStringValidator(
                "\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}"); //$NON-NLS-1$

        // Some values expected invalid
        Assert.assertFalse("Expected non-validation with empty string", locValidator.isValid(""));
        // "foobar" has no hyphens and the wrong length, so the whole-input match fails.
        Assert.assertFalse("Expected non-validation with foobar", locValidator.isValid("foobar"));
        // The last group has 11 digits instead of 12.
        Assert.assertFalse("Expected non-validation with truncated GUID",
                locValidator.isValid("1f00d4fd-cc34-4138-8cfe-2db58856a9a"));
        // The last group has 13 characters, and matches() rejects the trailing extra one.
        Assert.assertFalse("Expected non-validation with GUID too long",
                locValidator.isValid("1f00d4fd-cc34-4138-8cfe-2db58856a9ab1"));
        // 'x' is not a hexadecimal digit.
        Assert.assertFalse("Expected non-validation with non-hexadecimal",
                locValidator.isValid("xxxxxxxx-cc34-4138-8cfe-2db58856a9ab"));

        // Groups of 8-4-4-4-12, all hexadecimal, match the whole input.
        Assert.assertTrue("Expected validation with valid GUID", locValidator.isValid("1f00d4fd-cc34-4138-8cfe-2db58856a9ab"));
    }
}
