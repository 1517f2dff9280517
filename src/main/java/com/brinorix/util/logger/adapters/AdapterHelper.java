package com.brinorix.util.logger.adapters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Utility-class used to force adapters (JDK logging, JBoss Logging and ApacheCommons Logging).<br>
 * <br>
 * Note for pure java.util.logging: To prevent JUL from using old format, call<br>
 * 		forceAdapters();<br>
 * 		final Logger rootLogger = LogManager.getLogManager().getLogger("");<br>
 * 		rootLogger.addHandler(new JDKLogAdapter());<br>
 * This will prevent JUL from initializing a ConsoleHandler.
 *
 */
public class AdapterHelper {

	/**
	 * Once set, any further call to forceAdapters method will be ignored.
	 */
	private static AtomicBoolean initDone = new AtomicBoolean(false);
	
	/**
	 * THIS IS A UTILITY-BASED CLASS, NEVER EVER CALL IT
	 */
	private AdapterHelper() {
	}

	/**
	 * Once called, any further call to forceAdapters method will be ignored.<br>
	 * <br>
	 * This initialization will do the following :<br>
	 * - Make java.util.logging read an empty configuration through {@link DummyJDKConfigClass},<br>
	 * - Reset java.util.logging LogManager, removing any handler,<br>
	 * - Add a {@link JDKLogAdapter} handler to the root logger,<br>
	 * - Set JBoss Logging to use the JDK logging provider,<br>
	 * - Set ApacheCommons Logging to use {@link ApacheCommonsLogAdapter}.<br>
	 */
	public static void forceAdapters()  {
		// compareAndSet lets exactly one caller run the setup, even when several threads call at
		// once. Every other call returns at once, even while the first call is still running.
		if(!initDone.compareAndSet(false,true)) {
			// Already called
			return;
		}		
		// First off, set DummyJDKConfigClass.class as java.util.logging.config.class system property
		System.setProperty("java.util.logging.config.class", DummyJDKConfigClass.class.getName());

		// LogManager reads the java.util.logging.config.class property when it initializes. It
		// loads that class through the system class loader, then through the context class loader.
		// Pointing the context loader at this class's loader lets it find DummyJDKConfigClass when
		// this library is not on the system class path. The property has no effect if LogManager
		// was initialized before this call.
		final Thread currentThread = Thread.currentThread();
		final ClassLoader previousClassLoader = currentThread.getContextClassLoader();
		try {
			currentThread.setContextClassLoader(AdapterHelper.class.getClassLoader());
			// Initialize java.util.logging.LogManager
			LogManager.getLogManager();
		}
		finally {
			// Restored in finally, so the calling thread keeps its own loader even if
			// initialization throws.
			currentThread.setContextClassLoader(previousClassLoader);
		}
		final LogManager logManager = LogManager.getLogManager();
		// reset() removes and closes every handler on every logger, including any ConsoleHandler
		// already installed.
		logManager.reset();
		final Logger rootLogger = logManager.getLogger("");
		// The root logger is registered under the empty name; the null check avoids a failure if
		// it is absent.
		if(rootLogger != null) {
			// Forced handler
			rootLogger.addHandler(new JDKLogAdapter());
		}
		// Tells JBoss Logging to use JDK logging implementation (java.util.logging)
		System.setProperty("org.jboss.logging.provider", "jdk");
		// Tells Apache Commons Logging to use ApacheCommonsLogAdapter
		System.setProperty("org.apache.commons.logging.Log", "com.brinorix.util.logger.adapters.ApacheCommonsLogAdapter");
	}
	
	/**
	 * LogManager instantiates this class by reflection from the config.class property, so it must
	 * stay public with a public no-argument constructor.
	 */
	public static class DummyJDKConfigClass {

		public DummyJDKConfigClass()  {
			// This stream takes the place of the default logging.properties as the source
			// LogManager reads its properties from.
			final InputStream in = new ByteArrayInputStream("".getBytes());
			try {
				LogManager.getLogManager().readConfiguration(in);
			}
			catch (SecurityException e) {
				// Checked exceptions are wrapped, so the failure reaches whoever instantiated the
				// class.
				throw new RuntimeException(e);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
	}

}
