/*
 * Writes a ZIP file at best compression, and hands every entry the same UTF-8 Writer or the raw
 * stream beneath it. The file is opened lazily on the first getWriter call and truncated, never
 * appended to. Each later getWriter or getOutputStream call flushes pending text into the current
 * entry and then starts a new entry. close ends the sequence, and a later call opens and truncates
 * the file again.
 */
package com.brinorix.util.io;

import com.brinorix.util.FileHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helper class wrapping a ZIP file data sink.
 */
public class ZipWriter
{
    /*-------------------------------------------------------------------------------------------------*
     * CLASS MEMBERS                                                                                   *
     *-------------------------------------------------------------------------------------------------*/

    private final String zipOutputFilePath;
    /**
     * Null before the first entry and after close; getWriter reopens the file whenever it is null.
     */
    private Writer zipWriter;

    private ZipOutputStream zipOutputStream;

    /*-------------------------------------------------------------------------------------------------*
     * CONSTRUCTORS                                                                                    *
     *-------------------------------------------------------------------------------------------------*/

    public ZipWriter(String zipOutputFilePath)
    {
        this.zipOutputFilePath = zipOutputFilePath;
        this.zipWriter = null;

        this.zipOutputStream = null;
    }

    /*-------------------------------------------------------------------------------------------------*
     * CLASS METHODS                                                                                   *
     *-------------------------------------------------------------------------------------------------*/

    public final OutputStream getOutputStream(String outputFilePath)
    {
        // The writer's buffer was already flushed by getWriter, so bytes written to this stream
        // land in the new entry.
        if (getWriter(outputFilePath) == null)
            return null;

        return zipOutputStream;
    }

    public final Writer getWriter(String outputFilePath)
    {
        if (zipWriter == null && !openZIPWriter(false))
            return null;

        try
        {
            // Flushing first pushes buffered characters into the entry being closed; without it
            // they would end up in the new entry.
            zipWriter.flush();
            zipOutputStream.putNextEntry(new ZipEntry(outputFilePath));
        }
        catch (IOException e)
        {
            // A duplicate entry name makes putNextEntry throw a ZipException, which is reported
            // here as null.
            return null;
        }

        return zipWriter;
    }

    private boolean openZIPWriter(boolean append)
    {
        FileOutputStream fileOutputStream = null;

        try
        {
            // A missing folder or denied access surfaces as FileNotFoundException.
            fileOutputStream = new FileOutputStream(zipOutputFilePath, append);
        }
        catch (FileNotFoundException e)
        {
            return false;
        }

        zipOutputStream = new ZipOutputStream(fileOutputStream);

        // Deflater level 9, the slowest and smallest setting.
        zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
        zipWriter = FileHelper.createUTF8Writer(zipOutputStream);

        if (zipWriter != null)
            return true;

        return false;
    }

    public void close()
    {
        if (zipWriter == null)
            return;

        try
        {
            zipWriter.close();
            zipWriter = null;
        }
        catch (IOException e)
        {
            // Cleared even when closing fails, so the next getWriter reopens and truncates the
            // file rather than reusing the old stream.
            zipWriter = null;
        }

        zipOutputStream = null;
    }
}
