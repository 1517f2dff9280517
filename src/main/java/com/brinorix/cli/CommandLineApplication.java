/*
 * Defines the base for command-line tools: a subclass registers typed options through the add
 * methods, and run or launch parses the arguments into them, prints help on failure, and calls the
 * subclass's process method inside a logging context. Options live in an insertion-ordered map
 * keyed by name, so parsing, lookups and help all see the same Option objects. Each Option is an
 * inner object and reads the application's name and secure option. Failures are never thrown to
 * the caller. They end up in the shared errorCode field, which launch returns and run passes to
 * exit. Two logging styles are chosen at construction: an old Logger-based one and a context-based
 * one built from ILogWriterConfiguration arrays.
 */
package com.brinorix.cli;

import com.brinorix.util.Logger;
import com.brinorix.util.LoggerToILogger;
import com.brinorix.util.StringHelper;
import com.brinorix.util.io.IOHelper;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.FatalLogException;
import com.brinorix.util.logger.exceptions.ILogExceptionRoot;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.specialized.LoggerLogWriterConfiguration;
import com.brinorix.util.logger.specialized.PrintStreamLogConfiguration;
import com.brinorix.util.logger.specialized.ProtobugLogConfiguration;
import com.brinorix.util.logger.specialized.RemoteLogConfiguration;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Subclasses add options in their constructor, implement process, and may override checkOptions,
 * helpCommand, the logging hooks and exit. Option values are state on this instance, so each
 * instance is meant for a single launch.
 */
public abstract class CommandLineApplication {
    /**
     * Name of the hidden option that carries a remote logging setting. launch also looks for it as
     * the first argument before normal parsing.
     */
    private static final String REMOTE_LOGGING_FEATURE_OPTION = "remoteLog";
    
    /**
     * Codes 1000 to 1002 report argument problems: 1000 when parsing failed without a more
     * specific code, 1001 for an unknown option name, 1002 when parsing or checkOptions threw.
     */
    public static final int ERROR_CODE_OPTION_PARSE_GENERIC_ERROR = 1000;
    public static final int GENERICERRORCODE = 1001;
    public static final int ERROR_CODE_OPTION_PARSE_EXCEPTION = 1002;
    /**
     * Codes from 2000 report failures while processing. 2001 is the code given to an Error and to
     * any exception whose message id matches no packaging prefix.
     */
    public static final int CONNECTIONERRORCODE = 2000;
    public static final int ERROR_CODE_FATAL_EXCEPTION = 2001;
    public static final int ERROR_CODE_ENGINE_DEPLOYER = 2002;
    public static final int ERROR_CODE_EXTRACTOR_GENERIC_DATABASE = 2003;
    public static final int ERROR_CODE_ENGINE_VALIDATION = 2004;
    public static final int ERROR_CODE_ENGINE_EXTRACTOR = 2006;

    /**
     * BEGIN and END bound the packaging code range 2002 to 2006.
     * packagingNotUpToDateExceptionLogged tests the same range using the deployer and extractor
     * constants directly.
     */
    public static final int ERROR_CODE_PACKAGING_FAILED_BEGIN = ERROR_CODE_ENGINE_DEPLOYER;

    public static final int ERROR_CODE_PACKAGING_FAILED_END = ERROR_CODE_ENGINE_EXTRACTOR;

    /**
     * OptionType decides how parseOptions reads a value. Boolean takes no argument, Help stops
     * parsing, and every other type takes the next argument.
     */
    public static enum OptionType { Help, Boolean, String, Group, Password, Enum, File, InternalFile, Folder }
    /**
     * Visibility levels. A mode accepts an option when the option's mode is at or below it:
     * Regular accepts Regular, Advanced adds Advanced, Expert adds Expert. Private accepts
     * nothing, and no other mode accepts a Private option.
     */
    public static enum OptionMode {
    	/**
    	 * Overriding accept to return false means even a Private option is not accepted by Private
    	 * itself.
    	 */
    	Private {
    		@Override
    		boolean accept(OptionMode optionMode) {
    			return false;
    		}
    	},
    	Regular,
    	Advanced {
    		@Override
    		boolean accept(final OptionMode optionMode) {
				// super.accept is the exact-match test from the enum body, so this line covers the
				// option being Advanced itself, and the next line delegates to Regular.
				if (super.accept(optionMode) == true) return true;
				if (Regular.accept(optionMode) == true) return true;
    			return false;
    		}
    	},
    	/**
    	 * Expert chains to Advanced, which chains to Regular, so Expert.accept(Regular) is true
    	 * through two levels of delegation.
    	 */
    	Expert {
    		@Override
    		boolean accept(final OptionMode optionMode) {
				if (super.accept(optionMode) == true) return true;
				if (Advanced.accept(optionMode) == true) return true;
    			return false;
    		}
    	};
    	/**
    	 * The null check lets callers pass a map lookup result directly. A missing option is
    	 * treated as not visible instead of throwing.
    	 */
    	final boolean accept(final IOption option) {
    		if (option == null) return false;
    		return accept(option.getOptionMode());
    	}
    	/**
    	 * Default rule used by Regular and as the base of the overrides: a mode accepts only
    	 * itself.
    	 */
    	boolean accept(final OptionMode optionMode) {
			if (optionMode == this) return true;
			return false;
    	}
    }

    /**
     * Option contract shared by registered options and by child options that a group's
     * IOptionsProvider returns. getValues gives enum choices or a file mask, and getOptions gives
     * the children of a group.
     */
    public static interface IOption {
        String getFullName();
        String getTopic();
        String getName();
        String getDescription();
        String getValueName();
        void setValue(String value);
        String getDefaultValue();
        String getValue();
        String[] getValues();
        IOption[] getOptions();
        void setOptionsValue();
        void setOptionsValues();
        OptionType getOptionType();
        OptionMode getOptionMode();
        boolean isSecured();
    }

