package com.brinorix.util.xml;

import com.brinorix.util.FileHelper;
import com.brinorix.util.Logger;
import com.brinorix.util.StringHelper;
import com.brinorix.util.XMLFormatter;
import com.brinorix.util.logger.Logging;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Top level class providing tools to write a XML file.
 * <p>
 * The pattern of use is the following, for the simplest call to produce a stream:
 * 
 * <pre>
 * private void produceFile(final String argTargetFilePath) {
 *   final Writer writer = ...; // Get the writer where content must be produced
 *   this.startDocument(argTargetFilePath, writer);
 *   ... Produce the content ...
 *   ... Do not forget to call methods to complete current XML tags if any remaining open
 *   this.endDocument(true);
 * }
 * </pre>
 * 
 * @see IInterpreter
 */
public abstract class AbstractXMLFileWriter implements IInterpreter {

    /*---[ Attributes ]-------------------------------------------------------*/

    /** Message output */
    private final Logger out;

    /**
     * Source files must lie under this root; target paths keep their position relative to it.
     */
    private String sourceRootPath;

    private String targetRootPath;

    /**
     * Encodes the output and is also named in the XML declaration, so the two agree.
     */
    private Charset charset;

    private boolean isVerbose;

    /**
     * True only while a file opened by getWriter is in use; a writer passed in by the caller
     * leaves it false.
     */
    private boolean inFile;

    /** Formatter used to rewrite the file */
    private final XMLFormatter xmlFormatter;

    /*---[ Constructors ]-----------------------------------------------------*/

    /**
     * Create a new instance of AbstractXMLFileWriter
     */
    protected AbstractXMLFileWriter() {
        // Without an explicit logger, messages go through the legacy wrapper.
        this(Logging.createLegacyLoggerWrapper());
    }

    /**
     * Create a new instance of AbstractXMLFileWriter
     * 
     * @param argLogger
     *            The logger to use
     */
    protected AbstractXMLFileWriter(final Logger argLogger) {
        this.out = argLogger;
        this.sourceRootPath = null;
        this.targetRootPath = null;
        this.isVerbose = false;
        this.inFile = false;
        // Stays the platform charset until UTF-8 is requested.
        this.charset = Charset.defaultCharset();

        // Formatter producing the XML output
        this.xmlFormatter = new XMLFormatter(argLogger);
    }

    /*---[ Methods ]----------------------------------------------------------*/

    /**
     * Set parameters to generate management file
     * 
     * @param argSourceRootPath
     *            Path of root folder to get source files
     * @param argTargetRootPath
     *            Path of target folder for management file. In case it is different for source folder, original
     *            arborescence is recreated. In case source folder and target folder are equal, an error message is
     *            output.
     * @param argIsUnicode
     *            <code>true</code> = the XML file is UTF-8, <code>false</code> = the XML file uses the default charset
     * @param argIsVerbose
     *            Verbose mode
     */
    public void setFileGenerationOptions(final String argSourceRootPath, final String argTargetRootPath, final boolean argIsUnicode,
            final boolean argIsVerbose) {

        // Check parameters
        if (StringHelper.isEqual(argSourceRootPath, argTargetRootPath)) {
            // Equal roots are only reported; the options below are still applied, so target files
            // would replace their source files.
            this.out.print("XML_OVERWRITING_ERROR", "ROOT_FOLDER", argSourceRootPath);
        }

        this.sourceRootPath = argSourceRootPath;
        this.targetRootPath = argTargetRootPath;
        this.isVerbose = argIsVerbose;
        this.setUnicodeEncoding(argIsUnicode);
    }

    /**
     * Defines if the produced files must be encoded in UTF-8
     * 
     * @param argIsUnicode
     *            <code>true</code> = UTF-8, <code>false</code> = default
     */
    public void setUnicodeEncoding(final boolean argIsUnicode) {
        // UTF-8 is always available on the Java platform, so this lookup cannot fail.
        this.charset = argIsUnicode ? Charset.forName("UTF-8") : Charset.defaultCharset();
    }

    /**
     * Calculate the file path associated to a XML target file, depending on the path of the file (under root path) of
     * the source code.
     * 
     * @param argLogger
     *            The logger
     * @param argSourceRootPath
     *            The root path of the source files
     * @param argTargetRootPath
     *            The root path of the target files
     * @param argFilePath
     *            The file path of the source file of the produced information
     * @return The used file path (<code>null</code> in case of error in parameters)
     */
    public static String buildTargetFilePath(final Logger argLogger, final String argSourceRootPath, final String argTargetRootPath,
            final String argFilePath) {

        // Get the file path in the usual representation
        final String filePath = FileHelper.getCanonicalPath(argFilePath);

        // A plain string prefix test on the canonical path, so the source root must be in the same
        // canonical form.
        if (filePath.startsWith(argSourceRootPath) == false) {
            argLogger.print("XML_WRONG_ROOT_PATH", "ROOT_FOLDER", argSourceRootPath, "FILE_PATH", filePath);
            return null;
        }

        // Deduce the file path from file path
        String newPath;
        // Root /src and file /src/a/b.xml give the suffix /a/b.xml, which is placed under the
        // target root.
        final String fileSuffix = filePath.substring(argSourceRootPath.length());
        newPath = FileHelper.buildFilePath(argTargetRootPath, fileSuffix);

        return newPath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
        // Each run starts with no file marked as open.
        this.inFile = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void done() {
        // Nothing to do, only a virtual method.
    }

    /*---[ Methods : transformation handling ]--------------------------------*/

    /**
     * Open a writer on the next file
     * 
     * @param argTargetFilePath
     *            The file path to use for next file produced. In case of <code>null</code>, no writer is created
     * @return the used writer output writer, <code>null</code> in case of error
     */
    private Writer getWriter(final String argTargetFilePath) {

        // Next stream
        FileOutputStream outputStream = null;
        try {
            if (argTargetFilePath != null) {
                // false truncates an existing file instead of appending to it.
                outputStream = new FileOutputStream(argTargetFilePath, false);
            }
        } catch (final FileNotFoundException e) {
            this.out.print("IO_FILE_ERROR", "SYSLOG", e.getMessage());
            return null;
        }
        if (outputStream == null) {
            // A null path gives no writer and logs nothing.
            return null;
        }

        // New writer
        final Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream, this.charset));
        // Set only for files this class opened itself.
        this.inFile = true;

