package com.brinorix.util.xml;

/**
 * Interface to interpret a file
 * <p>
 * Standard use of properties is: open a file at time it is parsed, then close it when file parsing ends.
 * 
 */
public interface IInterpreter {
    /**
     * Initializes the work
     */
    void init();

    /**
     * Terminates the work
     */
    void done();

    /**
     * Initializes work on the specified file
     * 
     * @param argFilePath
     *            The file path
     */
    void open(final String argFilePath);

    /**
     * Terminates with the opened file
     */
    void close();
}