    /**
     * Supplies the allowed values of an enum option, or the mask of a file or folder option.
     */
    public static interface IValuesProvider {
        String[] getValues();
    }

    /**
     * Supplies child options for a group option. setValue and setValues are invoked through the
     * parent's setOptionsValue and setOptionsValues, with the parent passed in.
     */
    public static interface IOptionsProvider {
        IOption[] getOptions(IOption parentOption);
        void setValue(IOption parentOption);
        void setValues(IOption parentOption);
    }

    /**
     * Fixed list of values. The instance built with no arguments is the shared empty provider.
     */
    static final class ValuesProvider implements IValuesProvider {
        private final String[] values;
        ValuesProvider(String ... values) {
            // The varargs array is cloned, so later changes to the caller's array do not reach it.
            // getValues hands out this internal array itself.
            this.values = values.clone();
        }
        @Override
		public String[] getValues() {
            return values;
        }
    }

    /**
     * Fixed list of child options whose value hooks do nothing. With no arguments it is the shared
     * empty provider that non-group options use.
     */
    static final class OptionsProvider implements IOptionsProvider {
        private final IOption[] options;
        OptionsProvider(final IOption ... options) {
            this.options = options.clone();
        }
		@Override
		public IOption[] getOptions(final IOption parentOption) {
			return this.options;
		}
		@Override
		public void setValue(final IOption parentOption) {}
		@Override
		public void setValues(final IOption parentOption) {}
	}

    /**
     * An inner, non-static class, so each Option is tied to the application that created it. The
     * full name and the secured flag depend on that application.
     */
    public final class Option implements IOption {

        private final String topic;
        private final String optionName;
        private final String description;
        private final String valueName;
        private final String defaultValue;
        /**
         * The only mutable field. It starts as the default and is replaced by setValue during
         * parsing or through setOption.
         */
        private String value;
        private final OptionMode optionMode;
        /**
         * Never null for options built by this class. The add and create methods always pass a
         * provider, empty if nothing else applies.
         */
        private final IValuesProvider valuesProvider;
        private final IOptionsProvider optionsProvider;
        private final OptionType optionType;
        private final boolean isSecured;

        Option(final String topic, final OptionMode optionMode, final String name, final String description, final String valueName, final String defaultValue, final OptionType optionType, final boolean isSecured, final IValuesProvider valuesProvider, final IOptionsProvider optionsProvider) {
            this.topic = topic;
            this.optionMode = optionMode;
            this.optionName = name;
            this.description = description;
            this.valueName = valueName;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
            this.optionType = optionType;
            this.isSecured = isSecured;
            this.valuesProvider = valuesProvider;
            this.optionsProvider = optionsProvider;
        }

        @Override
		public String getFullName() {
            // Prefixes the option name with the application name, for example application "tool"
            // and option "out" give "tool.out".
            return new StringBuilder().append(CommandLineApplication.this.getName()).append(".").append(this.optionName).toString();
        }

        @Override
		public String getTopic() {
            return this.topic;
        }

        @Override
		public String getName() {
            return this.optionName;
        }

        @Override
        public String getDescription() {
            return this.description;
        }

        @Override
		public String getValueName() {
            return this.valueName;
        }

        @Override
		public void setValue(final String value) {
            this.value = value;
        }

        @Override
        public String getDefaultValue() {
            return this.defaultValue;
        }

        @Override
		public String getValue() {
            // A null value, such as an option with no default that was never set, reads as "".
            // Callers like getStringOption and getHelpValue therefore never see null.
            return this.value == null ? "" : this.value;
        }

        @Override
		public String[] getValues() {
            // Delegates on every call, so a custom provider can compute the values each time they
            // are asked for.
            return this.valuesProvider.getValues();
        }

        @Override
        public IOption[] getOptions() {
        	// The option passes itself so that a shared provider can tell which parent is asking.
        	return this.optionsProvider.getOptions(this);
        }

        @Override
        public void setOptionsValue() {
        	this.optionsProvider.setValue(this);
        }

        @Override
        public void setOptionsValues() {
        	this.optionsProvider.setValues(this);
        }

        @Override
		public OptionType getOptionType() {
            return this.optionType;
        }

        @Override
		public OptionMode getOptionMode() {
        	return this.optionMode;
        }

		@Override
		public boolean isSecured() {
            // Password options are always secured. Other options marked secured count as secured
            // only while the application's secure option is on, and unmarked options never are.
            // When this returns true, help prints an empty value.
            if (this.optionType == OptionType.Password) return true;
            if (this.isSecured == false) return false;
            return CommandLineApplication.this.isSecured();
        }

    }

    /**
     * Application name, version and description, printed at start and in help. version may be
     * null, which switches the start messages to their forms without a version.
     */
    private final String applicationName;
    private final String version;
    private final String info;
	/**
	 * Keyed by option name and kept in insertion order, so help lists options in the order they
	 * were added. Adding a second option with the same name replaces the first one but keeps its
	 * original position.
	 */
	private final Map<String, Option> options;
    /**
     * When set, its value is the output file path. That path switches logging to a file and
     * changes several default hooks.
     */
    private IOption outputOption;
    /**
     * When set, its boolean value decides whether options marked secured hide their values.
     */
    private IOption secureOption;
    private final ValuesProvider nullValuesProvider;
    private final OptionsProvider nullOptionsProvider;
    /**
     * Result of the run. It starts at 0 and holds the last code set, because each call of
     * setErrorCode overwrites the previous one.
     */
    private int errorCode;
    /**
     * UTF-8 stream over the process's standard output, built directly on the file descriptor. Help
     * and the old-style messages use it.
     */
    private final PrintStream systemOut;
    /**
     * Logger used by old-style logging. processWithOldLogging swaps it for a file-backed logger
     * and then puts back the previous one.
     */
    private Logger out;
    private final boolean oldLogging;
    /**
     * Extra stream that gets WARNING-level output in the new-style context, placed first in the
     * writer list.
     */
    private PrintStream forcedLogStream;
    /**
     * Parsed remote logging setting. It is set either from the leading "-remoteLog" arguments or
     * from the hidden option after parsing.
     */
    private RemoteLogConfiguration remoteLogConfig;
    /**
     * True when the remote setting came from the leading arguments. The whole parse then already
     * runs inside a remote context, and the later steps avoid adding the remote writer a second
     * time.
     */
    private boolean remoteLogSetBeforeParse;
    
