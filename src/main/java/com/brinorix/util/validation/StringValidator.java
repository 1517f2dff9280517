package com.brinorix.util.validation;

/**
 * Interface for String validation
 * 
 */
public interface StringValidator extends Validator<String> {
}
