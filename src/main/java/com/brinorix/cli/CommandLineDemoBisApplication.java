/*
 * Variant of the basic demo tool without the Advanced and Expert options but with an extra "info"
 * text option. It has the same "Connection" group and the same rule that the user must not be
 * empty. process prints all six values by key, and main passes the arguments to the inherited run.
 */
package com.brinorix.cli;

import com.brinorix.util.StringHelper;

public class CommandLineDemoBisApplication extends CommandLineApplication {

    protected CommandLineDemoBisApplication () {
    	super("Bis Demo Application", "version 1.0 (c) 2009 Example Software");
		this.addBooleanOption("v", "Verbose Listing", "Verbose", true);
		this.addFileOption("config", "Configuration File Path", "Configuration", "CASTDatabase.config");
		// "info" uses the same key as in the advanced demo, but no option group in the shown GUI
		// classes links the two.
		this.addStringOption("info", "Additional Info", "Additional Info", "none");
		this.addEnumOption("Connection", "driver", "JDBC Driver", "Driver", "SQL Server", "Oracle", "SQL Server", "PostGreSQL");
		this.addStringOption("Connection", "user", "User", "User", "");
		this.addPasswordOption("Connection", "password", "Password", "Password");
    }
    
	@Override
	protected boolean checkOptions() {
		// The rule is the same as in the basic demo: an empty user (its default) makes the check
		// fail.
		if (StringHelper.isEmpty(this.getStringOption("user"))) {
			return false;
		}
		return true;
	}

	protected void process() {
		final boolean verbose = this.getBooleanOption("v");
		final String config = this.getStringOption("config");
		final String info = this.getStringOption("info");
		final String driver = this.getStringOption("driver");
		final String user = this.getStringOption("user");
		// The password is printed in plain text along with the other values.
		final String password  = this.getStringOption("password");
		this.getOut().println("Running Demo Application...");
		this.getOut().println("  verbose: "+verbose);
		this.getOut().println("  config: "+config);
		this.getOut().println("  info: "+info);
		this.getOut().println("  driver: "+driver);
		this.getOut().println("  user: "+user);
		this.getOut().println("  password: "+password);
		this.getOut().println("Done!");
	}	    

	public static void main(final String[] args) {
		final CommandLineDemoBisApplication application = new CommandLineDemoBisApplication();
		application.run(args);
	}
	
}
