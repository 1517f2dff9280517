/*
 * Checks matching against a semicolon-separated extension list with case sensitivity on. It covers
 * a hit on the first entry, a hit on the second entry, and an extension that is only a prefix of
 * listed entries.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.junit.TmpFolder;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class FilepathExtensionsMatcherTest
{
    @Rule public final TmpFolder tmpRoot = new TmpFolder();
    protected File tmpRootFile;

    @Before
    public void setupTest()
    {
        tmpRootFile=tmpRoot.getRoot();
    }

    @Test
    public void matchCaseSensitive1() throws IOException
    {
        Assert.assertTrue(new File(tmpRootFile, "file1.ext1").createNewFile());
        // The list is normalised to ";ext1;ext2;", which contains ";ext1;".
        FilepathExtensionsMatcher filepathExtensionMatcher = new FilepathExtensionsMatcher("ext1;ext2", true);
        Assert.assertTrue(filepathExtensionMatcher.matches(tmpRootFile.getPath()+ File.separator+"file1.ext1"));
    }

    @Test
    public void matchCaseSensitive2() throws IOException
    {
        Assert.assertTrue(new File(tmpRootFile, "file1.ext1").createNewFile());
        FilepathExtensionsMatcher filepathExtensionsMatcher = new FilepathExtensionsMatcher("ext1;ext2", true);

        // Only file1.ext1 was created, yet the path names file2.ext2, and a match on the second
        // list entry is expected.
        Assert.assertTrue(filepathExtensionsMatcher.matches(tmpRootFile.getPath()+ File.separator+"file2.ext2"));
    }

    @Test
    public void unmatchCaseSensitive() throws IOException
    {
        Assert.assertTrue(new File(tmpRootFile, "file1.ext1").createNewFile());
        FilepathExtensionsMatcher filepathExtensionMatcher = new FilepathExtensionsMatcher("ext1;ext2", true);
        // ";ext;" is not a substring of ";ext1;ext2;", because the delimiters stop a prefix from
        // matching.
        Assert.assertFalse(filepathExtensionMatcher.matches(tmpRootFile.getPath()+ File.separator+"file.ext"));
    }
}
