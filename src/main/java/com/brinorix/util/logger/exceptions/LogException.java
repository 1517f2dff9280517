/*
 * Checked exception that carries a message id and a map of named parameters, which the static
 * newInstance factories fill in instead of a constructor. newInstance builds the requested
 * subclass by reflection through its no-argument constructor. It then writes the id and the
 * key/value pairs straight into the private fields through a cast to LogException. The overload
 * taking a cause delegates to it and then calls initCause. toString renders the class name, the id
 * and every pair, separated by tabs.
 */
package com.brinorix.util.logger.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * A virtual super class used by {@link Logging} methods to throw application specific checked
 * exceptions.
 * <p>
 * Derived class can add special behavior such as storing application specific information like SQL
 * statement, table name, debugging information...
 *
 *
 */
public class LogException extends Exception implements ILogExceptionRoot {
    private static final long serialVersionUID = 1L;

    private String errorMessageId;

    private final Map<String, Object> errorMessageParameters;

    /**
     * Leaves the id null and the map empty; subclasses need an accessible no-argument constructor,
     * since newInstance creates them with Class.newInstance.
     */
    public LogException() {
        errorMessageParameters = new HashMap<>(1);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());

        builder.append("\t");
        builder.append(getErrorMessageId());
        // Pairs come out in HashMap iteration order, not in the order they were given.
        for (final String key : errorMessageParameters.keySet()) {
            builder.append("\t");
            builder.append(key);
            builder.append("\t");
            builder.append(errorMessageParameters.get(key));
        }
        return builder.toString();
    }

    @Override
    public String getErrorMessageId() {
        return errorMessageId;
    }

    @Override
    public Map<String, Object> getErrorMessageParameters() {
        return errorMessageParameters;
    }

    public static final <T extends LogException> T newInstance(final Class<T> exceptionClass, final String messageId,
            final Object... parameters) throws InstantiationException, IllegalAccessException {
        // Class.newInstance needs an accessible no-argument constructor; when it can't create the
        // object it fails with the declared InstantiationException or IllegalAccessException.
        final T exception = exceptionClass.newInstance();
        ((LogException) exception).errorMessageId = messageId;

        // Parameters alternate key, value, and each key must be a String or the cast throws
        // ClassCastException. With an odd count the last key maps to null: ("FILE", "a.txt",
        // "LINE") gives FILE=a.txt and LINE=null. A repeated key keeps its last value.
        for (int i = 0; i < parameters.length; i += 2) {
            final String key = (String) parameters[i];
            Object value = null;
            if (i + 1 < parameters.length) {
                value = parameters[i + 1];
            }
            ((LogException) exception).errorMessageParameters.put(key, value);
        }
        return exception;
    }

    public static final <T extends LogException> T newInstance(final Class<T> exceptionClass, final Throwable cause,
            final String messageId, final Object... parameters) throws InstantiationException, IllegalAccessException {
        final T exception = newInstance(exceptionClass, messageId, parameters);
        // The cause is attached after the id and parameters are set; a null cause is accepted by
        // initCause and leaves the exception without one.
        exception.initCause(cause);
        return exception;
    }
}
