package com.brinorix.util.logger.parser;

import com.brinorix.util.logger.Level;

/**
 * A simple message interpreter for {@link ProtobufLogParser} which count the number of messages
 * with a given level.
 */
public class MessageCounter implements ProtobufLogParser.ILogInterpreter<Void> {
    private final Level level;
    private int count;

    /**
     * Default constructor which configures the level of interest.
     * 
     * @param level Threshold level for counting.
     */
    public MessageCounter(final Level level) {
        this.level = level;
    }

    @Override
    public void message(final Void useless, final ProtobufLogParser.LogMessageEvent logEvent) {
        final Level localLevel = logEvent.getLevel();
        // Enum compareTo follows declaration order, so levels declared at or after the threshold
        // are counted.
        if (localLevel.compareTo(level) >= 0) {
            ++count;
        }
    }

    /**
     * The count is never reset, so one instance can sum several partial parses.
     */
    public int getCount() {
        return count;
    }

}
