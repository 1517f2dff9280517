/*
 * Demo command-line tool whose four options are all registered in an "Advanced" group with
 * Advanced mode: a verbose flag, a file path, free text and a choice among fixed values. main
 * hands the arguments to the inherited run. checkOptions accepts any values, and process reads
 * each option back by the key it was registered under and prints it.
 */
package com.brinorix.cli;

public class CommandLineDemoAdvancedApplication extends CommandLineApplication {

    protected CommandLineDemoAdvancedApplication () {
    	super("Advanced Demo Application", "version 1.0 (c) 2009 Example Software");
		this.addBooleanOption("Advanced", CommandLineApplication.OptionMode.Advanced, "v", "Verbose Listing", "Verbose", true);
		this.addFileOption("Advanced", CommandLineApplication.OptionMode.Advanced, "config", "Configuration File Path", "Configuration", "CASTDatabase.config", "*.config");
		this.addStringOption("Advanced", CommandLineApplication.OptionMode.Advanced, "info", "Additional Info", "Additional Info", "none");
		this.addEnumOption("Advanced", CommandLineApplication.OptionMode.Advanced, "mode", "Mode", "Mode", "Disabled", "On Line", "Off Line", "Disabled");
    }
    
	@Override
	protected boolean checkOptions() {
		// Every combination is accepted, so none of these options is required.
		return true;
	}

	protected void process() {
		// Each key matches one registered in the constructor; the file, text and choice options
		// are all read back as strings.
		final boolean verbose 	= this.getBooleanOption("v");
		final String  config  	= this.getStringOption("config");
		final String  info    	= this.getStringOption("info");
		final String  mode    	= this.getStringOption("mode");
		this.getOut().println("Running Demo Application...");
		this.getOut().println("  verbose: "+verbose);
		this.getOut().println("  config: "+config);
		this.getOut().println("  info: "+info);
		this.getOut().println("  mode: "+mode);
		this.getOut().println("Done!");
	}	    
	
	public static void main(final String[] args) {
		final CommandLineDemoAdvancedApplication application = new CommandLineDemoAdvancedApplication();
		application.run(args);
	}
	
}
