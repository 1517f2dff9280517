/*
 * Exercises ProtobufLogParser with MessageCounter, MessageIndexer and an ad hoc interpreter over
 * log files written in a fresh Logging context with a protobuf writer. Some tests log a random mix
 * of levels and compare the ERROR-or-worse count with what logRandomMessages predicted. Others log
 * a fixed sequence of errors and infos and parse only a window of it. The window is set by a
 * maximum message count, a start offset from getMessageOffset, or both. The last test truncates
 * the final record and checks that the statistics reader skips it.
 */
package com.brinorix.util.logger.parser;

import com.brinorix.junit.TmpFolder;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.FatalLogException;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.specialized.ProtobugLogConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Test for {@link ProtobufLogParser#parse}.
 * 
 * 
 */
public class MessageCounterTest {

    @Rule
    public final TmpFolder tmpDir = new TmpFolder();

    /**
     * The exception is built and thrown only so that Logging records the message, then swallowed.
     * isKept picks only the message id, which MessageCounter ignores because it looks at the level
     * alone.
     */
    private static void catchedLoggingError(final boolean isKept) {
        try {
            if (isKept) {
                throw Logging.error("cast.test.keep");
            } else {
                throw Logging.error("cast.test.ignore");
            }
        } catch (final LogException e) {
            // do nothing, for log test purpose only
        }
    }

    /**
     * Write some random messages with the given severity.
     * 
     * @param numMessages Number of messages to write.
     * @param levelOfInterest Level of messages to count. Writing a level less severe will cause no
     *            increment of the return value.
     * @return Number of times the {@link Logging} method is called with a level equals or more
     *         severe than the parameter {@code levelOfInterest}.
     */
    protected int logRandomMessages(final int numMessages, final Level levelOfInterest) {
        int count = 0;
        final Random r = new Random();
        for (int i = 0; i < numMessages; ++i) {
            // A message counts when its level is at least levelOfInterest in enum order, the same
            // comparison MessageCounter makes against its threshold.
            final int index = r.nextInt(Level.values().length);
            if (levelOfInterest.compareTo(Level.values()[index]) <= 0) {
                ++count;
            }
            // Each index calls the Logging method at that position of Level.values(); the id is
            // keep only when that level equals levelOfInterest, which has no effect on the count
            // returned.
            switch (index) {
            case 0:
                Logging.debug(Level.values()[0].equals(levelOfInterest) ? "cast.test.keep" : "cast.test.ignore");
                break;
            case 1:
                Logging.detail(Level.values()[1].equals(levelOfInterest) ? "cast.test.keep" : "cast.test.ignore");
                break;
            case 2:
                Logging.info(Level.values()[2].equals(levelOfInterest) ? "cast.test.keep" : "cast.test.ignore");
                break;
            case 3:
                Logging.warn(Level.values()[3].equals(levelOfInterest) ? "cast.test.keep" : "cast.test.ignore");
                break;
            case 4:
                // error and fatal return exceptions, which are thrown and caught here so the loop
                // goes on to the next message.
                try {
                    throw Logging.error(Level.values()[4].equals(levelOfInterest) ? "cast.test.keep"
                            : "cast.test.ignore");
                } catch (final LogException e) {
                    // do nothing, for log test purpose only
                }
                break;
            case 5:
                try {
                    throw Logging.fatal(Level.values()[5].equals(levelOfInterest) ? "cast.test.keep"
                            : "cast.test.ignore");
                } catch (final FatalLogException e) {
                    // do nothing, for log test purpose only
                }
                break;
            default:
                // impossible case in Java
                break;
            }
        }
        return count;
    }

    /**
     * Find the offset of the first byte of a log message in the binary log file.
     * <p>
     * <b>User should be warned that parsing a binary log file is very expensive task and the
     * results are not cached</b>
     * 
     * @param logFile The log file to parse
     * @param messageIndex Zero indexed message to find the offset of.
     * @return Offset in the stream of the first byte of the {@code #messageIndex}-th message in the
     *         {@code logfile}.
     */
    protected long getMessageOffset(final File logFile, final int messageIndex) {
        try {
            // -1 means not found, since real offsets are never negative; the assertion below
            // relies on that sentinel.
            final AtomicLong messageOffset = new AtomicLong(-1);
            final ProtobufLogParser parser = new ProtobufLogParser(logFile);
            // The interpreter counts calls and records the offset when its counter reaches
            // messageIndex. The limit 1 + messageIndex stops the parse right after that message:
            // index 4 reads messages 0 to 4.
            parser.parse(new ProtobufLogParser.ILogInterpreter<Void>() {
                private int currentIndex = 0;

                @Override
                public void message(final Void unused, final ProtobufLogParser.LogMessageEvent logEvent) {
                    if (currentIndex == messageIndex) {
                        messageOffset.set(logEvent.getOffset());
                    }
                    ++currentIndex;
                }
            }, 1 + messageIndex);
            final long value = messageOffset.get();

            Assert.assertTrue("Message index " + messageIndex + " not found in " + logFile, -1L != value);
            return value;
        } catch (final IOException ioe) {
            // Wrapped so callers and tests need not declare IOException for a helper failure.
            throw new RuntimeException(ioe);
        }
    }

    @Test
    public void indexErrors() throws IOException, LogException {
        final File logFile = tmpDir.newFile("log.CastLog2");
        final AtomicInteger numErrors = new AtomicInteger();
        Logging.runInNewContext("", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // Logs 200 random messages; the return value is how many were at ERROR or above.
                numErrors.set(logRandomMessages(200, Level.ERROR));
                return null;
            }
        }, new ILogWriterConfiguration[] { new ProtobugLogConfiguration(logFile) });

        // MessageIndexer adds an offset to the ERROR list for each message at ERROR or any later
        // level in enum order. Fatal messages are therefore included, matching what
        // logRandomMessages and MessageCounter(Level.ERROR) count.
        final MessageIndexer index = new MessageIndexer();
        final ProtobufLogParser parser = new ProtobufLogParser(logFile);
        parser.parse(index);

        final MessageCounter counter = new MessageCounter(Level.ERROR);

        for (final long offset : index.getMessageStartOffsets(Level.ERROR)) {
            // Each parse starts at one indexed offset and stops after a single message, so the
            // counter sees every indexed message exactly once.
            parser.parse(offset, counter, 1);
        }
        Assert.assertEquals(numErrors.get(), counter.getCount());
    }

    @Test
    public void count0Errors() throws IOException, LogException {
        final File logFile = tmpDir.newFile("log.CastLog2");
        final AtomicInteger numErrors = new AtomicInteger();
        Logging.runInNewContext("", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                numErrors.set(logRandomMessages(200, Level.ERROR));
                return null;
            }
        }, new ILogWriterConfiguration[] { new ProtobugLogConfiguration(logFile) });

        final MessageCounter counter = new MessageCounter(Level.ERROR);
        final ProtobufLogParser parser = new ProtobufLogParser(logFile);

        // No start offset and no limit, so every record in the file is read.
        parser.parse(counter);
        Assert.assertEquals(numErrors.get(), counter.getCount());
    }

    @Test
    public void countHalfMessagseErrors() throws IOException, LogException {
        final File logFile = tmpDir.newFile("log.CastLog2");
        Logging.runInNewContext("", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                MessageCounterTest.catchedLoggingError(true);
                Logging.info("cast.test.ignore");
                Logging.info("cast.test.ignore");
                MessageCounterTest.catchedLoggingError(true);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                return null;
            }
        }, new ILogWriterConfiguration[] { new ProtobugLogConfiguration(logFile) });

        final MessageCounter counter = new MessageCounter(Level.ERROR);
        final ProtobufLogParser parser = new ProtobufLogParser(logFile);

        // A limit of 4 reads kept error, info, info, kept error, which gives 2; the four errors
        // after them are never read.
        parser.parse(counter, 4);

        Assert.assertEquals(2, counter.getCount());
    }

    @Test
    public void countFromHalfMessagseErrors() throws IOException, LogException {
        final File logFile = tmpDir.newFile("log.CastLog2");
        Logging.runInNewContext("", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(true);
                Logging.info("cast.test.ignore");
                Logging.info("cast.test.ignore");
                MessageCounterTest.catchedLoggingError(true);
                return null;
            }
        }, new ILogWriterConfiguration[] { new ProtobugLogConfiguration(logFile) });

        // Index 4 is the fifth message logged, the first kept error.
        final long offsetMessage4 = getMessageOffset(logFile, 4);

        final MessageCounter counter = new MessageCounter(Level.ERROR);
        final ProtobufLogParser parser = new ProtobufLogParser(logFile);

        // Reads from message 4 to the end: kept error, info, info, kept error, which gives 2
        // although four earlier errors exist.
        parser.parse(offsetMessage4, counter);

        Assert.assertEquals(2, counter.getCount());
    }

    @Test
    public void countFromHalfForGivenLengthMessagseErrors() throws IOException, LogException {
        final File logFile = tmpDir.newFile("log.CastLog2");
        Logging.runInNewContext("", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(false);
                MessageCounterTest.catchedLoggingError(true);
                Logging.info("cast.test.ignore");
                MessageCounterTest.catchedLoggingError(false);
                Logging.info("cast.test.ignore");
                return null;
            }
        }, new ILogWriterConfiguration[] { new ProtobugLogConfiguration(logFile) });

        final long offsetMessage4 = getMessageOffset(logFile, 4);

        final MessageCounter counter = new MessageCounter(Level.ERROR);
        final ProtobufLogParser parser = new ProtobufLogParser(logFile);

        // Starts at message 4 and reads 2 messages, the kept error and an info, which gives 1; the
        // error logged after them lies outside the window.
        parser.parse(offsetMessage4, counter, 2);

        Assert.assertEquals(1, counter.getCount());
    }

    @Test
    public void cutLastRecordIsNotRead() throws IOException, LogException {
        final File logFile = tmpDir.newFile("log.CastLog2");
        Logging.runInNewContext("", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                Logging.info("cast.test.keep", "FILE", "first-record.txt");
                Logging.info("cast.test.keep", "FILE", "last-record.txt");
                return null;
            }
        }, new ILogWriterConfiguration[] { new ProtobugLogConfiguration(logFile) });

        // Cut 2 bytes before the end of the second record
        final long offset = getMessageOffset(logFile, 1);
        final RandomAccessFile file = new RandomAccessFile(logFile, "rw");
        file.seek(offset);
        // readInt reads the 4-byte length prefix at the record's start, so offset + 4 + length is
        // the record's end; subtracting 2 leaves the second record incomplete.
        file.setLength(offset + 4 + file.readInt() - 2);
        file.close();

        // Only the intact first record may count as INFO; the truncated one must not be read as a
        // message.
        Assert.assertEquals(1, ProtobufLogStatistics.readFile(logFile).getNbMessages(Level.INFO));
    }
}
