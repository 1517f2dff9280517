package com.brinorix.util.logger.parser;

import com.brinorix.util.StringHelper;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Interpreter for {@link ProtobufLogParser} which writes to the underlying stream a text version of
 * a message.
 * <p>
 * The message is formatted so that the appended extra rows (if any) are correctly aligned
 */
public class MessageBinaryConverter extends MessageFormatter<Void> {
    /**
     * These index the five cells that MessageFormatter.getMessage returns, in its order: date,
     * level, message, exception, stack.
     */
    private static final int TIME = 0;
    private static final int LEVEL = TIME + 1;
    private static final int FORMATTED_MESSAGE = LEVEL + 1;
    private static final int EXCEPTION = FORMATTED_MESSAGE + 1;
    private static final int STACK_TRACE = EXCEPTION + 1;

    private final PrintStream stream;

    /**
     * Builds a print stream which writes to the given stream with the default charset.
     */
    public MessageBinaryConverter(final OutputStream stream) {
        this.stream = new PrintStream(stream);
    }

    @Override
    public void message(final Void useless, final ProtobufLogParser.LogMessageEvent logEvent) {
        // The superclass fills the cells read below, so this call must come first.
        super.message(useless, logEvent);
        final String[] messages = getMessage();
        assert messages.length == 5;

        stream.print(messages[TIME]);
        stream.print('\t');
        stream.print(messages[LEVEL]);
        stream.print('\t');
        stream.print(messages[FORMATTED_MESSAGE]);
        // Exception and stack trace each get their own line only when non-empty. A message without
        // them is one tab-separated line ended by a newline.
        if (!StringHelper.isEmpty(messages[EXCEPTION])) {
            stream.print('\n');
            stream.print(messages[EXCEPTION]);
        }
        if (!StringHelper.isEmpty(messages[STACK_TRACE])) {
            stream.print('\n');
            stream.print(messages[STACK_TRACE]);
        }
        stream.print('\n');
    }
}
