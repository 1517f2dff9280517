package com.brinorix.util.xml;

import com.brinorix.util.FileHelper;
import com.brinorix.util.Logger;
import com.brinorix.util.StringHelper;
import com.brinorix.util.WeakBoolean;
import com.brinorix.util.logger.Logging;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Top level class providing tools to read a XML file
 * 
 * @see IInterpreter
 */
public abstract class AbstractXMLFileReader extends DefaultHandler {

    /*---[ Attributes ]-------------------------------------------------------*/

    /** Message output */
    private final Logger out;

    /**
     * Canonical path of the file being read, handed to the interpreter when the document starts.
     */
    private String currentXmlFilePath;
    /**
     * Kept across reads; null disables schema validation.
     */
    private Schema validationSchema;
    /**
     * Set at the start of each read; the SAX callbacks forward to it, so it must be set before
     * parsing begins.
     */
    private IInterpreter currentXmlFileInterpreter;
    private boolean isVerboseReading;
    /**
     * Text is collected only between activation and deactivation.
     */
    private boolean isRecordingCharacters;
    /**
     * Created on first activation and reused afterwards.
     */
    private StringBuilder charactersRecorder;

    /*---[ Constructors ]-----------------------------------------------------*/

    /**
     * Create a new instance of AbstractXMLFileReader
     */
    protected AbstractXMLFileReader() {
        // Without an explicit logger, messages go through the legacy wrapper.
        this.out = Logging.createLegacyLoggerWrapper();
        this.currentXmlFilePath = null;
        this.currentXmlFileInterpreter = null;
        this.isVerboseReading = false;
    }

    /**
     * Create a new instance of AbstractXMLFileReader
     * 
     * @param argLogger
     *            The logger to use
     */
    protected AbstractXMLFileReader(final Logger argLogger) {
        // Used as given for every message this reader prints.
        this.out = argLogger;
        this.currentXmlFilePath = null;
        this.currentXmlFileInterpreter = null;
        this.isVerboseReading = false;
    }

    /*---[ Methods: initialization ]------------------------------------------*/

    /**
     * Defines a schema for XML validation
     * 
     * @param argSchema
     *            Schema. If <code>null</code>, no XML validation is performed
     */
    protected void setSchema(final Schema argSchema) {
        // Applies to reads started after this call, since the schema is given to each new parser
        // factory.
        validationSchema = argSchema;
    }

    /*---[ Methods: reading file ]-------------------------------------------*/

    /**
     * @return The interpreter currently attached to the reader
     */
    protected IInterpreter getInterpreter() {
        return this.currentXmlFileInterpreter;
    }

    /**
     * Reads a file
     * 
     * @param argInterpreter
     *            The interpreter to use
     * @param argXmlFilePath
     *            The file path to read
     * @param argIsVerbose
     *            Verbose mode, available through {@link #isVerbose()}
     * @return <code>true</code> if the passes succeeds, <code>false</code> otherwise
     */
    protected final boolean readFile(final IInterpreter argInterpreter, final String argXmlFilePath, final boolean argIsVerbose) {
        // Decodes as UTF-8; the platform charset is used only when asked for explicitly.
        return this.readFile(argInterpreter, argXmlFilePath, false, argIsVerbose);
    }

    /**
     * Reads a file, knowing a possible older format of encoding (platform default charset).
     * 
     * @param argInterpreter
     *            The interpreter to use
     * @param argXmlFilePath
     *            The actual file path to parse
     * @param argIsOlderVersion
     *            <code>true</code> = the file is read with the platform default charset, <code>false</code> = UTF-8
     * @param argIsVerbose
     *            Verbose mode, available through {@link #isVerbose()}
     * @return <code>true</code> if the passes succeeds, <code>false</code> otherwise
     */
    protected final boolean readFile(final IInterpreter argInterpreter, final String argXmlFilePath, final boolean argIsOlderVersion,
            final boolean argIsVerbose) {
        // Seek a stream from the file path
        final InputStream xmlInputStream = FileHelper.openInputStream(this.getOut(), this.getClass(), "", argXmlFilePath);
        // A file that cannot be opened ends the read before the interpreter is initialised, so
        // neither init nor done runs.
        if (xmlInputStream == null) {
            this.getOut().print("XML_CONFIGURATION_FILE_ERROR", "FILEPATH", argXmlFilePath);
            return false;
        }

        final Reader xmlFileReader;

        if (argIsOlderVersion) {
            // No charset is given, so the platform default applies; with a Reader the parser does
            // not use the encoding named in the XML declaration.
            xmlFileReader = new InputStreamReader(xmlInputStream);
        } else {
            xmlFileReader = FileHelper.createUTF8Reader(xmlInputStream);
        }
        // Read the string content
        return this.readContents(argInterpreter, argXmlFilePath, xmlFileReader, argIsVerbose);
    }

