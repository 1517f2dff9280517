/*
 * Runs DeliveryReporter through GUIApplication, which obtains a fresh reporter from
 * getMainApplication.
 */
package com.brinorix.dmt.engine.report.cli;

import com.brinorix.cli.CommandLineApplication;
import com.brinorix.cli.GUIApplication;

public class GUIDeliveryReporter extends GUIApplication {
	private static final long serialVersionUID= -3122325474359897089L;

	@Override
	protected CommandLineApplication getMainApplication() {
		return new DeliveryReporter();
	}

	public static void main(String[] args) {
		new GUIDeliveryReporter().run(args);
	}
}
