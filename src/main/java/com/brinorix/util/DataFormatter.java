package com.brinorix.util;

import java.io.IOException;
import java.io.Writer;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Stack;

/**
 * This class is an XML and HTML formatted data manipualtion abstraction class. 
 */
@SuppressWarnings("nls")
public class DataFormatter {

    // The max indent depth
    private static final int MAX_DEPTH = 50;
    // The start indent depth
    private static final int START_DEPTH = 0;
    // The formatting text flag (false => formatting off)
    private boolean formatText = true;

    /* Private members for formatting and state. */
    // The current data writer.
    private Writer writer = null;
    // The current formatter state.
    private short currentState = STATE_READY;
    // The current indent depth
    private int currentDepth = 0;
    // The cached current indent string.
    private String currentIndent = "";
    // The indent strings per depth.
    private final String[] indents = new String[MAX_DEPTH];
    // The cached current element name.
    private String currentElement;
    // The document string buffer.
    private final StringBuffer documentStringBuffer = new StringBuffer();
    // The element name(s) stack.
    private final Stack<String> currentElements = new Stack<String>();
    /**
     * When false, startElement and getDocument skip their state checks, so fragments can be built
     * without startDocument.
     */
    private boolean isFullDocument;
    protected Logger out = null;

    /* State values. */
    // Start/End document state.
    private static final short STATE_DOCUMENT = 1;
    // Start/End element state.
    private static final short STATE_ELEMENT = 2;
    // Ready for start/end document state.
    protected static final short STATE_READY = 3;

    /**
     * Constructor.
     *
     * @param  log              the log torecord all information.
     */
    public DataFormatter(Logger log) {
        // Must not be null: every invalid-state report and every write failure goes through
        // out.print.
        out = log;
        formatText = true;
        writer = null;
        // Depth 0 has an empty indent. setIndentSize builds every deeper level from it, so this
        // must be set before that call.
        indents[START_DEPTH] = "";

        // Initialize the data string buffer.
        documentStringBuffer.setLength(0);

        // Initialize/clear the current stack.
        currentElements.clear();

        // Set the state to ready.
        currentState = STATE_READY;
        
        // Set the line space to default value.
        setIndentSize(1);
    }


    // ****************************************************************
    // ** The public methods to query the information
    // ****************************************************************

    /**
     * Indicates if something has been emitted since creation or last reset/clear.
     *
     * @return <code>true</code> if  Data Formatter is "empty", <code>false</code> otherwise
     */
    public boolean isEmpty() {
    	// Only the internal buffer is checked. Once a writer is set, most output goes to the
    	// writer and this can stay true.
    	if (documentStringBuffer.length() == 0) {
    		return true;
    	}
		return false;
    }

    
    // ****************************************************************
    // ** The public methods to manipulate and generate data
    // ****************************************************************

    /**
     * Starts a full document.
     */
	public void startDocument() {
		startDocument(true);
    }

	/**
     * Starts new document.
     *
     * @param fullDocument the boolean to indicate if it is a full document or not
     */
    public void startDocument(boolean fullDocument) {

        // Test the state if it is the ready state.
        if (currentState != STATE_READY) {
             // An invalid state is only logged. The document restarts anyway.
             out.print("HTML_FORMATTER_START_DOCUMENT_INVALID_STATE_ERROR");
        }
        
        // Initialize the state to staring elements.
        isFullDocument = fullDocument;
        // Clears the buffer and the element stack, so an unfinished document is discarded.
        currentState = STATE_DOCUMENT;

        // Initialize the depth position at start document.
        currentDepth = START_DEPTH;
        
        // Initialize the indent string to the curent depth.
        currentIndent = indents[currentDepth];

        // Initialize the starting document element.
        currentElement = "";
        
        // Initialize the data string buffer.
        documentStringBuffer.setLength(0);
        
        // Initialize/clear the current stack.
        currentElements.clear();
    }

    /**
     * Ends the document.
     */
    public void endDocument() {

        // Test the state before ending the document.
        if (currentState != STATE_DOCUMENT) {
             // Print an error message.
             out.print("HTML_FORMATTER_END_DOCUMENT_INVALID_STATE_ERROR");
        }

        // Revert to the ready state.
        currentState = STATE_READY;
    }
    
    
    /**
     * Returns the current HTML document. It is only valid if the Data Formatter in ready state.
     *
     * @return  the current HTML document.
     */
    public String getDocument() {

        // Report an error if the state is invalid.
        if ((currentState != STATE_READY) && (isFullDocument)) {
             // The state check is only logged and only applies to full documents.
             out.print("HTML_FORMATTER_GET_DOCUMENT_INVALID_STATE_ERROR");
        }
        // Return null if the writer is not set to string buffer.
        if (writer == null) {
        	// When a writer is set the output went there, so null is returned.
        	return documentStringBuffer.toString();
        }
        return null;
    }