    /**
     * Builds an application without a version, using old-style logging.
     */
    protected CommandLineApplication(final String name, final String info) {
    	this(name, null, info);
	}
    
    /**
     * Constructor for the class.
     * 
     * @param applicationName Tool name
     * @param version Tool version
     * @param info Tool description
     */
    protected CommandLineApplication(final String applicationName, final String version, final String info) {
        this(applicationName, version, info, true);
	}
    
    /**
     * Details constructor for the class.
     * 
     * @param applicationName Tool name
     * @param version Tool version
     * @param info Tool description
     * @param oldLogging Flag indicated if the old style logging system is required.
     */
    protected CommandLineApplication(final String applicationName, final String version, final String info, final boolean oldLogging) {
        this.applicationName = applicationName;
        this.version = version;
        this.info = info;
        this.options = new LinkedHashMap<String, Option>();
        this.outputOption = null;
        this.secureOption = null;
        this.nullValuesProvider = new ValuesProvider();
        this.nullOptionsProvider = new OptionsProvider();
        this.errorCode = 0;
        // Help is registered first, so it leads the help listing. Its "false" default is read at
        // the start of parseOptions.
        this.addOption("General", OptionMode.Regular, 
        		"h", 
        		"displays this help message", 
        		"Display Help", 
        		"false", 
        		OptionType.Help, 
        		false);
        // Private mode keeps the remote logging option out of help, yet it can still be set by
        // name on the command line.
        addStringOption("Hidden", OptionMode.Private, 
        		REMOTE_LOGGING_FEATURE_OPTION, 
        		"forward logs remotely", 
        		"Forward logs remotely", 
        		null);
        // Streams built here are not used by addOption, so registering options before this line is
        // fine.
        this.systemOut = IOHelper.buildUtf8PrintStream(new FileOutputStream(FileDescriptor.out));
        this.oldLogging = oldLogging;
        // Old style installs a Logger with the message files loaded. The new style uses a logger
        // that forwards to the logging system.
        if (oldLogging == true) {
    		this.setOut(new Logger(this.systemOut));
        } else {
        	this.out = new LoggerToILogger();
        }
    }

    String getName() {
        return this.applicationName;
    }

    public String getVersion() {
        return this.version;
    }

    String getInfo() {
        return this.info;
    }

