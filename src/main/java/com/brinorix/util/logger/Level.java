package com.brinorix.util.logger;

/** Enumeration of all the supported log levels. */
public enum Level
{
    /**
     * Constants are declared from least to most severe, so ordinal order follows severity.
     */
    DEBUG,
    DETAIL,
    INFO,
    WARNING,
    ERROR,
    FATAL
}