    // ****************************************************************
    // ** The public methods to add/manipulate elements
    // ****************************************************************
    
    /**
     * Adds an element that is exploded right away.
     */
    public void addElement(String element) {
		// Add an element.
		startElement(element);
		// Writes a self-closed element at the current indent, e.g. " <br/>\n" at depth 1 with
		// indent size 1.
		endElement(true);
    }
    
    /**
     * Adds an element.
     *
     * @param  element the element name.
     */
    public void startElement(String element) {

        // The previous start tag must already be ended by endElement, because its '>' is only
        // written there.
        if ((currentState != STATE_DOCUMENT) && (isFullDocument)) {
            // The invalid state, print an error message.
            out.print("HTML_FORMATTER_START_ELEMENT_INVALID_STATE_ERROR");
        }
        // This state is what lets addSafeAttribute write. Attributes must come between
        // startElement and endElement.
        currentState = STATE_ELEMENT;
        currentElement = element;
        
        append(currentIndent);
        append("<");
        append(element);
    }

	/**
	 * Ends an element.
	 * 
     * @param closeElement boolean to indicate if it is a closed element or not
	 */
    public void endElement(boolean closeElement) {
    	// Nesting example with indent size 1: startElement("a"), endElement(false),
    	// startElement("b"), endElement(true), endElement(false) gives "<a>\n <b/>\n</a>\n".
    	endElement(closeElement, true, true, true);
    }

	/**
	 * Ends a text element.
	 * Text elements are never closed. Their content is indented but not their end tag </....>.
     * The last '>' closing a text tag is explicitly written to the XML document through emitSafeData() to make sure that it is not encoded.
	 * 
     * @param closeElement boolean to indicate if it is a closed element or not
	 */
    public void endTextElement(boolean closeElement) {
    	// Inline example: startElement("t"), endTextElement(false), emitData("hi"),
    	// endTextElement(true) gives "<t>hi</t>\n". No newline follows '>' and no indent precedes
    	// the end tag.
    	endElement(closeElement, false, closeElement, true);
    }

	/**
	 * Ends the element.
	 * 
     * @param closeElement boolean to indicate if it is a closed element or not
     * @param indentNeeded boolean to indicate if it indent is needed
	 * @param newLineNeeded boolean to indicate if it new line is needed
	 * @param endTagNeeded boolean to indicate if it end tag is needed
	 */
    private void endElement(boolean closeElement, boolean indentNeeded, boolean newLineNeeded, boolean endTagNeeded) {
        // In the document state with an empty stack, neither branch runs, so an extra end call
        // writes nothing.
        if (currentState == STATE_ELEMENT) {
            // Update the state.
            currentState = STATE_DOCUMENT;
            if (closeElement) {
              append("/>");
              if (newLineNeeded) {
                  newLine();
              }
            }
            else {
                append(">");
                if (newLineNeeded) {
                    newLine();
                }
                // Pushed only for elements left open, so the next end call in the document state
                // pops this name for its end tag.
                currentElements.push(currentElement);
                // Add indent to the data string buffer.
                addIndent();
            }
        }
        else if ((currentState == STATE_DOCUMENT) && (!currentElements.isEmpty())) {
            // Get the element at the top of stack.
            currentElement = currentElements.pop();

            // Add indent depth to line feed data. 
            decIndent();
            if (indentNeeded) {
            	append(currentIndent);
            }
            if (endTagNeeded) {
	            append("</");
	            append(currentElement);
	            append(">");
            } else {
                append(" />");
            }
            if (newLineNeeded) {
            	newLine();
            }
        }
    }
    

    // ****************************************************************
    // ** The public methods to add/manipulate element's content/value
    // ****************************************************************
    
    /**
     * Emits data with safe attribute value. It is assumed the attribute value is valid.
     *
     * @param  attribute
     * 				Attribute to add (tag).
     * @param value
     *				Value to emit.
     */
    public void addAttribute(String attribute, boolean value) {
    	addSafeAttribute(attribute, value ? "true" : "false");
    }

    /**
     * Emits data with safe attribute value. It is assumed the attribute value is valid.
     *
     * @param  attribute
     * 				Attribute to add (tag).
     * @param value
     *				Value to emit.
     */
    public void addAttribute(String attribute, int value) {
    	addSafeAttribute(attribute, Integer.toString(value));
    }

    /**
     * Emits data with an encoded attribute value.
     *
     * @param  attribute
     * 				Attribute to add (tag).
     * @param value
     *				Value to emit.
     */
    public void addAttribute(String attribute, String value) {
    	// Only the value goes through encodeString. The attribute name is written as is.
    	addSafeAttribute(attribute, encodeString(value));
    }

