package com.brinorix.util.logger;

import com.brinorix.util.logger.exceptions.LogException;

/**
 * Interface of object dedicated to configure and provide a log writer.
 */
public interface ILogWriterConfiguration
{
    /**
     * Gets a log writer instance which is capable of storing messages.
     */
    ILogWriter getWriter() throws LogException;

    /**
     * Gets the string representation of this log writer configuration.
     */
    String getConfiguration();
}