    protected final Option addBooleanOption(
    		final String name, 
    		final String description) {
        // The short forms use the "General" topic, Regular mode and the description as the value
        // name.
        return this.addBooleanOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		description, 
        		null);
    }

    protected final Option addBooleanOption(
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final Boolean defaultValue) {
        return this.addBooleanOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue);
    }

    protected final Option addBooleanOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final Boolean defaultValue) {
        return this.addBooleanOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue);
    }

    protected final Option addBooleanOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final Boolean defaultValue) {
        // A null Boolean default leaves the option's value null, and getValue then reads it as "".
        final String stringDefaultValue = defaultValue == null ? null : defaultValue.toString();
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		stringDefaultValue, 
        		OptionType.Boolean, 
        		false);
    }

    protected final Option addStringOption(
    		final String name, 
    		final String description) {
        // With no default the value starts null. getStringOption then returns its own default
        // until the option is given a value.
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		description, 
        		null, 
        		OptionType.String, 
        		false);
    }

    protected final Option addStringOption(
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.String, 
        		false);
    }

    protected final Option addStringOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, OptionType.String, 
        		false);
    }

    protected final Option addStringOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.String, 
        		false);
    }

    protected final Option addSecureStringOption(
    		final String name, 
    		final String description) {
        // Same as a plain string option but marked secured, so its value is hidden in help only
        // while the application's secure option is on.
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		description, 
        		null, 
        		OptionType.String, 
        		true);
    }

    protected final Option addSecureStringOption(
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.String, 
        		true);
    }

    protected final Option addSecureStringOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.String, 
        		true);
    }

    protected final Option addSecureStringOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.String, 
        		true);
    }

    protected final Option addGroupOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final IOptionsProvider optionsProvider) {
        return this.addGroupOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		optionsProvider);
    }

    protected final Option addGroupOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final IOptionsProvider optionsProvider) {
        // Group options get the empty values provider. Their children come only from the given
        // options provider.
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Group, 
        		false, 
        		this.nullValuesProvider, 
        		optionsProvider);
    }

    protected final Option addSecureGroupOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final IOptionsProvider optionsProvider) {
        return this.addSecureGroupOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		optionsProvider);
    }

    protected final Option addSecureGroupOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final IOptionsProvider optionsProvider) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Group, 
        		true, 
        		this.nullValuesProvider, 
        		optionsProvider);
    }

    protected final Option addPasswordOption(
    		final String name, 
    		final String description) {
        // Password options have no default, and their value is always hidden in help, whatever the
        // secure option says.
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		description, 
        		null, 
        		OptionType.Password, 
        		true);
    }

    protected final Option addPasswordOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName) {
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		null, 
        		OptionType.Password, 
        		true);
    }

    protected final Option addPasswordOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		null, 
        		OptionType.Password, 
        		true);
    }

    protected final Option addEnumOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final String ... values) {
        // The allowed values are wrapped in a fixed provider. parseOptions does not check a given
        // value against them.
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Enum, 
        		false, 
        		values);
    }

    protected final Option addEnumOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final String ... values) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Enum, 
        		false, 
        		values);
    }

    protected final Option addEnumOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final IValuesProvider valuesProvider) {
        // The provider form lets the allowed values be computed when they are asked for, not fixed
        // at registration.
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Enum, 
        		false, 
        		valuesProvider, 
        		this.nullOptionsProvider);
    }

    protected final Option addEnumOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final IValuesProvider valuesProvider) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Enum, 
        		false, 
        		valuesProvider, 
        		this.nullOptionsProvider);
    }

    protected final Option addFileOption(
    		final String name, 
    		final String description) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		description, 
        		null, 
        		OptionType.File, 
        		false);
    }

    protected final Option addFileOption(
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.File, 
        		false);
    }

    protected final Option addFileOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final String fileMask) {
        // The mask is passed as the single entry of the values array, so getValues returns it as a
        // one-element array.
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.File, 
        		false, 
        		fileMask);
    }

    protected final Option addFileOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final String fileMask) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.File, 
        		false, 
        		fileMask);
    }

    protected final Option addInternalFileOption(
    		final String name, 
    		final String description) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		description, 
        		null, 
        		OptionType.InternalFile, 
        		false);
    }

    protected final Option addInternalFileOption(
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.InternalFile, 
        		false);
    }

    protected final Option addInternalFileOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final String fileMask) {
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.InternalFile, 
        		false, 
        		fileMask);
    }

    protected final Option addInternalFileOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final String fileMask) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.InternalFile, 
        		false, 
        		fileMask);
    }

    protected final Option addFolderOption(
    		final String name, 
    		final String description) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		description, 
        		null, 
        		OptionType.Folder, 
        		false);
    }

    protected final Option addFolderOption(
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		"General", 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Folder, 
        		false);
    }

    protected final Option addFolderOption(
    		final String topic, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue) {
        return this.addOption(
        		topic, 
        		OptionMode.Regular, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Folder, 
        		false);
    }

    protected final Option addFolderOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final String folderMask) {
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.Folder, 
        		false, 
        		folderMask);
    }

    private final Option addOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final OptionType optionType, 
    		final boolean isSecured, 
    		final String ... values) {
        // The shared funnel for fixed value lists. An empty varargs call gives a new empty
        // provider, not the shared one.
        return this.addOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		optionType, 
        		isSecured, 
        		new ValuesProvider(values), 
        		this.nullOptionsProvider);
    }

    private final Option addOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final OptionType optionType, 
    		final boolean isSecured, 
    		final IValuesProvider valuesProvider, 
    		final IOptionsProvider optionsProvider) {
        final Option option = this.createOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		optionType, 
        		isSecured, 
        		valuesProvider, 
        		optionsProvider);
        // Registration is a map put, so a duplicate name replaces the earlier option for parsing
        // and lookups.
        this.options.put(name, option);
        return option;
    }

    protected final Option createStringOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue)
    {
        // Builds an option without registering it, so parsing and help never see it. It is marked
        // secured, so it hides its value while the application's secure option is on.
        return this.createOption(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		OptionType.String, 
        		true, 
        		this.nullValuesProvider, 
        		this.nullOptionsProvider);
    }

    private final Option createOption(
    		final String topic, 
    		final OptionMode optionMode, 
    		final String name, 
    		final String description, 
    		final String valueName, 
    		final String defaultValue, 
    		final OptionType optionType, 
    		final boolean isSecured, 
    		final IValuesProvider valuesProvider, 
    		final IOptionsProvider optionsProvider)
    {
        return new Option(
        		topic, 
        		optionMode, 
        		name, 
        		description, 
        		valueName, 
        		defaultValue, 
        		optionType, 
        		isSecured, 
        		valuesProvider, 
        		optionsProvider);
    }

    /**
     * Both setters return their argument, so a subclass can register an option and mark it in one
     * expression.
     */
    protected final IOption setOutputOption(final IOption outputOption)
    {
        this.outputOption = outputOption;
        return outputOption;
    }

    protected final IOption setSecureOption(final IOption secureOption)
    {
        this.secureOption = secureOption;
        return secureOption;
    }

    /**
     * Without a secure option nothing counts as secured except Password options.
     */
    protected final boolean isSecured()
    {
        if (this.secureOption == null) return false;
        return StringHelper.getBoolean(this.secureOption.getValue());
    }

    /**
     * Hook for every value parseOptions assigns. Returning false marks the parse as failed.
     * Overriding it allows validation or conversion before the value is stored.
     */
    protected boolean parseOption(final IOption option, final String value) {
        option.setValue(value);
        return true;
    }

    /**
     * Returns null and changes nothing when the name is not registered.
     */
    protected IOption setOption(final String name, final String value) {
        final IOption option = getOption(name);
        if (option != null) option.setValue(value);
        return option;
    }

    protected boolean parseOptions(final String[] args) throws LogException
    {
        // If help was already switched on, through setOption for example, parsing stops at once
        // and help is shown.
        final Option displayHelp = this.options.get("h");
        if (StringHelper.getBoolean(displayHelp.getValue()) == true) return false;

        boolean failure = false;
        int i = 0;
        while (i < args.length) {
            // Each argument is read as an option name, and option values are taken with a second
            // i++ further down, so options and values must alternate.
            final String arg = args[i++];

            // The first character is dropped without checking it, so "-out" and "/out" both look
            // up "out".
            String optionName = arg.substring(1);
            // A trailing "-" turns a boolean off. For example "-verbose-" becomes name "verbose"
            // with value "false", and "-verbose" gives "true".
            final boolean booleanOptionSet = !optionName.endsWith("-");
            if (!booleanOptionSet)
            {
                optionName = optionName.substring(0, optionName.length() - 1);
            }

            final Option option = this.options.get(optionName);
            // An unknown name sets 1001 and marks failure, but the loop goes on, so later
            // arguments are still applied.
            if (option == null)
            {
                setErrorCode(GENERICERRORCODE);
                failure = true;
            }
            else if (option.getOptionType() == OptionType.Help)
            {
                // Help stops parsing right away. The caller then prints help and sets 1000 unless
                // a code is already set.
                return false;
            }
            else if ((option.getOptionType() == OptionType.Boolean) || (booleanOptionSet))
            {
                if (option.getOptionType() == OptionType.Boolean) {
                    failure |= !parseOption(option, booleanOptionSet ? "true" : "false");
                } else {
                    // A value option takes the next argument. For example "-out a.txt" stores
                    // "a.txt". If the option is the last argument, failure is marked and nothing
                    // is stored.
                    failure |= (i >= args.length) || (!parseOption(option, args[i++]));
                }
            }
            else
            {
                // a trailing "-" is only allowed on boolean options
                failure = true;
            }
        }
        // checkOptions runs even after a failure, because it is evaluated first, so it can set its
        // own code or log. The result is true only when both succeed.
        return (checkOptions() == true) && (failure == false);
    }

    protected final void run(final String[] args) {
    	try {
            // The whole launch runs inside an "initial" logging context that writes to the default
            // print stream. Every message, including the start line, goes there.
            Logging.runInNewContext("initial", new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    launch(args);
                    return null;
                }
            }, PrintStreamLogConfiguration.getDefault(true));
        } catch (final LogException error) {
            // Only a LogException from setting up or running the context is rethrown, wrapped
            // unchecked. In that case exit is never reached.
            throw new RuntimeException(error);
        }
        // exit ends the process only for a nonzero code. On success, run simply returns.
        exit(this.errorCode);
	}
    
    public final int launch(final String[] args) {
    	// Old style prints the name and description straight to standard output. New style logs a
    	// message, with the version when one is set.
    	if (isUsingOldLogging() == true) {
            systemOut.println(new StringBuilder().append(this.applicationName).append("  ").append(this.info).toString());    		
    	} else {
    		if (StringHelper.isEmpty(version)) {
    			Logging.info("cast.commandLine.startAppInfo", "APPNAME", applicationName, "INFO", info);    			
    		} else {
    			Logging.info("cast.commandLine.startAppInfoVersion", "APPNAME", applicationName, "INFO", info, "VERSION", version);
    		}
    	}

        // A leading "-remoteLog <setting>" is read before anything else, so even option parsing is
        // logged remotely. It requires at least one argument after the setting, and the pair still
        // passes through parseOptions into the hidden option.
        if ((args.length > 2) && ("-remoteLog".equals(args[0]))) {
	        try {
	        	remoteLogConfig = RemoteLogConfiguration.parseOption(args[1]);
	        } catch (LogException e) {
	        	setErrorCode(ERROR_CODE_OPTION_PARSE_EXCEPTION);
	            Logging.managedError(e, "cast.commandLine.exceptionDuringOptionCheck");
	            // A bad remote setting ends the launch with 1002 before any option is parsed.
	            return errorCode;
	    	}
        }
        // Recorded once here. parseAndRun reads this flag to tell a remote context opened here
        // from one opened after parsing.
        remoteLogSetBeforeParse = remoteLogConfig != null;
        if (!remoteLogSetBeforeParse) {
        	parseAndRun(args);
        } else {
        	
        	try {
        		// Passing false keeps the parent's writers out of this context. Output then goes
        		// only to the remote writer for the rest of the launch.
        		Logging.runInNewContext("command-line root", new Callable<Void>() {
                    @Override
                    public Void call() {
                    	parseAndRun(args);
                    	return null;
                    }
                }, false, remoteLogConfig);
        	} catch (LogException error) {
            	// A failure of the remote context is turned into an error code and logged. launch
            	// still returns normally.
            	if (packagingNotUpToDateExceptionLogged(error) == false) Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
            }
        }
        return errorCode;
    }
    
    private void parseAndRun(final String[] args) {
        boolean optionParsed = false;
		try {
	        // Every kind of exception from parsing gives 1002 and is logged. Only an Error is
	        // rethrown, through the object Logging.fatal returns.
	        optionParsed = parseOptions(args);
	    } catch (LogException error) {
        	setErrorCode(ERROR_CODE_OPTION_PARSE_EXCEPTION);
        	Logging.managedError(error, "cast.commandLine.exceptionDuringOptionCheck");
        } catch (FatalLogException error) {
        	setErrorCode(ERROR_CODE_OPTION_PARSE_EXCEPTION);
        	Logging.managedError(error, "cast.commandLine.exceptionDuringOptionCheck");
        } catch (RuntimeException error) {
        	setErrorCode(ERROR_CODE_OPTION_PARSE_EXCEPTION);
        	Logging.managedError(error, "cast.commandLine.exceptionDuringOptionCheck");
        } catch (Error error) {
        	setErrorCode(ERROR_CODE_OPTION_PARSE_EXCEPTION);
        	throw Logging.fatal(error, "cast.commandLine.exceptionDuringOptionCheck");
        }

        // When parsing fails, help is printed and the code becomes 1000 only if nothing more
        // specific, such as 1001 or 1002, was already set.
        if (optionParsed == false)
        {
            helpCommand();

            if (getErrorCode() == 0)
            {
            	setErrorCode(ERROR_CODE_OPTION_PARSE_GENERIC_ERROR);
            }
        } else {
            try
            {
            	// A remote setting given as a normal option is parsed only after all options are
            	// read. The hidden option's value is then turned into a configuration here.
            	if (remoteLogConfig == null) {
            		final String remoteLogValue = getStringOption(REMOTE_LOGGING_FEATURE_OPTION);
            		if (remoteLogValue != null) remoteLogConfig = RemoteLogConfiguration.parseOption(remoteLogValue);
            	}
                if (isUsingOldLogging() == true)
                {
                    // Old style opens a remote context around processing only when the remote
                    // setting came from the options, because a leading setting already opened one
                    // in launch.
                    if ((!remoteLogSetBeforeParse) && (remoteLogConfig != null)) {
                    	Logging.runInNewContext("command-line", new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                            	processWithOldLogging();
                                return null;
                            }
                        }, false, remoteLogConfig);
                    } else {
                    	processWithOldLogging();
                    }
                }
                else
                {
                	// The process call logs the application info before processing and a finish
                	// message after it, when the hook allows. Exceptions are handled inside, so
                	// the context call returns normally.
                	final Callable<Void> processCall = new Callable<Void>() {
	                	@Override
	                    public Void call() throws Exception {
	                    	if (isLogExecutionInfoDuringProcess() == true) {
	                    		if (StringHelper.isEmpty(version)) {
	                    			Logging.info("cast.commandLine.appInfo", "APPNAME", applicationName, "INFO", info);    			
	                    		} else {
	                    			Logging.info("cast.commandLine.appInfoVersion", "APPNAME", applicationName, "INFO", info, "VERSION", version);
	                    		}
	                    	}
                        	try {
	                            CommandLineApplication.this.process();
	                        	if (isLogExecutionInfoDuringProcess() == true) {
	                        		Logging.info("cast.commandLine.processFinished");
	                        	}
	                        } catch (LogException error) {
	                        	// Each exception is turned into an error code here. A packaging
	                        	// error is logged with its own message, and any other with the
	                        	// generic one.
	                        	if (packagingNotUpToDateExceptionLogged(error) == false) Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
	                        } catch (FatalLogException error) {
	                        	if (packagingNotUpToDateExceptionLogged(error) == false) Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
	                        } catch (RuntimeException error) {
	                        	if (packagingNotUpToDateExceptionLogged(error) == false) Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
	                        } catch (Error error) {
	                        	// An Error is logged instead of being rethrown, and the code is
	                        	// fixed at 2001.
	                        	setErrorCode(ERROR_CODE_FATAL_EXCEPTION);
	                        	Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
	                    	}
                        	return null;
                        }
                    };
                    // The writer list starts from the overridable hook: standard output, or a file
                    // when an output path is set.
                    ILogWriterConfiguration[] logConfig = getLogConfiguration();
                    // The forced stream goes first. For example a one-writer list [file] becomes
                    // [forced, file].
                    if (forcedLogStream != null) {
                        final ILogWriterConfiguration[] newConfig = new ILogWriterConfiguration[logConfig.length + 1];
                        System.arraycopy(logConfig, 0, newConfig, 1, logConfig.length);
                        newConfig[0] = new PrintStreamLogConfiguration(forcedLogStream, Level.WARNING, false, true, false, false);
                        logConfig = newConfig;
                    }
                    // The remote writer is appended last only when the hook keeps remote logging,
                    // the setting came from the options, and a setting exists. For example [file]
                    // becomes [file, remote].
                    final boolean useRemoteLoggerForProcess = isKeepRemoteLog();
                    if ((useRemoteLoggerForProcess == true) && (!remoteLogSetBeforeParse) && (remoteLogConfig != null)) {
                        final ILogWriterConfiguration[] newConfig = new ILogWriterConfiguration[logConfig.length + 1];
                        System.arraycopy(logConfig, 0, newConfig, 0, logConfig.length);
                        newConfig[logConfig.length] = remoteLogConfig;
                        logConfig = newConfig;
                    }
                    // When the remote context was opened in launch, the parent's writers are
                    // inherited instead of adding the remote writer again. In every other case
                    // this context uses only its own list.
                    final boolean useParentWriters = (useRemoteLoggerForProcess == true) && (remoteLogSetBeforeParse == true);
                    Logging.runInNewContext("command-line", processCall, useParentWriters, logConfig);
                }
            } catch (LogException error) {
            	if (packagingNotUpToDateExceptionLogged(error) == false) Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
            } catch (FatalLogException error) {
            	if (packagingNotUpToDateExceptionLogged(error) == false) Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
            } catch (RuntimeException error) {
            	if (packagingNotUpToDateExceptionLogged(error) == false) Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
            } catch (Error error) {
            	setErrorCode(ERROR_CODE_FATAL_EXCEPTION);
            	Logging.managedError(error, "cast.commandLine.exceptionDuringProcess");
        	}
            // Printed after processing whether or not it failed. The error code is the only sign
            // of success or failure.
            if (isUsingOldLogging() == true) {
                systemOut.println("Done!");
            } else {
            	Logging.info("cast.commandLine.executionFinished");
            }
        }
    }

    // Manage the Packaging Not Up To Date error. 
    private static int getReturnCodeByMsgId(final String msgId) {
    	// A missing or empty message id, and any id matching none of the prefixes, maps to 2001.
    	int codeId = ERROR_CODE_FATAL_EXCEPTION;
		if (StringHelper.isEmpty(msgId)) return codeId;
		// The deployer, generic database, validation and extractor prefixes map to 2002, 2003,
		// 2004 and 2006. The generic database prefix is tested before the broader extractor one,
		// so it keeps its own code.
		if (msgId.startsWith("cast.dmt.engine.deployer.")) {
		        codeId = ERROR_CODE_ENGINE_DEPLOYER;
		} else if (msgId.startsWith("cast.dmt.extractor.generic.database.")){
	        codeId = ERROR_CODE_EXTRACTOR_GENERIC_DATABASE;
		} else if (msgId.startsWith("cast.dmt.engine.validation.")){
	        codeId = ERROR_CODE_ENGINE_VALIDATION;
		} else if ((msgId.startsWith("cast.dmt.engine.extractor.")) || (msgId.startsWith("cast.dmt.extractor."))){
			codeId = ERROR_CODE_ENGINE_EXTRACTOR;
        }
		return codeId;  	
    }
    
    /**
     * Sets the code from the exception's message id. It logs the packaging message and returns
     * true for the packaging range, and returns false otherwise so that the caller logs the
     * generic message.
     */
    private boolean packagingNotUpToDateExceptionLogged(final Exception error) {
		final int returnCode = getReturnCodeByMsgId(error instanceof ILogExceptionRoot ? ((ILogExceptionRoot) error).getErrorMessageId() : null);
		// Always marks the run as failed; packaging engine errors get their own codes.
		setErrorCode(returnCode);
		// For example a validation id gives 2004, which lies inside 2002 to 2006, so this returns
		// true. An exception without a message id gives 2001 and false.
		final boolean notUpToDate = ((returnCode >= ERROR_CODE_ENGINE_DEPLOYER) && (returnCode <= ERROR_CODE_ENGINE_EXTRACTOR));
		if (notUpToDate == true) Logging.managedError(error, "cast.commandLine.packagingNotUpToDate");
		return notUpToDate;  	
    }
    
    private void processWithOldLogging() throws LogException {
        PrintStream redirectedOutput = null;
        // Old style writes to the output file when a path is set, and otherwise keeps writing to
        // standard output.
        final String outputFilePath = getOutputFilePath();
        if (!StringHelper.isEmpty(outputFilePath)) {
            try {
            	redirectedOutput = new PrintStream(new FileOutputStream(outputFilePath));
			} catch (FileNotFoundException error) {
                systemOut.println(new StringBuilder().append("File not found: ").append(outputFilePath).toString());
			}
        }

        // The previous logger is saved so the finally block can put it back even if process
        // throws.
        final Logger prevOut = this.out;
        try
        {
            if (redirectedOutput != null)
            {
                // The file logger gets the message files through setOut and starts with a version
                // line, or an info line when there is no version.
                setOut(new Logger(redirectedOutput));
                if (!StringHelper.isEmpty(version)) {
                	getOut().print("APP_VERSION", "VERSION", version);
                } else {
                	getOut().print("APP_INFO", "INFO", info);
                }
                getOut().println();
            }
            // With a remote setting, process already runs inside a remote context. Output is split
            // between the old logger and one that forwards to that context.
            if (remoteLogConfig != null) {
            	setOut(new Logger.MultiLogger(getOut(), new LoggerToILogger()));
            	process();
            } else {
	            // Otherwise a new context is opened whose writer feeds the old logger, so messages
	            // from the logging system also end up in the console or the file.
	            final LoggerLogWriterConfiguration loggingConfiguration = new LoggerLogWriterConfiguration(getOut());
	            Logging.runInNewContext("Command-line", new Callable<Void>() {
	                @Override
	                public Void call() throws Exception {
	                    CommandLineApplication.this.process();
	                    return null;
	                }
	            }, loggingConfiguration);
            }
        } finally {
            // The file is closed before the logger is restored. The restore assigns the field
            // directly, without loading any message files again.
            if (redirectedOutput != null) redirectedOutput.close();
            this.out = prevOut;
        }
    }

    /**
     * Prints the code and ends the JVM only for a nonzero code. Overriding it lets a host keep
     * running.
     */
    protected void exit(final int errCode) {
        if (errCode != 0) {
            systemOut.println(new StringBuilder().append("Error: ").append(errCode).toString());
            System.exit(errCode);
        }
    }

    /**
     * Overwrites any earlier code, so the last failure decides the exit code.
     */
    protected final void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    protected int getErrorCode() {
        return this.errorCode;
    }

    String getOutputFilePath()
    {
        return this.outputOption == null ? null : this.outputOption.getValue();
    }

    protected Logger getOut()
    {
        return this.out;
    }

    void setOut(final Logger out)
    {
        // The application's message file is named after the runtime subclass, for example
        // "MyTool.logmessages", and is looked up relative to that class.
        final Class<?> loadedClass = getClass();
        final String applicationMessageFilePath = new StringBuilder().append(loadedClass.getSimpleName()).append(".logmessages").toString();
        // Both message files are loaded into the given logger before it is used or stored.
        out.loadMessages(Logger.class, "CAST.logmessages");
        out.loadMessages(loadedClass, applicationMessageFilePath);
        // Only old style keeps the new logger. New style keeps its current logger and loads the
        // same message files into it as well.
        if (this.oldLogging == true)
        {
        	this.out = out;
        }
        else
        {
        	this.getOut().loadMessages(Logger.class, "CAST.logmessages");
        	this.getOut().loadMessages(loadedClass, applicationMessageFilePath);
        }
    }
    
    /**
     * Affects only the new style, where it adds a WARNING-level writer in front of the writer
     * list.
     */
    void setForcedLogStream(final PrintStream stream) {
        this.forcedLogStream = stream;
    }

    /**
     * Validation hook called after every parse. Returning false makes parsing fail and help print.
     */
    protected boolean checkOptions() throws LogException
    {
        return true;
    }

    /**
     * The tool's work. It runs only after parsing succeeded. A LogException, another runtime
     * exception or an Error is caught and turned into an error code.
     */
    protected abstract void process() throws LogException;

    /**
     * Returns a live view of the map's values in registration order, not a copy.
     */
    Iterable<Option> getOptions() {
        return this.options.values();
    }

    public IOption getOption(final String name) {
        return this.options.get(name);
    }

    /**
     * Both a missing option and an empty value fall back to the default, so a registered string
     * option with no default returns the default.
     */
    protected final String getStringOption(final String name, final String defaultValue) {
        final Option option = this.options.get(name);
        if (option == null) return defaultValue;
        final String value = option.getValue();
        return StringHelper.isEmpty(value) ? defaultValue : value;
    }

    protected final String getStringOption(final String name)
    {
        return getStringOption(name, null);
    }

    protected final boolean getBooleanOption(final String name, final boolean defaultValue) {
        final Option option = this.options.get(name);
        // The default is used only when the option is missing. A registered option with an empty
        // value is judged by StringHelper.getBoolean.
        return option == null ? defaultValue : StringHelper.getBoolean(option.getValue());
    }

    protected final boolean getBooleanOption(final String name)
    {
        return getBooleanOption(name, false);
    }

    protected final int getIntOption(final String name, final int defaultValue) {
        final Option option = this.options.get(name);
        // A present option's value is converted with the default as fallback. How a value that is
        // not a number is handled rests on StringHelper.getInt.
        return option == null ? defaultValue : StringHelper.getInt(option.getValue(), defaultValue);
    }

    protected final int getIntOption(final String name)
    {
        return getIntOption(name, 0);
    }

    /**
     * Two for " <", three for "> [" and one for "]" sum to 6.
     */
    private static final int DESCRIPTION_SHIFT = 6; // length of " <", "> [" and "]"
    
    /**
     * Prints one line per option visible in Expert mode, so hidden Private options such as the
     * remote logging one are left out. Descriptions line up in a column.
     */
    protected void helpCommand() {
        this.systemOut.println(new StringBuilder().append(this.applicationName).append(" [options]").toString());
        this.systemOut.println(" Options:");
        // Expert mode lists every option except the private ones
        final OptionMode visibleMode = OptionMode.Expert;
        // First pass finds the widest name-and-value part. For example help gives 1 + 6 + 12 + 5 =
        // 24: name "h", value name "Display Help", value "false".
        int descriptionShift = 0;
        for (final Option option : this.options.values()) {
        	if (visibleMode.accept(option) == false) continue;
            int optionDescriptionShift = option.getName().length();
            if (option.getValueName() != null) {
            	optionDescriptionShift += DESCRIPTION_SHIFT + option.getValueName().length();
            	// getHelpValue never returns null because getValue maps null to "", so this check
            	// always passes.
            	if (getHelpValue(option) != null) optionDescriptionShift += getHelpValue(option).length();
            }
            if (optionDescriptionShift > descriptionShift) descriptionShift = optionDescriptionShift;
        }
        final StringBuilder helpLineBuilder = new StringBuilder();
        for (final Option option : this.options.values()) {
        	if (visibleMode.accept(option) == false) continue;
            helpLineBuilder.setLength(0);
            helpLineBuilder.append("   -").append(option.getName());
            // Second pass takes the gap to the widest option. For help, if 24 is the widest, 24 -
            // 1 - (6 + 12 + 5) = 0.
            int optionDescriptionShift = descriptionShift -  option.getName().length();
            if (option.getValueName() != null) {
            	// The current value, not the default, is printed and measured, so help shows
            	// values already set by earlier arguments. Secured options show an empty value.
            	optionDescriptionShift -= (DESCRIPTION_SHIFT  + option.getValueName().length() + getHelpValue(option).length());
            	helpLineBuilder.append(" <").append(option.getValueName()).append("> [").append(getHelpValue(option)).append("]");
            }
            // The width passed is 3 plus the gap, so the widest option gets 3 and shorter ones get
            // more, placing every description at the same column.
            helpLineBuilder.append(StringHelper.left(":", 3 + optionDescriptionShift)).append(option.getDescription());
            this.systemOut.println(helpLineBuilder.toString());
        }
    }

    /**
     * Hides the value of secured options, so a password never appears in help.
     */
    private String getHelpValue(final Option option) {
        return option.isSecured() ? "" : option.getValue();
    }

    /**
     * Default rule: keep the remote writer for processing only when no output file is set.
     */
    protected boolean isKeepRemoteLog() throws LogException {
		final String outputFilePath = getOutputFilePath();
		return StringHelper.isEmpty(outputFilePath);
	}

    /**
     * Default writers: standard output when no output path is set, otherwise a single file writer
     * for that path.
     */
    protected ILogWriterConfiguration[] getLogConfiguration() throws LogException {
        final String outputFilePath = getOutputFilePath();
        final ILogWriterConfiguration config;
        if (StringHelper.isEmpty(outputFilePath)) {
            config = PrintStreamLogConfiguration.getDefault(true);
        } else {
            config = new ProtobugLogConfiguration(new File(outputFilePath));
        }
        return new ILogWriterConfiguration[] {config};
    }

    /**
     * Default rule: log the start and finish messages inside the process context only when writing
     * to a file, since the console already shows the launch message.
     */
    protected boolean isLogExecutionInfoDuringProcess() throws LogException {
        final String outputFilePath = getOutputFilePath();
        return !StringHelper.isEmpty(outputFilePath);
	}

    /**
     * Fixed at construction. Old style goes through processWithOldLogging, and the new style
     * builds contexts from getLogConfiguration.
     */
    boolean isUsingOldLogging() {
        return this.oldLogging;
    }

}
