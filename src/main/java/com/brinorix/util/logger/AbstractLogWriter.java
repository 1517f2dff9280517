package com.brinorix.util.logger;

import com.brinorix.util.logger.exceptions.FatalLogException;
import com.brinorix.util.logger.exceptions.LogException;

import java.util.Calendar;

/**
 * A helper super class for log writer implementations. It keeps a reference
 * counter and releases the writer resources when the counter reaches zero or
 * when the object is finalized.
 */
public abstract class AbstractLogWriter implements ILogWriter
{
    /*-------------------------------------------------------------------------------------------------*
     *                                                                                                 *
     * ABSTRACT METHOD IMPLEMENTATIONS OF ILogWriter INTERFACE                                         *
     *                                                                                                 *
     *-------------------------------------------------------------------------------------------------*/

    /*-------------------------------------------------------------------------------------------------*
     * DATA MEMBERS FOR ILogWriter IMPLEMENTATION                                                      *
     *-------------------------------------------------------------------------------------------------*/

    private final Object referenceCounterLock = new Object();
    /**
     * Starts at 1 because construction counts as the first reference.
     */
    private int nbReferences = 1;
    /**
     * Revival means the count going from 0 back to 1 after the resources were released.
     */
    private final boolean allowRevival;

    /*-------------------------------------------------------------------------------------------------*
     * ILogWriter IMPLEMENTATION                                                                       *
     *-------------------------------------------------------------------------------------------------*/

    protected AbstractLogWriter(boolean allowRevival)
    {
        this.allowRevival = allowRevival;
    }

    @Override
    public final Object getReferenceLock()
    {
        return referenceCounterLock;
    }

    @Override
    public final boolean isReferenced()
    {
        synchronized (referenceCounterLock)
        {
            return nbReferences > 0;
        }
    }

    @Override
    public final void increaseReferences()
    {
        synchronized (referenceCounterLock)
        {
            if (nbReferences < 0)
                throw new IllegalStateException();

            // A count of 0 here means the resources were already released.
            // Without allowRevival this is refused.
            if (nbReferences == 0 && !allowRevival)
                throw new IllegalStateException();

            ++nbReferences;
        }
    }

    @Override
    public final void decreaseReferences()
    {
        synchronized (referenceCounterLock)
        {
            // More decreases than increases is a usage error.
            if (nbReferences <= 0)
                throw new IllegalStateException();

            --nbReferences;

            // Resources are released inside the lock each time the count drops to 0, so a
            // concurrent increase waits until the release has finished.
            if (nbReferences == 0)
                releaseResourcesWithoutException();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // A writer still referenced when finalized is released here. The count is set to 0 first
        // so any later decrease throws.
        synchronized (referenceCounterLock)
        {
            if (nbReferences > 0)
            {
                nbReferences = 0;
                releaseResourcesWithoutException();
            }
        }

        super.finalize();
    }

    /**
     * Release failures are logged and never thrown, so the counter update and finalize always
     * complete.
     */
    private void releaseResourcesWithoutException()
    {
        try
        {
            releaseResources();
        }
        catch (LogException e)
        {
            Logging.managedError(e, "cast.utilities.logger.logWriterReleaseResourceError");
        }
        catch (FatalLogException e)
        {
            Logging.managedError(e, "cast.utilities.logger.logWriterReleaseResourceError");
        }
    }

    protected abstract void releaseResources() throws LogException;

    /*-------------------------------------------------------------------------------------------------*
     * ADDITIONAL METHODS FOR LOG WRITER IMPLEMENTATIONS                                               *
     *-------------------------------------------------------------------------------------------------*/

    /** Gets the UTC timestamp (exact time) for the current moment. */
    protected static long getUTCTimestamp()
    {
        // Milliseconds since the epoch, which do not depend on the time zone.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Transforms the specified variable argument list into an array of amended
     * strings suitable to be used as log parameters, in a key-value
     * alternating format:
     * <ol>
     * <li>{@code null} values are replaced by "{@code null}";</li>
     * <li>if the final key misses a value, this later is added as "{@code
     * null}" and a warning is logged.</li>
     * </ol>
     */
    protected String[] transformParameters(IContextInfo contextInfo, String messageId, Object[] parameters)
    {
        final String[] stringParameters;

        // parameters must be non-null. For an odd count such as ("k1", "v1", "k2"), the result has
        // 4 slots and the last one is "null". The warning itself passes one key/value pair, an
        // even count.
        if (parameters.length % 2 == 0)
            stringParameters = new String[parameters.length];
        else
        {
            logMessage(contextInfo, null, Level.WARNING, "cast.utilities.logger.badParameter", "messageId", messageId);
            stringParameters = new String[parameters.length + 1];
        }

        for (int i = 0; i < parameters.length; ++i)
            stringParameters[i] = parameters[i] == null ? "null" : parameters[i].toString();

        if (parameters.length % 2 != 0)
            stringParameters[parameters.length] = "null";

        return stringParameters;
    }
}