    /**
     * Check if a history file is in the older version format, recognized by a 'w' as 31st byte.
     *
     * @param argXmlFilePath
     *            The actual file path to parse
     * @return <code>true</code> if the file is in the older version format, <code>false</code> otherwise
     */
    public final boolean isOlderVersion(final String argXmlFilePath) {
        // Seek a stream from the file path
        final InputStream xmlInputStream = FileHelper.openInputStream(this.getOut(), this.getClass(), "", argXmlFilePath);
        // A file that cannot be opened is reported as not in the older format.
        if (xmlInputStream == null) {
            return false;
        }
        // Only the first 31 bytes are needed; index 30 is the 31st byte.
        final byte[] bytes = new byte[31];

        try {
            // Read errors are ignored; bytes not read stay zero, so a short or unreadable file
            // tests false.
            xmlInputStream.read(bytes);
        } catch (final IOException argE) {
            // Do nothing
        } finally {
            try {
                xmlInputStream.close();
            } catch (final IOException argE) {
                // Do nothing
            }
        }

        if (bytes[30] == 119) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads contents of a file
     * 
     * @param argInterpreter
     *            The interpreter to use
     * @param argXmlFilePath
     *            The file path to read
     * @param argXmlFileReader
     *            The contents to parse
     * @param argIsVerbose
     *            Verbose mode, available through {@link #isVerbose()}
     * @return <code>true</code> if the passes succeeds, <code>false</code> otherwise
     */
    protected final boolean readContents(final IInterpreter argInterpreter, final String argXmlFilePath, final Reader argXmlFileReader,
            final boolean argIsVerbose) {

        // Create the SAX InputSource from the reader
        return this.readContents(argInterpreter, argXmlFilePath, argXmlFileReader, new InputSource(argXmlFileReader), argIsVerbose);
    }

    /**
     * Reads contents of a file
     * 
     * @param argInterpreter
     *            The interpreter to use
     * @param argXmlFilePath
     *            The file path to read
     * @param argXmlFileStream
     *            The contents to parse
     * @param argIsVerbose
     *            Verbose mode, available through {@link #isVerbose()}
     * @return <code>true</code> if the passes succeeds, <code>false</code> otherwise
     */
    protected final boolean readContents(final IInterpreter argInterpreter, final String argXmlFilePath, final InputStream argXmlFileStream,
            final boolean argIsVerbose) {

        // Create the SAX InputSource from the stream
        return this.readContents(argInterpreter, argXmlFilePath, argXmlFileStream, new InputSource(argXmlFileStream), argIsVerbose);
    }

    /**
     * Reads XML contents.
     * <p>
     * This is the last method called by all others, containing the current implementation.
     * 
     * @param argInterpreter
     *            The interpreter to use
     * @param argXmlFilePath
     *            The file path to read
     * @param argXmlCloseableSource
     *            The contents to parse, under a Closeable status (required to parse both InputStream and Reader)
     * @param argXmlFileInputSource
     *            The contents to parse, under a InputSource status (required by the SAX parser)
     * @param argIsVerbose
     *            Verbose mode, available through {@link #isVerbose()}
     * @return <code>true</code> if the passes succeeds, <code>false</code> otherwise
     */
    private boolean readContents(final IInterpreter argInterpreter, final String argXmlFilePath, final Closeable argXmlCloseableSource,
            final InputSource argXmlFileInputSource, final boolean argIsVerbose) {

        // Initialization
        this.currentXmlFileInterpreter = argInterpreter;
        // A null path stays null instead of being canonicalised; the interpreter's open receives
        // whatever is stored here.
        this.currentXmlFilePath = (argXmlFilePath == null) ? null : FileHelper.getCanonicalPath(argXmlFilePath);
        this.isVerboseReading = argIsVerbose;

        // Set up the XML reader, without DTD validation
        final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // Turns off DTD validation only; a schema set through setSchema still validates.
        saxParserFactory.setValidating(false);
        if (this.validationSchema != null) {
            saxParserFactory.setSchema(this.validationSchema);
        }

        // Read the XML file
        int errorsNb = 0;
        // Tells the finally block whether the normal path already closed the source, so it is
        // closed once, even when a runtime exception escapes.
        boolean wasClosed = false;
        try {
            final SAXParser saxParser = saxParserFactory.newSAXParser();
            final XMLReader xmlReader = saxParser.getXMLReader();
            // Do not resolve external entities
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities are switched off separately from general ones; each feature
            // covers only its own kind.
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This object receives the SAX events and forwards document start and end to the
            // interpreter.
            xmlReader.setContentHandler(this);

            // Start the work
            argInterpreter.init();
            // init runs before parsing; done runs only when parsing returns normally, so a parse
            // error skips it.
            xmlReader.parse(argXmlFileInputSource);
            argInterpreter.done();

            // Close resources
            argXmlCloseableSource.close();
            wasClosed = true;

        } catch (final SAXParseException pe) {
            // Caught before SAXException because it is a subclass; only this branch can report
            // line and column.
            this.out.print("XML_PARSE_ERROR", "LINE", pe.getLineNumber(), "COLUMN", pe.getColumnNumber(), "SYSLOG", pe.toString());
            errorsNb++;
        } catch (final ParserConfigurationException e) {
            // The parser could not be created, so nothing was parsed and init was not called.
            this.out.print("XML_CONFIGURATION_ERROR", "SYSLOG", e.getMessage());
            errorsNb++;
        } catch (final SAXException e) {
            this.out.print("XML_ERROR", "SYSLOG", e.getMessage());
            errorsNb++;
        } catch (final IOException e) {
            // Covers read failures during parsing and a failure of the first close.
            this.out.print("IO_ERROR", "SYSLOG", e.getMessage());
            errorsNb++;
        } finally {
            // Be sure all resources are correctly closed
            try {
                // Close only if the try block did not reach its own close.
                if (wasClosed == false) {
                    argXmlCloseableSource.close();
                }
            } catch (final IOException e) {
                // A failure to close also counts, so the read reports false.
                this.out.print("IO_ERROR", "SYSLOG", e.getMessage());
                errorsNb++;
            }
        }

        // Any caught error makes the read fail; runtime exceptions are not caught and propagate
        // after the source is closed.
        return (errorsNb == 0) ? true : false;
    }

    /**
     * Activates recording of encountered text in an XML file
     */
    protected final void activateCharactersRecording() {
        // Starting again discards text left from an earlier recording.
        this.isRecordingCharacters = true;
        if (this.charactersRecorder == null) {
            this.charactersRecorder = new StringBuilder();
        } else {
            this.charactersRecorder.setLength(0);
        }
    }

    /**
     * Deactivates recording of encountered text in an XML file
     * 
     * @return The recorded text
     */
    protected final String deactivateCharactersRecording() {
        // Must follow activateCharactersRecording, which creates the builder; the builder is
        // cleared so the next recording starts empty.
        this.isRecordingCharacters = false;
        final String content = this.charactersRecorder.toString();
        this.charactersRecorder.setLength(0);
        return content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void characters(final char[] argCharArray, final int argStart, final int argLen) throws SAXException {
        // Record content of the call
        if (this.isRecordingCharacters == false) {
            // Text outside a recording window is dropped.
            return;
        }

        // A parser may split one text node over several calls, so chunks are appended rather than
        // replaced.
        this.charactersRecorder.append(argCharArray, argStart, argLen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDocument() throws SAXException {
        // Called once per parsed document with the canonical path stored when the read began.
        this.currentXmlFileInterpreter.open(this.currentXmlFilePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void startElement(final String argUri, final String argLocalName, final String argQName, final Attributes argAttributes)
            throws SAXException {
        // Subclasses see only the qualified name; the factory is not made namespace-aware, so URI
        // and local name may be empty.
        this.startElement(argQName, argAttributes);
    }

    /**
     * Action on start of a XML element
     * 
     * @param argQName
     *            Name of the XML element being started
     * @param argAttributes
     *            Attributes of the current element
     * @throws SAXException
     *             if an error occurs
     */
    protected abstract void startElement(final String argQName, final Attributes argAttributes) throws SAXException;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void endElement(final String argUri, final String argLocalName, final String argQName) throws SAXException {
        // As for startElement, only the qualified name reaches subclasses.
        this.endElement(argQName);
    }

    /**
     * Action on end of an XML element
     * 
     * @param argQName
     *            Name of the XML element being ended
     * @throws SAXException
     *             if an error occurs
     */
    protected abstract void endElement(final String argQName) throws SAXException;

    /**
     * {@inheritDoc}
     */
    @Override
    public void endDocument() throws SAXException {
        // Runs inside parse, so the interpreter is closed before readContents calls done.
        this.currentXmlFileInterpreter.close();
    }

    /**
     * Indicate whether verbose mode was requested
     * 
     * @return <code>true</code> if verbose mode is requested, <code>false</code> otherwise
     */
    protected boolean isVerbose() {
        // Reflects the most recent read.
        return this.isVerboseReading;
    }

    /**
     * @return The object to output message
     */
    protected Logger getOut() {
        return this.out;
    }

    /*---[ Methods: attribute reading ]---------------------------------------*/

    /**
     * Get an attribute, ongoing for a {@link WeakBoolean} value. If the attributes does not exist,
     * {@link WeakBoolean#Unknown} is used.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @return The value
     */
    protected static WeakBoolean getWeakBoolean(final Attributes argAttributes, final String argName) {
        // A missing attribute gives Unknown, so it can be told apart from an explicit false.
        return getWeakBoolean(argAttributes, argName, WeakBoolean.Unknown);
    }

    /**
     * Get an attribute, ongoing for a {@link WeakBoolean} value.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @param argDefault
     *            The default value to use if the attributes does not exist
     * @return The value
     */
    protected static WeakBoolean getWeakBoolean(final Attributes argAttributes, final String argName, final WeakBoolean argDefault) {
        // Attributes.getValue returns null for a missing attribute; conversion and defaulting are
        // left to StringHelper.
        return StringHelper.getWeakBoolean(argAttributes.getValue(argName), argDefault);
    }

    /**
     * Get an attribute, ongoing for a <code>boolean</code>. If the attributes does not exist, <code>false</code> is used.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @return The value
     */
    protected static boolean getBoolean(final Attributes argAttributes, final String argName) {
        // A missing attribute reads as false, the same as an explicit false.
        return getBoolean(argAttributes, argName, false);
    }

    /**
     * Get an attribute, ongoing for a <code>boolean</code> value.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @param argDefault
     *            The default value to use if the attributes does not exist
     * @return The value
     */
    protected static boolean getBoolean(final Attributes argAttributes, final String argName, final boolean argDefault) {
        return StringHelper.getBoolean(argAttributes.getValue(argName), argDefault);
    }

    /**
     * Get an attribute, ongoing for a <code>String</code> value. If the attributes does not exist,
     * <code>null</code> is used.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @return The value
     */
    protected static String getString(final Attributes argAttributes, final String argName) {
        // A missing attribute reads as null.
        return getString(argAttributes, argName, null);
    }

    /**
     * Get an attribute, ongoing for a <code>String</code> value.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @param argDefault
     *            The default value to use if the attributes does not exist
     * @return The value
     */
    protected static String getString(final Attributes argAttributes, final String argName, final String argDefault) {
        return StringHelper.getString(argAttributes.getValue(argName), argDefault);
    }

    /**
     * Get an attribute, ongoing for a <code>int</code> value. If the attributes does not exist, <code>-1</code> is used.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @return The value
     */
    protected static int getInt(final Attributes argAttributes, final String argName) {
        // -1 also marks a missing attribute, so a stored -1 cannot be told apart from an absent
        // one.
        return getInt(argAttributes, argName, -1);
    }

    /**
     * Get an attribute, ongoing for a <code>int</code> value.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @param argDefault
     *            The default value to use if the attributes does not exist
     * @return The value
     */
    protected static int getInt(final Attributes argAttributes, final String argName, final int argDefault) {
        return StringHelper.getInt(argAttributes.getValue(argName), argDefault);
    }

    /**
     * Get an attribute, ongoing for a <code>long</code> value. If the attributes does not exist, <code>-1</code> is used.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @return The value
     */
    protected static long getLong(final Attributes argAttributes, final String argName) {
        // -1 also marks a missing attribute, as for getInt.
        return getLong(argAttributes, argName, -1L);
    }

    /**
     * Get an attribute, ongoing for a <code>long</code> value.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @param argDefault
     *            The default value to use if the attributes does not exist
     * @return The value
     */
    protected static long getLong(final Attributes argAttributes, final String argName, final long argDefault) {
        return StringHelper.getLong(argAttributes.getValue(argName), argDefault);
    }

    /**
     * Get an attribute, ongoing for a <code>String</code> array value. The default separator ',' is used.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @return The value
     */
    protected static String[] getStringArray(final Attributes argAttributes, final String argName) {
        // Splits on a comma.
        return StringHelper.getStringArray(argAttributes.getValue(argName), ",");
    }

    /**
     * Get an attribute, ongoing for a <code>String</code> array value.
     * 
     * @param argAttributes
     *            The attributes
     * @param argName
     *            The attribute name
     * @param argSeparator
     *            The array separator
     * @return The value
     */
    protected static String[] getStringArray(final Attributes argAttributes, final String argName, final String argSeparator) {
        return StringHelper.getStringArray(argAttributes.getValue(argName), argSeparator);
    }
}