    /**
     * Emits data with an encoded attribute value.
     *
     * @param  attribute
     * 				Attribute to add (tag).
     * @param value
     *				Value to emit.
     */
    public void addAttribute(String attribute, String prefix, String value) {
    	// The prefix is written unencoded in front of the encoded value.
    	addSafeAttribute(attribute, prefix, encodeString(value));
    }

    /**
     * Emits data with safe attribute value. It is assumed the attribute value is valid.
     *
     * @param  attribute
     * 				Attribute to add (tag).
     * @param value
     *				Value to emit.
     */
    public void addSafeAttribute(String attribute, String value) {
        // Add data only if in the correct state.
    	addSafeAttribute(attribute, null, value);
    }

    /**
     * Emits data with safe attribute value. It is assumed the attribute value is valid.
     *
     * @param  attribute         
     * 				Attribute to add (tag).
     * @param value
     *				Value to emit.
     */
    public void addSafeAttribute(String attribute, String prefix, String value) {
        // Add data only if in the correct state.
        if ((attribute != null) && (value != null) && (currentState == STATE_ELEMENT)) {
           // Reached only while a start tag is open. Otherwise, or when the name or value is null,
           // the attribute is dropped without a log entry. Example: ("href", "#", "top") writes `
           // href="#top"`.
           append(" ");
           append(attribute);
           append("=");
           append("\"");
           if (prefix != null) {
        	   append(prefix);
           }
           append(value);
           append("\"");
        }
    }


    /**
     * Emits data with safe attribute value. It is assumed the attribute value is valid.
     *
     * @param  attribute         
     * 				Attribute to add (tag).
     * @param value
     *				Value to emit.
     * @param valueLength number of valid char in the array
     */
    public void addSafeAttribute(String attribute, String prefix, char [] value, int valueLength) {
        // Add data only if in the correct state.
        if ((attribute != null) && (value != null) && (currentState == STATE_ELEMENT)) {
           append(" ");
           append(attribute);
           append("=");
           append("\"");
           if (prefix != null) {
        	   append(prefix);
           }
           // Only the first valueLength chars of the array are written.
           append(value, valueLength);
           append("\"");
        }
    }

    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(byte data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            // Values are emitted only between elements, after the enclosing start tag was ended.
            // Each one sits on its own line at the current indent.
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(Byte.toString(data));
        }

