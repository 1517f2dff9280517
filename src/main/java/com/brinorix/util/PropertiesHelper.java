/*
 * Converts between string maps and Properties, and reads or writes them as files in a folder. Each
 * file is named after a base name plus an extension picked by the persistence type. Storing first
 * copies the map into Properties and then writes it; loading fills a fresh Properties from the
 * file and returns it.
 */
package com.brinorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper
{
	// ---------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Hide constructor
	 */
	private PropertiesHelper()
	{
		super();
	}

	// ---------------------------------------------------------------------------------------------------------------------------------
	// STATIC FUNCTIONS
	// ---------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Copy data to properties
	 */
	public static Properties mapToProperties(final Map<String, String> values)
	{
		final Properties properties=new Properties();
		// Properties extends Hashtable, so a null key or value in the map makes this throw
		// NullPointerException.
		properties.putAll(values);
		return properties;
	}
	
	/**
	 * Dump properties into a map
	 */
	public static Map<String, String> propertiesToMap(final Properties properties)
	{
		final Map<String, String> values=new HashMap<>();
		for(final Map.Entry<Object, Object> entry:properties.entrySet())
		{
			// Entries added with put as non-String objects come out through toString.
			values.put(entry.getKey().toString(), (entry.getValue()==null)?null:entry.getValue().toString());
		}
		
		return values;
	}
	
	/**
	 * Load properties from an XML or LINE file
	 */
	public static Properties loadProperties(final PersistenceType persistence, final File folder, final String name) throws IOException
	{
		final Properties properties=new Properties();
		FileInputStream fileStream=null;
		try
		{
			// A null persistence type fails here with NullPointerException before any file is
			// opened.
			switch(persistence)
			{
				case XML:
					// XML uses name.xml and LINE uses name.properties. storeProperties writes the
					// same names, so a store and a load with equal arguments meet on one file.
					fileStream=new FileInputStream(new File(folder, name+".xml"));
					properties.loadFromXML(fileStream);
					break;
				case LINE:
					fileStream=new FileInputStream(new File(folder, name+".properties"));
					properties.load(fileStream);
					break;
				default:
					break;
			}
		}
		finally
		{
			// Closing in finally releases the stream even when parsing throws.
			if(fileStream!=null) fileStream.close();
		}
		
		return properties;
	}
	
	/**
	 * Store properties into an XML or LINE file
	 */
	public static void storeProperties(final PersistenceType persistence, final Map<String, String> values, final File folder, final String name) throws IOException
	{
		final Properties properties=mapToProperties(values);
		FileOutputStream fileStream=null;
		try
		{
			switch(persistence)
			{
				case XML:
					fileStream=new FileOutputStream(new File(folder, name+".xml"));
					// The header comment names this class, and the encoding is given explicitly as
					// UTF-8.
					properties.storeToXML(fileStream, "Generated File from "+PropertiesHelper.class.getCanonicalName(), "UTF-8");
					break;
				case LINE:
					fileStream=new FileOutputStream(new File(folder, name+".properties"));					
					// store writes ISO 8859-1 with unicode escapes and adds a timestamp comment
					// line, so the file text differs on each run.
					properties.store(fileStream, "Generated File from "+PropertiesHelper.class.getCanonicalName());
					break;
				default:
					break;
			}
		}
		finally
		{
			if(fileStream!=null) fileStream.close();
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// INNER CLASS
	// ---------------------------------------------------------------------------------------------------------------------------------
	
	public enum PersistenceType{XML, LINE}
}
