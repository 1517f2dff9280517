/*
 * Records, as strings, the XML events a test expects, then verify parses a document with a SAX
 * handler that replays each event into a second MockXml. Both lists are built by the same
 * recording methods, so they share one format, and comparing them joined by newlines makes a
 * failure show the first differing line.
 */
package com.brinorix.mock.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Assert;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Records the XML events a test expects, then checks a document against them: the same elements,
 * attributes (in order) and text, ignoring the declaration and whitespace-only text.
 */
public class MockXml {

	private final List<String> expected = new ArrayList<String>();

	public void startDocument() {
		expected.add("startDocument");
	}

	/**
	 * Names and values alternate; ("a", {"x", "1"}) records <a x="1">, and an odd-length array
	 * runs past its end.
	 */
	public void startElement(String name, String[] nameValuePairs) {
		final StringBuilder event = new StringBuilder("<").append(name);
		for (int i = 0; i < nameValuePairs.length; i += 2)
			event.append(' ').append(nameValuePairs[i]).append("=\"").append(nameValuePairs[i + 1]).append('"');
		expected.add(event.append('>').toString());
	}

	public void endElement(String name) {
		expected.add("</" + name + ">");
	}

	public void characters(String text) {
		expected.add("text:" + text);
	}

	public void endDocument() {
		expected.add("endDocument");
	}

	/**
	 * Parse the XML and fail unless it gives the recorded events.
	 */
	public void verify(String xml) {
		final MockXml recorder = new MockXml();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
				private final StringBuilder text = new StringBuilder();

				// SAX may split one text run across several characters calls, so the text is
				// gathered and recorded once at the next element boundary; whitespace-only text is
				// dropped, other text is kept untrimmed.
				private void flushText() {
					if (text.toString().trim().length() > 0)
						recorder.characters(text.toString());
					text.setLength(0);
				}

				@Override
				public void startDocument() {
					recorder.startDocument();
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					flushText();
					// Attributes are laid out as the same alternating pairs so that both recorders
					// format them alike.
					final String[] pairs = new String[attributes.getLength() * 2];
					for (int i = 0; i < attributes.getLength(); i++) {
						pairs[2 * i] = attributes.getQName(i);
						pairs[2 * i + 1] = attributes.getValue(i);
					}
					recorder.startElement(qName, pairs);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					flushText();
					recorder.endElement(qName);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endDocument() {
					recorder.endDocument();
				}
			});
		} catch (Exception e) {
			// Any parse failure becomes an AssertionError that quotes the XML.
			throw new AssertionError("cannot parse " + xml, e);
		}
		Assert.assertEquals(String.join("\n", expected), String.join("\n", recorder.expected));
	}
}
