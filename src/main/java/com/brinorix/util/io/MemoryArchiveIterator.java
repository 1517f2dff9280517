package com.brinorix.util.io;

import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A {@link ArchiveIterator} implementation that stores its entries in memory.
 * The entries are sorted according to their path, compared segment by
 * segment.
 */
public final class MemoryArchiveIterator extends ArchiveIterator<MemoryArchiveIterator.Entry>
{
    /*-------------------------------------------------------------------------------------------------*
     * INNER CLASS DEFINITIONS                                                                         *
     *-------------------------------------------------------------------------------------------------*/

    /**
     * An entry that references a byte array holding its content. The behavior
     * of this class is undefined if its content is modified during the life of
     * this object.
     */
    public static class Entry
    {
        protected final String path;
        private final byte[] content;

        protected Entry(String path, byte[] content)
        {
            this.path = path;
            this.content = content;
        }

        /**
         * Gets the content size in bytes of this entry. Note that this class
         * may be sub-classed.
         */
        public long getSize()
        {
            return content.length;
        }

        /**
         * Gets the path of this entry. Note that this class may be sub-classed.
         */
        public String getPath()
        {
            return path;
        }

        /**
         * Returns {@code false}. Note that this class may be sub-classed.
         */
        public boolean isDirectory()
        {
            return false;
        }
    }

    /** Compares portable paths segment by segment; a shorter path sorts first on a common prefix. */
    static class PathComparator implements Comparator<String>
    {
        /**
         * Reused buffers for the split segments of the two compared paths.
         */
        private final ArrayList<String> pathPartsA = new ArrayList<>();
        private final ArrayList<String> pathPartsB = new ArrayList<>();

        @Override
        public int compare(String o1, String o2)
        {
            pathPartsA.clear();
            pathPartsB.clear();

            // Both lists are cleared and refilled on every call, so one comparator instance must
            // not be used by two threads at once; here only the owning TreeMap uses it.
            Iterator<String> itA = StringHelper.tokenize(pathPartsA, o1, FileHelper.PORTABLE_PATH_SEPARATOR).iterator();
            Iterator<String> itB = StringHelper.tokenize(pathPartsB, o2, FileHelper.PORTABLE_PATH_SEPARATOR).iterator();

            int cmp = 0;
            // Stops at the first differing segment. For example, "a/z" against "a/b/c" is decided
            // by "z" against "b", whatever the lengths.
            while (itA.hasNext() && itB.hasNext() && cmp == 0)
                cmp = StringHelper.compare(itA.next(), itB.next());

            if (cmp != 0)
                return cmp;

            // All shared segments are equal, so the path with more segments sorts last. For
            // example, "a/b" comes before "a/b/c".
            if (itA.hasNext() && !itB.hasNext())
                return 1;

            if (!itA.hasNext() && itB.hasNext())
                return -1;

            // Equal means the same segment sequence, so the TreeMap keeps one entry for both paths
            // and addEntry replaces it.
            return 0;
        }
    }

    /*-------------------------------------------------------------------------------------------------*
     * CLASS MEMBERS                                                                                   *
     *-------------------------------------------------------------------------------------------------*/

    private final TreeMap<String, Entry> entries = new TreeMap<>(new PathComparator());
    /**
     * Null means iteration has not started. computeNext creates the iterator lazily, so entries
     * added before the first call are included.
     */
    private Iterator<Entry> entryIterator = null;

    /**
     * Adds or updates an entry in this iterator. The path is first made
     * {@linkplain FileHelper#getPortablePath} portable.
     *
     * @param path
     *            the path of the entry to add or update.
     * @param content
     *            the entry content; must not be {@code null}.
     *
     * @return {@code null} if a new entry have been created or else the
     *         previous content of the updated entry.
     *
     * @throws IllegalArgumentException
     *             if the specified path is {@code null} or blank.
     * @throws NullPointerException
     *             if the specified content is {@code null}.
     */
    public byte[] addEntry(String path, byte[] content)
    {
        if (StringHelper.isBlank(path))
            throw new IllegalArgumentException("path is empty");
        if (content == null)
            throw new NullPointerException();

        // The map key and the stored Entry path are both the portable form, so getPath returns
        // that form rather than the caller's string.
        path = FileHelper.getPortablePath(path);

        final Entry newEntry = new Entry(path, content);
        // The comparator decides key equality, so an existing entry with an equal path is
        // replaced.
        final Entry oldEntry = entries.put(path, newEntry);

        return oldEntry == null ? null : oldEntry.content;
    }

    /**
     * Reset this iterator so it can be iterated again from its new first entry.
     * It is strong recommended to not modify this iterator while it is being
     * iterated.
     */
    public void reset()
    {
        // The next computeNext starts over on the map as it is now. Clearing current makes
        // openEntryImpl return an empty stream until an entry is reached again.
        entryIterator = null;
        current = null;
    }

    /** Default constructor. */
    public MemoryArchiveIterator()
    {
        super(Entry.class);
    }

    /**
     * Returns the next {@link Entry} of this iterator, or {@code null} when
     * there is none left.
     */
    @Override
    protected Object computeNext() throws IOException
    {
        if (entryIterator == null)
            entryIterator = entries.values().iterator();

        // Null tells the base class there are no more entries.
        return entryIterator.hasNext() ? entryIterator.next() : null;
    }

    /** Opens an input stream over the current entry. */
    @Override
    public InputStream openEntryImpl() throws IOException
    {
        // With no current entry this returns an empty stream instead of failing. Otherwise the
        // stream reads the stored array itself.
        return new ByteArrayInputStream(current == null ? new byte[0] : ((Entry) current).content);
    }
}
