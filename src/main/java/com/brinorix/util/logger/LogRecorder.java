package com.brinorix.util.logger;

import com.brinorix.util.io.IOHelper;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.specialized.MemoryLogConfiguration;
import com.brinorix.util.logger.specialized.MemoryLogWriter;
import com.brinorix.util.logger.specialized.MemoryLogWriter.LoggedMessage;
import com.brinorix.util.logger.specialized.MemoryLogWriter.LoggedMessage.LoggedMessageType;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import junit.framework.Assert;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * This rule records the messages logged through the Logging class during a
 * test, so that they can be asserted.
 * 
 */
public class LogRecorder implements TestRule {
    /**
     * Highest allowed level to output in the assertions at the end of each
     * statement.
     */
    private Level maximumAllowedLevel;

    /**
     * All records of the Logging class for the current test. Current values are
     * transferred with method {@link #replay(ILogWriter)}.
     */
    private final List<LoggedMessage> records = Collections
            .synchronizedList(new ArrayList<LoggedMessage>());

    /**
     * An optional log writer mock to emulate a branded log writer in the tests.
     */
    private final AtomicReference<ILogWriter> writerMock = new AtomicReference<ILogWriter>(null);

    /**
     * Output logs on standard output to failure.
     */
    private boolean outputOnFailure = true;

    /**
     * Default constructor, using INFO as the highest allowed level.
     */
    public LogRecorder() {
        // With INFO as the limit, any recorded message whose level sorts after INFO fails the test
        // unless it was consumed by an assert method first.
        this(Level.INFO);
    }

    /**
     * Constructor with a given highest allowed level.
     * 
     * @param maximumLevel
     *            The maximum allowed message level to accept.
     */
    public LogRecorder(Level maximumLevel) {
        maximumAllowedLevel = maximumLevel;
    }

    /**
     * Empty the recorded logs.
     */
    public void resetContent() {
        // Cleared messages are no longer checked by the automatic level assert, which runs after
        // the test body.
        records.clear();
    }

    /**
     * Specific the output of logs in case of failure.
     * 
     * @param output
     *            Indicate if logs must be output in case of failure, default is
     *            <code>true</code>.
     * @return This object, may be used to daisy chain the configuration.
     */
    public LogRecorder setOutputLogsOnTestFailure(boolean output) {
        outputOnFailure = output;
        return this;
    }

    /**
     * Display all the logged messages in the console.
     */
    private void outputRecordedLogs() {
        // Find the stream to use. As values are output with UTF8 encoding, we
        // cannot reuse the System.out
        final PrintStream stream = IOHelper.buildUtf8PrintStream(new FileOutputStream(
                FileDescriptor.out));

        if (!records.isEmpty()) {
            stream.println("Recorded logs:");

            // One tab-separated line per record: context UUID, then either "openContext", parent
            // UUID and label, or "closeContext", or the level, message id and name/value pairs.
            for (final LoggedMessage message : records) {
                stream.print(message.getContextInfo().getUUID());
                stream.print('\t');

                if (message.getType() == MemoryLogWriter.LoggedMessage.LoggedMessageType.OpenContext) {
                    stream.print("openContext\t");
                    stream.print(message.getContextInfo().getParentUUID());
                    stream.print('\t');
                    stream.println(message.getContextInfo().getLabel());
                } else if (message.getType() == MemoryLogWriter.LoggedMessage.LoggedMessageType.CloseContext) {
                    stream.println("closeContext");
                } else {
                    stream.print(message.getLevel().toString());
                    stream.print('\t');
                    stream.print(message.getMessageId());

                    for (final Entry<String, Object> parameter : message.getParameters().entrySet()) {
                        stream.print('\t');
                        stream.print(parameter.getKey());
                        stream.print('\t');
                        if (parameter.getValue() == null) {
                            stream.print("null");
                        } else {
                            stream.print(parameter.getValue().toString());
                        }
                    }

                    stream.println();

                    final Throwable cause = message.getCause();
                    if (cause != null) {
                        stream.println(cause.toString());

                        for (final StackTraceElement element : cause.getStackTrace()) {
                            stream.print("\tat ");
                            stream.println(element);
                        }

                        // The cause's own frames are passed as the enclosing trace, so frames it
                        // shares with the next cause are collapsed.
                        outputStackTraceAsCause(stream, cause.getStackTrace(), cause.getCause());
                    }
                }
            }

            records.get(0);
        } else {
            stream.println("No recorded log");
        }
        // Only flushed, never closed, because closing a stream on FileDescriptor.out would close
        // the process standard output.
        stream.flush();
    }

