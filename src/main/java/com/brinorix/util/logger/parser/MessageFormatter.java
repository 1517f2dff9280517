/*
 * Turns each parsed log event into five text cells (date, level, localized message, cause text,
 * stack trace) and keeps only the latest set for getMessage. message asks a lazily built
 * LocalizationManager to format the event's message id with its parameters. When no translation is
 * found, it falls back to a readable dump of the id and its key/value pairs. Subclasses can
 * override loadTranslation to change where translations come from. They can also call
 * super.message and then read getMessage, as MessageBinaryConverter does.
 */
package com.brinorix.util.logger.parser;

import com.brinorix.util.FileHelper;
import com.brinorix.util.LocalizationManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Interpreter for {@link ProtobufLogParser} which formats the log message, as a set of text cells
 * (date, level, message, exception, stack).
 * <p>
 * The text is the one seen by the end-user of the application. The messages are localized and
 * formatted using MessageFormat.
 */
public class MessageFormatter<T> implements ProtobufLogParser.ILogInterpreter<T> {
    /**
     * SimpleDateFormat is not thread-safe, and this static instance is shared by every formatter,
     * so each use locks on it.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Holds null until getLocalizationManager first builds and stores a manager; later calls reuse
     * it.
     */
    private final AtomicReference<LocalizationManager> localization;
    private String[] messages;

    {
        this.localization = new AtomicReference<>(null);
    }

    private LocalizationManager getLocalizationManager() {
        LocalizationManager value = localization.get();
        if (value != null) {
            return value;
        }
        synchronized (localization) {
            value = new LocalizationManager();
            loadTranslation(value);
            localization.set(value);
        }
        return value;
    }

    /**
     * Runs before the new manager is stored in localization, so the manager handed out already has
     * its translations loaded.
     */
    protected void loadTranslation(final LocalizationManager localizationManager) {
        localizationManager.loadAllTranslationsFromEclipse();
        localizationManager.loadAllTranslationsFromDirectory(FileHelper.getExeDirectory());
    }

    @Override
    public void message(final T useless, final ProtobufLogParser.LogMessageEvent logEvent) {
        // A null result is treated as an unknown id and selects the fallback text below.
        String formattedMessage = getLocalizationManager().formatWithoutLog(logEvent.getMessageId(),
                logEvent.getParameters().toArray());
        if (formattedMessage == null) {
            final StringBuilder builder = new StringBuilder();
            builder.append("Unkown format id: ");
            builder.append(logEvent.getMessageId());
            if (logEvent.getParameters().size() > 0) {
                builder.append(" => ");
            }
            // Parameters are read as key, value pairs: id x.y with [FILE, a.txt] gives Unkown
            // format id: x.y =>  %FILE%="a.txt".
            for (int i = 0; i < logEvent.getParameters().size(); i += 2) {
                builder.append(" %");
                builder.append(logEvent.getParameters().get(i));
                builder.append("%=\"");
                builder.append(logEvent.getParameters().get(i + 1));
                builder.append("\"");
            }
            formattedMessage = builder.toString();
        }
        final String formattedDate;
        synchronized (dateFormat) {
            formattedDate = dateFormat.format(new Date(logEvent.getTimeStamp()));
        }
        // A null cause becomes an empty string so the exception cell is never null; the stack
        // trace is passed through unchanged.
        final String exception = (logEvent.getCause() == null) ? "" : logEvent.getCause();
        // The cell order must match the TIME, LEVEL, FORMATTED_MESSAGE, EXCEPTION, STACK_TRACE
        // indexes that MessageBinaryConverter reads.
        messages = new String[] { formattedDate, logEvent.getLevel().toString(), formattedMessage, exception,
                logEvent.getStackTrace() };
    }

    /**
     * Returns the array built by the last message call, or null if none has run yet; the same
     * array is returned each time.
     */
    public String[] getMessage() {
        return messages;
    }
}
