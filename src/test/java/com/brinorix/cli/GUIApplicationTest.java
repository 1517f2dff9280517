/*
 * Drives the Swing demo programs as a user would: components are found by walking the container
 * tree and matched by tool tip or button text, and clicks and edits are sent to the event dispatch
 * thread with invokeLater or invokeAndWait. Because the GUI acts asynchronously, waitFor polls a
 * condition until it holds. inDialog finds the showing non-frame window, such as a file chooser or
 * option pane, and closeWindows disposes every window after each test.
 */
package com.brinorix.cli;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

import com.brinorix.junit.TmpFolder;

/**
 * Drives the demo GUI through its own window, as a user does. Needs a display (xvfb-run).
 */
public class GUIApplicationTest {

	@Rule
	public final TmpFolder tmpRoot = new TmpFolder();

	private GUIApplication gui;

	/**
	 * Disposing all windows keeps a frame or dialog left by one test from being found by inDialog
	 * in the next.
	 */
	@After
	public void closeWindows() {
		for (Window window : Window.getWindows())
			window.dispose();
	}

	/**
	 * Depth-first search that includes the container's nested children; a JMenu's items are
	 * reached through getMenuComponents because they are not among its getComponents.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type) {
		final List<T> found = new ArrayList<>();
		for (Component component : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(find((Container) component, type));
		}
		return found;
	}

	/**
	 * The editor or button whose tool tip or text is the given one.
	 */
	private <T extends JComponent> T component(Class<T> type, String text) {
		// The first match in tree order wins; an AssertionError is thrown when nothing matches.
		for (T component : find(gui.getRootPane(), type))
			if (text.equals(component.getToolTipText()) || component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
				return component;
		throw new AssertionError("no " + text);
	}

	/**
	 * Polls up to 200 times, 50 ms apart, about 10 seconds, then checks once more so a condition
	 * still false fails the test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		Assert.assertTrue(condition.call());
	}

	/**
	 * Clicks a menu item whose command opens the file chooser, and chooses the file in it.
	 */
	private void chooseFile(String menuItem, File file) throws Exception {
		// invokeLater keeps the test thread free while the chooser dialog opened by the click is
		// showing, so it can go on to look for that dialog.
		SwingUtilities.invokeLater(() -> component(AbstractButton.class, menuItem).doClick());
		waitFor(() -> inDialog(JFileChooser.class) != null);
		final JFileChooser chooser = inDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> inDialog(JFileChooser.class) == null);
		// An empty task run with invokeAndWait returns only after the events queued before it have
		// been handled, so the work started by the approval is done before the caller asserts.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * The component of the given type in the dialog that is showing, if any.
	 */
	private static <T extends Component> T inDialog(Class<T> type) {
		// A match is the first showing window that is not a JFrame and holds a component of the
		// type; find runs twice, once to test and once to fetch.
		for (Window window : Window.getWindows())
			if (window.isShowing() && !(window instanceof JFrame) && window instanceof Container && !find((Container) window, type).isEmpty())
				return find((Container) window, type).get(0);
		return null;
	}

	private String log() {
		// The log is the first JTextArea inside the text panel.
		return find(gui.getTextPanel(), javax.swing.JTextArea.class).get(0).getText();
	}

	@Test
	public void runAndSaveThenLoadOptions() throws Exception {
		gui = new GUIDemoApplication();
		gui.run(new String[0]);
		// Fields are set and Run is clicked on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			component(JTextField.class, "User").setText("me");
			component(JComboBox.class, "JDBC Driver").setSelectedItem("Oracle");
			component(AbstractButton.class, "Run").doClick();
		});
		// The run finishes later, so the test waits until the log shows that it completed.
		waitFor(() -> log().contains("Execution completed"));
		Assert.assertTrue(log(), log().contains("Running Demo Application...\n  verbose: true\n  config: ")
				&& log().contains("  driver: Oracle\n  user: me\n"));

		final File options = new File(tmpRoot.getRoot(), "demo.properties");
		// The options are saved, reset (User empty) and loaded again; User and JDBC Driver coming
		// back show that they went through the properties file.
		chooseFile("Save options...", options);
		Assert.assertTrue(log(), options.exists());
		SwingUtilities.invokeAndWait(() -> component(AbstractButton.class, "Reset options").doClick());
		Assert.assertEquals("", component(JTextField.class, "User").getText());
		chooseFile("Load options...", options);
		Assert.assertTrue(log(), log().contains("Options loaded"));
		Assert.assertEquals("me", component(JTextField.class, "User").getText());
		Assert.assertEquals("Oracle", component(JComboBox.class, "JDBC Driver").getSelectedItem());
	}

	@Test
	public void advancedModeSelectsOneApplication() throws Exception {
		gui = new GUIMultiDemoApplication();
		// With -advanced, exactly two items must be selected, one radio button and one radio menu
		// item ending in "Application", both with the same text.
		gui.run(new String[] { "-advanced" });
		SwingUtilities.invokeAndWait(() -> {
			final List<String> selected = new ArrayList<>();
			for (AbstractButton button : find(gui.getRootPane(), JRadioButton.class))
				if (button.isSelected())
					selected.add(button.getText());
			for (AbstractButton button : find(gui.getRootPane(), JRadioButtonMenuItem.class))
				if (button.isSelected() && button.getText().endsWith("Application"))
					selected.add(button.getText());
			Assert.assertEquals(2, selected.size());
			Assert.assertEquals(selected.get(0), selected.get(1));
		});
	}

	@Test
	public void helpLeavesOutPrivateOptions() throws Exception {
		gui = new GUIDemoApplication();
		gui.run(new String[0]);
		// invokeLater again, because the help dialog is showing while the test looks for its
		// JOptionPane.
		SwingUtilities.invokeLater(() -> component(AbstractButton.class, "Help...").doClick());
		waitFor(() -> inDialog(JOptionPane.class) != null);
		final String help = inDialog(JOptionPane.class).getMessage().toString();
		// The help names the User option but has no text containing "remote", the option kept out
		// of the help.
		Assert.assertTrue(help, help.contains("-User: ") && !help.contains("remote"));
	}

	@Test
	public void activityBarWindowShowsTheBar() throws Exception {
		// The window is built on the event dispatch thread, and its content pane must be wider
		// than 100 and taller than 10 pixels.
		SwingUtilities.invokeAndWait(() -> {
			final TestActivityBar window = new TestActivityBar();
			Assert.assertTrue(window.getContentPane().getSize().toString(), window.getContentPane().getWidth() > 100 && window.getContentPane().getHeight() > 10);
		});
	}
}
