package com.brinorix.util.logger;

import java.util.UUID;

/**
 * Information about an execution context, allowing a log message to be
 * linked to its context.
 */
public interface IContextInfo
{
    /**
     * Gets the {@linkplain UUID identifier} of this context.
     */
    UUID getUUID();

    /**
     * Gets the UUID identifier of the parent context.
     */
    UUID getParentUUID();

    /**
     * Gets a label (short String to display in log messages) for this context.
     */
    String getLabel();
}
