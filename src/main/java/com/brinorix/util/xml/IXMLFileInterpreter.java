/*
 * Declares init, open on a file path, close and done.
 */
package com.brinorix.util.xml;

public interface IXMLFileInterpreter {

    void init();

    void open(String argFilePath);

    void close();

    /**
     * Terminates the work
     */
    void done();
}