        // Add a new line.
        newLine();
    }

    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(boolean data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(Boolean.toString(data));
        }

        // Add a new line.
        newLine();
    }

    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(short data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(Short.toString(data));
        }

        // Add a new line.
        newLine();
    }

    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(int data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(Integer.toString(data));
        }

        // Add a new line.
        newLine();
    }

    /**
     * Emits data.
     *
     * @param  data
     *				The data to emit.
     */
    public void emitData(long data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(Long.toString(data));
        }

        // Add a new line.
        newLine();
    }

    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(float data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(Float.toString(data));
        }

        // Add a new line.
        newLine();
    }

    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(double data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(Double.toString(data));
        }

        // Add a new line.
        newLine();
    }
    
    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(Timestamp data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            // In buffer mode a null value is appended by StringBuffer as the text "null".
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(String.valueOf(data));
        }

        // Add a new line.
        newLine();
    }
    
    /**
     * Emits data.
     *
     * @param  data The data to emit.
     */
    public void emitData(Date data) {

        // Add data only if in the correct state.
        if (currentState != STATE_DOCUMENT) {
            return;
        }
        // Add indent depth to line feed data.
        append(currentIndent);

        // Tests if there is a valid writer .
        if (writer == null) {
            // Add data to the data string buffer.
            documentStringBuffer.append(data);
        }
        else {
            // Starts the data stream.
            append(String.valueOf(data));
        }

        // Add a new line.
        newLine();
    }

    /**
     * Emits String data.
     *
     * @param data The data to emit. If data has unsafe characters then it will be modified
     */
    public void emitData(String data) {
    	// Unlike the typed overloads, there is no state check, indent or newline, which suits text
    	// element content.
    	emitData(data, false, false);
    }
    
    /**
     * Emits String data.
     *
     * @param data The data to emit. It is assumed to be a safe string
     */
    public void emitSafeData(String data) {
        // Raw output: bypasses encodeString and every state check, for markup that must reach the
        // document unchanged.
        append(data);
    }

    /**
     * Emits String data.
     *
     * @param  data         The data to emit.
     * @param  indentNeeded boolean to indicate if it indent is needed
     * @param  newLineNeeded boolean to indicate if it new line is needed
     */
    public void emitData(String data, boolean indentNeeded, boolean newLineNeeded) {

    	if (indentNeeded) {
    		// Add indent depth to line feed data.
    		append(currentIndent);
    	}
        append(encodeString(data));
        
        if (newLineNeeded) {
        	// Add a new line.
        	newLine();
        }
    }
    
    
    /**
     * The base class returns data unchanged. Overriding this is the single hook for escaping
     * attribute values and emitData(String) text.
     */
    protected String encodeString(String data) {
    	
    	return data;
    }

    // ****************************************************************
    // ** The public methods to set properties
    // ****************************************************************
    
    /**
     * Sets the text formatting flag. If this flag is false then the document
     * will be emitted without line feeds or space indents.
     *
     * @param  flag  Set to false to turn off pretty printed formatting.
     */
    public void setFormatText(boolean flag) {
        // Set this before startDocument. While it is off, addIndent and decIndent do not track
        // depth, so turning it on mid-document indents from a stale depth.
        formatText = flag;
    }

    /**
     * Set the indent for each level repeated this string in order to indent with the corresponding depth
     *
     * @param  indentsize and integer that contains the number of char to add to each level of indent
     */
    public void setIndentSize(int indentSize) {

        // Build one indent step.
        String indentStep = "";
        // One step is indentSize spaces, and zero or a negative size gives no indentation.
        // indents[d] is d steps, e.g. size 2 puts 6 spaces at depth 3.
        for (; indentSize > 0; indentSize--) {
        	indentStep = indentStep + " ";
        }
        // Loop and set the indent based on its size and the row depth.
        for (int indentRow = 1; indentRow < MAX_DEPTH; indentRow++) {
            // Add the line space to the indent array.
            indents[indentRow] = indents[indentRow-1] + indentStep;
        }
    }

    /**
     * Sets the output writer.
     *
     * @param  aWriter to set the writer to a physical file
     */
    public void setWriter(Writer aWriter) {

        // Test the state if it is the ready state.
        if (currentState != STATE_READY) {
             // An invalid state is only logged. Output already in the buffer stays there, and
             // later output goes to the new writer.
             out.print("HTML_FORMATTER_SET_WRITER_INVALID_STATE_ERROR");
        }

        // Set a writer to the data stream.
        writer = aWriter;
    }

    /**
     * Gets the current writer.
     *
     * @return the writer
     */
    public Writer getWriter() {
    	return writer;
    }
    
    
    // ****************************************************************
    // ** The protected methods for helper purposes
    // ****************************************************************

    /**
     * Update the line and space values for adding idents.
     */
    protected void addIndent() {
    	if (formatText) {
	        // Depth keeps counting past MAX_DEPTH - 1 so it stays balanced with decIndent. The
	        // indent stops growing at indents[49].
	        currentDepth++;
	        // Tests if the depth is between range.
	        if ((currentDepth >= 0) && (currentDepth < MAX_DEPTH)) {
	            // Set the indent.
	            currentIndent = indents[currentDepth];
	        }
    	}
    }

    /**
     * Update the line and space values for removing idents.
     */
    protected void decIndent() {
    	if (formatText) {
	        // Remove un indent depth.
	        currentDepth--;
	        // Tests if the depth is between range.
	        if ((currentDepth >= 0) && (currentDepth < MAX_DEPTH)) {
	            // Set the indent.
	            currentIndent = indents[currentDepth];
	        }
    	}
    }

    /**
     * Add a newline depending on whether formatting is on.
     */
    protected void newLine() {

        // If there is formatting then append new line.
        if (formatText) {
            append("\n");
        }
    }
    
    // ****************************************************************
    // ** The protected methods for appending values
    // ****************************************************************

    /**
     * Append a string to the correct string buffer.
     *
     * @param  string The String to add.
     */
    protected void append(String string) {
        // All markup goes through here, to the writer when one is set, otherwise to the buffer.
        if (writer == null) {
            documentStringBuffer.append(string);
        }
        else {
            try {
                writer.write(string);
            } catch (IOException e) {
                // Write failures are logged and swallowed, and emitting continues, so the written
                // document may have gaps.
                out.print("HTML_FORMATTER_APPEND_ERROR", "SYSLOG", e.getMessage());
            }
        }
    }

    /**
     * Append a string to the correct string buffer.
     *
     * @param  string The String to add.
     * @param  strSize number of valid char in the array
     */
    protected void append(char[] string, int strSize) {

        if (writer == null) {
            // Add only the valid chars to the data string buffer.
            documentStringBuffer.append(string, 0, Math.max(0, Math.min(strSize, string.length)));
        }
        else {
            // Starts the data stream.
            try {
                writer.write(string, 0, strSize);
            }
            catch (IOException e) {
                out.print("HTML_FORMATTER_APPEND_ERROR", "SYSLOG", e.getMessage());
            }
        }
    }
}
