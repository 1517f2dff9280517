/*
 * Decides whether a path's extension is one of a semicolon-separated list. The constructor
 * normalises the list once so that every entry sits between ';' delimiters. matches then wraps the
 * candidate extension the same way and does a plain substring search. Because each entry is
 * delimited, a partial extension cannot match inside a longer one.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;

import java.util.Locale;

public class FilepathExtensionsMatcher implements IFilepathMatcher
{
    private String expectedExtensions;
    private final boolean isCaseSensitive;

    public FilepathExtensionsMatcher(String extensionList, boolean isCaseSensitive)
    {
        if (isCaseSensitive)
        {
            expectedExtensions=extensionList;
        }
        else
        {
            expectedExtensions=extensionList.toLowerCase(Locale.ROOT).toUpperCase(Locale.ROOT);
        }
        // Adds only the delimiters that are missing. For example, "ext1;ext2" becomes
        // ";ext1;ext2;", ";ext1;" stays as it is, and "ext1;" becomes ";ext1;".
        if (!expectedExtensions.startsWith(";"))
        {
            if (!expectedExtensions.endsWith(";"))
            {
                expectedExtensions=";"+expectedExtensions+";";
            }
            else
            {
                expectedExtensions=";"+expectedExtensions;
            }
        }
        else //startsWith(";")
        {
            if (!expectedExtensions.endsWith(";"))
            {
                expectedExtensions=expectedExtensions+";";
            }
            else
            {
                // contains already ";" on both sides
            }
        }
        this.isCaseSensitive = isCaseSensitive;
    }

    public boolean matches(String relativePath)
    {
        String fileName=FileHelper.getFileName(relativePath);
        String extension=FileHelper.getFileExtension(fileName);
        // With delimiters, "ext" becomes ";ext;", which is not a substring of ";ext1;ext2;". An
        // empty extension becomes ";;" and matches only if the list holds an empty entry such as
        // "a;;b".
        extension=";"+extension+";";
        if (isCaseSensitive)
        {
            return expectedExtensions.contains(extension);
        }
        else
        {
            return expectedExtensions.contains(extension.toLowerCase(Locale.ROOT).toUpperCase(Locale.ROOT));
        }
    }
}
