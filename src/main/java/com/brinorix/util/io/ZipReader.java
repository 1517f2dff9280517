/*
 * Reads a ZIP archive forward through a ZipInputStream, and decodes entry content as UTF-8 through
 * a Reader that wraps the same stream, so the two share one position. The archive is a file or,
 * when a parent ZipReader is given, the entry of that parent whose name is the stored path, which
 * allows nested archives. The stream only moves forward, so each lookup calls reset, which closes
 * the current reader and reopens the archive at its first entry; getReader(path) then scans
 * entries until a name matches. Listing the paths of a plain file goes through ZipFile instead and
 * does not touch the stream.
 */
package com.brinorix.util.io;

import com.brinorix.util.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Helper class wrapping a ZIP file data source. The ZIP archive is either read
 * from a file path or, when a parent reader is given, from an entry of that
 * parent ZIP archive.
 */
public class ZipReader
{
    /*-------------------------------------------------------------------------------------------------*
     * CLASS MEMBERS                                                                                   *
     *-------------------------------------------------------------------------------------------------*/

    private final String zipInputFilePath;
    /**
     * Set by prepareInputStream and cleared by close; close does nothing while it is null.
     */
    private Reader reader;

    /**
     * Parent archive; when it is non-null, zipInputFilePath names an entry inside that parent
     * rather than a file.
     */
    private final ZipReader zipReader;
    private ZipInputStream zipInputStream;

    /*-------------------------------------------------------------------------------------------------*
     * CONSTRUCTORS                                                                                    *
     *-------------------------------------------------------------------------------------------------*/

    /**
     * Constructor.
     *
     * @param zipInputFilePath
     *            the path of the ZIP archive to read.
     */
    public ZipReader(String zipInputFilePath)
    {
        this(zipInputFilePath, null);
    }

    public ZipReader(String zipInputFilePath, ZipReader zipReader)
    {
        this.zipInputFilePath = zipInputFilePath;
        this.zipReader = zipReader;
        this.zipInputStream = null;
        this.reader = null;
    }

    /*-------------------------------------------------------------------------------------------------*
     * CLASS METHODS                                                                                   *
     *-------------------------------------------------------------------------------------------------*/

    public final ZipInputStream getInputStream(String inputFilePath)
    {
        // The search restarts from the first entry. The stream field is returned as that call left
        // it: null when reopening failed, or past the last entry when no name matched.
        getReader(inputFilePath);

        return zipInputStream;
    }

    public boolean reset()
    {
        close();

        // Closing first drops the old reader, then a fresh stream is opened at the first entry;
        // returns false when opening fails.
        return prepareInputStream();
    }

    public String nextEntryPath()
    {
        try
        {
            // Needs a prepared stream from reset or getReader. Each call skips the rest of the
            // current entry, and both the end of the archive and a read error give null.
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            if (zipEntry == null)
                return null;

            return zipEntry.getName();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public Reader getReader()
    {
        return reader;
    }

    public final ZipInputStream getInputStream()
    {
        return zipInputStream;
    }

    public final Reader getReader(String inputFilePath)
    {
        if (!reset())
            return null;

        try
        {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            // Names are compared exactly, so folder prefix and letter case must match; the data of
            // each skipped entry is read through and discarded.
            while (zipEntry != null && !zipEntry.getName().equals(inputFilePath))
                zipEntry = zipInputStream.getNextEntry();

            if (zipEntry == null)
                return null;
        }
        catch (IOException e)
        {
            return null;
        }

        // The reader now starts at the matched entry's data and reaches end of input at that
        // entry's end.
        return reader;
    }

    public Iterable<String> getInputPaths()
    {
        return getInputPaths(null);
    }

    public Iterable<String> getInputPaths(String extension)
    {
        // A file is listed through ZipFile; an archive inside a parent reader through its stream.
        if (zipInputFilePath != null && zipReader == null)
            return getInputPathsFromFile(zipInputFilePath, extension);

        final List<String> inputPaths = new ArrayList<String>();

        // After the listing the stream is left past the last entry, so another reset is needed
        // before entries are read.
        if (!reset())
            return null;

        try
        {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            while (zipEntry != null)
            {
                final String inputPath = zipEntry.getName();

                // Plain suffix test: extension "xml" keeps both "a.xml" and "dataxml".
                if (extension == null || inputPath.endsWith(extension))
                    inputPaths.add(inputPath);

                zipEntry = zipInputStream.getNextEntry();
            }

            return inputPaths;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static Iterable<String> getInputPathsFromFile(String zipFilePath, String extension)
    {
        final List<String> inputPaths = new ArrayList<String>();
        ZipFile zipFile = null;

        try
        {
            // ZipFile reads the archive's central directory, so no entry data is decompressed
            // here.
            zipFile = new ZipFile(zipFilePath);

            final Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();

            while (zipEntries.hasMoreElements())
            {
                final ZipEntry zipEntry = zipEntries.nextElement();
                final String inputPath = zipEntry.getName();

                if (extension != null && !inputPath.endsWith(extension))
                    continue;

                inputPaths.add(inputPath);
            }

            return inputPaths;
        }
        catch (IOException e1)
        {
            // Any open or read failure gives null rather than a partial list; the finally block
            // still closes the file.
            return null;
        }
        finally
        {
            try
            {
                if (zipFile != null)
                    zipFile.close();
            }
            catch (IOException e)
            {
                // Nothing to do.
            }
        }
    }

    private boolean prepareInputStream()
    {
        if (zipReader == null)
        {
            InputStream inputStream = FileHelper.openInputStream(null, ZipReader.class, null, zipInputFilePath);

            if (inputStream == null)
                return false;

            zipInputStream = new ZipInputStream(inputStream);
        }
        else
        {
            // Positions the parent on the entry named zipInputFilePath, which also resets the
            // parent; the nested stream then reads that entry's bytes.
            if (zipReader.getReader(zipInputFilePath) == null)
                return false;

            zipInputStream = new ZipInputStream(zipReader.getInputStream());
        }

        // The reader wraps this same stream, so reading text and calling getNextEntry move one
        // shared position.
        reader = FileHelper.createUTF8Reader(zipInputStream);

        if (reader != null)
            return true;
        else
            return false;
    }

    public final void close()
    {
        // With no reader nothing is done, so a stream prepared without a reader stays assigned.
        if (reader == null)
            return;

        try
        {
            reader.close();
            reader = null;
        }
        catch (IOException e)
        {
            reader = null;
        }
        finally
        {
            // Cleared even when closing throws, so later access has to go through reset.
            zipInputStream = null;
        }
    }
}
