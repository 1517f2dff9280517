package com.brinorix.dmt.engine.foldertree;

/**
 * Decides whether a file should be scanned, based on its path.
 */
public interface IFilepathMatcher
{
	/**
	 * @param text_filepath
	 *        the path to be used for matching
	 * @return true if the file should be scanned
	 */
	boolean matches(String text_filepath);
}
