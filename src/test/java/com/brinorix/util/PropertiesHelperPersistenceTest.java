/*
 * Checks file persistence of PropertiesHelper in both formats. Load tests write hand-built files
 * into a temporary folder and read them back; store tests write a map and reload it with the same
 * type and name. Each test then removes the two expected keys and checks that nothing else
 * remains, proving no extra entries were read.
 */
package com.brinorix.util;

import com.brinorix.junit.TmpFolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class PropertiesHelperPersistenceTest
{
	/**
	 * JUnit applies this rule field around every test method; its getRoot folder is where all
	 * files here are written.
	 */
	@Rule
	public final TmpFolder tmpRoot=new TmpFolder();

	// ---------------------------------------------------------------------------------------------------------------------------------
	// TEST UTILITIES
	// ---------------------------------------------------------------------------------------------------------------------------------

	private static String buildExpectedPropertiesFileXML(final Map<String, String> values)
	{
		// Keys and values are appended without escaping, so test data must avoid XML special
		// characters such as < and &.
		final StringBuilder b=new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
		// loadFromXML expects this properties DOCTYPE declaration and rejects a document without
		// it.
		b.append("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n");
		b.append("<properties>\n");
		for(final Map.Entry<String, String> entry:values.entrySet())
		{
			b.append("<entry key=\"");
			b.append(entry.getKey());
			b.append("\">");
			b.append(entry.getValue());
			b.append("</entry>\n");
		}
		b.append("</properties>\n");
		return b.toString();
	}
	
	private static String buildExpectedPropertiesFileLine(final Map<String, String> values)
	{
		// Writes one key=value line per entry. load splits at the first separator and keeps the
		// inner space, so "a=value 1" reads back as "value 1".
		final StringBuilder b=new StringBuilder();
		for(final Map.Entry<String, String> entry:values.entrySet())
		{
			b.append(entry.getKey());
			b.append("=");
			b.append(entry.getValue());
			b.append("\n");
		}
		return b.toString();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// TESTS: Load
	// ---------------------------------------------------------------------------------------------------------------------------------

	@Test
	public void testLoadPropertiesXML() throws IOException
	{
		final Map<String, String> values=new HashMap<>();
		values.put("a", "value 1");
		values.put("b", "value 2");
		// The file name must be "properties" plus the extension loadProperties derives for XML.
		tmpRoot.newFile("properties.xml", buildExpectedPropertiesFileXML(values));
		
		final Properties properties=PropertiesHelper.loadProperties(PropertiesHelper.PersistenceType.XML, tmpRoot.getRoot(), "properties");
		Assert.assertEquals("value 1", properties.getProperty("a"));
		Assert.assertEquals("value 2", properties.getProperty("b"));
		properties.remove("a");
		properties.remove("b");
		Assert.assertTrue("should contain no more elements", properties.entrySet().isEmpty());
	}
	
	@Test
	public void testLoadPropertiesLINE() throws IOException
	{
		final Map<String, String> values=new HashMap<>();
		values.put("a", "value 1");
		values.put("b", "value 2");
		// LINE reads name.properties, so the base name "properties" gives this doubled file name.
		tmpRoot.newFile("properties.properties", buildExpectedPropertiesFileLine(values));
		
		final Properties properties=PropertiesHelper.loadProperties(PropertiesHelper.PersistenceType.LINE, tmpRoot.getRoot(), "properties");
		Assert.assertEquals("value 1", properties.getProperty("a"));
		Assert.assertEquals("value 2", properties.getProperty("b"));
		properties.remove("a");
		properties.remove("b");
		Assert.assertTrue("should contain no more elements", properties.entrySet().isEmpty());
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// TESTS: Store
	// ---------------------------------------------------------------------------------------------------------------------------------

	@Test
	public void testStorePropertiesXML() throws IOException
	{
		// Build map
		final Map<String, String> values=new HashMap<>();
		// The values contain a space to check that it survives each format.
		values.put("a", "value 1");
		values.put("b", "value 2");

		// Store as properties XML
		PropertiesHelper.storeProperties(PropertiesHelper.PersistenceType.XML, values, tmpRoot.getRoot(), "properties");

		// Load again
		final Properties properties=PropertiesHelper.loadProperties(PropertiesHelper.PersistenceType.XML, tmpRoot.getRoot(), "properties");
		// Comparing after a reload, rather than against built text, avoids depending on HashMap
		// order and on the header comment that storeToXML writes.
		Assert.assertEquals("value 1", properties.getProperty("a"));
		Assert.assertEquals("value 2", properties.getProperty("b"));
		properties.remove("a");
		properties.remove("b");
		Assert.assertTrue("should contain no more elements", properties.entrySet().isEmpty());
	}
	
	@Test
	public void testStorePropertiesLINE() throws IOException
	{
		// Build map
		final Map<String, String> values=new HashMap<>();
		values.put("a", "value 1");
		values.put("b", "value 2");

		// Store as properties LINE
		PropertiesHelper.storeProperties(PropertiesHelper.PersistenceType.LINE, values, tmpRoot.getRoot(), "properties");

		// Load again
		final Properties properties=PropertiesHelper.loadProperties(PropertiesHelper.PersistenceType.LINE, tmpRoot.getRoot(), "properties");
		// Same round trip for LINE, where store also adds a timestamp comment that load skips.
		Assert.assertEquals("value 1", properties.getProperty("a"));
		Assert.assertEquals("value 2", properties.getProperty("b"));
		properties.remove("a");
		properties.remove("b");
		Assert.assertTrue("should contain no more elements", properties.entrySet().isEmpty());
	}
}