    /**
     * Output the stack trace as a cause in case of error.
     * 
     * @param stream
     *            The stream to write to.
     * @param stackTraceElements
     *            The current stack trace.
     * @param exception
     *            The exception to display.
     */
    private void outputStackTraceAsCause(PrintStream stream,
            StackTraceElement[] stackTraceElements, Throwable exception) {
        if (exception == null) {
            return;
        }
        final StackTraceElement[] arrayOfStackTraceElement = exception.getStackTrace();

        // Walk both traces from their outermost frame while frames are equal, to find the shared
        // tail.
        int i = arrayOfStackTraceElement.length - 1;
        int j = stackTraceElements.length - 1;

        while (i >= 0 && j >= 0 && arrayOfStackTraceElement[i].equals(stackTraceElements[j])) {
            i--;
            j--;
        }

        // Example: 5 cause frames and 7 enclosing frames whose last 3 match leave i = 1, so frames
        // 0..1 are printed and k = 3 gives "... 3 more".
        final int k = arrayOfStackTraceElement.length - 1 - i;

        stream.print("Caused by: ");
        stream.print(exception);
        stream.println();

        for (int l = 0; l <= i; l++) {
            stream.print("\tat ");
            stream.print(arrayOfStackTraceElement[l]);
            stream.println();
        }
        if (k != 0) {
            stream.print("\t... ");
            stream.print(k);
            stream.println(" more");
        }

        outputStackTraceAsCause(stream, arrayOfStackTraceElement, exception.getCause());
    }

    /**
     * Remove any automatic assert of the level of logs.
     * 
     * @return This object, may be used to daisy chain the configuration.
     */
    public LogRecorder setNoAutomaticAssert() {
        // A null limit turns off assertNotAllowedMessages until setHighestAllowedLogLevel sets one
        // again.
        maximumAllowedLevel = null;
        return this;
    }

    /**
     * Any new statement will verify that no message of a strict level is found.
     * By default, the assertion is that no detail message should be recorded.
     * For multiple tests, assert is made per statement.
     * 
     * @param maximumLevel
     *            The maximum allowed level that should be registered.
     * @return This object, may be used to daisy chain the configuration.
     */
    public LogRecorder setHighestAllowedLogLevel(Level maximumLevel) {
        // Null is refused here; use setNoAutomaticAssert to turn the check off.
        assert maximumLevel != null;
        maximumAllowedLevel = maximumLevel;
        return this;
    }

    /**
     * Force the use of a specific writer mock when executing a statement.
     * 
     * @param mock
     *            The mock that must be used.
     */
    public void setLogWriterMock(ILogWriter mock) {
        // Each statement clears the mock when it starts, so this only takes effect when called
        // from within the running test.
        writerMock.set(mock);
    }

    /**
     * Stop the use of a specific writer mock for next statements.
     */
    public void removeLogWriterMock() {
        writerMock.set(null);
    }

