/*
 * GUI front end over three demo tools, with the basic one as the main application. Options shared
 * by all three tools, and options shared only by the two connection-based tools, are grouped by
 * key. The advanced tool is reported in Advanced mode, and the other tools get whatever the base
 * class decides.
 */
package com.brinorix.cli;

public class GUIMultiDemoApplication extends GUIApplication {

	private static final long serialVersionUID = -1633397367519726096L;

	private final CommandLineDemoApplication commandLineDemoApplication = new CommandLineDemoApplication();
	private final CommandLineDemoBisApplication commandLineDemoBisApplication = new CommandLineDemoBisApplication();
	private final CommandLineDemoAdvancedApplication commandLineDemoAdvancedApplication = new CommandLineDemoAdvancedApplication();

	GUIMultiDemoApplication() {
		super(true);
	}

	@Override
	protected CommandLineApplication getMainApplication() {
		return this.commandLineDemoApplication;
	}

	@Override
	protected CommandLineApplication[] getApplications() {
		return new CommandLineApplication[] {this.commandLineDemoApplication, this.commandLineDemoBisApplication, this.commandLineDemoAdvancedApplication};
	}

	@Override
	protected OptionGroup[] getOptionGroups() {
		// "v" and "config" exist in all three tools, so each of these groups has three members.
		final GUIApplication.OptionGroup verboseOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("v"),
				this.commandLineDemoBisApplication.getOption("v"), this.commandLineDemoAdvancedApplication.getOption("v"));
		final GUIApplication.OptionGroup configOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("config"),
				this.commandLineDemoBisApplication.getOption("config"), this.commandLineDemoAdvancedApplication.getOption("config"));
		// The advanced tool has no "driver", "user" or "password", so these groups cover only the
		// first two tools.
		final GUIApplication.OptionGroup driverOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("driver"),
				this.commandLineDemoBisApplication.getOption("driver"));
		final GUIApplication.OptionGroup userOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("user"),
				this.commandLineDemoBisApplication.getOption("user"));
		final GUIApplication.OptionGroup passwordFileOptionGroup = new GUIApplication.OptionGroup(this.commandLineDemoApplication.getOption("password"),
				this.commandLineDemoBisApplication.getOption("password"));
		// "info" and "mode" are not grouped, although "info" exists in both the Bis and the
		// advanced tool.
		return new GUIApplication.OptionGroup[] {verboseOptionGroup, configOptionGroup, driverOptionGroup, userOptionGroup, passwordFileOptionGroup};
	}

	@Override
	protected CommandLineApplication.OptionMode getApplicationOptionMode(final CommandLineApplication application) {
		// The check uses identity, so only the instance held in the field gets Advanced mode.
		if (application == this.commandLineDemoAdvancedApplication) {
			return CommandLineApplication.OptionMode.Advanced;
		}
		return super.getApplicationOptionMode(application);
	}

	public static void main(final String[] args) {
		final GUIMultiDemoApplication application = new GUIMultiDemoApplication();
		application.run(args);
	}

}
