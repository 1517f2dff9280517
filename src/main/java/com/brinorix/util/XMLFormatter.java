/*
 * Writes XML through the inherited formatter. startDocument can emit the XML declaration and open
 * a root element with optional id, session and version attributes. It remembers the root name so
 * endDocument can close that element before the base class finishes the document. encodeString
 * escapes markup characters and turns characters that XML cannot hold into spaces, reusing one
 * buffer across calls.
 */
package com.brinorix.util;

import com.brinorix.util.logger.Logging;

public class XMLFormatter extends DataFormatter {
	private static final String DEFAULT_XML_VERSION = "1.0";
	private static final String DEFAULT_XML_ENCODING = "UTF-8";

	private String xmlType = null;
	/**
	 * Reused by each encodeString call, which resets its length to zero first, so text from an
	 * earlier call never carries into the next result.
	 */
	private final StringBuffer encodeStringBuffer = new StringBuffer();
	
	public XMLFormatter() {
		super(Logging.createLegacyLoggerWrapper());
	}

	public XMLFormatter(Logger out) {
		super(out);
	}

	@Override
	public void startDocument() {
		// A full document with the declaration, no root element, version 1.0 and UTF-8.
		this.startDocument(true, true, null, DEFAULT_XML_VERSION, DEFAULT_XML_ENCODING, null, null, null);
	}
	
	public void startDocument(boolean fullDocument, String xmlEncoding) {
		// One flag drives both fullDocument and includeHeader, so a partial document also drops
		// the XML declaration.
		this.startDocument(fullDocument, fullDocument, null, DEFAULT_XML_VERSION, xmlEncoding, null, null, null);
	}
	
	public void startDocument(boolean fullDocument, boolean includeHeader, String xmlRootType, String xmlVersion, String xmlEncoding, String documentId, String sessionId, String versionId) {
		super.startDocument(fullDocument);
		// Stored even when null, and endDocument writes a closing tag only for a non-null root
		// name.
		this.xmlType = xmlRootType;

		if (includeHeader) {
	        this.append("<?xml version=\"");
	        this.append(xmlVersion);
	        this.append("\" encoding=\"");
	        this.append(xmlEncoding);
	        this.append("\"?>\n");
		}

        if (xmlRootType != null) {
			this.append("<");
			this.append(xmlRootType);
			if (documentId != null) {
				this.append(" id=\"");
				this.append(documentId);
				this.append("\"");
			}
			if (sessionId != null) {
				this.append(" session=\"");
				this.append(sessionId);
				this.append("\"");
			}
			if (versionId != null) {
				this.append(" version=\"");
				this.append(versionId);
				this.append("\"");
			}
			this.append(">\n");
	        
			// Reached only when a root tag was opened above.
			this.addIndent();
		}
	}
	
	@Override
	public void endDocument() {
		if (this.xmlType != null) {
			this.append("</");
			this.append(this.xmlType);
			this.append(">");
			this.newLine();
		}
		super.endDocument();
	}
	
	@Override
	protected String encodeString(final String value) {
		if (value == null)
			return null;

		this.encodeStringBuffer.setLength(0);
		for (int i = 0, len = value.length(); i < len; i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '<':
					this.encodeStringBuffer.append("&lt;");
					break;
				case '>':
					this.encodeStringBuffer.append("&gt;");
					break;
				case '&':
					this.encodeStringBuffer.append("&amp;");
					break;
				case '"':
					this.encodeStringBuffer.append("&quot;");
					break;
				case '\r':
					this.encodeStringBuffer.append("&#13;");
					break;
				case '\n':
					this.encodeStringBuffer.append("&#10;");
					break;
				case '\t':
					// Tab is kept as a literal character, while CR and LF above become numeric
					// character references.
					this.encodeStringBuffer.append('\t');
					break;
				default: {
					// A character outside the BMP is read as one code point from its surrogate pair
					int code = value.codePointAt(i);
					// Characters not allowed in XML documents are replaced by a space
					if ((code >= 0x20 && code <= 0xD7FF) ||
							(code >= 0xE000 && code <= 0xFFFD) ||
							(code >= 0x10000 && code <= 0x10FFFF)) {

						// Allowed code points are copied unchanged; é (U+00E9) stays é. A bell
						// (U+0007) is below 0x20, and a lone surrogate such as 0xD800 or the value
						// 0xFFFE falls in no range, so each of these becomes a space.
						this.encodeStringBuffer.appendCodePoint(code);
						// Skips the low surrogate already consumed. charCount is 2 from 0x10000
						// up, so U+1F600 moves i one extra step; for every other code point it is
						// 1.
						i += Character.charCount(code) - 1;
					}
					else
						this.encodeStringBuffer.append(' ');

					break;
				}
			}
		}
		// Returns a new String, so later reuse of the buffer leaves it unchanged.
		return this.encodeStringBuffer.toString();
	}
}
