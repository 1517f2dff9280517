package com.brinorix.util.logger.exceptions;

import java.util.Map;

/**
 * Interface for {@link LogException} and {@link FatalLogException}. It gives access getters to the
 * internal log message and the dictionary of all conversion parameters.
 *
 *
 */
public interface ILogExceptionRoot {
    /**
     * Getter for the message property.
     * 
     * @return {@code errorMessageId}
     */
    public String getErrorMessageId();

    /**
     * Getter for the message parameters.
     * 
     * @return {@code errorMessageParameters}.
     */
    public Map<String, Object> getErrorMessageParameters();
}
