/*
 * GUI front end over two demo tools: the basic one is the main application, and both are listed as
 * applications. getOptionGroups ties together the options that share a key in both tools. It
 * builds each tool once as a field, so every override works on the same instances.
 */
package com.brinorix.cli;

public class GUIDualDemoApplication extends GUIApplication {

	private static final long serialVersionUID = -1633397367519726096L;

	/**
	 * The groups below hold options taken from these exact objects, so creating new tools in each
	 * method would break the link between them.
	 */
	private final CommandLineDemoApplication commandLineDemoApplication = new CommandLineDemoApplication();
	private final CommandLineDemoBisApplication commandLineDemoBisApplication = new CommandLineDemoBisApplication();

	GUIDualDemoApplication() {
		// Nothing to do
	}

	@Override
	protected CommandLineApplication getMainApplication() {
		return this.commandLineDemoApplication;
	}

	@Override
	protected CommandLineApplication[] getApplications() {
		return new CommandLineApplication[] {this.commandLineDemoApplication, this.commandLineDemoBisApplication};
	}

	@Override
	protected OptionGroup[] getOptionGroups() {
		// Each group pairs the option with the same key from both tools, for example "v" from the
		// basic tool with "v" from the Bis tool.
		final GUIApplication.OptionGroup verboseOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("v"),
				this.commandLineDemoBisApplication.getOption("v"));
		final GUIApplication.OptionGroup configOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("config"),
				this.commandLineDemoBisApplication.getOption("config"));
		final GUIApplication.OptionGroup driverOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("driver"),
				this.commandLineDemoBisApplication.getOption("driver"));
		final GUIApplication.OptionGroup userOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("user"),
				this.commandLineDemoBisApplication.getOption("user"));
		final GUIApplication.OptionGroup passwordFileOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("password"),
				this.commandLineDemoBisApplication.getOption("password"));
		// "info" is left out because only the Bis tool of these two registers it.
		return new GUIApplication.OptionGroup[] {verboseOptionGroup, configOptionGroup, driverOptionGroup, userOptionGroup, passwordFileOptionGroup};
	}

	public static void main(final String[] args) {
		final GUIDualDemoApplication application = new GUIDualDemoApplication();
		application.run(args);
	}

}
