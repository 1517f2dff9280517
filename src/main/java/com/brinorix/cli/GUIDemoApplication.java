/*
 * Minimal GUI front end that only names the basic demo tool as its main application and runs with
 * the arguments.
 */
package com.brinorix.cli;

public class GUIDemoApplication extends GUIApplication {

	private static final long serialVersionUID = 1612101676935893588L;

	@Override
	protected CommandLineApplication getMainApplication() {
		return new CommandLineDemoApplication();
	}

	public static void main(final String[] args) {
		final GUIDemoApplication application = new GUIDemoApplication();
		application.run(args);
	}

}