        // Return writer
        return writer;
    }

    /**
     * Terminate writer of XML flux (so that output file is complete).
     * 
     * @param argIsClosing
     *            <code>true</code> = the writer is closed (all files are ended), <code>false</code> = the writer is
     *            not closed (but the current file is ended)
     */
    private void releaseWriter(final boolean argIsClosing) {

        try {
            if (argIsClosing || this.inFile) {
                // A closing release closes the writer even when the caller supplied it, and a file
                // opened here is always closed; otherwise the writer is only detached and stays open.
                final Writer writer = this.xmlFormatter.getWriter();
                if (writer != null) {
                    writer.close();
                }
            }
            // Detached in both cases, so later output cannot reach the old writer.
            this.xmlFormatter.setWriter(null);

        } catch (final IOException e) {
            this.out.print("IO_FILE_ERROR", "SYSLOG", e.getMessage());
        }

        // Reset even when closing failed.
        this.inFile = false;
    }

    /*---[ Methods ]----------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract void open(String filePath);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract void close();

    /*---[ Helper methods for sub-classes ]-----------------------------------*/

    /**
     * File is started, so output information.
     * <p>
     * The target file path is deduced from the root paths and from the source file path.
     * 
     * @param argSourceFilePath
     *            The source file path
     * @return <code>true</code> if the file is opened, <code>false</code> otherwise
     */
    protected boolean startDocument(final String argSourceFilePath) {
        // Calculate the file path
        final String targetFilePath = buildTargetFilePath(this.out, this.sourceRootPath, this.targetRootPath, argSourceFilePath);
        // buildTargetFilePath has already logged why no path was produced.
        if (targetFilePath == null) {
            return false;
        }

        // use writer to write the file
        return startDocument(targetFilePath, null);
    }

    /**
     * Initialize the writing of an XML document.
     * 
     * @param argTargetFilePath
     *            The target path, used to open a file when no writer is given, and for display
     * @param argOptionalWriter
     *            The writer to use to directly write, or <code>null</code> to use a destination file
     * @return <code>true</code> if the XML document is properly started, <code>false</code> otherwise
     */
    protected boolean startDocument(final String argTargetFilePath, final Writer argOptionalWriter) {
        // Get the writer
        final Writer writer = (argOptionalWriter != null) ? argOptionalWriter : this.getWriter(argTargetFilePath);
        // No writer was given and no file could be opened.
        if (writer == null) {
            return false;
        }

        // Start output
        if (this.isVerbose) {
            this.out.print("XML_START_FILE_WRITE", "FILE_PATH", argTargetFilePath);
        }

        // Next output
        this.xmlFormatter.setWriter(writer);
        // The declaration names the same charset that the writer encodes with.
        this.xmlFormatter.startDocument(true, this.charset.name());

        return true;
    }

    protected void startElement(final String argElement) {
        this.xmlFormatter.startElement(argElement);
    }

    protected void addAttribute(final String argName, final String argValue) {
        this.xmlFormatter.addAttribute(argName, argValue);
    }

    /**
     * Adds a text into the current element
     * 
     * @param argText
     *            The text
     */
    protected void addText(final String argText) {
        // CDATA keeps special characters unescaped; the text must not contain the ]]> end marker,
        // which would end the section early.
        this.xmlFormatter.emitSafeData("<![CDATA["); //$NON-NLS-1$
        this.xmlFormatter.emitSafeData(argText);
        this.xmlFormatter.emitSafeData("]]>"); //$NON-NLS-1$
    }

    /**
     * Adds a text into the current element.
     * <p>
     * This method can be used only if the added text is guaranteed to be XML-safe (i.e. without any special characters
     * to escape)
     * 
     * @param argText
     *            The text
     */
    protected void addSafeText(final String argText) {
        this.xmlFormatter.emitSafeData(argText);
    }

    protected void endElement(final boolean argIsCorrect) {
        this.xmlFormatter.endElement(argIsCorrect);
    }

    protected void endTextElement(final boolean argIsCorrect) {
        this.xmlFormatter.endTextElement(argIsCorrect);
    }

    /**
     * Terminate the XML document, and the work
     */
    protected void endDocument() {
        // Also closes the writer, including a writer passed in by the caller.
        this.endDocument(true);
    }

    /**
     * Terminate the XML document
     * 
     * @param argIsStopRequested
     *            <code>true</code> = terminate the writing, <code>false</code> = terminate current document
     */
    protected void endDocument(final boolean argIsStopRequested) {
        // Terminate current work
        this.xmlFormatter.endDocument();
        // The document is finished before the writer is released, so closing writes out the
        // complete content.
        this.releaseWriter(argIsStopRequested);

        // End of output
        if (this.isVerbose) {
            this.out.print("XML_END_FILE_WRITE");
        }
    }

    /**
     * @return the verbose
     */
    protected boolean isVerbose() {
        return this.isVerbose;
    }

    /**
     * Indicate if we are currently in a file
     * 
     * @return <code>true</code> if the writer is in a file, <code>false</code> otherwise
     */
    protected boolean inFile() {
        return this.inFile;
    }
}
