package com.brinorix.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** This utility class is in fact an interface to access a ZipInputStream or a JarInputStream.
 * In the case of ZipInputStream and JarInputStream, they are no proper interfaces;
 * the closeEntry must imperatively be called before querying the underlying stream for the
 * next entry.
 * The ArchiveIterator interface fixes this by automatically calling closeEntry() for you
 * when computing the next entry while still exposing an iterator API.
 *
 * Moreover, our interface provides a unified API for files and streams.
 *
 * @param <ArchiveEntry> the type of entry in the archive
 */
public abstract class ArchiveIterator<ArchiveEntry> {

    protected ArchiveEntry current;
    protected ArchiveEntry next = null;
    protected InputStream archStream = null;

    /**
     * This is the class that describes the archive entry (<i>type erasure</i>).
     */
    protected Class<ArchiveEntry> archEntryClazz;

    /** Main constructor of this class.
     *
     * @param  clazz The class to use.
     * @see #archEntryClazz
     */
    protected ArchiveIterator(final Class<ArchiveEntry> clazz) {
        this.archEntryClazz = clazz;
    }

    /**
     * Implements Iterator.next().
     *
     * @throws  IOException
     * @return ArchiveEntry the next non null entry or null if hasNextEntry() was not called or there is no next entry.
     */
    public ArchiveEntry nextEntry() throws IOException {
        this.current = this.next;
        this.next = null;
        return this.current;
    }

    /** Implements Iterator.hasNext().
     *
     * @throws  IOException
     * @return  boolean true if there is another entry to be read.
     */
    public boolean hasNextEntry() throws IOException {
        if (this.next == null) {
            this.closeEntry();
            this.archStream = null;
            this.next = this.archEntryClazz.cast(this.computeNext());
        }

        if (this.next != null) {
            return true;
        }

        return false;
    }

    /**
     * Computes next value of current.
     *
     * @throws  IOException
     * @return  Object
     */
    protected abstract Object computeNext() throws IOException;

    /**
     * Returns the current archive entry or null if none.
     *
     * @return ArchiveEntry the current entry or null, if there is no current.
     * @see #hasNextEntry
     * @see #nextEntry
     */
    public ArchiveEntry currentEntry() {
        return this.current;
    }

    /**
     * Opens the current entry.
     *
     * @throws  IOException
     * @return  InputStream
     */
    public final InputStream openEntry() throws IOException {
        if (this.archStream == null) {
            this.archStream = this.openEntryImpl();
        }
        return this.archStream;
    }

    /**
     * Creates the input stream of the current entry; called by {@link #openEntry() }.
     * <p>
     * <i>Note</i>: it is not an error to call twice successively {@link #openEntry() },
     * in which case the same resulting stream will be returned both times.
     *
     * @return InputStream the input stream associated to current entry.
     */
    protected abstract InputStream openEntryImpl() throws IOException;

    /**
     * Closes the current entry.
     *
     * @throws  IOException
     */
    public void closeEntry() throws IOException {
        if (this.archStream == null) {
            return;
        }

        try {
            this.archStream.close();
        } finally {
            this.archStream = null;
        }
    }

    /**
     * Archive iterator reading its entries from an archive input stream.
     *
     * @param ArchStream the archStream class
     * @param ArchEntry the entry class of archive
     */
    static class FromStream<ArchStream extends ZipInputStream, ArchEntry extends ZipEntry> extends ArchiveIterator<ArchEntry> {
        final ArchStream archFileStream;

        /**
         * This is the main constructor of this class.
         *
         * @param clazz The archive entry class.
         * @param archFileStream An input stream which should be an instanceof ArchStream.
         */
        FromStream(final Class<ArchEntry> clazz, final ArchStream archFileStream) {
            super(clazz);
            this.archFileStream = archFileStream;
        }

        /**
         * Returns the input stream used in this obect.
         *
         * @return ArchStream The input stream as instance of ArchStream.
         */
        ArchStream getStream() {
            return this.archFileStream;
        }

        /* (non-Javadoc)
         * @java.lang.Override
         * @see com.brinorix.util.io.ArchiveIterator#computeNext()
         */
        @Override
        protected Object computeNext() throws IOException {
            return this.archFileStream.getNextEntry();
        }

        /* (non-Javadoc)
         * @java.lang.Override
         * @return  InputStream
         * @see com.brinorix.util.io.ArchiveIterator#openEntryImpl()
         */
        @Override
        public InputStream openEntryImpl() throws IOException {
            // Closing the returned stream only closes the current entry, not the archive stream
            return new FilterInputStream(this.archFileStream) {
                boolean closed = false;

                @Override
                public void close() throws IOException {
                    if (!this.closed) {
                        archFileStream.closeEntry();
                        this.closed = true;
                    }
                }
            };
        }
    }

    /**
     * Archive iterator over the entries of an archive file.
     *
     * @param ArchFile the Archive class
     * @param ArchEntry the Archive entry class
     */
    static class FromFile<ArchFile extends ZipFile, ArchEntry extends ZipEntry> extends ArchiveIterator<ArchEntry> {