    @Override
    public Statement apply(final Statement base, final Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // Reset any previous mock
                removeLogWriterMock();

                try {
                    // The holder itself is handed to the memory configuration, not its current
                    // value, which is null after the reset above.
                    Logging.runInNewContext(description.getDisplayName(),
                            new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    // First evaluate the default statement.
                                    try {
                                        // The level check runs only after the test body succeeds,
                                        // so messages removed by the assert methods are excluded
                                        // from it.
                                        base.evaluate();

                                        // Check the added log messages
                                        assertNotAllowedMessages();
                                    } catch (final Exception e) {
                                        // Exceptions already fit Callable.call and are rethrown
                                        // unchanged; only other Throwables such as assertion
                                        // errors are wrapped.
                                        throw e;
                                    } catch (final Throwable e) {
                                        // Wrap the embedded error
                                        throw new EmbeddingException(e);
                                    }

                                    return null;
                                }
                            },
                            new ILogWriterConfiguration[] { new MemoryLogConfiguration(records,
                                    writerMock) });
                } catch (final LogException e) {
                    // Logs are printed before unwrapping, so they appear ahead of the reported
                    // failure.
                    if (outputOnFailure)
                        outputRecordedLogs();

                    // Unwrapping gives JUnit the original error thrown by the test instead of the
                    // logger's wrapper.
                    if ("cast.utilities.logger.subExecuteException".equals(e.getErrorMessageId())) {
                        // Unwrap the embedded error
                        final Throwable cause = e.getCause();

                        if (cause != null && cause instanceof EmbeddingException) {
                            throw cause.getCause();
                        }
                    }

                    // Any other LogException, including one caused by an ordinary Exception from
                    // the test, propagates as is.
                    throw e;
                }

            }
        };
    }

    /**
     * Assert that no message more detailed than recommended is written in the
     * current states.
     */
    private void assertNotAllowedMessages() {
        if (maximumAllowedLevel != null) {
            for (final LoggedMessage message : records) {
                // Context open and close records are skipped, so only messages are compared with
                // the limit.
                if (message.getType() == LoggedMessageType.Message) {
                    // A negative comparison means the message level sorts after the allowed
                    // maximum.
                    if (maximumAllowedLevel.compareTo(message.getLevel()) < 0) {
                        Assert.fail(new StringBuilder("Not allowed message ")
                                .append(message.getMessageId()).append(" of level ")
                                .append(message.getLevel()).append(" found with parameters ")
                                .append(message.getParameters()).toString());
                    }
                }
            }
        }
    }

    /**
     * Assert a message among the recorded ones.
     * 
     * @param level
     *            The expected log level. May be null to match any level.
     * @param messageId
     *            The expected message id. May be null to match any message id.
     * @param mandatoryParameterAsObjects
     *            Parameter names and values that must match the ones of the
     *            message.
     * @return The found log message ready for checking (if not null).
     */
    private LoggedMessage assertMessage(Level level, String messageId,
            Object... mandatoryParameterAsObjects) {
        // Values are compared through toString, so an expected 3 matches an Integer 3, a Long 3 or
        // the string "3".
        final Map<String, String> mandatoryParameters = transformParameters(mandatoryParameterAsObjects);

        Level bestMatchLevel = null;
        Map<String, Object> bestMatchParameters = null;
        // Starting below zero lets a candidate with no matching parameter still be kept as the
        // best match for the failure text.
        int bestMatchParametersCount = -1;

        int currentIndex = -1;
        for (final LoggedMessage message : records) {
            currentIndex++;

            if (message.getType() == MemoryLogWriter.LoggedMessage.LoggedMessageType.Message
                    && (messageId == null || messageId.equals(message.getMessageId()))) {
                if (level != null && level != message.getLevel()) {
                    // Only the first record with the id at another level is kept, and only if no
                    // candidate has been recorded yet.
                    if (bestMatchLevel == null)
                        bestMatchLevel = message.getLevel();
                    continue;
                }

                final Map<String, Object> actualParameters = message.getParameters();
                int nbFound = 0;
                for (final Entry<String, String> entry : mandatoryParameters.entrySet()) {
                    final Object actualValue = actualParameters.get(entry.getKey());
                    if (actualValue == null) {
                        // An expected null is held as the text "null".
                        if ("null".equals(entry.getValue()) && actualParameters.containsKey(entry.getKey()))
                            nbFound++;
                    } else if (actualValue.toString().equals(entry.getValue())) {
                        nbFound++;
                    }
                }

                // Extra parameters on the message are ignored; only the requested names must
                // match.
                if (nbFound == mandatoryParameters.size()) {
                    // Removing is allowed here only because the loop returns at once; continuing
                    // to iterate would raise ConcurrentModificationException. The removed record
                    // is no longer found by later asserts or counts.
                    records.remove(currentIndex);
                    return message;
                } else if (nbFound > bestMatchParametersCount) {
                    bestMatchParametersCount = nbFound;
                    bestMatchParameters = actualParameters;
                    bestMatchLevel = message.getLevel();
                }
            }
        }

        if (bestMatchLevel == null) {
            Assert.fail(new StringBuilder("Message ").append(messageId).append(" not found")
                    .toString());
        } else if (level != null && bestMatchLevel != level) {
            Assert.fail(new StringBuilder("Message ").append(messageId).append(" not found for level ")
                    .append(level).append(" but found for level ").append(bestMatchLevel).toString());
        } else if (level != null) {
            Assert.fail(new StringBuilder("Message ").append(messageId).append(" not found for level ")
                    .append(level).append(" with parameters ").append(mandatoryParameters)
                    .append(" but found with parameters ").append(bestMatchParameters).toString());
        } else {
            Assert.fail(new StringBuilder("Message ").append(messageId)
                    .append(" not found with parameters ").append(mandatoryParameters)
                    .append(" but found for level ").append(bestMatchLevel).append(" with parameters ")
                    .append(bestMatchParameters).toString());
        }

        // Assert.fail always throws, so this return only satisfies the compiler.
        return null;
    }

    /**
     * Transform name and value pairs into a map of names to string values.
     * 
     * @param parameters
     *            The values to be used.
     * @return The matching mapping.
     */
    private static Map<String, String> transformParameters(Object... parameters) {
        final Map<String, String> result = new HashMap<String, String>();

        // Arguments are name/value pairs, so an odd count fails on the missing last value.
        for (int i = 0; i < parameters.length; i += 2) {
            final String value = parameters[i + 1] == null ? "null" : parameters[i + 1].toString();
            // Names must be Strings. A repeated name fails the assert when assertions are enabled;
            // otherwise the later value wins.
            final String previousValue = result.put((String) parameters[i], value);
            assert previousValue == null;
        }

        return result;
    }

    /**
     * Check that a fatal log with the supplied messageId and parameters exist,
     * and remove it from being checked in the automatic final assert (in case
     * the test requires more detailed assertions). It fails if not found.
     * 
     * @param messageId
     *            The fatal messageId.
     * @param mandatoryParameters
     *            The tested parameters.
     * @return The found log message ready for checking.
     */
    public LoggedMessage assertFatal(String messageId, Object... mandatoryParameters) {
        return assertMessage(Level.FATAL, messageId, mandatoryParameters);
    }

    /**
     * Check that an error log with the supplied messageId and parameters exist,
     * and remove it from being checked in the automatic final assert (in case
     * the test requires more detailed assertions). It fails if not found.
     * 
     * @param messageId
     *            The error messageId.
     * @param mandatoryParameters
     *            The tested parameters.
     * @return The found log message ready for checking.
     */
    public LoggedMessage assertError(String messageId, Object... mandatoryParameters) {
        return assertMessage(Level.ERROR, messageId, mandatoryParameters);
    }

    /**
     * Check that a warning log with the supplied messageId and parameters
     * exist, and remove it from being checked in the automatic final assert (in
     * case the test requires more detailed assertions). It fails if not found.
     * 
     * @param messageId
     *            The warning messageId.
     * @param mandatoryParameters
     *            The tested parameters.
     * @return The found log message ready for checking.
     */
    public LoggedMessage assertWarning(String messageId, Object... mandatoryParameters) {
        return assertMessage(Level.WARNING, messageId, mandatoryParameters);
    }

    /**
     * Check that an info log with the supplied messageId and parameters exist,
     * and remove it from being checked in the automatic final assert (in case
     * the test requires more detailed assertions). It fails if not found.
     * 
     * @param messageId
     *            The info messageId.
     * @param mandatoryParameters
     *            The tested parameters.
     * @return The found log message ready for checking.
     */
    public LoggedMessage assertInfo(String messageId, Object... mandatoryParameters) {
        return assertMessage(Level.INFO, messageId, mandatoryParameters);
    }

    /**
     * Check that a detail log with the supplied messageId and parameters exist,
     * and remove it from being checked in the automatic final assert (in case
     * the test requires more detailed assertions). It fails if not found.
     * 
     * @param messageId
     *            The detail messageId.
     * @param mandatoryParameters
     *            The tested parameters.
     * @return The found log message ready for checking.
     */
    public LoggedMessage assertDetail(String messageId, Object... mandatoryParameters) {
        return assertMessage(Level.DETAIL, messageId, mandatoryParameters);
    }

    /**
     * Indicate the number of matching messages that are remaining for this text
     * that was not checked yet for the given messageId and its parameters.
     * 
     * @param level
     *            Optional level. May be null when only the message id and
     *            parameters matters.
     * @param messageId
     *            Optional messageId. May be null to count all messages.
     * @param mandatoryParameterAsObjects
     *            Parameter names and values that must match.
     * @return The number of matching messages that were not tested yet.
     */
    public int getRemainingCount(Level level, String messageId,
            Object... mandatoryParameterAsObjects) {
        final Map<String, String> mandatoryParameters = transformParameters(mandatoryParameterAsObjects);

        int count = 0;
        for (final LoggedMessage message : records) {
            if (message.getType() == LoggedMessageType.Message
                    && (messageId == null || messageId.equals(message.getMessageId()))) {

                // A null level or message id matches any; records already consumed by the assert
                // methods are not counted.
                if (level == null || level == message.getLevel()) {
                    boolean doMatch = true;
                    final Map<String, Object> actualParameters = message.getParameters();
                    for (final Entry<String, String> entry : mandatoryParameters.entrySet()) {
                        final Object actualValue = actualParameters.get(entry.getKey());
                        if (actualValue == null) {
                            if ("null".equals(entry.getValue())
                                    && actualParameters.containsKey(entry.getKey())) {
                                continue;
                            }
                            doMatch = false;
                            break;
                        } else if (!actualValue.toString().equals(entry.getValue())) {
                            doMatch = false;
                            break;
                        }
                    }

                    if (doMatch) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Play again the recorded messages to the given log writer.
     * 
     * @param logWriter
     *            The log writer to play messages with.
     */
    public void replay(ILogWriter logWriter) {
        for (final LoggedMessage message : records) {
            // A record type not listed here is skipped.
            switch (message.getType()) {
                case Message:
                    logWriter.logMessage(message.getContextInfo(), message.getCause(),
                            message.getLevel(), message.getMessageId(), getParameters(message));
                    break;
                case OpenContext:
                    logWriter.logOpenContext(message.getContextInfo());
                    break;
                case CloseContext:
                    logWriter.logCloseContext(message.getContextInfo());
            }
        }
    }

    /**
     * Rebuild parameters as an iteration of strings and objects.
     * 
     * @param message
     *            The logged message with its parameters.
     * @return The rebuilt parameters.
     */
    private static Object[] getParameters(LoggedMessage message) {
        final Map<String, Object> parameters = message.getParameters();
        // Flattened as name, value pairs, for example {FILE=a.txt} becomes ["FILE", "a.txt"].
        final Object[] parametersArray = new Object[2 * parameters.size()];
        int i = 0;
        for (final Entry<String, Object> entry : parameters.entrySet()) {
            parametersArray[i++] = entry.getKey();
            parametersArray[i++] = entry.getValue();
        }

        return parametersArray;
    }

    /**
     * Wraps a throwable that is not an exception so that it can leave the
     * callable.
     */
    private static final class EmbeddingException extends Exception {
        /**
         * Generated serial UID.
         */
        private static final long serialVersionUID = 7207130706843659719L;

        /**
         * Default constructor.
         * 
         * @param exception
         *            An underneath exception.
         */
        private EmbeddingException(Throwable exception) {
            super(exception);
        }
    }
}
