package com.brinorix.util.logger.parser;

import com.brinorix.util.logger.Level;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Index messages log message depending on their level.
 * <p>
 * Once run, the list of messages (offset) will be stored into this class for each severity level.
 * Severity level should be given as parameters to the getters of this class.
 *
 */
public class MessageIndexer implements ProtobufLogParser.ILogInterpreter<Void> {
    /**
     * Every level gets a list up front, so the getters never see a null list.
     */
    private final EnumMap<Level, List<Long>> indexes = new EnumMap<>(Level.class);

    {
        for (final Level level : Level.values()) {
            indexes.put(level, new ArrayList<Long>());
        }
    }

    @Override
    public void message(final Void useless, final ProtobufLogParser.LogMessageEvent logEvent) {
        // The list for a level ends up holding, in parse order, the offsets of messages at that
        // level or later in declaration order. For example, a WARN event lands in every list from
        // the first declared level through WARN.
        final Level eventLevel = logEvent.getLevel();
        // the offset is indexed for every level up to and including the event's own level
        for (final Level level : Level.values()) {
            indexes.get(level).add(logEvent.getOffset());
            if (level.equals(eventLevel)) {
                break;
            }
        }
    }

    public int size(final Level levelFilter) {
        return indexes.get(levelFilter).size();
    }

    public Iterable<Long> getMessageStartOffsets(final Level levelFilter) {
        return indexes.get(levelFilter);
    }

    public long getMessageStartOffset(final Level levelFilter, final int index) {
        // The index is a position within the filtered list, not a message number. An out-of-range
        // index throws IndexOutOfBoundsException.
        return indexes.get(levelFilter).get(index);
    }
}