        private final ArchFile archFile;
        private final Iterator<?> archEntries;

        /**
         *This is the main constructor of this class. It will be automatically called by the buildZip and
         * buildJar methods.
         *
         * @param clazz Java archive entry class
         * @param archFile The "ArchFile" java archive you are trying to open.
         */
        FromFile(final Class<ArchEntry> clazz, final ArchFile archFile) {
            super(clazz);
            this.archFile = archFile;
            this.archEntries = Collections.list(archFile.entries()).iterator();
        }

        /**
         * This is the second constructor of this class. It is called by
         * the buildZip and buildJar methods that take explicit entries.
         *
         * @param clazz Java archive entry class
         * @param archFile The "ArchFile" java archive you are trying to open.
         * @param archEntries <i>Iterable</i> with which you want this iterator
         *                      to correspond.
         */
        FromFile(final Class<ArchEntry> clazz, final ArchFile archFile, final Iterable<ArchEntry> archEntries) {
            super(clazz);
            this.archFile = archFile;
            this.archEntries = archEntries.iterator();
        }

        /**
         * Returns the Java ArchFile file used in this object.
         *
         * @return "ArchFile" The "ArchFile" Java archive file to be read.
         */
        ArchFile getFile() {
            return this.archFile;
        }

        /* (non-Javadoc)
         * @java.lang.Override
         * @return  Object
         * @see com.brinorix.util.io.ArchiveIterator#computeNext()
         */
        @Override
        protected Object computeNext() throws IOException {
            return (this.archEntries.hasNext()) ? this.archEntries.next() : null;
        }

        /* (non-Javadoc)
         * @java.lang.Override
         * @return  InputStream
         * @see com.brinorix.util.io.ArchiveIterator#openEntryImpl()
         */
        @Override
        public InputStream openEntryImpl() throws IOException {
            return this.archFile.getInputStream(this.current);
        }
    }

    /**
     * Builds a Zip archive iterator on an archive input stream.
     *
     * @param zipStream The ZipInputStream from which the entries are read.
     * @return ArchiveIterator The zip archive that you want to use on as an entry iterator.
     */
    public static ArchiveIterator<ZipEntry> buildZip(final ZipInputStream zipStream) {
        return new FromStream<ZipInputStream, ZipEntry>(ZipEntry.class, zipStream);
    }

    /**
     * Builds a Jar archive iterator on an archive input stream.
     *
     * @param jarStream The JarInputStream from which the entries are read.
     * @return ArchiveIterator The jar archive that may be used as an entry iterator.
     */
    public static ArchiveIterator<JarEntry> buildJar(final JarInputStream jarStream) {
        return new FromStream<JarInputStream, JarEntry>(JarEntry.class, jarStream);
    }

    /**
     * This convenience method builds a Zip archive iterator on an archive file.
     * The ZipFile (opened yet) will be the base of this new iterator (that is to say
     * the ZipEntries will be collected from the ZipFile).
     *
     * @param zipFile ZipFile
     * @return ArchiveIterator<ZipEntry>
     */
    public static ArchiveIterator<ZipEntry> buildZip(final ZipFile zipFile) {
        return new FromFile<ZipFile, ZipEntry>(ZipEntry.class, zipFile);
    }

    /**
     * This convenience method builds a Jar archive iterator on an archive file.
     * The JarFile (opened yet) will be the base of this new iterator (that is to say
     * the JarEntries will be collected from the JarFile).
     *
     * @param jarFile JarFile
     * @return ArchiveIterator<JarEntry>
     */
    public static ArchiveIterator<JarEntry> buildJar(final JarFile jarFile) {
        return new FromFile<JarFile, JarEntry>(JarEntry.class, jarFile);
    }

    /**
     * This convenience method builds a Zip archive iterator on an archive file.
     * The ZipFile (opened yet) will be the base of this new iterator. You are
     * supposed to precisely give all and only the elements which should be in this
     * iterator.
     *
     * @param zipFile ZipFile
     * @param zipEntries the entries to iterate over
     * @return ArchiveIterator<ZipEntry>
     */
    public static ArchiveIterator<ZipEntry> buildZip(final ZipFile zipFile, final Iterable<ZipEntry> zipEntries) {
        return new FromFile<ZipFile, ZipEntry>(ZipEntry.class, zipFile, zipEntries);
    }

    /**
     * This convenience method builds a Jar archive iterator on an archive file.
     * The JarFile (opened yet) will be the base of this new iterator. You are
     * supposed to precisely give all and only the elements which should be in
     * this iterator.
     *
     * @param jarFile JarFile
     * @param jarEntries the entries to iterate over
     * @return ArchiveIterator<JarEntry>
     */
    public static ArchiveIterator<JarEntry> buildJar(final JarFile jarFile, final Iterable<JarEntry> jarEntries) {
        return new FromFile<JarFile, JarEntry>(JarEntry.class, jarFile, jarEntries);
    }
}
