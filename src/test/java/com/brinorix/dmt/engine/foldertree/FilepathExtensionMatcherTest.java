/*
 * Checks single-extension matching with and without case sensitivity. Each test creates a file in
 * a temporary folder supplied by the TmpFolder rule, builds its full path with the platform
 * separator and asserts the matcher's answer.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.junit.TmpFolder;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class FilepathExtensionMatcherTest
{
    /**
     * The rule is applied around each test, and setupTest reads its root before the test runs.
     */
    @Rule public final TmpFolder tmpRoot = new TmpFolder();
    protected File tmpRootFile;

    @Before
    public void setupTest()
    {
        tmpRootFile=tmpRoot.getRoot();
    }

    @Test
    public void matchCaseSensitive() throws IOException
    {
        // The assertion only checks that the fixture file was created and did not already exist.
        Assert.assertTrue(new File(tmpRootFile, "file1.ext1").createNewFile());
        FilepathExtensionMatcher filepathExtensionMatcher = new FilepathExtensionMatcher("ext1", true);
        Assert.assertTrue(filepathExtensionMatcher.matches(tmpRootFile.getPath()+ File.separator+"file1.ext1"));
    }

    @Test
    public void noMatchCaseSensitive() throws IOException
    {
        Assert.assertTrue(new File(tmpRootFile, "file1.ext1").createNewFile());
        FilepathExtensionMatcher filepathExtensionMatcher = new FilepathExtensionMatcher("ext2", true);
        // The extensions differ entirely, so even the case-sensitive comparison gives false.
        Assert.assertFalse(filepathExtensionMatcher.matches(tmpRootFile.getPath()+ File.separator+"file1.ext1"));
    }

    @Test
    public void matchCaseSensitiveFail() throws IOException
    {
        Assert.assertTrue(new File(tmpRootFile, "file1.ExT1").createNewFile());
        FilepathExtensionMatcher filepathExtensionMatcher = new FilepathExtensionMatcher("ext1", true);
        // "ExT1" differs from "ext1" only in case, so the case-sensitive equals gives false.
        Assert.assertFalse(filepathExtensionMatcher.matches(tmpRootFile.getPath()+ File.separator+"file1.ExT1"));
    }

    @Test
    public void matchCaseNotSensitive() throws IOException
    {
        Assert.assertTrue(new File(tmpRootFile, "file1.ExT1").createNewFile());
        FilepathExtensionMatcher filepathExtensionMatcher = new FilepathExtensionMatcher("ext1", false);
        // With case sensitivity off, equalsIgnoreCase treats "ExT1" and "ext1" as equal.
        Assert.assertTrue(filepathExtensionMatcher.matches(tmpRootFile.getPath()+ File.separator+"file1.ExT1"));
    }
}
