package com.brinorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A specific string cache designed to be used as a temporary storage for strings that will overwhelm the memory.
 * The cache is not LRU, it is just limited in memory. It does not mean to shrink in memory usage : write and read values but keep the last modified value.
 */
public class StringCache
{
	// ---------------------------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	// ---------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Maximum number of cached characters before the cache is persisted
	 */
	private static final int MEMORY_SIZE_THRESHOLD=50000000;
	/**
	 * Joins lines in a file and is split on as a regular expression; its characters are not
	 * metacharacters. A line containing it, or trailing empty lines, do not come back the same
	 * after a write and read.
	 */
	private static final String LINE_SEPARATOR="#_#_#";

	// ---------------------------------------------------------------------------------------------------------------------------------
	// ATTRIBUTES
	// ---------------------------------------------------------------------------------------------------------------------------------

	private Logger out;
	private String fileExtension;
	private Map<String, List<String>> strings;
	private String temporaryFolderPath;
	/**
	 * Characters (String.length) held in memory, compared against MEMORY_SIZE_THRESHOLD.
	 */
	private long memorySize;
	/**
	 * Once set, a key missing from memory is looked up on disk. clear does not reset it.
	 */
	private boolean persisted;
	/**
	 * Shared between reads; readLines is synchronized and resets it before each use.
	 */
	private StringBuffer stringBuffer;

	// ---------------------------------------------------------------------------------------------------------------------------------
	//  CONSTRUCTORS
	// ---------------------------------------------------------------------------------------------------------------------------------

	public StringCache(final Logger out, final String fileExtension)
	{
		super();
		this.out=out;
		this.fileExtension=fileExtension;
		this.strings=new HashMap<>();
		this.temporaryFolderPath=null;
		this.memorySize=0;
		this.persisted=false;
		this.stringBuffer=new StringBuffer();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	//  SETTERS
	// ---------------------------------------------------------------------------------------------------------------------------------

	public void setTemporaryFolderPath(final String temporaryFolderPath)
	{
		this.temporaryFolderPath=temporaryFolderPath;
		this.clear();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	//  PUBLIC METHODS
	// ---------------------------------------------------------------------------------------------------------------------------------

	public void clear()
	{
		// Only the map is emptied; memorySize and persisted keep their values.
		this.strings.clear();
		FileHelper.initializeStorageFolder(this.out, -1, this.temporaryFolderPath, "*."+this.fileExtension);
	}
	
	public Iterable<String> get(final String key)
	{
		return this.getLines(key);
	}
	
	public void add(final String key, final String line)
	{
		// May reload a persisted key from disk, so new lines are appended after the earlier ones.
		List<String> lines=this.getLines(key);
		if(lines==null)
		{
			// Create list
			lines=new LinkedList<>();
			this.strings.put(key, lines);
		}
		
		// Append value
		lines.add(line);
		this.memorySize+=line.length();
		
		// Check if we must persist all caches
		this.checkPersist(key, lines);
	}
	
	public long getMemorySize()
	{
		return this.memorySize;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// INTERNALS
	// ---------------------------------------------------------------------------------------------------------------------------------

	private List<String> getLines(final String key)
	{
		// First get lines list
		List<String> lines=this.strings.get(key);
		
		// Manage if not existing
		if(lines==null && this.persisted)
		{
			// Try to read file (a value may be known to the cache but not stored on the disk)
			lines=this.readLines(key);
			
			// Put to memory if exist
			if(lines!=null)
			{
				// readLines deleted the file, so this list is now the only copy. Loading it can
				// push the size over the threshold and write out every other key.
				this.strings.put(key, lines);
				for(final String line:lines) this.memorySize+=line.length();
				this.checkPersist(key, lines);
				return lines;
			}
		}
		return lines;
	}
	
	/**
	 * Check if operation was not requiring too much memory
	 * @param key
	 * @param lines lines added to the string cache
	 */
	private void checkPersist(final String key, final List<String> lines)
	{
		// Persists only when strictly above the threshold.
		if(this.memorySize>MEMORY_SIZE_THRESHOLD) this.persist(key, lines);
	}
	
	/**
	 * Save all the caches and empty the cache before adding again lines given as parameters
	 * @param key
	 * @param lines
	 */
	private void persist(final String key, final List<String> lines)
	{
		// Every list, including this key's, is written; only this key's lines remain in memory
		// afterwards.
		this.persisted=true;
		
		// Save all files
		for(final Map.Entry<String, List<String>> stringEntry:this.strings.entrySet())
		{
			this.writeLines(stringEntry.getKey(), stringEntry.getValue());
		}

		// Clean cache
		this.strings.clear();
		
		// Re-init cache
		this.strings.put(key, lines);
		
		// Do recompute
		this.memorySize=0;
		// The size becomes this key's lines alone, e.g. three lines of 10 characters give 30.
		for(final String line:lines)this.memorySize+=line.length();
	}

	void persist(final String key)
	{
		this.persist(key, this.getLines(key));
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// INTERNALS: Files
	// ---------------------------------------------------------------------------------------------------------------------------------
	
	private String getTemporaryFilePath(final String key)
	{
		return FileHelper.buildFilePath(this.temporaryFolderPath, key, this.fileExtension);
	}
	
	private synchronized List<String> readLines(final String key)
	{
		// Try to find file
		final String filepath=this.getTemporaryFilePath(key);
		final File file=new File(filepath);
		// Without a file the key is unknown on disk, and callers get null.
		if(!file.exists()) return null;
		
		this.stringBuffer.setLength(0);
		
		// Read all characters
		try
		{
			// Save buffer into a string
			final char[] buffer=FileHelper.reserveLargeBuffer();
			try(final Reader reader=FileHelper.createUTF8Reader(new FileInputStream(filepath)))
			{
				int readSize=reader.read(buffer);
				while(readSize!=-1)
				{
					this.stringBuffer.append(buffer, 0, readSize);
					readSize=reader.read(buffer);
				}
			}
			
			// Deleted only after a full read; on error the file stays and the read fails.
			file.delete();
		}
		catch(IOException e)
		{
			this.out.print("STRING_CACHE_READ_VALUE_ERROR", "SYSLOG", e.getMessage());
			throw new UncheckedIOException(e);
		}
		finally
		{
			FileHelper.releaseLargeBuffer();
		}

		// Split strings
		final String string=this.stringBuffer.toString();
		final List<String> lines=new LinkedList<>();
		for(final String line:string.split(LINE_SEPARATOR))
		{
			lines.add(line);
		}
		return lines;
	}
	
	private void writeLines(final String key, final List<String> lines)
	{
		final String filepath=this.getTemporaryFilePath(key);
		// false truncates any earlier file for the key.
		try(final Writer writer=FileHelper.createUTF8Writer(new FileOutputStream(filepath, false)))
		{
			// The separator precedes every line but the first: ["a","b"] is written as "a#_#_#b".
			String separator="";
			for(final String line:lines)
			{
				writer.write(separator);
				separator=LINE_SEPARATOR;
				writer.write(line);
			}
		}
		catch(FileNotFoundException e)
		{
			this.out.print("STRING_CACHE_WRITE_VALUE_ERROR", "SYSLOG", e.getMessage());
			throw new UncheckedIOException(e);
		}
		catch(IOException e)
		{
			this.out.print("STRING_CACHE_WRITE_VALUE_ERROR", "SYSLOG", e.getMessage());
			throw new UncheckedIOException(e);
		}
	}
}
