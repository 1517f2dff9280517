/*
 * Keeps a context's own log writers, optionally combined with its parent's, and sends open,
 * message and close events to each of them. Writers are reference counted: setWriters increases
 * the count of each new writer and decreases those it replaces, and close or finalize release the
 * context's own writers. A delegating context builds the combined array lazily, own writers first
 * and then the parent's, and caches it against the identity of both source arrays. It rebuilds
 * only after either side has been replaced.
 */
package com.brinorix.util.logger;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class LoggingContext
    implements IContextInfo {

    /**
     * Snapshot of the two source arrays and their concatenation, matched later by reference rather
     * than by content.
     */
    private static class CachedWriterList {

        private final ILogWriter[] ownWriters;

        private final ILogWriter[] parentWriters;

        private final ILogWriter[] allWriters;

        CachedWriterList(ILogWriter[] ownWriters, ILogWriter[] parentWriters, ILogWriter[] allWriters) {
            this.ownWriters = ownWriters;
            this.parentWriters = parentWriters;
            this.allWriters = allWriters;
        }
    }

    private static final ILogWriter[] EMPTY_WRITER_ARRAY = new ILogWriter[0];

    private final LoggingContext parent;

    private final UUID uuid;

    private final String label;

    /**
     * Null means no writers were set or the context is closed; getWriters treats it as empty.
     */
    private final AtomicReference<ILogWriter[]> writers = new AtomicReference<>(null);

    private final boolean delegateWriters;

    /**
     * Non-null only when delegateWriters is true.
     */
    private final AtomicReference<CachedWriterList> delegateFullList;

    LoggingContext(String label) {
        this(null, false, label);
    }

    LoggingContext(LoggingContext parent, boolean delegateWriters, String label) {
        this.parent = parent;
        this.delegateWriters = delegateWriters;
        this.uuid = UUID.randomUUID();
        // A null label becomes the empty string, so getLabel never returns null.
        this.label = (label != null) ? label : "";
        this.delegateFullList = (this.delegateWriters) ? new AtomicReference<CachedWriterList>(null) : null;
    }

    @Override
    public UUID getUUID() {
        return this.uuid;
    }

    @Override
    public UUID getParentUUID() {
        return (this.parent == null) ? null : this.parent.uuid;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    ILogWriter[] getWriters() {
        ILogWriter[] currentWriters = this.writers.get();
        return getWriters(currentWriters);
    }

    /**
     * Takes the array as a parameter so close can list the writers from the array it has just
     * removed.
     */
    private ILogWriter[] getWriters(ILogWriter[] currentWriters) {
        if (!this.delegateWriters) {
            if (currentWriters == null) {
                return EMPTY_WRITER_ARRAY;
            }
            else {
                return currentWriters;
            }
        }
        
        // Recursive, so a delegating parent also brings in its own ancestors' writers.
        ILogWriter[] parentCurrentWriters = (this.parent == null) ? null: this.parent.getWriters();

        // reuse the combined list while neither own nor parent writers have changed
        CachedWriterList list = this.delegateFullList.get();
        // If either array was swapped by setWriters or close, the references differ and the list
        // is rebuilt.
        if (list != null && list.ownWriters == currentWriters
                && list.parentWriters == parentCurrentWriters) {
            return list.allWriters;
        }
        ILogWriter[] allCurrentWriters;
        if (currentWriters == null && parentCurrentWriters == null) {
            allCurrentWriters = EMPTY_WRITER_ARRAY;
        }
        else {
            // Example: own [A, B] and parent [C] give length 3 and the result [A, B, C].
            allCurrentWriters = new ILogWriter[((currentWriters == null) ? 0 : currentWriters.length)
                    + (parentCurrentWriters == null ? 0 : parentCurrentWriters.length)];
            int i = 0;
            if (currentWriters != null) {
                for (ILogWriter writer : currentWriters) {
                    allCurrentWriters[i++] = writer;
                }
            }
            if (parentCurrentWriters != null) {
                for (ILogWriter writer : parentCurrentWriters) {
                    allCurrentWriters[i++] = writer;
                }
            }
        }
        list = new CachedWriterList(currentWriters, parentCurrentWriters, allCurrentWriters);
        // Concurrent callers may overwrite each other's entry; a stale entry fails the identity
        // check and is rebuilt.
        this.delegateFullList.set(list);
        return allCurrentWriters;
    }

    /**
     * Null entries are dropped; for example (A, null, B) counts 2, increases A and B, and stores
     * [A, B]. Counts rise before the old writers are decreased, so a writer passed again keeps a
     * positive count.
     */
    void setWriters(ILogWriter ... writers) {
        int nbWriters = 0;
        if (writers != null) {
            for(ILogWriter writer: writers) {
                if (writer != null) {
                    nbWriters++;
                    writer.increaseReferences();
                }
            }
            if (nbWriters != writers.length) {
                ILogWriter[] tmpWriters = new ILogWriter[nbWriters];
                int i = 0;
                for(ILogWriter writer: writers) {
                    if (writer != null) {
                        tmpWriters[i++] = writer;
                    }
                }
                writers = tmpWriters;
            }
        }
        // A null argument clears the list and releases the previous writers.
        ILogWriter[] previousWriters = this.writers.getAndSet(writers);
        if (previousWriters != null) {
            for(ILogWriter writer: previousWriters) {
                writer.decreaseReferences();
            }
        }
    }

    public void open() {
        for (ILogWriter writer: getWriters()) {
            writer.logOpenContext(this);
        }
    }

    public void logMessage(Throwable cause, Level level, String messageId, Object... parameters) {
        for (ILogWriter writer: getWriters()) {
            writer.logMessage(this, cause, level, messageId, parameters);
        }
    }

    public void close() {
        // Taking and clearing the array in one step stops a second close or finalize from
        // releasing the same writers twice.
        ILogWriter[] currentWriters = this.writers.getAndSet(null);
        // The close event still reaches the removed writers, and the parent's writers when
        // delegating, before the counts are decreased.
        for (ILogWriter writer: getWriters(currentWriters)) {
            writer.logCloseContext(this);
        }
        if (currentWriters != null) {
            for(ILogWriter writer: currentWriters) {
                writer.decreaseReferences();
            }
        }
    }

    @Override
    protected void finalize()
            throws Throwable {
        ILogWriter[] currentWriters = this.writers.getAndSet(null);
        if (currentWriters == null) {
            return;
        }
        for (ILogWriter writer: currentWriters) {
            // Only own writers are handled; under each writer's reference lock, the close event is
            // logged and the count decreased only while it is still referenced.
            Object writerLock = writer.getReferenceLock();
            synchronized (writerLock) {
                if (writer.isReferenced()) {
                    writer.logCloseContext(this);
                    writer.decreaseReferences();
                }
            }
        }
        
        super.finalize();
    }
}
