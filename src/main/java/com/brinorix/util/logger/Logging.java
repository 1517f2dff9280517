package com.brinorix.util.logger;

import com.brinorix.util.Logger;
import com.brinorix.util.LoggerToILogger;
import com.brinorix.util.StringHelper;
import com.brinorix.util.logger.adapters.AdapterHelper;
import com.brinorix.util.logger.exceptions.FatalLogException;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.specialized.PrintStreamLogConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class encapsulates the API of the logging system.
 * @see ILogWriter
 * @see ILogWriterConfiguration
 */
public class Logging
{
	/**
	 * True until the static block has built the default writer. While it is true the level methods
	 * drop messages, and fatal/error still return exceptions without logging them.
	 */
	private static boolean isInitializing = true;
	/**
	 * Message-id prefixes for which debug output is enabled, seeded from the system property and
	 * changed by addDebug and clearDebug.
	 */
	private static final List<String> debugLevels = new CopyOnWriteArrayList<String>();

	/**
	 * Shared by every context that falls back to the default output, both the lazy root in
	 * getLogger and root contexts pushed without configurations.
	 */
	private static final ILogWriter[] DEFAULT_LOG_WRITERS;

	/**
	 * Order matters. isInitializing only turns false after the default writer exists. Until then
	 * every level method except detail(Throwable, String) returns early instead of reaching
	 * getLogger, which would hand out a DEFAULT_LOG_WRITERS that is still null during this block.
	 */
	static
	{
		AdapterHelper.forceAdapters();

		// Optional semicolon-separated list of message-id prefixes to enable debug output for. For
		// example "cast.a;cast.b" adds "cast.a" and "cast.b". An absent or empty property leaves
		// the list empty, so debug() logs nothing until addDebug is called.
		final String initialDebugListStr = System.getProperty("cast.logging.debug");
		if (!StringHelper.isEmpty(initialDebugListStr))
			for (final String s : initialDebugListStr.split(";"))
				debugLevels.add(s);

		final ILogWriterConfiguration config = PrintStreamLogConfiguration.getDefault(true);
		try
		{
			DEFAULT_LOG_WRITERS = new ILogWriter[]{config.getWriter()};
			isInitializing = false;
		}
		catch (LogException e)
		{
			// Rethrown unchecked, so class initialization fails. The first user sees
			// ExceptionInInitializerError and later users see NoClassDefFoundError.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This interface encapsulates an executable section of code.
	 */
	public interface Executable<T>
	{
		/**
		 * Execute the code.
		 * This method can throw an InterruptedException if the execution is interrupted.
		 * @return The return value of the code.
		 * @throws InterruptedException
		 *              Any InterruptedException thrown by the code.
		 */
		public T execute() throws InterruptedException;
	}

	/**
	 * Internal container class to create a thread-local stack that copies
	 * parent thread loggers over to child threads.
	 */
	private static final class ThreadLocalLoggingContextStack extends InheritableThreadLocal<ArrayList<LoggingContext>>
	{
		/**
		 * Every thread that did not inherit a stack starts with an empty one; getLogger fills it
		 * on first use.
		 */
		@Override
		protected ArrayList<LoggingContext> initialValue()
		{
			return new ArrayList<LoggingContext>();
		}

		/**
		 * Called on the creating thread while a new Thread is being constructed, not on the new
		 * thread. The returned list becomes the child's starting stack. The child gets one fresh
		 * context whose parent is the creator's current top context, not a shared reference to the
		 * creator's list.
		 */
		@Override
		protected ArrayList<LoggingContext> childValue(ArrayList<LoggingContext> parentStack)
		{
			final ArrayList<LoggingContext> stack = new ArrayList<LoggingContext>();
			LoggingContext childLogger = null;
			ILogWriter[] parentWriters = null;

			// The parent's list is the lock while its top context and that context's writer array
			// are read.
			synchronized (parentStack)
			{
				// A parent with no contexts gives the child an empty stack. The child's first log
				// call then builds a default root context through getLogger.
				if (parentStack.isEmpty())
					return stack;

				final LoggingContext parentContext = parentStack.get(parentStack.size() - 1);
				// This is the creating thread, because childValue runs during the child's
				// construction. The id logged as PARENT_THREAD_ID is therefore the parent's id.
				final Thread currentThread = Thread.currentThread();
				parentContext.logMessage(null, Level.DETAIL, "cast.utilities.logger.initLoggingStackWhenCreatingThread", "PARENT_THREAD_ID", currentThread.getId());

				final String contextName = "new thread";
				// The child's context is created inside the lock because its parent is the context
				// read from the parent's top.
				childLogger = new LoggingContext(parentContext, false, contextName);
				stack.add(childLogger);

				// Only the array is read here. References are taken after this block, one writer
				// lock at a time, as in pushContext.
				parentWriters = parentContext.getWriters();
			}

			//we copy parent writers to the child logger in a separate synchronized block, making sure we synchronize
			//on the same objects as we use in Logging.pushContext method.

			ILogWriter[] realWriters = new ILogWriter[parentWriters.length];
			// Work on a copy so that blanking released writers below does not alter the array the
			// parent context still holds.
			System.arraycopy(parentWriters, 0, realWriters, 0, parentWriters.length);

			int i = 0;
			for (final ILogWriter writer : realWriters)
			{
				// Test and increment happen under the writer's own reference lock, so no other
				// thread can release the writer between isReferenced and increaseReferences.
				// pushContext takes the same lock for the same check.
				synchronized (writer.getReferenceLock())
				{
					// A released writer becomes a null slot, so the child's array keeps the
					// parent's length and order. Example: parent [w1, w2] with w2 released gives
					// the child [w1, null], and only w1 gets an extra reference.
					if (!writer.isReferenced())
						realWriters[i] = null;
					else
						writer.increaseReferences();
				}
				i++;
			}

			// Writers are set before open(), with the same array length as the parent's.
			childLogger.setWriters(realWriters);
			childLogger.open();

			// The child's stack always holds exactly one context here.
			return stack;
		}
	}

	/**
	 * Thread-local stack of logging contexts.
	 * This stack is also aware of the parent thread stack when creating child loggers
	 * for a new thread. This way, new threads will easily know their parent contexts
	 * so that they can replicate them and initialize their own context stack.
	 */
	private static InheritableThreadLocal<ArrayList<LoggingContext>> threadLoggerStack = new ThreadLocalLoggingContextStack();

	/**
	 * An empty thread stack used internally to prevent some contexts to be created for
	 * new threads.
	 */
	private static final ArrayList<LoggingContext> DUMMY_STACK = new ArrayList<LoggingContext>();

	/**
	 * Checks if the logging system is currently initializing or not.
	 */
	private static boolean isInitializing()
	{
		return isInitializing;
	}

	/**
	 * Check if we need to print debug messages for a given message id.
	 *
	 * @param messageId
	 *            The message id.
	 * @return True if the debug prefix is matched, false if not.
	 */
	public static boolean isDebugOn(String messageId)
	{
		// Plain prefix match. Example: a registered "cast.utilities" enables
		// "cast.utilities.logger.addDebug". An empty list returns false. With a non-empty list a
		// null messageId throws NullPointerException.
		for (String m : debugLevels)
			if (messageId.startsWith(m))
				return true;

		return false;
	}

	/**
	 * Add a message prefix to print debug messages for.
	 */
	public static void addDebug(String messageIdPrefix)
	{
		// Duplicates are kept. Adding the same prefix twice has no further effect on matching, and
		// clearDebug removes both.
		debugLevels.add(messageIdPrefix);
		detail("cast.utilities.logger.addDebug", "PREFIX", messageIdPrefix);
	}

	/**
	 * Clear the available debug levels.
	 */
	public static void clearDebug()
	{
		// Cleared before logging, so this detail message cannot depend on the removed prefixes.
		debugLevels.clear();
		detail("cast.utilities.logger.clearDebug");
	}

	/**
	 * Returns the current thread's context for logging.
	 */
	static LoggingContext getLogger()
	{
		// Returns the innermost context of the calling thread. On an empty stack it creates,
		// pushes and keeps a root context on the default writers, so only the first call on such a
		// thread pays this cost and warns.
		final ArrayList<LoggingContext> stack = threadLoggerStack.get();
		final int stackSize = stack.size();
		if (stackSize != 0)
			return stack.get(stackSize - 1);

		LoggingContext context = null;
		context = new LoggingContext(null, false, "");
		// The static default array is handed over as is, so every such root context shares the
		// same writer instances.
		context.setWriters(DEFAULT_LOG_WRITERS);
		stack.add(context);
		// The context is pushed before warning, so the warn call's own getLogger finds it on the
		// stack and does not create another one.
		warn("cast.utilities.logger.notInitialized", "THREAD_ID", Thread.currentThread().getId());
		return context;
	}

	/**
	 * Create an old-style Logger object that uses the new API.
	 */
	@Deprecated
	public static Logger createLegacyLoggerWrapper()
	{
		return new LoggerToILogger();
	}

	/**
	 * Resets the logging system. All pushed contexts are closed.
	 */
	public static void reset()
	{
		// Install a fresh stack holder first, so that any later call on any thread starts from an
		// empty stack. The old holder is kept only to find and close the stacks still attached to
		// live threads.
		final InheritableThreadLocal<ArrayList<LoggingContext>> oldThreadLocal = threadLoggerStack;
		threadLoggerStack = new ThreadLocalLoggingContextStack();
		try
		{
			// Reaches the JDK's private Thread and ThreadLocal map members by name. If any of them
			// is missing or inaccessible, one of the catch blocks below logs it and the remaining
			// threads keep their old stacks.
			final Field inheritableThreadLocalsField = Thread.class.getDeclaredField("inheritableThreadLocals");
			inheritableThreadLocalsField.setAccessible(true);

			final Class<?> threadLocalMapClass = Class.forName("java.lang.ThreadLocal$ThreadLocalMap");

			final Method removeMethod = threadLocalMapClass.getDeclaredMethod("remove", ThreadLocal.class);
			removeMethod.setAccessible(true);

			final Method getEntryMethod = threadLocalMapClass.getDeclaredMethod("getEntry", ThreadLocal.class);
			getEntryMethod.setAccessible(true);

			final Class<?> threadLocalMapEntryClass = Class.forName("java.lang.ThreadLocal$ThreadLocalMap$Entry");
			final Field valueField = threadLocalMapEntryClass.getDeclaredField("value");
			valueField.setAccessible(true);

			// Only threads alive at this moment are visited.
			for (final Thread t : java.lang.Thread.getAllStackTraces().keySet())
			{
				final Object threadLocalMap = inheritableThreadLocalsField.get(t);
				// A thread that never had any inheritable thread-local has no map to search.
				if (threadLocalMap == null)
					continue;

				// Null when that thread never read or inherited the old stack, so there is nothing
				// to close.
				final Object entry = getEntryMethod.invoke(threadLocalMap, oldThreadLocal);
				if (entry != null)
				{
					final Object value = valueField.get(entry);
					if (value != null)
					{
						final ArrayList<?> contexts = (ArrayList<?>) value;
						// Closes from the top of the stack down, innermost context first, in the
						// same order popContext would.
						for (int i = contexts.size() - 1; i >= 0; i--)
							((LoggingContext) contexts.get(i)).close();
					}
				}

				// The entry is removed even when its list was empty, so the old list is no longer
				// reachable from that thread.
				removeMethod.invoke(threadLocalMap, oldThreadLocal);
			}
		}
		catch (IllegalArgumentException e)
		{
			// Failures are logged, not thrown. managedError goes through getLogger, which now
			// reads the fresh stack, so on this thread it first creates a default root context.
			managedError(e, "cast.utilities.logger.exceptionWhileResettingLoggingContexts");
		}
		catch (IllegalAccessException e)
		{
			managedError(e, "cast.utilities.logger.exceptionWhileResettingLoggingContexts");
		}
		catch (InvocationTargetException e)
		{
			managedError(e, "cast.utilities.logger.exceptionWhileResettingLoggingContexts");
		}
		catch (SecurityException e)
		{
			managedError(e, "cast.utilities.logger.exceptionWhileResettingLoggingContexts");
		}
		catch (NoSuchFieldException e)
		{
			managedError(e, "cast.utilities.logger.exceptionWhileResettingLoggingContexts");
		}
		catch (NoSuchMethodException e)
		{
			managedError(e, "cast.utilities.logger.exceptionWhileResettingLoggingContexts");
		}
		catch (ClassNotFoundException e)
		{
			managedError(e, "cast.utilities.logger.exceptionWhileResettingLoggingContexts");
		}
	}

	/**
	 * Run executable code in a new context.
	 *
	 * @param contextPath
	 *            The new context's path.
	 * @param executable
	 *            The executable code.
	 * @param delegateWriteToParent
	 *            Indicates if the parent context's writers are used or not.
	 * @throws LogException
	 *             If an error occurs.
	 */
	public static <T> T runInNewContext(String contextPath, Callable<T> executable, boolean delegateWriteToParent, ILogWriterConfiguration... configurations) throws LogException
	{
		// The context is pushed before the callable runs and popped by execute. If pushContext
		// throws, the callable does not run and nothing is left on the stack.
		pushContext(contextPath, delegateWriteToParent, false, configurations);
		return execute(executable);
	}

	/**
	 * Run executable code in a new context and new writers.
	 *
	 * @param contextPath
	 *            The new context's path.
	 * @param executable
	 *            The executable code.
	 * @param configurations
	 *            The configurations for the writers to create. If null, we use the parent's writers instead.
	 * @throws LogException
	 *             If an error occurs.
	 */
	public static <T> T runInNewContext(String contextPath, Callable<T> executable, ILogWriterConfiguration... configurations) throws LogException
	{
		// Only an explicit null array reaches the first branch, which reuses the parent's writers.
		// Calling with no configurations passes an empty array, not null. That takes the second
		// branch and gives the new context zero writers.
		if (configurations == null)
			pushContext(contextPath, true, false);
		else
			pushContext(contextPath, false, false, configurations);
		return execute(executable);
	}

	/**
	 * Create a thread that runs code in a new context using the parent context's writers.
	 *
	 * @param contextPath
	 *            The new context' path.
	 * @param executable
	 *            The code to execute.
	 * @throws LogException
	 *             If an error occurs.
	 */
	public static Thread runInNewThreadContext(final String contextPath, final Runnable executable) throws LogException
	{
		// With useParentWriters true, the new thread's context holds its own references to the
		// creator's current writers.
		return runInNewThreadContext(contextPath, executable, true);
	}

	/**
	 * Create a thread that runs code in a new logging context.
	 *
	 * @param contextPath
	 *            The new context' path.
	 * @param executable
	 *            The code to execute.
	 * @param useParentWriters
	 *            If true, we use the parent context's writers.
	 * @param configurations
	 *            Additional writer configurations for the new context.
	 * @throws LogException
	 *             If an error occurs.
	 */
	public static Thread runInNewThreadContext(final String contextPath, final Runnable executable, final boolean useParentWriters, final ILogWriterConfiguration... configurations) throws LogException
	{
		// The context is built and opened here, on the creating thread, with copyParentWriters set
		// to useParentWriters. References to the parent's writers are therefore taken while the
		// parent context is still on this thread's stack.
		pushContext(contextPath, false, useParentWriters, configurations);
		final ArrayList<LoggingContext> stack = threadLoggerStack.get();
		// Taken off the caller's stack without being closed. From here the new thread owns it:
		// run() pops and closes it, or finalize() closes it if the thread never runs.
		final LoggingContext threadContext = stack.remove(stack.size() - 1);
		// Swap in the shared empty list before the Thread constructor runs. The constructor calls
		// childValue with the creating thread's current value, so the new thread inherits an empty
		// stack and no automatic "new thread" context. Its root context is threadContext, added in
		// run(). childValue only reads the list it is given, so DUMMY_STACK itself is never
		// filled.
		threadLoggerStack.set(DUMMY_STACK);

		final Thread thread;
		try
		{
			// The thread is named after the context path.
			thread = new Thread(executable, contextPath)
			{
				AtomicBoolean hasPoppedContext = new AtomicBoolean(false);

				@Override
				public void run()
				{
					// This is the new thread's own stack, left empty because DUMMY_STACK was in
					// place at construction. threadContext becomes its bottom entry, so its
					// logging goes to the context prepared by the creator.
					final ArrayList<LoggingContext> threadLocalStack = threadLoggerStack.get();
					threadLocalStack.add(threadContext);

					try
					{
						super.run();
					}
					finally
					{
						// The flag is set before popping so that a later finalize() sees the
						// context as handled and does not close it again. The assert checks that
						// this finally block runs once per thread object.
						final boolean prevValue = hasPoppedContext.getAndSet(true);
						assert !prevValue;

						// Pops and closes whatever is on top of this thread's stack when the
						// executable returns or throws.
						Logging.popContext();
					}
				}

				@Override
				protected void finalize() throws Throwable
				{
					// Covers a Thread that is built but never started. Its context was already
					// opened in pushContext and is on no stack, so nothing else would close it.
					// compareAndSet makes run() and finalize() close it at most once between them.
					if (hasPoppedContext.compareAndSet(false, true))
						threadContext.close();

					super.finalize();
				}
			};
		}
		finally
		{
			// Puts the caller's original list back even if Thread construction throws. The list no
			// longer holds threadContext, so the caller's top context is the same one it had
			// before the call.
			threadLoggerStack.set(stack);
		}

		// The thread is returned unstarted; the caller must start it for run() to install and
		// later close its context.
		return thread;
	}

	/**
	 * Runs the callable and always tries to pop the context pushed for it. Only on the failure
	 * path are pop errors suppressed, so the callable's exception is what the caller sees, wrapped
	 * in a LogException.
	 */
	private static <T> T execute(Callable<T> executable) throws LogException
	{
		Exception callException = null;
		try
		{
			// A checked or unchecked exception from call() is caught below and wrapped.
			final T value = executable.call();
			popContext();
			return value;
		}
		catch (Exception e)
		{
			callException = e;
		}

		try
		{
			// Anything thrown while popping after a failed call is dropped, so it cannot hide the
			// call's exception.
			popContext();
		}
		catch (Throwable e1)
		{
			//Ignored: the original exception is reported below.
		}

		try
		{
			// newInstance builds the wrapper reflectively. If that construction fails, fatal()
			// logs at FATAL and returns the FatalLogException that is thrown instead.
			throw LogException.newInstance(LogException.class, callException, "cast.utilities.logger.subExecuteException");
		}
		catch (InstantiationException e1)
		{
			throw fatal(e1, "cast.utilities.logger.subExecuteExceptionFailure");
		}
		catch (IllegalAccessException e1)
		{
			throw fatal(e1, "cast.utilities.logger.subExecuteExceptionFailure");
		}
	}

	/**
	 * Terminates the current thread's logging context.
	 */
	private static void popContext()
	{
		// Requires a non-empty stack. On an empty one ArrayList.remove(-1) throws
		// IndexOutOfBoundsException before anything is closed.
		final ArrayList<LoggingContext> stack = threadLoggerStack.get();
		final LoggingContext context = stack.remove(stack.size() - 1);
		context.close();
	}

	/**
	 * Pushes a new logging context and redirect logging to its writers.
	 *
	 * @param contextName
	 *            The context name.
	 * @param delegateWriteToParent
	 *            If true, then the parent context's writers are used. If true then
	 *            copyParentWriters must be false.
	 * @param copyParentWriters
	 *            If true, then the parent context's writers are copied in
	 *            addition to any new configuration's writer.
	 * @param configurations
	 *            Optional configurations instances that will be used to create
	 *            new writers for this context. If specified, then no parent context's
	 *            writers are used unless copyParentWriters is set to true.
	 * @throws LogException
	 *             If an error occurs during initialization.
	 */
	private static void pushContext(final String contextName, final boolean delegateWriteToParent, final boolean copyParentWriters, final ILogWriterConfiguration... configurations) throws LogException
	{
		// Only checked when assertions are enabled. The two flags are exclusive: delegating writes
		// to the parent and copying the parent's writers are different modes.
		assert !delegateWriteToParent || !copyParentWriters;

		final ArrayList<LoggingContext> stack = threadLoggerStack.get();
		final int size = stack.size();
		// The parent is the current innermost context of this thread, or null when this thread's
		// stack is empty.
		final LoggingContext parent = (size == 0 ? null : stack.get(size - 1));
		final LoggingContext newContext = new LoggingContext(parent, delegateWriteToParent, contextName);

		if (parent != null)
		{
			final UUID newContextUuid = newContext.getUUID();
			// A null or empty configurations array takes the "without writers" message.
			// USE_PARENT_WRITERS still tells whether parent writers are used.
			if (configurations == null || configurations.length == 0)
				parent.logMessage(null, Level.DETAIL, "cast.utilities.logger.newContextWithoutWriters", "CONTEXT_UUID", newContextUuid, "CONTEXT_LABEL", contextName, "USE_PARENT_WRITERS", (delegateWriteToParent || copyParentWriters));
			else if (configurations.length == 1)
				parent.logMessage(null, Level.DETAIL, "cast.utilities.logger.newContextWithOneWriter", "CONTEXT_UUID", newContextUuid, "CONTEXT_LABEL", contextName, "USE_PARENT_WRITERS", (delegateWriteToParent || copyParentWriters), "WRITER_CLASS", configurations[0].getClass().getName(), "WRITER_CONFIGURATION", configurations[0].getConfiguration());
			else
			{
				// Six fixed entries followed by four per configuration, with writer keys numbered
				// from 1. Example: 3 configurations give 18 slots, and the second configuration
				// fills indexes 10 to 13 under WRITER_CLASS_2 and WRITER_CONFIGURATION_2.
				final Object[] parameters = new Object[6 + 4 * configurations.length];
				parameters[0] = "CONTEXT_UUID";
				parameters[1] = newContextUuid;
				parameters[2] = "CONTEXT_LABEL";
				parameters[3] = contextName;
				parameters[4] = "USE_PARENT_WRITERS";
				parameters[5] = (delegateWriteToParent || copyParentWriters);
				for (int i = 0; i < configurations.length; i++)
				{
					parameters[6 + 4 * i] = "WRITER_CLASS_" + (i + 1);
					parameters[6 + 4 * i + 1] = configurations[i].getClass().getName();
					parameters[6 + 4 * i + 2] = "WRITER_CONFIGURATION_" + (i + 1);
					parameters[6 + 4 * i + 3] = configurations[i].getConfiguration();
				}
				parent.logMessage(null, Level.DETAIL, "cast.utilities.logger.newContextWithMultipleWriters", parameters);
			}
		}

		// A new writer array is built whenever configurations is non-null, even when it is empty,
		// or when parent writers are to be copied. With delegateWriteToParent, null configurations
		// and a parent, neither branch runs, setWriters is never called, and the context writes
		// through its parent.
		if (configurations != null || (parent != null && copyParentWriters))
		{
			ILogWriter[] parentWriters = null;
			if (parent != null && copyParentWriters)
				parentWriters = parent.getWriters();

			final int configurationsLength = (configurations == null ? 0 : configurations.length);

			// New writers come first, then the parent's. Example: 2 configurations and 3 parent
			// writers give length 5, with the parent's writers at indexes 2 to 4.
			final ILogWriter[] writers = new ILogWriter[configurationsLength + (parentWriters == null ? 0 : parentWriters.length)];
			try
			{
				// If getWriter throws, the LogException propagates. newContext is then neither
				// pushed nor opened, and the caller's stack is unchanged.
				if (configurations != null)
					for (int i = 0; i < configurationsLength; i++)
						writers[i] = configurations[i].getWriter();

				if (parentWriters != null)
				{
					for (int i = 0; i < parentWriters.length; i++)
					{
						ILogWriter writer = parentWriters[i];
						if (writer != null)
							synchronized (writer.getReferenceLock())
							{
								// Same check-and-increment under the writer's reference lock as in
								// childValue, so both paths agree on which writers are still
								// alive.
								if (writer.isReferenced())
									writer.increaseReferences();
								else
									writer = null;
							}
						writers[configurationsLength + i] = writer;
					}
				}

				newContext.setWriters(writers);
			}
			finally
			{
				// Runs whether setWriters was reached or getWriter threw part-way. Every non-null
				// slot gets exactly one decreaseReferences, and slots still null are skipped.
				for (final ILogWriter writer : writers)
					if (writer != null)
						writer.decreaseReferences();
			}
		}
		else if (parent == null)
		{
			// Root context with no configurations and no parent: it uses the shared default
			// writers, taking one reference on each before the array is shared.
			for (ILogWriter writer : DEFAULT_LOG_WRITERS)
				writer.increaseReferences();
			newContext.setWriters(DEFAULT_LOG_WRITERS);
			// Warns that this thread had no logging context set up before this push.
			warn("cast.utilities.logger.notInitialized", "THREAD_ID", Thread.currentThread().getId());
		}

		// Reached only when the writers were set up without an exception. The context is pushed
		// before it is opened.
		stack.add(newContext);
		newContext.open();
	}

	/**
	 * Disabled constructor. This class cannot be instanced.
	 */
	private Logging()
	{
	}

	/**
	 * Merge various parameters and a variable list of parameters.
	 */
	private static Object[] mergeParameters(String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		// The four named pairs go first, then the varargs tail. Example: one extra pair gives a
		// 10-element array with the extra key at index 8. Only an explicit null varargs array
		// makes parameters.length throw.
		final Object[] mergedParameters = new Object[8 + parameters.length];
		mergedParameters[0] = parameterKey1;
		mergedParameters[1] = parameterValue1;
		mergedParameters[2] = parameterKey2;
		mergedParameters[3] = parameterValue2;
		mergedParameters[4] = parameterKey3;
		mergedParameters[5] = parameterValue3;
		mergedParameters[6] = parameterKey4;
		mergedParameters[7] = parameterValue4;
		System.arraycopy(parameters, 0, mergedParameters, 8, parameters.length);
		return mergedParameters;
	}

	/**
	 * Log a fatal message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(String messageId)
	{
		// The message is logged only once initialization is over, but the exception is returned in
		// every case. Nothing is thrown here; the caller has to throw the result.
		if (!isInitializing())
			getLogger().logMessage(null, Level.FATAL, messageId);

		return new FatalLogException(null, messageId);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(String messageId, String parameterKey1, Object parameterValue1)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.FATAL, messageId, parameterKey1, parameterValue1);

		return new FatalLogException(null, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.FATAL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);

		return new FatalLogException(null, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.FATAL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);

		return new FatalLogException(null, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the four first ones as key-value
	 *            pairs.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		// Merged before the initialization check because the returned exception needs the full
		// parameter list even when nothing is logged.
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		if (!isInitializing())
			getLogger().logMessage(null, Level.FATAL, messageId, mergedParameters);

		return new FatalLogException(null, messageId, mergedParameters);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param cause
	 *            The exception that caused this fatal error.
	 * @param messageId
	 *            The message to log.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(Throwable cause, String messageId)
	{
		// Same as the overload without a cause, with the cause attached to both the log record and
		// the returned exception.
		if (!isInitializing())
			getLogger().logMessage(cause, Level.FATAL, messageId);

		return new FatalLogException(cause, messageId);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param cause
	 *            The exception that caused this fatal error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.FATAL, messageId, parameterKey1, parameterValue1);

		return new FatalLogException(cause, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param cause
	 *            The exception that caused this fatal error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.FATAL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);

		return new FatalLogException(cause, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param cause
	 *            The exception that caused this fatal error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.FATAL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);

		return new FatalLogException(cause, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a fatal message.
	 *
	 * @param cause
	 *            The exception that caused this fatal error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 * @return A new FatalLogException instance to be thrown.
	 */
	public static FatalLogException fatal(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		if (!isInitializing())
			getLogger().logMessage(cause, Level.FATAL, messageId, mergedParameters);

		return new FatalLogException(cause, messageId, mergedParameters);
	}

	/**
	 * Internal method to create the requested LogException. If it cannot be
	 * created, a FatalLogException is thrown instead.
	 */
	private static <T extends LogException> T createErrorException(Class<T> exceptionClass, Throwable cause, String messageId, Object... parameters)
	{
		// A null cause selects the newInstance overload without a cause.
		try
		{
			if (cause == null)
				return LogException.newInstance(exceptionClass, messageId, parameters);

			return LogException.newInstance(exceptionClass, cause, messageId, parameters);
		}
		catch (Exception e)
		{
			// Creation failure is logged at FATAL without the isInitializing check, and a
			// FatalLogException is thrown rather than returned. Callers of error() can therefore
			// get an unchecked throw instead of a return value.
			getLogger().logMessage(e, Level.FATAL, "cast.utilities.logger.createDefaultLogExceptionError", parameters);
			throw new FatalLogException(e, "cast.utilities.logger.createDefaultLogExceptionError", parameters);
		}
	}

	/**
	 * Log an error message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(String messageId)
	{
		// Logs at ERROR once initialized, then builds the LogException. If building it fails,
		// createErrorException throws a FatalLogException instead of returning.
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId);

		return createErrorException(LogException.class, null, messageId);
	}

	/**
	 * Log an error message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(String messageId, String parameterKey1, Object parameterValue1)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1);

		return createErrorException(LogException.class, null, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an error message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);

		return createErrorException(LogException.class, null, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an error message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);

		return createErrorException(LogException.class, null, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an error message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the four first ones as key-value
	 *            pairs.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, mergedParameters);

		return createErrorException(LogException.class, null, messageId, mergedParameters);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(Throwable cause, String messageId)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId);

		return createErrorException(LogException.class, cause, messageId);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1);

		return createErrorException(LogException.class, cause, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);

		return createErrorException(LogException.class, cause, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);

		return createErrorException(LogException.class, cause, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 * @return A new LogException instance to be thrown.
	 */
	public static LogException error(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, mergedParameters);

		return createErrorException(LogException.class, cause, messageId, mergedParameters);
	}

	/**
	 * Log an error message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, String messageId)
	{
		// exceptionClass must be a LogException subclass that LogException.newInstance can build
		// reflectively. Otherwise the call throws a FatalLogException.
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId);

		return createErrorException(exceptionClass, null, messageId);
	}

	/**
	 * Log an error message.
	 *
	 * @param exceptionClass
	 *            The class of the exception to create.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1);

		return createErrorException(exceptionClass, null, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an error message.
	 *
	 * @param exceptionClass
	 *            The class of the exception to create.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);

		return createErrorException(exceptionClass, null, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an error message.
	 *
	 * @param exceptionClass
	 *            The class of the exception to create.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);

		return createErrorException(exceptionClass, null, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an error message.
	 *
	 * @param exceptionClass
	 *            The class of the exception to create.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		if (!isInitializing())
			getLogger().logMessage(null, Level.ERROR, messageId, mergedParameters);

		return createErrorException(exceptionClass, null, messageId, mergedParameters);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, Throwable cause, String messageId)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId);

		return createErrorException(exceptionClass, cause, messageId);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1);

		return createErrorException(exceptionClass, cause, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);

		return createErrorException(exceptionClass, cause, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);

		return createErrorException(exceptionClass, cause, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an error message.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 * @return A new ExceptionType instance to be thrown.
	 */
	public static <T extends LogException> T error(Class<T> exceptionClass, Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		if (!isInitializing())
			getLogger().logMessage(cause, Level.ERROR, messageId, mergedParameters);

		return createErrorException(exceptionClass, cause, messageId, mergedParameters);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param messageId
	 *            The message to log.
	 */
	public static void managedError(String messageId)
	{
		// Logs and returns nothing, for errors the caller handles itself. Messages are dropped
		// while the class is initializing.
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.ERROR, messageId);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void managedError(String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void managedError(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void managedError(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void managedError(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		// Merged only after the initialization check, so calls that log nothing do not copy their
		// parameters.
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(null, Level.ERROR, messageId, mergedParameters);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 */
	public static void managedError(Throwable cause, String messageId)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.ERROR, messageId);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void managedError(Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void managedError(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void managedError(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.ERROR, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an error message and do not throw an exception.
	 *
	 * @param cause
	 *            The exception that caused this error.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void managedError(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(cause, Level.ERROR, messageId, mergedParameters);
	}

	/**
	 * Log a warning.
	 *
	 * @param messageId
	 *            The message to log.
	 */
	public static void warn(String messageId)
	{
		// Dropped during initialization. This matters because getLogger itself warns when it has
		// to create a default context.
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.WARNING, messageId);
	}

	/**
	 * Log a warning.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void warn(String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.WARNING, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a warning.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void warn(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.WARNING, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a warning.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void warn(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.WARNING, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a warning.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void warn(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		// Merged only after the initialization check, so calls that log nothing do not copy their
		// parameters.
		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(null, Level.WARNING, messageId, mergedParameters);
	}

	/**
	 * Log a warning.
	 *
	 * @param cause
	 *            The exception that caused this warning.
	 * @param messageId
	 *            The message to log.
	 */
	public static void warn(Throwable cause, String messageId)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.WARNING, messageId);
	}

	/**
	 * Log a warning.
	 *
	 * @param cause
	 *            The exception that caused this warning.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void warn(Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.WARNING, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a warning.
	 *
	 * @param cause
	 *            The exception that caused this warning.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void warn(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.WARNING, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a warning.
	 *
	 * @param cause
	 *            The exception that caused this warning.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void warn(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.WARNING, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a warning.
	 *
	 * @param cause
	 *            The exception that caused this warning.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void warn(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(cause, Level.WARNING, messageId, mergedParameters);
	}

	/**
	 * Log an information message.
	 *
	 * @param messageId
	 *            The message to log.
	 */
	public static void info(String messageId)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.INFO, messageId);
	}

	/**
	 * Log an information message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void info(String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.INFO, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an informational message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void info(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.INFO, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an information message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void info(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.INFO, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an information message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void info(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(null, Level.INFO, messageId, mergedParameters);
	}

	/**
	 * Log an information message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 */
	public static void info(Throwable cause, String messageId)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.INFO, messageId);
	}

	/**
	 * Log an information message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void info(Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.INFO, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log an information message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void info(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.INFO, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log an information message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void info(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.INFO, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log an information message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void info(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);
		getLogger().logMessage(cause, Level.INFO, messageId, mergedParameters);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param messageId
	 *            The message to log.
	 */
	public static void detail(String messageId)
	{
		// DETAIL is also the level this class uses for its own context and thread bookkeeping
		// messages.
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.DETAIL, messageId);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void detail(String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.DETAIL, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void detail(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.DETAIL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void detail(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(null, Level.DETAIL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void detail(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(null, Level.DETAIL, messageId, mergedParameters);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 */
	public static void detail(Throwable cause, String messageId)
	{
		getLogger().logMessage(cause, Level.DETAIL, messageId);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void detail(Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.DETAIL, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void detail(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.DETAIL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void detail(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		getLogger().logMessage(cause, Level.DETAIL, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a detailed message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void detail(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(cause, Level.DETAIL, messageId, mergedParameters);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param messageId
	 *            The message to log.
	 */
	public static void debug(String messageId)
	{
		// Two gates: initialization must be over and the message id must start with a registered
		// prefix. With no prefixes registered, debug output is off.
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(null, Level.DEBUG, messageId);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void debug(String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(null, Level.DEBUG, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void debug(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(null, Level.DEBUG, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void debug(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(null, Level.DEBUG, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void debug(String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		// The prefix check runs before the merge, so disabled debug calls do not copy their
		// parameters.
		if (!isDebugOn(messageId))
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(null, Level.DEBUG, messageId, mergedParameters);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 */
	public static void debug(Throwable cause, String messageId)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(cause, Level.DEBUG, messageId);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 */
	public static void debug(Throwable cause, String messageId, String parameterKey1, Object parameterValue1)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(cause, Level.DEBUG, messageId, parameterKey1, parameterValue1);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 */
	public static void debug(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(cause, Level.DEBUG, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 */
	public static void debug(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		getLogger().logMessage(cause, Level.DEBUG, messageId, parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3);
	}

	/**
	 * Log a verbosed debug message.
	 *
	 * @param cause
	 *            The exception attached to this message.
	 * @param messageId
	 *            The message to log.
	 * @param parameterKey1
	 *            The key of the first parameter.
	 * @param parameterValue1
	 *            The value of the first parameter.
	 * @param parameterKey2
	 *            The key of the second parameter.
	 * @param parameterValue2
	 *            The value of the second parameter.
	 * @param parameterKey3
	 *            The key of the third parameter.
	 * @param parameterValue3
	 *            The value of the third parameter.
	 * @param parameterKey4
	 *            The key of the fourth parameter.
	 * @param parameterValue4
	 *            The value of the fourth parameter.
	 * @param parameters
	 *            The parameters following the first four ones as key-value
	 *            pairs.
	 */
	public static void debug(Throwable cause, String messageId, String parameterKey1, Object parameterValue1, String parameterKey2, Object parameterValue2, String parameterKey3, Object parameterValue3, String parameterKey4, Object parameterValue4, Object... parameters)
	{
		if (isInitializing())
			return;

		if (!isDebugOn(messageId))
			return;

		final Object[] mergedParameters = mergeParameters(parameterKey1, parameterValue1, parameterKey2, parameterValue2, parameterKey3, parameterValue3, parameterKey4, parameterValue4, parameters);

		getLogger().logMessage(cause, Level.DEBUG, messageId, mergedParameters);
	}
}
