package com.brinorix.util.logger.parser;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Interpreter composite for {@link ProtobufLogParser}.
 * <p>
 * An instance of this class is a facade dedicated to write a callback for
 * {@link ProtobufLogParser#parse} which runs many other callbacks at each iteration.
 */
public class MessageInterpreterHydra<T> implements ProtobufLogParser.ILogInterpreter<T> {
    /**
     * LinkedHashSet keeps delegates unique and runs them in the order they were added.
     */
    private final Set<ProtobufLogParser.ILogInterpreter<? super T>> interpreters = new LinkedHashSet<>();

    /**
     * Register a new callback. The same callback won't run twice.
     * 
     * @param interpreter Interpreter to add for {@link #message} callback.
     * @return {@code this}
     * @see #removeInterpreter
     */
    public MessageInterpreterHydra<T> addInterpreter(final ProtobufLogParser.ILogInterpreter<? super T> interpreter) {
        // Refusing to add itself keeps message from calling itself without end.
        if (interpreter != this && !interpreters.contains(interpreter)) {
            interpreters.add(interpreter);
        }
        return this;
    }

    /**
     * Remove a callback so it ill be never ran anymore.
     * <p>
     * It is not an error trying to remove a callback which was not previously added.
     * 
     * @param interpreter Interpreter to remove form {@link #message} callback.
     * @return {@code this}
     * @see #addInterpreter
     */
    public MessageInterpreterHydra<T> removeInterpreter(
            final ProtobufLogParser.ILogInterpreter<? super T> interpreter) {
        interpreters.remove(interpreter);
        return this;
    }

    @Override
    public void message(final T useless, final ProtobufLogParser.LogMessageEvent logEvent) {
        // Delegates run in order, and an exception from one skips the rest. Adding or removing
        // interpreters from inside a delegate during this loop throws
        // ConcurrentModificationException.
        for (final ProtobufLogParser.ILogInterpreter<? super T> delegate : interpreters) {
            delegate.message(useless, logEvent);
        }
    }
}
