/*
 * Demo command-line tool with a verbose flag and a config file, a "Connection" group holding a
 * driver choice, a user and a password, plus one option in Advanced mode and one in Expert mode.
 * main passes the arguments to the inherited run. checkOptions refuses an empty user, and process
 * prints the values of the first five options by key.
 */
package com.brinorix.cli;

import com.brinorix.util.StringHelper;

public class CommandLineDemoApplication extends CommandLineApplication {

    protected CommandLineDemoApplication () {
    	super("Demo Application", "version 1.0 (c) 2009 Example Software");
		// The first two options are registered without a group name, unlike the later ones.
		this.addBooleanOption("v", "Verbose Listing", "Verbose", true);
		this.addFileOption("config", "Configuration File Path", "Configuration", "CASTDatabase.config");
		this.addEnumOption("Connection", "driver", "JDBC Driver", "Driver", "SQL Server", "Oracle", "SQL Server", "PostGreSQL");
		// Its default is the empty string, which checkOptions rejects, so a run needs a user to be
		// given.
		this.addStringOption("Connection", "user", "User", "User", "");
		this.addPasswordOption("Connection", "password", "Password", "Password");
		this.addStringOption("Advanced", CommandLineApplication.OptionMode.Advanced, "advanced", "Advanced", "Advanced Option", "advanced");
		this.addStringOption("Expert", CommandLineApplication.OptionMode.Expert, "expert", "expert", "Expert Option", "expert");
    }
    
	@Override
	protected boolean checkOptions() {
		// A false result means the option check fails; here that happens only when the user is
		// empty.
		if (StringHelper.isEmpty(this.getStringOption("user"))) {
		    return false;
		}
		return true;
	}

	protected void process() {
		final boolean verbose = this.getBooleanOption("v");
		final String config = this.getStringOption("config");
		final String driver = this.getStringOption("driver");
		final String user = this.getStringOption("user");
		// The password is read back as a plain string and printed as-is below.
		final String password  = this.getStringOption("password");
		this.getOut().println("Running Demo Application...");
		this.getOut().println("  verbose: "+verbose);
		this.getOut().println("  config: "+config);
		this.getOut().println("  driver: "+driver);
		this.getOut().println("  user: "+user);
		this.getOut().println("  password: "+password);
		this.getOut().println("Done!");
	}	    
	
	public static void main(final String[] args) {
		final CommandLineDemoApplication application = new CommandLineDemoApplication();
		application.run(args);
	}
	
}
