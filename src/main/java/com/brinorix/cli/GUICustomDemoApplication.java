/*
 * GUI front end for the basic demo tool that also supplies two extra topic panels. Each panel is
 * an anonymous subclass that differs only in the title id it returns.
 */
package com.brinorix.cli;

public class GUICustomDemoApplication extends GUIApplication {

	private static final long serialVersionUID = -6932273373324745967L;

	/**
	 * These are created once with the frame, so every call to getCustomTopicPanels returns the
	 * same two panel objects.
	 */
	private final GUIApplication.TopicsPanel panel1 = new GUIApplication.TopicsPanel() {
		private static final long serialVersionUID = -4407254538919005417L;

		@Override
		protected String getTitleId() {
			return "Custom1";
		}
	};
	private final GUIApplication.TopicsPanel panel2 = new GUIApplication.TopicsPanel() {
		private static final long serialVersionUID = -7398323685331972468L;

		@Override
		protected String getTitleId() {
			return "Custom2";
		}
	};

	GUICustomDemoApplication() {
		// Nothing to do
	}

	@Override
	protected CommandLineApplication getMainApplication() {
		return new CommandLineDemoApplication();
	}
	
	@Override
	protected GUIApplication.TopicsPanel[] getCustomTopicPanels() {
		// The panels are returned in this order: "Custom1" first, then "Custom2".
		return new GUIApplication.TopicsPanel[] {this.panel1, this.panel2};
	}

	public static void main(final String[] args) {
		final GUICustomDemoApplication application = new GUICustomDemoApplication();
		application.run(args);
	}

}
