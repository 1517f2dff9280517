package com.brinorix.util;

import com.brinorix.util.logger.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * To manage the traces localization (Generate and manage the internationalization).
 */
public class LocalizationManager {
	private static class MessageParameters implements StringHelper.IStringParameters {
		Map<String, String> parameters = new HashMap<String, String>();

		MessageParameters() {
		}

		void add(String parameterName, String parameterValue) {
			this.parameters.put(parameterName, parameterValue);
		}

		@Override
		public String getParameter(String parameterName) {
			return this.parameters.get(parameterName);
		}

		/**
		 * Only single-valued parameters are kept; no list form is offered.
		 */
		@Override
		public Iterable<String> getParameters(String parameterName) {
			return null;
		}
	}

	/**
	 * Non-static because parsing writes the manager's language, default and include queue. One
	 * instance is reused for every load.
	 */
	private class MessagesLoader extends DefaultHandler {
		// XML elements names
		private static final String MESSAGES = "messages";
		private static final String LANGUAGE = "language";
		private static final String NAME = "name";
		private static final String INCLUDEMESSAGES = "includeMessages";
		private static final String FILEPATH = "filePath";
		private static final String MESSAGE = "message";
		private static final String ID = "id";
		private static final String FORMAT = "format";

		/**
		 * Load messages from a file.
		 * 
		 * @param messagesReader
		 *            the reader
		 * 
		 * @return <code>true</code> if no error occurs, <code>false</code> otherwise
		 */
		boolean loadMessages(Reader messagesReader) {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setValidating(false);
			int errorsNb = 0;
			try {
				// No external entities or external DTDs
				saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Instance to parse the XML file
				SAXParser saxParser;
				saxParser = saxParserFactory.newSAXParser(); // throws ParserConfigurationException, SAXException
				XMLReader xmlReader = saxParser.getXMLReader();
				xmlReader.setContentHandler(this);
				xmlReader.parse(new InputSource(messagesReader)); // throws SAXException, IOException
			} catch (SAXParseException pe) {
				Logging.managedError(pe, "cast.utilities.localization.xmlParseError", "LINE", pe.getLineNumber(),
						"COLUMN", pe.getColumnNumber());
				errorsNb++;
			} catch (ParserConfigurationException e) {
				Logging.managedError(e, "cast.utilities.localization.xmlConfigurationError");
				errorsNb++;
			} catch (SAXException e) {
				Logging.managedError(e, "cast.utilities.localization.xmlSaxError");
				errorsNb++;
			} catch (IOException e) {
				Logging.managedError(e, "cast.utilities.localization.ioError");
				errorsNb++;
			}
			if (errorsNb == 0) {
				return true;
			} else {
				currentLanguage = null;
				return false;
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (MESSAGES.equalsIgnoreCase(qName)) {
				// Do nothing
			} else if (LANGUAGE.equalsIgnoreCase(qName)) {
				String languageName = getString(attributes, NAME);
				Logging.debug("cast.utilities.localization.xmlAddLanguage", "LANGUAGE", languageName);
				// The first language loaded becomes the default language, and it stays so for
				// every later load.
				currentLanguage = addLanguage(languageName);
				if (defaultLanguage == null) {
					defaultLanguage = currentLanguage;
				}
			} else if (MESSAGE.equalsIgnoreCase(qName)) {
				String messageId = getString(attributes, ID);
				String messageFormat = getString(attributes, FORMAT);
				Logging.debug("cast.utilities.localization.xmlAddTranslation", "ID", messageId, "TRANSLATION",
						messageFormat);
				// Messages outside any language element go to whatever getCurrentLanguage returns:
				// the default language or, if none exists yet, the system language.
				addTranslation(messageId, messageFormat);
			} else if (INCLUDEMESSAGES.equalsIgnoreCase(qName)) {
				String messagesFilePath = getString(attributes, FILEPATH);
				// Included paths are only queued here. The calling loop loads them after this
				// parse ends, against the same reference class.
				messagesFilePathes.add(messagesFilePath);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (MESSAGES.equalsIgnoreCase(qName)) {
				// Do nothing
			} else if (LANGUAGE.equalsIgnoreCase(qName)) {
				// Resets the language so that messages after this element fall back to the default
				// language.
				currentLanguage = null;
			} else if (MESSAGE.equalsIgnoreCase(qName)) {
				// Do nothing
			}
		}
	}

	private static String getString(Attributes attributes, String name) {
		return getString(attributes, name, null);
	}

	private static String getString(Attributes attributes, String name, String defaultValue) {
		return StringHelper.getString(attributes.getValue(name), defaultValue);
	}

	/**
	 * The translations.
	 */
	private final Map<String, Map<String, String>> languages = new HashMap<String, Map<String, String>>();
	/**
	 * Declared after languages on purpose: field initializers run in order, and addLanguage needs
	 * the map to exist. The "$" system language is therefore always present in languages.
	 */
	private final Map<String, String> systemLanguage = addLanguage("$"); // System Language

	/**
	 * The default language.
	 */
	private Map<String, String> defaultLanguage = null;

	/**
	 * The current language.
	 */
	private Map<String, String> currentLanguage = null;

	/**
	 * Message files
	 */
	private final List<String> messagesFilePathes = new LinkedList<String>();

	private final MessagesLoader messagesLoader = new MessagesLoader();

	/**
	 * Load messages from a file or path.
	 *
	 * @param referenceClass
	 *            the reference class to load the messages files.
	 * 
	 * @param messagesFilePath
	 *            root path of the messages files to load (relative to the package of referenceClass)
	 * 
	 * @return <code>true</code> if no error occurs, <code>false</code> otherwise
	 */
	public synchronized boolean loadTranslations(Class<?> referenceClass, String messagesFilePath) {
		// Drops includes queued by earlier loads, so that only includes reached from this file are
		// resolved against referenceClass.
		this.messagesFilePathes.clear();
		this.messagesFilePathes.add(messagesFilePath);
		boolean ok = true;
		// Keeps draining the queue after a failure; includes found in included files are appended
		// and loaded as well.
		while (this.messagesFilePathes.size() > 0) {
			String subMessagesFilePath = this.messagesFilePathes.remove(0);
			if (!internalLoadTranslations(referenceClass, subMessagesFilePath)) {
				ok = false;
			}
		}
		return ok;
	}

	private boolean loadTranslationsFromJar(Set<String> loadedJarFiles, File filePath) {
		// Keyed by absolute path, so a jar reached twice, or through Class-Path entries that refer
		// back to each other, is opened only once.
		if (!loadedJarFiles.add(filePath.getAbsolutePath())) {
			return true; // already done
		}
		boolean wasOk = true;
		String subEntriesStr = null;
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(filePath);
			Manifest man = jarFile.getManifest();
			if (man != null) {
				java.util.jar.Attributes attr = man.getMainAttributes();
				if (attr != null) {
					subEntriesStr = attr.getValue(java.util.jar.Attributes.Name.CLASS_PATH);
				}
			}
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String entryPath = entry.getName();
				if (!entryPath.endsWith(".logmessages")) {
					continue;
				}
				// Only entries at the jar root are loaded; the same .logmessages name inside a
				// package is skipped.
				if (entryPath.indexOf('/') >= 0) {
					// Only entries at the jar root
					continue;
				}
				InputStream in = jarFile.getInputStream(entry);
				if (!loadTranslations(in)) {
					wasOk = false;
				}
			}
			// Set to null after closing so the finally block does not close it again. A failure
			// while closing here counts as a failed load.
			jarFile.close();
			jarFile = null;
		} catch (IOException e) {
			wasOk = false;
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException e) {
				Logging.managedError(e, "cast.utilities.localization.fallbackJarFileCloseFailure");
			}
		}
		if (subEntriesStr == null) {
			return wasOk;
		}
		// Manifest Class-Path entries are whitespace-separated and resolved against the directory
		// holding this jar.
		File parentDir = filePath.getAbsoluteFile().getParentFile();
		StringTokenizer st = new StringTokenizer(subEntriesStr);
		while (st.hasMoreTokens()) {
			String relativePath = st.nextToken();
			File path = new File(parentDir, relativePath);
			// The recursive call comes before "&& wasOk" so that a failed earlier step cannot
			// short-circuit and skip loading the remaining Class-Path jars.
			wasOk = loadTranslationsFromJar(loadedJarFiles, path) && wasOk;
		}
		return wasOk;
	}

	public synchronized void loadAllTranslationsFromClassLoaders() {
		this.messagesFilePathes.clear();
		Set<String> loadedJarFiles = new HashSet<>();
		// Walks from the context loader up through its parents. URLClassLoader instances
		// contribute their entries, the application class loader those of the running class path.
		for (ClassLoader classLoader = Thread.currentThread().getContextClassLoader(); classLoader != null;
				classLoader = classLoader.getParent()) {
			if (classLoader instanceof URLClassLoader || classLoader == ClassLoader.getSystemClassLoader()) {
				for (URL url : getClassPathURLs(classLoader)) {
					String path = FileHelper.getURLFilePath(url);
					if (path == null) {
						continue;
					}
					File classpathElementFile = new File(path);
					// Directories are scanned one level deep. The stream is closed by
					// loadTranslations.
					if (classpathElementFile.isDirectory()) {
						File[] files = classpathElementFile.listFiles();
						if (files != null) {
							for (File file : files) {
								if (file.getName().endsWith(".logmessages")) {
									try {
										FileInputStream in = new FileInputStream(file);
										loadTranslations(in);
									} catch (FileNotFoundException e) {
										// Do nothing
									}
								}
							}
						}
					} else {
						loadTranslationsFromJar(loadedJarFiles, classpathElementFile);
					}
				}
			}
		}
	}

	/**
	 * On Java 9 and later the application class loader is no URLClassLoader: its entries are read
	 * from the running class path.
	 */
	private static URL[] getClassPathURLs(ClassLoader classLoader) {
		if (classLoader instanceof URLClassLoader) {
			return ((URLClassLoader) classLoader).getURLs();
		}
		List<URL> urls = new ArrayList<>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			try {
				urls.add(new File(path).toURI().toURL());
			} catch (IOException e) {
				// Do nothing
			}
		}
		return urls.toArray(new URL[0]);
	}

	public synchronized void loadAllTranslationsFromDirectory(File rootDirectory) {
		this.messagesFilePathes.clear();
		Set<String> loadedJarFiles = new HashSet<>();
		List<File> directories = new ArrayList<>();
		directories.add(rootDirectory);
		while (!directories.isEmpty()) {
			// Used as a stack, so the tree is walked depth-first.
			File currentDir = directories.remove(directories.size() - 1);
			if (!currentDir.isDirectory()) {
				continue;
			}
			File[] elements = currentDir.listFiles();
			if (elements == null) {
				continue;
			}
			for (File element : elements) {
				if (element.isDirectory()) {
					directories.add(element);
					continue;
				}
				// Makes the extension match case-insensitive, e.g. "LIB.JAR" matches "jar".
				String lowerName = element.getName().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT);
				String extension = FileHelper.getFileExtension(lowerName);
				// Each of these is opened as a zip archive through JarFile.
				if (extension == null || !("jar".equals(extension) || "mda".equals(extension) || "exe".equals(extension))) {
					continue;
				}
				loadTranslationsFromJar(loadedJarFiles, element);
			}
		}
	}

	public synchronized void loadAllTranslationsFromEclipse() {
		this.messagesFilePathes.clear();
		for (EclipseHelper.EclipseProject project : EclipseHelper.getEclipseWorkspaceProjects()) {
			File outputDir = project.getMainOutputDirectory();
			if (!outputDir.isDirectory()) {
				continue;
			}
			File[] firstLevelFiles = outputDir.listFiles();
			if (firstLevelFiles == null) {
				continue;
			}
			for (File file : firstLevelFiles) {
				if (file.getName().endsWith(".logmessages")) {
					try {
						FileInputStream in = new FileInputStream(file);
						loadTranslations(in);
					} catch (FileNotFoundException e) {
						// Do nothing
					}
				}
			}
		}
	}

	public synchronized void loadAllTranslationsFromJar(File filePath) {
		this.messagesFilePathes.clear();
		loadTranslationsFromJar(new HashSet<>(), filePath);
	}

	private boolean internalLoadTranslations(Class<?> referenceClass, String messagesFilePath) {
		InputStream messagesInputStream = FileHelper.openInputStream(null, referenceClass, "", messagesFilePath);
		// A missing file is logged only at debug level, but it still makes the load report
		// failure.
		if (messagesInputStream == null) {
			Logging.debug("cast.utilities.localization.fileNotFound", "FILE", messagesFilePath);
			return false;
		}
		return loadTranslations(messagesInputStream);
	}

	/**
	 * The reader, and with it the stream, is closed even when parsing fails.
	 */
	private boolean loadTranslations(InputStream in) {
		Reader ioMessagesReader = FileHelper.createUTF8Reader(in);
		try {
			return this.messagesLoader.loadMessages(ioMessagesReader);
		} finally {
			try {
				ioMessagesReader.close();
			} catch (IOException e) {
				Logging.managedError(e, "cast.utilities.localization.messageStreamCloseError");
			}
		}
	}

	/**
	 * The caller's reader is not closed here. Includes found in it are resolved against
	 * referenceClass.
	 */
	public synchronized boolean loadTranslations(Class<?> referenceClass, Reader messagesReader) {
		this.messagesFilePathes.clear();
		boolean ok = this.messagesLoader.loadMessages(messagesReader);
		while (this.messagesFilePathes.size() > 0) {
			String subMessagesFilePath = this.messagesFilePathes.remove(0);
			if (!internalLoadTranslations(referenceClass, subMessagesFilePath)) {
				ok = false;
			}
		}
		return ok;
	}

	private Map<String, String> addLanguage(String name) {
		Map<String, String> language = this.languages.get(name);
		if (language == null) {
			language = new HashMap<String, String>();
			this.languages.put(name, language);
		}
		return language;
	}

	private void addTranslation(String id, String translation) {
		getCurrentLanguage().put(id, translation);
	}

	/**
	 * Add translations coming from another LocalizationManager.
	 * 
	 * @param manager
	 *             the source manager.
	 */
	public void addTranslations(LocalizationManager manager) {
		Map<String, Map<String, String>> copy = new LinkedHashMap<String, Map<String, String>>();
		synchronized (manager) {
			for (Map.Entry<String, Map<String, String>> entry : manager.languages.entrySet()) {
				copy.put(entry.getKey(), new HashMap<String, String>(entry.getValue()));
			}
		}
		synchronized (this) {
			addTranslations(copy.entrySet());
		}
	}

	/**
	 * Add translations coming from another LocalizationManager.
	 * 
	 * @param languageEntries
	 *            the translations grouped by language.
	 */
	private void addTranslations(Set<Map.Entry<String, Map<String, String>>> languageEntries) {
		// Each non-system language copied becomes current in turn, so the current language ends up
		// as the last one in the source map's iteration order. Existing entries with the same id
		// are overwritten.
		for (Map.Entry<String, Map<String, String>> languageEntry : languageEntries) {
			String languageName = languageEntry.getKey();
			Map<String, String> language = languageEntry.getValue();
			Map<String, String> newLanguage = addLanguage(languageName);
			newLanguage.putAll(language);
			if (newLanguage != this.systemLanguage) {
				this.currentLanguage = newLanguage;
				if (this.defaultLanguage == null) {
					this.defaultLanguage = this.currentLanguage;
				}
			}
		}
	}

	/**
	 * Add a translations.
	 * 
	 * @param languageName
	 *            the language of the translation.
	 * @param id
	 *            the identifier of the translation.
	 * @param translation
	 *            the translation.
	 */
	public synchronized void addTranslation(String languageName, String id, String translation) {
		// Does not change the current or default language; "$" writes to the system language.
		addLanguage(languageName).put(id, translation);
	}

	/**
	 * Get the translation of a message.
	 * <p>
	 * If the message was not found in the current/default/system language, nothing is found.
	 * 
	 * @param id
	 *            the identifier of the message.
	 * 
	 * @return the translation of the specified message. Returns <code>null</code> if the translation is missed.
	 */
	public synchronized String getTranslationWithoutLog(String id) {
		return getTranslation(id, false);
	}

	/**
	 * Get the translation of a message.
	 * <p>
	 * If the message was not found in the current/default/system language, a log message is emitted.
	 * 
	 * @param id
	 *            the identifier of the message.
	 * 
	 * @return the translation of the specified message. Returns <code>null</code> if the translation is missed.
	 */
	public synchronized String getTranslation(String id) {
		return getTranslation(id, true);
	}

	private synchronized String getTranslation(String id, boolean verbose) {
		// Get the localized message
		String translation = getCurrentLanguage().get(id);

		// Return the message if it exists
		if (translation != null) {
			return translation;
		}
		// Get the message in the system language if it exists
		translation = this.systemLanguage.get(id);
		if (translation != null) {
			if (verbose) {
				Logging.detail("cast.utilities.localization.missingTranslationForCurrentLanguage", "ID", id);
			}
			// Copies the system text into the current language, so later lookups hit directly and
			// the detail log appears only once per id.
			getCurrentLanguage().put(id, translation);
			return translation;
		}
		// The message could not be found at all
		if ("cast.utilities.localization.missingTranslationForSystemLanguage".equals(id)) {
			throw new RuntimeException("Missing system translations");
		}
		// A null value records that the warning was already given; containsKey tells it apart from
		// an id never seen, while get still returns null for it.
		if (verbose && !this.systemLanguage.containsKey(id)) {
			this.systemLanguage.put(id, null); // Avoid to display the warning again
			Logging.warn("cast.utilities.localization.missingTranslationForSystemLanguage", "ID", id);
		}
		return null;
	}

	/**
	 * Returns a new map: system texts first, then overridden by the current language. An empty
	 * prefix matches every id, and ids marked as already warned map to null.
	 */
	public synchronized Map<String, String> getTranslations(String prefixId) {
		Map<String, String> result = new HashMap<String, String>();
		// First, get system translations
		for (Map.Entry<String, String> entry : this.systemLanguage.entrySet()) {
			String id = entry.getKey();
			if (id.startsWith(prefixId)) {
				result.put(id, entry.getValue());
			}
		}
		// Then, overload by the current languages translations
		Map<String, String> currentLanguageMap = getCurrentLanguage();
		if (currentLanguageMap == this.systemLanguage) {
			return result;
		}
		for (Map.Entry<String, String> entry : currentLanguageMap.entrySet()) {
			String id = entry.getKey();
			if (id.startsWith(prefixId)) {
				result.put(id, entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Generate a message for the user with a i18n pattern
	 * 
	 * @param id
	 *            the message id to find in the local configuration file
	 * @param values
	 *            the optional parameters to include in the message pattern
	 * 
	 * @return the formatted string
	 */
	public String format(String id, Object... values) {
		return format(true, id, values);
	}

	public String formatWithoutLog(String id, Object... values) {
		return format(false, id, values);
	}

	/**
	 * Values are read as alternating name/value pairs, e.g. ("LINE", 3, "COLUMN", 7) gives LINE=3
	 * and COLUMN=7. A trailing name with no value is ignored.
	 */
	private synchronized String format(boolean withLog, String id, Object... values) {
		// Get the message format text
		String messageFormat;
		messageFormat = getTranslation(id, withLog);
		if (!withLog && (messageFormat == null)) {
			return null;
		}
		if (messageFormat != null) {
			MessageParameters messageParameters = new MessageParameters();
			int i = 0;
			String name = null;
			for (Object value : values) {
				if ((i % 2) == 0) {
					name = getString(value);
				} else {
					messageParameters.add(name, getString(value));
				}
				i++;
			}
			return StringHelper.format(messageFormat, messageParameters);
		}
		// Return the text of the message stating that nothing was found if the format was not found
		StringBuilder builder = new StringBuilder();
		builder.append(getTranslationWithoutLog("cast.utilities.localization.missingTranslationDefaultText"));
		builder.append(id);
		int i = 0;
		for (Object value : values) {
			String valueStr = getString(value);
			if ((i % 2) == 0) {
				builder.append('\n');
			}
			builder.append('\t');
			builder.append(valueStr);
			i++;
		}
		return builder.toString();
	}

	public synchronized void format(StringBuilder builder, String id, Object... values) {
		String message = format(id, values);
		builder.append(message);
	}

	private static String getString(Object value) {
		if (value == null) {
			return "null";
		}
		return value.toString();
	}

	/**
	 * Fallback chain: current, then default, then the system language. It never returns null.
	 */
	private Map<String, String> getCurrentLanguage() {
		Map<String, String> language = this.currentLanguage;
		if (language == null) {
			language = this.defaultLanguage;
		}
		if (language == null) {
			language = this.systemLanguage;
		}
		return language;
	}
}
