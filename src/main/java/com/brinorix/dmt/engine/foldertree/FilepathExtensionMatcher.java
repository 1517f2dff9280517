/*
 * Decides whether a path names a file with one given extension. FileHelper first splits off the
 * file name and then its extension, and the result is compared exactly or ignoring case, as set in
 * the constructor.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;

public class FilepathExtensionMatcher implements IFilepathMatcher
{
    private final String expectedExtension;
    private final boolean isCaseSensitive;

    public FilepathExtensionMatcher(String expectedExtension, boolean isCaseSensitive)
    {
        this.expectedExtension = expectedExtension;
        this.isCaseSensitive = isCaseSensitive;
    }

    @Override public boolean matches(String relativePath)
    {
        String fileName=FileHelper.getFileName(relativePath);
        String extension=FileHelper.getFileExtension(fileName);

        // Because expectedExtension is the receiver, a null extension gives false rather than an
        // exception.
        if (isCaseSensitive)
        {
            return expectedExtension.equals(extension);
        }
        else
        {
            return expectedExtension.equalsIgnoreCase(extension);
        }
    }
}
