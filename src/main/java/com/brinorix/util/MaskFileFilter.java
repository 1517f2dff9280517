/*
 * Accepts files whose path matches a file mask turned into a regular expression, or, in directory
 * mode, any directory regardless of the mask.
 */
package com.brinorix.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Apply a file mask to find files, or accept directories only
 *
 */
public class MaskFileFilter implements FileFilter
{
	private String fileMask;
	private boolean caseSensitive=false;
	private boolean filterDirectory=false;

	public MaskFileFilter()
	{
		super();
		// Starts from the "*" mask, so a filter used without setFileMask still has a pattern.
		this.fileMask=FileHelper.getPatternFromFileMask("*");
	}

	@Override
	public boolean accept(final File file)
	{
		if(file==null) return false;
		
		if(this.filterDirectory) return file.isDirectory();
		
		if(this.caseSensitive)
		{
			return file.getPath().matches(this.fileMask);
		}
		else
		{
			// Both path and pattern are folded to lower case with the root locale before matching.
			return file.getPath().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).matches(this.fileMask.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT));
		}
	}

	public void setCaseSensitive(final boolean caseSensitive)
	{
		this.caseSensitive=caseSensitive;
	}
	
	public void setFileMask(final String fileMask)
	{
		this.fileMask=FileHelper.getPatternFromFileMask(fileMask);
	}
	
	public void setFilterDirectory(final boolean filterDirectory)
	{
		this.filterDirectory=filterDirectory;
	}
}
