package com.brinorix.util.logger.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Used when the application treatment must stop due to an unrecoverable error. It is thrown by
 * {@link Logging} method {@code fatal}.
 * 
 * 
 */
public final class FatalLogException extends RuntimeException implements ILogExceptionRoot {
    private static final long serialVersionUID = 1L;

    private String errorMessageId;
    private final Map<String, Object> errorMessageParameters;

    /**
     * Constructor with all internal data initialized to 0 or {@code null}.
     */
    public FatalLogException() {
        errorMessageParameters = new HashMap<>(1);
    }

    /**
     * Parameters are read as alternating key and value; a trailing key with no value maps to null,
     * and a non-String key throws ClassCastException. For example, 4 arguments give 2 entries.
     */
    public FatalLogException(final Throwable cause, final String messageId, final Object... parameters) {
        errorMessageParameters = new HashMap<>(parameters.length / 2);
        this.errorMessageId = messageId;
        for (int i = 0; i < parameters.length; i += 2) {
            final String key = (String) parameters[i];
            Object value = null;
            if (i + 1 < parameters.length) {
                value = parameters[i + 1];
            }
            this.errorMessageParameters.put(key, value);
        }
        // The superclass is built without a cause, so this is the one allowed initCause call.
        initCause(cause);
    }

    @Override
    public String getErrorMessageId() {
        return errorMessageId;
    }

    @Override
    public Map<String, Object> getErrorMessageParameters() {
        return errorMessageParameters;
    }
}
