package com.brinorix.cli;

import com.brinorix.cli.CommandLineApplication.IOption;
import com.brinorix.cli.CommandLineApplication.OptionMode;
import com.brinorix.cli.CommandLineApplication.OptionType;
import com.brinorix.util.FileHelper;
import com.brinorix.util.Logger;
import com.brinorix.util.Logger.IAppender;
import com.brinorix.util.StringHelper;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.specialized.LoggerLogWriterConfiguration;
import com.brinorix.util.logger.specialized.PrintStreamLogConfiguration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Application GUIApplication.
 */
public abstract class GUIApplication extends JFrame {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = -1618547564584323024L;
	
	/**
	 * Menu.
	 */
	private final JMenuBar menuBar;

	/**
	 * ToolBar.
	 */
	private final CommandsToolBar commandsToolBar;

	/**
	 * Regular mode radio button.
	 */
	private JRadioButtonMenuItem regularModeRadioButton;

	/**
	 * Advanced mode radio button.
	 */
	private JRadioButtonMenuItem advancedModeRadioButton;

	/**
	 * Expert mode radio button.
	 */
	private JRadioButtonMenuItem expertModeRadioButton;

	/**
	 * Run button.
	 */
	private JButton runButton;

	/**
	 * Run menu item.
	 */
	private JMenuItem runMenuItem;

	/**
	 * Options panel.
	 */
	private final JPanel optionsPanel;

	/**
	 * Option topics panel.
	 */
	private final OptionsTopicsPanel optionsTopicsPanel;

	/**
	 * Log panel.
	 */
	private final TextPanel textPanel;

	/**
	 * File chooser.
	 */
	private JFileChooser fileChooser;

	/**
	 * Mask file filter.
	 */
	private MaskFileFilter maskFileFilter;

	/**
	 * Main application.
	 */
	private CommandLineApplication mainApplication;

	/**
	 * Name.
	 */
	private String name;

	/**
	 * Version.
	 */
	private String version;

	/**
	 * Info.
	 */
	private String info;

	/**
	 * Registered Applications.
	 */
	private CommandLineApplication[] applications;

	/**
	 * Registered options.
	 */
	private final List<IOption> applicationOptions;

	/**
	 * Options file path.
	 */
	private String applicationOptionsFilePath;

	/**
	 * HTML help file URI.
	 */
	private URI guiApplicationHTMLHelpFileURI;

	/**
	 * Application icon.
	 */
	private Icon applicationIcon;

	/**
	 * Current option mode.
	 */
	private OptionMode currentOptionMode;

	/**
	 * Application Runner.
	 */
	private Thread applicationRunner;

	/**
	 * Tells if the application is properly initialized.
	 */
	private boolean initialized;

	/**
	 * Internal logger.
	 */
	private Logger textLogger;

	/**
	 * Logging configuration.
	 */
	private ILogWriterConfiguration loggingConfiguration;

	/**
	 * Commands toolbar.
	 * 
	 */
	final class CommandsToolBar extends JToolBar implements ActionListener {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = -5044830367141269153L;

		/**
		 * Tells if only one application can be activated at a time.
		 */
		private final boolean exclusiveApplications;

		/**
		 * Selected tool button group.
		 */
		private final ButtonGroup buttonGroup;

		/**
		 * Selected menu group
		 */
		private final ButtonGroup menuButtonGroup;

		/**
		 * ButtonModels for each applications.
		 */
		private final Map<CommandLineApplication, ButtonModel> applicationButtonModels;

		/**
		 * Selectors for each applications.
		 */
		private final Map<CommandLineApplication, JToggleButton> applicationSelectors;

		/**
		 * MenuSelectors for each applications.
		 */
		private final Map<CommandLineApplication, JMenuItem> applicationMenuSelectors;

		/**
		 * Activity bar.
		 */
		private ActivityBar activityBar;

		/**
		 * Current menu.
		 */
		private JMenu currentMenu;

		/**
		 * Constructor of CommandsToolBar.
		 * 
		 * @param exclusiveApplications
		 *            Tells that only one application can be enabled at a time.
		 */
		CommandsToolBar(boolean exclusiveApplications) {
			super();
			this.exclusiveApplications = exclusiveApplications;
			// Button groups exist only in exclusive mode. A null group means check boxes are used
			// and any number of applications can be selected.
			this.buttonGroup = exclusiveApplications ? new ButtonGroup() : null;
			this.menuButtonGroup = exclusiveApplications ? new ButtonGroup() : null;
			this.applicationButtonModels = new HashMap<CommandLineApplication, ButtonModel>();
			this.applicationSelectors = new HashMap<CommandLineApplication, JToggleButton>();
			this.applicationMenuSelectors = new HashMap<CommandLineApplication, JMenuItem>();
			this.activityBar = null;
			this.currentMenu = null;
			setFloatable(false);
		}

		/**
		 * Add a menu.
		 * 
		 * @param menuId
		 *            Menu id.
		 */
		void addMenu(String menuId) {
			// A null id closes the current menu, so later commands and choices go straight onto
			// the menu bar.
			if (menuId == null) {
				this.currentMenu = null;
				return;
			}
			this.currentMenu = new JMenu(format(menuId));
			getJMenuBar().add(this.currentMenu);
		}

		/**
		 * Add a menu separator.
		 */
		void addMenuSeparator() {
			if (this.currentMenu != null) {
				this.currentMenu.add(new JSeparator());
			}
		}

		/**
		 * Add a command.
		 * 
		 * @param textId
		 *            text id.
		 * @param actionListener
		 *            Action listener.
		 */
		void addCommand(String textId, ActionListener actionListener) {
			addToolCommand(textId, actionListener);
			addMenuCommand(textId, actionListener);
		}

		/**
		 * Add a tool command.
		 * 
		 * @param textId
		 *            text id.
		 * @param actionListener
		 *            Action listener.
		 * @return Button.
		 */
		JButton addToolCommand(String textId, ActionListener actionListener) {
			return addToolCommand(textId, actionListener, false);
		}

		/**
		 * Add a tool command.
		 * 
		 * @param textId
		 *            text id.
		 * @param actionListener
		 *            Action listener.
		 * @param addProgressBar
		 *            Tells that a progress bar should be added next to the
		 *            button.
		 * @return Button.
		 */
		JButton addToolCommand(String textId, ActionListener actionListener, boolean addProgressBar) {
			JButton button = new JButton(format(textId));
			button.addActionListener(actionListener);
			add(button);
			if (addProgressBar) {
				addProgressBar(button);
			}
			return button;
		}

		/**
		 * Add a progress bar.
		 * 
		 * @param component
		 *            Component used as size reference.
		 */
		void addProgressBar(JComponent component) {
			// Only one activity bar is ever created. It takes the button's preferred size as its
			// preferred and maximum size.
			if (this.activityBar != null) {
				return;
			}
			this.activityBar = new ActivityBar();
			add(this.activityBar);
			this.activityBar.setPreferredSize(component.getPreferredSize());
			this.activityBar.setMaximumSize(component.getPreferredSize());
		}

		/**
		 * Start progress.
		 */
		void startProgress() {
			if (this.activityBar != null) {
				this.activityBar.start();
			}
		}

		/**
		 * Stop progress.
		 */
		void stopProgress() {
			if (this.activityBar != null) {
				this.activityBar.stop();
			}
		}

		/**
		 * Add a menu command.
		 * 
		 * @param textId
		 *            text id.
		 * @param actionListener
		 *            Action listener.
		 * @return Menu item.
		 */
		JMenuItem addMenuCommand(String textId, ActionListener actionListener) {
			JMenuItem menuItem = new JMenuItem(format(textId));
			menuItem.addActionListener(actionListener);
			// Without an open menu, the item is added directly to the menu bar.
			if (this.currentMenu != null) {
				this.currentMenu.add(menuItem);
			} else {
				getJMenuBar().add(menuItem);
			}
			return menuItem;
		}

		/**
		 * Add a menu choice.
		 * 
		 * @param textId
		 *            text id.
		 * @param actionListener
		 *            Action listener.
		 * @return Menu item.
		 */
		JRadioButtonMenuItem addMenuChoice(String textId, ActionListener actionListener) {
			JRadioButtonMenuItem radioButtonMenuItem = new JRadioButtonMenuItem(format(textId));
			radioButtonMenuItem.addActionListener(actionListener);
			if (this.currentMenu != null) {
				this.currentMenu.add(radioButtonMenuItem);
			} else {
				getJMenuBar().add(radioButtonMenuItem);
			}
			return radioButtonMenuItem;
		}

		/**
		 * Disables all the command.
		 */
		void disableAllCommands() {
			for (Component component : getComponents()) {
				component.setEnabled(false);
			}
		}

		/**
		 * Sets the registered application.
		 * 
		 * @param applications
		 *            Applications.
		 */
		void setApplications(CommandLineApplication[] applications) {
			// With only one application, no toolbar or menu selector is added. Its button model is
			// still stored, so loadOptions and setApplicationEnabled can address it.
			int applicationsNb = applications.length;

			// Add a separator in menu to separate commands with choices
			if (applicationsNb > 1 && this.currentMenu != null) {
				addMenuSeparator();
			}

			for (CommandLineApplication application : applications) {
				String applicationName = application.getName();
				String applicationLabel = formatWithSuffix("", application.getName());
				String toolTipText = formatWithSuffix("TOOLTIP", applicationName);
				// Equality with the bare name means no tooltip text was found (formatWithSuffix
				// fell back to the id), so the label is shown as the tooltip instead.
				if (StringHelper.isEqual(toolTipText, applicationName)) {
					toolTipText = applicationLabel;
				}

				JToggleButton applicationSelector = this.exclusiveApplications ? new JRadioButton(applicationLabel)
						: new JCheckBox(applicationLabel);
				applicationSelector.setToolTipText(toolTipText);
				ButtonModel applicationButtonModel = applicationSelector.getModel();
				applicationSelector.putClientProperty("ApplicationButtonModel", applicationButtonModel);
				// Toolbar and menu selectors use separate ButtonGroups, because a button belongs
				// to only one group. Exclusivity is kept in both.
				if (this.buttonGroup != null) {
					this.buttonGroup.add(applicationSelector);
				}
				applicationSelector.addActionListener(this);
				this.applicationButtonModels.put(application, applicationButtonModel);

				if (applicationsNb > 1) {
					add(applicationSelector);
					this.applicationSelectors.put(application, applicationSelector);

					if (this.currentMenu != null) {
						JMenuItem applicationMenuSelector = this.exclusiveApplications
								? new JRadioButtonMenuItem(applicationLabel) : new JCheckBoxMenuItem(applicationLabel);
						applicationMenuSelector.setToolTipText(toolTipText);
						applicationMenuSelector.putClientProperty("ApplicationButtonModel", applicationButtonModel);
						// The menu item shares the toolbar selector's ButtonModel, so toggling
						// either one updates both without extra listeners.
						applicationMenuSelector.setModel(applicationButtonModel);
						if (this.menuButtonGroup != null) {
							this.menuButtonGroup.add(applicationMenuSelector);
						}
						applicationMenuSelector.addActionListener(this);

						this.currentMenu.add(applicationMenuSelector);
						this.applicationMenuSelectors.put(application, applicationMenuSelector);
					}
				}
				// Selected once the shared model is in its last group, which then keeps the
				// selection exclusive.
				applicationButtonModel.setSelected(isApplicationInitiallyEnabled(application));
			}
		}

		/**
		 * Returns <I>True</I> if the application is slected.
		 * 
		 * @param application
		 *            Application to test.
		 * @return <I>True</I> if the application is slected.
		 */
		boolean isApplicationEnabled(CommandLineApplication application) {
			// With a single registered application there is no selector, so it always counts as
			// enabled, whatever its button model holds.
			if (getRegisteredApplications().length == 1) {
				return true;
			}
			ButtonModel applicationButtonModel = this.applicationButtonModels.get(application);
			if (applicationButtonModel == null) {
				return false;
			}
			return applicationButtonModel.isSelected();
		}

		/**
		 * Sets if an application is selected.
		 * 
		 * @param application
		 *            Application.
		 * @param isApplicationEnabled
		 *            Tells if the application is selected,
		 */
		void setApplicationEnabled(CommandLineApplication application, boolean isApplicationEnabled) {
			ButtonModel applicationButtonModel = this.applicationButtonModels.get(application);
			if (applicationButtonModel != null) {
				applicationButtonModel.setSelected(isApplicationEnabled);
			}
		}

		/**
		 * Refresh visibility of components.
		 */
		void refreshDisplay() {
			for (CommandLineApplication application : this.applicationButtonModels.keySet()) {
				boolean isApplicationSelectorVisible = getOptionMode()
						.accept(getApplicationOptionMode(application));
				// An application whose minimum mode is above the current mode is deselected when
				// its selector is hidden, so hidden applications never run.
				if (!isApplicationSelectorVisible && isApplicationEnabled(application)) {
					setApplicationEnabled(application, false);

					if (this.exclusiveApplications) {
						// In exclusive mode the selection moves to another visible application, so
						// one stays selected. It goes to the first one in HashMap iteration order,
						// which is unrelated to registration order.
						for (CommandLineApplication otherApplication : this.applicationButtonModels.keySet()) {
							if (otherApplication == application) {
								continue;
							}
							if (getOptionMode().accept(getApplicationOptionMode(otherApplication))) {
								setApplicationEnabled(otherApplication, true);
								break;
							}
						}
					}
				}
				JToggleButton applicationSelector = this.applicationSelectors.get(application);
				if (applicationSelector != null) {
					applicationSelector.setVisible(isApplicationSelectorVisible);
				}
				JMenuItem applicationMenuSelector = this.applicationMenuSelectors.get(application);
				if (applicationMenuSelector != null) {
					applicationMenuSelector.setVisible(isApplicationSelectorVisible);
				}
			}

			// Rebuild scripts
			rebuildScripts();
		}

		/**
		 * Enable the components.
		 */
		void enableComponents() {
			// Maps each option to the application that declares it, so each editor can be enabled
			// according to whether its application is selected. If two applications share an
			// option object, the last one iterated wins.
			Map<IOption, CommandLineApplication> optionApplications = new HashMap<IOption, CommandLineApplication>();
			for (CommandLineApplication application : this.applicationButtonModels.keySet()) {
				for (IOption applicationOption : application.getOptions()) {
					optionApplications.put(applicationOption, application);
				}
			}
			for (IOption option : getRegisteredOptions()) {
				OptionsTopicPanel optionsTopicPanel = getOptionsTopicsPanel()
						.getOptionsTopic(option.getTopic(), false);
				if (optionsTopicPanel == null) {
					continue;
				}
				JComponent optionComponent = optionsTopicPanel.getComponent(option, false);
				if (optionComponent == null) {
					continue;
				}

				boolean isOptionEnabled = false;
				// A group editor stays enabled while the application of its main option, or of any
				// grouped option, is selected.
				if (option instanceof OptionGroup) {
					OptionGroup optionGroup = (OptionGroup) option;
					if (isApplicationEnabled(optionApplications.get(optionGroup.mainOption))) {
						isOptionEnabled = true;
					} else {
						for (IOption applicationOption : optionGroup.groupedOptions) {
							if (isApplicationEnabled(optionApplications.get(applicationOption))) {
								isOptionEnabled = true;
								break;
							}
						}
					}
				} else {
					// An option with no owning application looks up null. This counts as enabled
					// only when a single application is registered.
					isOptionEnabled = isApplicationEnabled(optionApplications.get(option));
				}
				optionComponent.setEnabled(isOptionEnabled);
			}
			optionChanged(null);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.
		 *      ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			enableComponents();
		}

	}

	/**
	 * Option that is used to group a set of option in one.
	 * 
	 */
	public static final class OptionGroup implements IOption {

		/**
		 * Option topic.
		 */
		private final String topic;

		/**
		 * Main option.
		 */
		private final IOption mainOption;

		/**
		 * Grouped options.
		 */
		private final List<IOption> groupedOptions;

		/**
		 * Constructor of OptionGroup.
		 * 
		 * @param mainOption
		 *            Main option.
		 * @param options
		 *            Grouped option.
		 */
		public OptionGroup(IOption mainOption, IOption... options) {
			this(mainOption.getTopic(), mainOption, options);
		}

		/**
		 * Constructor of OptionGroup.
		 * 
		 * @param topic
		 *            Topic.
		 * @param mainOption
		 *            Main option.
		 * @param options
		 *            Grouped option.
		 */
		public OptionGroup(String topic, IOption mainOption, IOption... options) {
			this.topic = topic;
			this.mainOption = mainOption;
			this.groupedOptions = new LinkedList<IOption>();
			// Options are added in the given order. Refused ones are dropped without notice.
			for (IOption option : options) {
				addOption(option);
			}
		}

		/**
		 * Add an option.
		 * 
		 * @param option
		 *            Option to add.
		 * @return <I>True</I> if the option is successfully added.
		 */
		boolean addOption(IOption option) {
			// A grouped option must have the same type and the same possible values as the main
			// option, because one editor sets a single value on all of them. A mismatched option
			// is refused with false, and the constructors ignore that result, so it is simply left
			// out of the group.
			if (option.getOptionType() != this.mainOption.getOptionType()) {
				return false;
			}

			if (!StringHelper.isEqual(option.getValues(), this.mainOption.getValues())) {
				return false;
			}
			this.groupedOptions.add(option);
			return true;
		}

		/**
		 * Tells if the option is the main option.
		 * 
		 * @param option
		 *            Option to test.
		 * @return <I>True</I> if the option is the main option.
		 */
		boolean isMainOption(IOption option) {
			if (this.mainOption == option) {
				return true;
			}
			return false;
		}

		/**
		 * Tells if the option is contained in the groupe.
		 * 
		 * @param option
		 *            Option to test.
		 * @return <I>True</I> if the option is contained in the groupe.
		 */
		boolean containsOption(IOption option) {
			for (IOption containedOption : this.groupedOptions) {
				if (option == containedOption) {
					return true;
				}
			}
			return false;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getFullName()
		 */
		@Override
		public String getFullName() {
			return this.mainOption.getFullName();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getDefaultValue()
		 */
		@Override
		public String getDefaultValue() {
			return this.mainOption.getDefaultValue();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getDescription()
		 */
		@Override
		public String getDescription() {
			return this.mainOption.getDescription();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getName()
		 */
		@Override
		public String getName() {
			return this.mainOption.getName();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getOptionType()
		 */
		@Override
		public OptionType getOptionType() {
			return this.mainOption.getOptionType();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getTopic()
		 */
		@Override
		public String getTopic() {
			return this.topic;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getValue()
		 */
		@Override
		public String getValue() {
			return this.mainOption.getValue();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getValueName()
		 */
		@Override
		public String getValueName() {
			return this.mainOption.getValueName();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getValues()
		 */
		@Override
		public String[] getValues() {
			return this.mainOption.getValues();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getOptions()
		 */
		@Override
		public IOption[] getOptions() {
			return this.mainOption.getOptions();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#setOptionsValue()
		 */
		@Override
		public void setOptionsValue() {
			this.mainOption.setOptionsValue();
			for (IOption option : this.groupedOptions) {
				option.setOptionsValue();
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#setOptionsValues()
		 */
		@Override
		public void setOptionsValues() {
			this.mainOption.setOptionsValues();
			for (IOption option : this.groupedOptions) {
				option.setOptionsValues();
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#setValue(java.lang.String)
		 */
		@Override
		public void setValue(String value) {
			// The single edited value is copied to the main option and to every grouped option, so
			// they always hold the same value after an edit.
			this.mainOption.setValue(value);
			for (IOption option : this.groupedOptions) {
				option.setValue(value);
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#getOptionMode()
		 */
		@Override
		public OptionMode getOptionMode() {
			return this.mainOption.getOptionMode();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.CommandLineApplication.IOption#isSecured()
		 */
		@Override
		public boolean isSecured() {
			// The group counts as secured if any member is. Its value is then masked in command
			// lines and left out of saved option files.
			if (this.mainOption.isSecured()) {
				return true;
			}
			for (IOption option : this.groupedOptions) {
				if (option.isSecured()) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Check box to select a boolean option value.
	 * 
	 */
	final class OptionCheckBox extends JCheckBox implements IOptionComponent, ChangeListener {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = -3074647279005884877L;

		/**
		 * Option.
		 */
		private final IOption option;

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Optionto display.
		 */
		OptionCheckBox(IOption option) {
			super();
			this.option = option;
			setToolTipText(formatWithSuffix("", option.getDescription()));
			addChangeListener(this);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#setRWMode(boolean)
		 */
		@Override
		public void setRWMode(boolean enabled) {
			setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			this.option.setValue(this.option.getDefaultValue());
			read();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#read()
		 */
		@Override
		public void read() {
			// setSelected also fires stateChanged, so reading saves the same value back and
			// notifies dependents.
			setSelected(StringHelper.getBoolean(this.option.getValue()));
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#save()
		 */
		@Override
		public void save() {
			this.option.setValue(Boolean.toString(isSelected()));
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event
		 *      .ChangeEvent)
		 */
		@Override
		public void stateChanged(ChangeEvent arg0) {
			// A ChangeListener fires on every button model change, including rollover and press,
			// so the value is saved and dependents refreshed more often than the selection
			// actually changes.
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#getOption()
		 */
		@Override
		public IOption getOption() {
			return this.option;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#refresh(com.brinorix.cli.CommandLineApplication.IOption)
		 */
		@Override
		public void refresh(IOption changedOption) {
		}

	}

	/**
	 * Combo box to select an option value among its possible values.
	 * 
	 */
	final class OptionComboBox extends JComboBox implements IOptionComponent, ItemListener {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = 1914281363565622655L;

		/**
		 * Option.
		 */
		private final IOption option;

		/**
		 * Tells the component is currently refreshed.
		 */
		private boolean inRefresh;

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Optionto display.
		 */
		OptionComboBox(IOption option) {
			super();
			// A combo box is editable only when the option has no default value. With a default,
			// the user must pick one of the listed values.
			setEditable(option.getDefaultValue() == null);
			this.option = option;
			this.inRefresh = false;
			// The list is filled before the item listener is added, so building the box does not
			// touch the option value.
			refresh(null);
			setToolTipText(formatWithSuffix("", option.getDescription()));
			addItemListener(this);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#setRWMode(boolean)
		 */
		@Override
		public void setRWMode(boolean enabled) {
			setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			this.option.setValue(this.option.getDefaultValue());
			read();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#read()
		 */
		@Override
		public void read() {
			setSelectedItem(this.option.getValue());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#save()
		 */
		@Override
		public void save() {
			this.option.setValue(getSelectedItem().toString());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.
		 *      ItemEvent)
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Events during a refresh are ignored, and deselection events are ignored too. Only
			// the newly selected item is saved.
			if (this.inRefresh) {
				return;
			}
			if (e.getStateChange() == ItemEvent.SELECTED) {
				save();
				optionChanged(this.option);
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#getOption()
		 */
		@Override
		public IOption getOption() {
			return this.option;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#refresh(com.brinorix.cli.CommandLineApplication.IOption)
		 */
		@Override
		public void refresh(IOption changedOption) {
			// No rebuild when this option itself changed, so the list is not rebuilt underneath
			// the user's own selection.
			if (changedOption == this.option) {
				return;
			}
			// The flag blocks the item events fired by removeAllItems, addItem and read.
			// Rebuilding the list therefore does not write a transient selection back into the
			// option or start another optionChanged cycle.
			this.inRefresh = true;
			removeAllItems();

			for (String value : this.option.getValues()) {
				addItem(value);
			}
			read();
			this.inRefresh = false;
		}

	}

	/**
	 * Text field to edit a string option value.
	 * 
	 */
	class OptionTextField extends JTextField implements IOptionComponent, KeyListener {

		/**
		 * Serial ID
		 */
		private static final long serialVersionUID = -8872711157383879348L;

		/**
		 * Option.
		 */
		private final IOption option;

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Option to display.
		 */
		OptionTextField(IOption option) {
			super();
			this.option = option;
			setToolTipText(formatWithSuffix("", option.getDescription()));
			addKeyListener(this);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#setRWMode(boolean)
		 */
		@Override
		public void setRWMode(boolean enabled) {
			setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			this.option.setValue(this.option.getDefaultValue());
			read();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#read()
		 */
		@Override
		public void read() {
			setText(this.option.getValue());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#save()
		 */
		@Override
		public void save() {
			this.option.setValue(getText());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyPressed(KeyEvent event) {
			// All three key events save. keyPressed and keyTyped run before the character reaches
			// the document, so keyReleased is the one that sees the final text.
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyReleased(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyTyped(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#getOption()
		 */
		@Override
		public IOption getOption() {
			return this.option;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#refresh(com.brinorix.cli.CommandLineApplication.IOption)
		 */
		@Override
		public void refresh(IOption changedOption) {
		}

	}

	/**
	 * Text field to edit a password option value.
	 * 
	 */
	final class OptionPasswordField extends JPasswordField implements IOptionComponent, KeyListener {

		/**
		 * Serial ID
		 */
		private static final long serialVersionUID = 5950180229960888263L;

		/**
		 * Option.
		 */
		private final IOption option;

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Option to display.
		 */
		OptionPasswordField(IOption option) {
			super();
			this.option = option;
			setToolTipText(formatWithSuffix("", option.getDescription()));
			addKeyListener(this);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#setRWMode(boolean)
		 */
		@Override
		public void setRWMode(boolean enabled) {
			setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			this.option.setValue(this.option.getDefaultValue());
			read();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#read()
		 */
		@Override
		public void read() {
			setText(this.option.getValue());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#save()
		 */
		@Override
		public void save() {
			// The password characters are stored in the option as a plain String.
			this.option.setValue(String.valueOf(getPassword()));
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyPressed(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyReleased(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyTyped(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#getOption()
		 */
		@Override
		public IOption getOption() {
			return this.option;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#refresh(com.brinorix.cli.CommandLineApplication.IOption)
		 */
		@Override
		public void refresh(IOption changedOption) {
		}

	}

	/**
	 * Group of options defined in a sub tab.
	 * 
	 */
	final class OptionGroupField extends OptionsTopicPanel implements IOptionComponent {

		/**
		 * Serial ID
		 */
		private static final long serialVersionUID = -8872711157383879348L;

		/**
		 * Grouping option.
		 */
		private final IOption groupOption;

		/**
		 * Components for options.
		 */
		private final List<IOptionComponent> optionComponents;

		/**
		 * Grouped options
		 */
		private IOption[] options;

		/**
		 * Constructor.
		 * 
		 * @param groupOption
		 *            Grouping option.
		 */
		OptionGroupField(IOption groupOption) {
			super(groupOption.getName());
			this.groupOption = groupOption;
			this.optionComponents = new ArrayList<IOptionComponent>();
			refresh();
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setBorder(BorderFactory.createTitledBorder(getBorder(), ""));
		}

		/**
		 * Refresh the displayed options.
		 */
		private void refresh() {
			// The option list is fetched again on each refresh, and the editors are recreated from
			// scratch. Editors for options that no longer exist are discarded.
			this.options = this.groupOption.getOptions();
			this.optionComponents.clear();

			removeAllOptions();

			for (IOption option : this.options) {
				if (option.getOptionType() == OptionType.Help) {
					continue;
				}

				// Inner options above the current mode are not created at all, rather than hidden,
				// unlike options in the topic panels.
				if (!getOptionMode().accept(option)) {
					continue;
				}

				IOptionComponent optionComponent = addOption(option, false);
				// New inner editors take the group's current enabled state.
				optionComponent.setRWMode(isEnabled());
				this.optionComponents.add(optionComponent);
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#setRWMode(boolean)
		 */
		@Override
		public void setRWMode(boolean enabled) {
			setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			for (IOptionComponent optionComponent : this.optionComponents) {
				if (optionComponent != null) {
					optionComponent.reset();
				}
			}
			// Members are reset first, then the group is told to propagate their values.
			this.groupOption.setOptionsValue();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#read()
		 */
		@Override
		public void read() {
			// The group refreshes the inner option values before the editors read them.
			this.groupOption.setOptionsValues();
			for (IOptionComponent optionComponent : this.optionComponents) {
				if (optionComponent != null) {
					optionComponent.read();
				}
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#save()
		 */
		@Override
		public void save() {
			for (IOptionComponent optionComponent : this.optionComponents) {
				if (optionComponent != null) {
					optionComponent.save();
				}
			}
			this.groupOption.setOptionsValue();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#getOption()
		 */
		@Override
		public IOption getOption() {
			return this.groupOption;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#refresh(com.brinorix.cli.CommandLineApplication.IOption)
		 */
		@Override
		public void refresh(IOption changedOption) {
			if (changedOption == this.groupOption) {
				return;
			}
			// A change to one of the options inside this group only pushes the edited values into
			// the group. Any other change rebuilds the inner editors, because the group's option
			// list may depend on other options.
			boolean internalChange = false;
			for (IOption option : this.options) {
				if (changedOption == option) {
					internalChange = true;
					break;
				}
			}
			if (internalChange) {
				save();
				return;
			}
			// Rebuild first, then read, so the values are read into the freshly created editors.
			refresh();
			read();
			repaint();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.Component#setEnabled(boolean)
		 */
		@Override
		public void setEnabled(boolean enabled) {
			// Enabling or disabling the group panel cascades to every inner editor.
			super.setEnabled(enabled);
			for (IOptionComponent optionComponent : this.optionComponents) {
				optionComponent.setRWMode(enabled);
			}
		}

	}

	/**
	 * Panel to edit a file/folder option value.
	 * 
	 */
	class OptionFileField extends Box implements IOptionComponent, KeyListener, ActionListener {

		/**
		 * Serial ID
		 */
		private static final long serialVersionUID = -713492022203154885L;

		/**
		 * Option.
		 */
		private final IOption option;

		/**
		 * Imdicates that the field is a folder field.
		 */
		private final boolean isFolder;

		/**
		 * File mask.
		 */
		private String fileMask;

		/**
		 * Text field.
		 */
		private final JTextField textField;

		/**
		 * Button.
		 */
		private final JButton button;

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Option to display.
		 */
		OptionFileField(IOption option) {
			this(option, false);
		}

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Option to display.
		 * @param isFolder
		 *            Indicates that the field is a folder field.
		 */
		OptionFileField(IOption option, boolean isFolder) {
			super(BoxLayout.X_AXIS);
			this.option = option;
			this.isFolder = isFolder;

			this.fileMask = null;
			// The file mask is the first non-null entry of the option's possible values. It stays
			// null when there are no values, and the chooser then shows all files.
			for (String value : option.getValues()) {
				this.fileMask = value;
				if (this.fileMask != null) {
					break;
				}
			}

			this.textField = new JTextField();
			this.textField.addKeyListener(this);
			this.textField.setToolTipText(formatWithSuffix("", option.getDescription()));
			add(this.textField);
			this.button = new JButton("...");
			add(this.button);
			// The browse button takes the text field's height, so both line up in the horizontal
			// box.
			Dimension preferredSize = this.button.getPreferredSize();
			preferredSize.height = this.textField.getPreferredSize().height;
			this.button.setPreferredSize(preferredSize);
			this.button.addActionListener(this);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#setRWMode(boolean)
		 */
		@Override
		public void setRWMode(boolean enabled) {
			setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			String defaultValue = this.option.getDefaultValue();
			// A non-empty relative default is resolved against the user path, so the field shows
			// an absolute path. An empty default is kept empty.
			if (!StringHelper.isEmpty(defaultValue) && !FileHelper.isAbsolutePath(defaultValue)) {
				defaultValue = FileHelper.buildFilePath(FileHelper.getUserPath(), defaultValue);
			}
			this.option.setValue(defaultValue);
			read();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#read()
		 */
		@Override
		public void read() {
			this.textField.setText(this.option.getValue());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#save()
		 */
		@Override
		public void save() {
			this.option.setValue(this.textField.getText());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyPressed(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyReleased(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyTyped(KeyEvent event) {
			save();
			optionChanged(this.option);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.Component#setEnabled(boolean)
		 */
		@Override
		public void setEnabled(boolean enabled) {
			// Box is only a container, so enabling is passed to the text field and the button.
			this.textField.setEnabled(enabled);
			this.button.setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// A null path means the chooser was cancelled, and the field and option stay
			// unchanged.
			String filePath = getFilePath(true, this.isFolder, formatWithSuffix("", this.option.getDescription()),
					this.fileMask, this.textField.getText());
			if (filePath != null) {
				this.textField.setText(filePath);
				save();
				optionChanged(this.option);
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#getOption()
		 */
		@Override
		public IOption getOption() {
			return this.option;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#refresh(com.brinorix.cli.CommandLineApplication.IOption)
		 */
		@Override
		public void refresh(IOption changedOption) {
		}

		/**
		 * Returns the textField.
		 * 
		 * @return textField
		 */
		protected final JTextField getTextField() {
			return textField;
		}

	}

	/**
	 * Field to edit an internal file option value; the default value is shown
	 * as an empty text.
	 * 
	 */
	final class OptionInternalFileField extends OptionFileField {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = 3309507360274639476L;

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Option to display.
		 */
		OptionInternalFileField(IOption option) {
			super(option, false);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			IOption option = getOption();
			String defaultValue = option.getDefaultValue();
			option.setValue(defaultValue);
			read();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#read()
		 */
		@Override
		public void read() {
			JTextField textField = getTextField();
			IOption option = getOption();
			String value = option.getValue();
			// A value equal to the default is shown as empty text. Together with save, this makes
			// an empty field stand for the default: empty text is saved as the default and shown
			// again as empty.
			if (StringHelper.isEqual(value, option.getDefaultValue())) {
				value = "";
			}
			textField.setText(value);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#save()
		 */
		@Override
		public void save() {
			JTextField textField = getTextField();
			IOption option = getOption();
			String value = textField.getText();
			if (StringHelper.isEmpty(value)) {
				value = option.getDefaultValue();
			}
			option.setValue(value);
		}

	}

	/**
	 * Text field to edit a folder option value.
	 * 
	 */
	final class OptionFolderField extends OptionFileField {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = 7480069922000274118L;

		/**
		 * Constructor.
		 * 
		 * @param option
		 *            Option to display.
		 */
		OptionFolderField(IOption option) {
			super(option, true);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.IOptionComponent#reset()
		 */
		@Override
		public void reset() {
			IOption option = getOption();
			String defaultValue = option.getDefaultValue();
			// A folder with no default starts at the user path instead of being empty.
			if (StringHelper.isEmpty(defaultValue)) {
				defaultValue = FileHelper.getUserPath();
			} else if (!FileHelper.isAbsolutePath(defaultValue)) {
				defaultValue = FileHelper.buildFilePath(FileHelper.getUserPath(), defaultValue);
			}

			option.setValue(defaultValue);
			read();
		}

	}

	/**
	 * Tab panel that displays the option topics with their options, followed
	 * by the custom topic panels.
	 * 
	 */
	final class OptionsTopicsPanel extends JTabbedPane {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = 7488082368916943864L;

		/**
		 * All the topics.
		 */
		private final Map<String, OptionsTopicPanel> optionsTopicPanels;

		/**
		 * Custom topic panels.
		 */
		private TopicsPanel[] customTopicPanels;

		/**
		 * Constructor.
		 */
		OptionsTopicsPanel() {
			super();
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), getBorder()));
			this.optionsTopicPanels = new LinkedHashMap<String, OptionsTopicPanel>();
			this.customTopicPanels = null;
		}

		/**
		 * Add the options of an option mode.
		 * 
		 * @param optionMode
		 *            Option mode.
		 * @param options
		 *            Options to display.
		 */
		private void addOptions(OptionMode optionMode, List<IOption> options) {
			for (IOption option : options) {
				if (option.getOptionType() == OptionType.Help) {
					continue;
				}
				if (option.getOptionMode() != optionMode) {
					continue;
				}
				getOptionsTopic(option.getTopic(), true).addOption(option, true);
			}
		}

		/**
		 * Set options.
		 * 
		 * @param options
		 *            Options to display.
		 */
		void setOptions(List<IOption> options) {
			this.optionsTopicPanels.clear();
			removeAll();

			// Options are added by mode, Regular first, so within each topic lower-mode options
			// come before higher-mode ones. Topics keep the order in which they are first met.
			addOptions(OptionMode.Regular, options);
			addOptions(OptionMode.Advanced, options);
			addOptions(OptionMode.Expert, options);

			// Get max options number
			int maxRowsNb = 0;
			int componentMaxHeight = 0;
			for (OptionsTopicPanel optionsTopicPanel : this.optionsTopicPanels.values()) {
				int rowsNb = optionsTopicPanel.getOptionsNb();
				if (maxRowsNb < rowsNb) {
					maxRowsNb = rowsNb;
				}

				int componentHeight = optionsTopicPanel.getComponentHeight();
				if (componentMaxHeight < componentHeight) {
					componentMaxHeight = componentHeight;
				}
			}

			// Get custom panel maximum height
			if (this.customTopicPanels == null) {
				// Custom panels are fetched once and reused for every later layout and refresh.
				this.customTopicPanels = getCustomTopicPanels();
			}
			int customHeight = 0;
			for (TopicsPanel customTopicPanel : this.customTopicPanels) {
				int maximumHeight = customTopicPanel.getMaximumHeight();
				if (customHeight < maximumHeight) {
					customHeight = maximumHeight;
				}
			}

			// Compute the delta for option topics
			int additionalRowsNb = componentMaxHeight > 0 ? (customHeight / componentMaxHeight) - maxRowsNb : 0;
			// The extra rows let the option topics reach the height of the tallest custom panel.
			// For example, a custom height of 300 with a component height of 25 gives 12 rows, so
			// with 8 option rows 4 padding rows are added. A zero component height skips the
			// division, and a negative result adds nothing.
			if (additionalRowsNb > 0) {
				maxRowsNb += additionalRowsNb;
			}

			// Set all option topics with the same number of options
			// (facilitate the view)
			// And with the same height
			for (OptionsTopicPanel optionsTopicPanel : this.optionsTopicPanels.values()) {
				// Every topic is padded to the same row count and label height, so the tabbed pane
				// does not change height when the user switches tabs.
				optionsTopicPanel.setRowsNb(maxRowsNb);
				optionsTopicPanel.setComponentHeight(componentMaxHeight);
			}
		}

		/**
		 * Reset options.
		 */
		void resetOptions() {
			for (OptionsTopicPanel optionsTopicPanel : this.optionsTopicPanels.values()) {
				optionsTopicPanel.resetOptions();
			}
			rebuildScripts();
		}

		/**
		 * Read options.
		 */
		void readOptions() {
			for (OptionsTopicPanel optionsTopicPanel : this.optionsTopicPanels.values()) {
				optionsTopicPanel.readOptions();
			}
		}

		/**
		 * Save options.
		 */
		void saveOptions() {
			for (OptionsTopicPanel optionsTopicPanel : this.optionsTopicPanels.values()) {
				optionsTopicPanel.saveOptions();
			}
		}

		/**
		 * Refresh options.
		 * 
		 * @param changedOption
		 *            Changed option.
		 */
		void refreshOptions(IOption changedOption) {
			// Walks the topics in map order alongside the current tabs, so the tab index always
			// matches the position of the next visible topic. A topic that has just become visible
			// is inserted at that index, and one that has just been hidden is removed there. For
			// example, with tabs A, B, C and B now hidden, B is removed at index 1, tabsNb drops
			// from 3 to 2, and C is then found at index 1.
			int tabsNb = getTabCount();
			int tabIndex = 0;
			for (OptionsTopicPanel optionsTopicPanel : this.optionsTopicPanels.values()) {
				Component previousOptionsTopicPanel = (tabIndex < tabsNb ? getComponentAt(tabIndex) : null);

				boolean isVisible = optionsTopicPanel.refreshOptions(changedOption);

				if (isVisible) {
					if (previousOptionsTopicPanel != optionsTopicPanel) {
						String title = formatWithSuffix("", optionsTopicPanel.getTitleId());
						insertTab(title, null, optionsTopicPanel, title, tabIndex);
						tabsNb++;
					}
					tabIndex++;
				} else {
					if (previousOptionsTopicPanel == optionsTopicPanel) {
						removeTabAt(tabIndex);
						tabsNb--;
					}
				}
			}

			// Custom panels
			if (this.customTopicPanels == null) {
				this.customTopicPanels = getCustomTopicPanels();
			}
			for (TopicsPanel customTopicPanel : this.customTopicPanels) {
				// Custom panels are always visible and always follow the option topics. They are
				// inserted only when the tab at that index is not already that panel, so repeated
				// refreshes do not add duplicates.
				Component previousTopicPanel = (tabIndex < tabsNb ? getComponentAt(tabIndex) : null);
				if (previousTopicPanel != customTopicPanel) {
					String title = formatWithSuffix("", customTopicPanel.getTitleId());
					insertTab(title, null, customTopicPanel, title, tabIndex);
					tabsNb++;
				}
				tabIndex++;
			}
		}

		/**
		 * Returns the topic panel for a title.
		 * 
		 * @param titleId
		 *            Title id.
		 * @param canCreateOptionsTopic
		 *            Tells that a new Option topic could be created
		 * 
		 * @return Topics.
		 */
		OptionsTopicPanel getOptionsTopic(String titleId, boolean canCreateOptionsTopic) {
			OptionsTopicPanel optionsTopicPanel = this.optionsTopicPanels.get(titleId);
			if (optionsTopicPanel == null && canCreateOptionsTopic) {
				optionsTopicPanel = new OptionsTopicPanel(titleId);
				this.optionsTopicPanels.put(titleId, optionsTopicPanel);
			}
			return optionsTopicPanel;
		}

		/**
		 * Returns the option topics.
		 * 
		 * @return Topics.
		 */
		Iterable<String> getOptionTopics() {
			return this.optionsTopicPanels.keySet();
		}
	}

	/**
	 * A topic panel that must be displayed in the GUIApplication.
	 * 
	 */
	public static abstract class TopicsPanel extends JPanel {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = 5044022920202614334L;

		/**
		 * Preferred size.
		 */
		private final Dimension preferredSize;

		/**
		 * Constructor.
		 */
		protected TopicsPanel() {
			this.preferredSize = null;
		}

		/**
		 * Constructor.
		 * 
		 * @param screenHeightRatio
		 *            Requested height as a ratio of the screen height (at most
		 *            0.5).
		 */
		protected TopicsPanel(double screenHeightRatio) {
			// Negative ratios become 0.05 and ratios above 0.5 are capped. For example, 0.3 on a
			// 1080-pixel screen gives 324 pixels; the width stays the panel's own preferred width.
			if (screenHeightRatio < 0) {
				screenHeightRatio = 0.05;
			}
			if (screenHeightRatio > 0.5) {
				screenHeightRatio = 0.5;
			}
			this.preferredSize = super.getPreferredSize();
			Toolkit kit = Toolkit.getDefaultToolkit(); // Defines Toolkit
			Dimension screenSize = kit.getScreenSize(); // Get size of screen
			int screenHeight = screenSize.height; // Height of the screen
			this.preferredSize.height = (int) (screenHeightRatio * screenHeight);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.Component#getPreferredSize()
		 */
		@Override
		public Dimension getPreferredSize() {
			if (this.preferredSize != null) {
				return this.preferredSize;
			}
			return super.getPreferredSize();
		}

		/**
		 * Returns the title id.
		 * 
		 * @return Title id.
		 */
		protected abstract String getTitleId();

		/**
		 * Returns the maximum height for the panel.
		 * 
		 * @return Maximum height.
		 */
		protected int getMaximumHeight() {
			return getPreferredSize().height;
		}
	}

	/**
	 * Panel that displays all option for an option topic.
	 * 
	 * Options are displayed in a two column layout:
	 * <ul>
	 * <li>Left column: option label.
	 * <li>Right column: option value.
	 * </ul>
	 * 
	 */
	class OptionsTopicPanel extends TopicsPanel {

		/**
		 * Serial ID
		 */
		private static final long serialVersionUID = -6890552694634812090L;

		/**
		 * Topic.
		 */
		private final String titleId;

		/**
		 * Contraints for displaying options.
		 */
		private final GridBagConstraints constraints;

		/**
		 * Registered options.
		 */
		private final Map<IOption, JComponent> optionComponents;

		/**
		 * Options labels for tooltip display.
		 */
		private final Map<JComponent, JComponent> optionLabels;

		/**
		 * Rows number.
		 */
		private int rowsNb;

		/**
		 * Maximum component height in this topic.
		 */
		private int componentMaxHeight;

		/**
		 * Constructor.
		 * 
		 * @param titleId
		 *            Title id.
		 */
		OptionsTopicPanel(String titleId) {
			super();
			this.titleId = titleId;
			setLayout(new GridBagLayout());
			this.constraints = new GridBagConstraints();
			this.constraints.insets = new Insets(5, 5, 5, 5);
			this.constraints.anchor = GridBagConstraints.NORTHWEST;
			this.constraints.weighty = 0.0;

			// Insertion order keeps the display order for reset, read, save and refresh.
			this.optionComponents = new LinkedHashMap<IOption, JComponent>();
			this.optionLabels = new HashMap<JComponent, JComponent>();
			this.rowsNb = 0;
			this.componentMaxHeight = 0;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.cli.GUIApplication.TopicsPanel#getTitleId()
		 */
		@Override
		protected String getTitleId() {
			return this.titleId;
		}

		/**
		 * Remove all options.
		 */
		void removeAllOptions() {
			removeAll();
			this.optionLabels.clear();
		}

		/**
		 * Add an option.
		 * 
		 * @param option
		 *            Option to add.
		 * @param resetOption
		 *            Indicates that the option must be reset,
		 * @return Component for the added option.
		 */
		IOptionComponent addOption(IOption option, boolean resetOption) {
			JComponent component = getComponent(option, true);
			IOptionComponent optionComponent = (IOptionComponent) component;

			// Initial setup resets to defaults. Rebuilding an existing group only reads the
			// current values.
			if (resetOption) {
				optionComponent.reset();
			} else {
				optionComponent.read();
			}
			addField(option, component);
			return optionComponent;
		}

		/**
		 * Indicates to the panel that at least a given number of row must be
		 * added.
		 * 
		 * @param maxRowsNb
		 *            Intended rows nb.
		 */
		void setRowsNb(int maxRowsNb) {
			// Pads the panel with blank labels up to the requested row count. Padding rows also
			// count in rowsNb.
			while (this.rowsNb < maxRowsNb) {
				addField(null, new JLabel(" "));
			}
		}

		/**
		 * Sets the row component height.
		 * 
		 * @param componentHeight
		 *            Compponent height.
		 */
		void setComponentHeight(int componentHeight) {
			// Only labels are resized. That includes the padding labels, which is what gives every
			// topic the same height.
			for (Component component : getComponents()) {
				if (component instanceof JLabel) {
					Dimension preferredSize = component.getPreferredSize();
					preferredSize.height = componentHeight;
					component.setPreferredSize(preferredSize);
				}
			}
		}

		/**
		 * Reset all options.
		 */
		void resetOptions() {
			for (JComponent component : this.optionComponents.values()) {
				IOptionComponent optionComponent = (IOptionComponent) component;
				optionComponent.reset();
			}
		}

		/**
		 * Read all options.
		 */
		void readOptions() {
			for (JComponent component : this.optionComponents.values()) {
				IOptionComponent optionComponent = (IOptionComponent) component;
				optionComponent.read();
			}
		}

		/**
		 * Save all options.
		 */
		public void saveOptions() {
			for (JComponent component : this.optionComponents.values()) {
				IOptionComponent optionComponent = (IOptionComponent) component;
				optionComponent.save();
			}
		}

		/**
		 * Refresh options.
		 * 
		 * @param changedOption
		 *            Changed option.
		 * @return <I>True</I> if the topic is displayed.
		 */
		boolean refreshOptions(IOption changedOption) {
			boolean isVisible = false;

			// A topic is visible when at least one of its options is accepted by the current mode.
			// Hidden options hide their label as well.
			for (JComponent component : this.optionComponents.values()) {
				IOptionComponent optionComponent = (IOptionComponent) component;
				optionComponent.refresh(changedOption);

				boolean isOptionVisible = getOptionMode().accept(optionComponent.getOption());
				component.setVisible(isOptionVisible);
				// Every registered component was added through addField, so it always has a label
				// here.
				this.optionLabels.get(component).setVisible(isOptionVisible);

				if (isOptionVisible) {
					isVisible = true;
				}
			}
			return isVisible;
		}

		/**
		 * Returns a component for an option.
		 * 
		 * @param option
		 *            Option.
		 * @param canCreateComponent
		 *            Tells that the component should be created if it does not
		 *            exist.
		 * @return Component.
		 */
		JComponent getComponent(IOption option, boolean canCreateComponent) {
			JComponent optionComponent = this.optionComponents.get(option);
			// Editors are created once per option and cached. Later calls return the same
			// component.
			if (optionComponent == null && canCreateComponent) {
				optionComponent = createComponent(option);
				optionComponent.setToolTipText(formatWithSuffix("", option.getDescription()));

				this.optionComponents.put(option, optionComponent);
			}
			return optionComponent;
		}

		/**
		 * Creates a component for an option.
		 * 
		 * @param option
		 *            Option.
		 * @return Component.
		 */
		private JComponent createComponent(IOption option) {
			OptionType optionType = option.getOptionType();
			if (optionType == OptionType.Boolean) {
				return new OptionCheckBox(option);
			}
			if (optionType == OptionType.Enum) {
				return new OptionComboBox(option);
			}
			if (optionType == OptionType.Password) {
				return new OptionPasswordField(option);
			}
			if (optionType == OptionType.String) {
				return new OptionTextField(option);
			}
			if (optionType == OptionType.Group) {
				return new OptionGroupField(option);
			}
			if (optionType == OptionType.File) {
				return new OptionFileField(option);
			}
			if (optionType == OptionType.InternalFile) {
				return new OptionInternalFileField(option);
			}
			if (optionType == OptionType.Folder) {
				return new OptionFolderField(option);
			}
			return new OptionTextField(option);
		}

		/**
		 * Add a field.
		 * 
		 * @param option
		 *            Option.
		 * @param component
		 *            Field editor component.
		 */
		private void addField(IOption option, JComponent component) {
			JLabel textLabel = new JLabel();
			if (option != null) {
				textLabel.setText(formatWithSuffix("", option.getValueName()));

				String toolTipText = formatWithSuffix("", option.getDescription());
				textLabel.setToolTipText(toolTipText);
				component.setToolTipText(toolTipText);
			}

			this.constraints.gridheight = 1;
			this.constraints.weighty = 0.0;
			// A group editor spans the remaining rows and takes the vertical extra space. Other
			// rows keep their natural height.
			if (option != null && option.getOptionType() == OptionType.Group) {
				this.constraints.gridheight = GridBagConstraints.REMAINDER;
				this.constraints.weighty = 1.0;
			}

			addComponent(textLabel, this.rowsNb, 0);
			addComponent(component, this.rowsNb, 1);
			this.optionLabels.put(component, textLabel);
			this.rowsNb++;
		}

		/**
		 * Add a component at a row and given column.
		 * 
		 * @param component
		 *            Component t add.
		 * @param row
		 *            Row number.
		 * @param column
		 *            Column number.
		 */
		private void addComponent(JComponent component, int row, int column) {
			this.constraints.gridx = column;
			this.constraints.gridy = row;
			// Weight 0 for the label column and 100 for the value column, so all extra width goes
			// to the editors.
			this.constraints.weightx = column * 100;
			this.constraints.fill = column == 0 ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
			add(component, this.constraints);
			int componentHeight = component.getPreferredSize().height;
			// Only single-row components count toward the row height, so a tall group editor does
			// not inflate every row.
			if (this.constraints.gridheight == 1) {
				if (this.componentMaxHeight < componentHeight) {
					this.componentMaxHeight = componentHeight;
				}
			}
		}

		/**
		 * Returns the options displayed in this topic.
		 * 
		 * @return Options.
		 */
		Iterable<IOption> getOptions() {
			return this.optionComponents.keySet();
		}

		/**
		 * Returns options number in the topic.
		 * 
		 * @return Options number.
		 */
		int getOptionsNb() {
			return this.rowsNb;
		}

		/**
		 * Returns the component height.
		 * 
		 * @return Component height.
		 */
		int getComponentHeight() {
			return this.componentMaxHeight;
		}

	}

	/**
	 * Panel that displays texts.
	 * 
	 */
	final class TextPanel extends JPanel implements IAppender, ComponentListener {

		/**
		 * Serial ID.
		 */
		private static final long serialVersionUID = -6890552694634812090L;

		/**
		 * Text area.
		 */
		private final JTextArea logArea;

		/**
		 * Script area.
		 */
		private final JTextArea scriptArea;

		/**
		 * Scroll bar of the log areas.
		 */
		private final JScrollBar logAreaVerticalScrollBar;

		/**
		 * Text area border.
		 */
		private final TitledBorder logAreaBorder;

		/**
		 * Script area border.
		 */
		private final TitledBorder scriptAreaBorder;

		/**
		 * Text splitters.
		 */
		private final JSplitPane textSplitPane;

		/**
		 * Redirected output stream.
		 */
		private PrintStream redirectedOutput;

		/**
		 * File path of the redirected output stream.
		 */
		private String redirectedOuputFilePath;

		/**
		 * Tells that log only goes to file.
		 */
		private boolean fileOnly;

		/**
		 * Constructor.
		 */
		TextPanel() {
			super();
			setLayout(new GridLayout());

			this.logArea = new JTextArea();
			this.logArea.setLineWrap(true);
			this.logArea.setWrapStyleWord(true);
			this.logArea.setEditable(false);
			JScrollPane logAreaScrollPane = new JScrollPane(this.logArea);
			logAreaScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			this.logAreaBorder = createTitledBorder();
			logAreaScrollPane.setBorder(this.logAreaBorder);
			this.logAreaVerticalScrollBar = logAreaScrollPane.getVerticalScrollBar();

			this.scriptArea = new JTextArea();
			this.scriptArea.setLineWrap(true);
			this.scriptArea.setWrapStyleWord(true);
			this.scriptArea.setEditable(false);
			JScrollPane scriptAreaScrollPane = new JScrollPane(this.scriptArea);
			scriptAreaScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			this.scriptAreaBorder = createTitledBorder();
			scriptAreaScrollPane.setBorder(this.scriptAreaBorder);

			this.textSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, logAreaScrollPane, scriptAreaScrollPane);
			this.textSplitPane.setContinuousLayout(true);
			this.textSplitPane.setOneTouchExpandable(true);
			// Extra height goes to the log area on top, and the script area keeps its preferred
			// size.
			this.textSplitPane.setResizeWeight(1.0);
			this.textSplitPane.addComponentListener(this);

			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), getBorder()));
			add(this.textSplitPane);
			this.redirectedOutput = null;
			this.redirectedOuputFilePath = null;
			this.fileOnly = false;
		}

		/**
		 * Creates a titled border.
		 * 
		 * @return titled border.
		 */
		TitledBorder createTitledBorder() {
			return BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), "");
		}

		/**
		 * Returns the log area vertical scroll bar.
		 * 
		 * @return Bar.
		 */
		JScrollBar getLogAreaVerticalScrollBar() {
			return this.logAreaVerticalScrollBar;
		}

		/**
		 * Initialize texts.
		 */
		void initializeTexts() {
			this.logAreaBorder.setTitle(format("GUIAPP_LOGPANE"));
			this.scriptAreaBorder.setTitle(format("GUIAPP_SCRIPTPANE"));
		}

		/**
		 * Clear log.
		 */
		void clearLog() {
			this.logArea.setText("");
		}

		/**
		 * Add text with the log.
		 * 
		 * @param id
		 *            Text id.
		 * @param values
		 *            Text values.
		 */
		synchronized void addLog(String id, Object... values) {
			// Synchronized like appendLog, so messages from the runner thread and from the logger
			// are not interleaved mid-text.
			addToLog(format(id, values));
		}

		/**
		 * Add a line feed in the log.
		 */
		void addLogln() {
			addToLog("\n");
		}

		/**
		 * Add text with the log
		 * 
		 * @param logText
		 *            Text.
		 */
		void addToLog(String logText) {
			// When output is redirected, text always goes to the file. In file-only mode it stops
			// there and does not reach the log area.
			if (this.redirectedOutput != null) {
				this.redirectedOutput.print(logText);
				if (this.fileOnly) {
					return;
				}
			}
			this.logArea.append(logText);
			// Scrolling is queued on the event thread so it runs after the append has updated the
			// scroll range, which keeps the last line in view.
			Runnable doWorkRunnable = new Runnable() {
				@Override
				public void run() {
					JScrollBar applicationLogAreaVerticalScrollBar = getLogAreaVerticalScrollBar();
					applicationLogAreaVerticalScrollBar.setValue(applicationLogAreaVerticalScrollBar.getMaximum()
							- applicationLogAreaVerticalScrollBar.getVisibleAmount());
				}
			};
			SwingUtilities.invokeLater(doWorkRunnable);
		}

		/**
		 * Sets log to file mode.
		 * 
		 * @param fileOnly
		 *            Tells that log only goes to file.
		 */
		void setLogToFileMode(boolean fileOnly) {
			this.fileOnly = fileOnly;
		}

		/**
		 * Clear script.
		 */
		void clearScript() {
			this.scriptArea.setText("");
		}

		/**
		 * Add text to the script area.
		 * 
		 * @param script
		 *            Text.
		 */
		void addScript(String script) {
			// Scripts are separated by one blank line. For example, "a" then "b" gives "a\n\nb".
			String fullScript = this.scriptArea.getText();
			if (!StringHelper.isEmpty(fullScript)) {
				fullScript += "\n\n";
			}
			fullScript += script;
			this.scriptArea.setText(fullScript);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.brinorix.util.Logger.IAppender#appendLog(java.lang.String)
		 */
		@Override
		public synchronized void appendLog(String text) {
			addToLog(text);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.
		 *      ComponentEvent)
		 */
		@Override
		public void componentHidden(ComponentEvent event) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.
		 *      ComponentEvent)
		 */
		@Override
		public void componentMoved(ComponentEvent event) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent
		 * )
		 */
		@Override
		public void componentResized(ComponentEvent event) {
			// The divider is reset on every resize, so any position the user dragged to is lost
			// when the pane resizes.
			this.textSplitPane.resetToPreferredSizes();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.
		 *      ComponentEvent)
		 */
		@Override
		public void componentShown(ComponentEvent event) {
		}

		/**
		 * Defines the file path where will be redirected the output.
		 * 
		 * @param outputFilePath
		 *            Output file path.
		 * @return <I>True</I> if the file can be redirected.
		 */
		public boolean setOutputFilePath(String outputFilePath) {
			// Any previous redirection is flushed and closed first. A null or empty path therefore
			// just stops redirection.
			if (this.redirectedOutput != null) {
				this.redirectedOutput.flush();
				this.redirectedOutput.close();
				this.redirectedOutput = null;
				this.redirectedOuputFilePath = null;
			}
			if (!StringHelper.isEmpty(outputFilePath)) {
				try {
					this.redirectedOutput = new PrintStream(new FileOutputStream(outputFilePath));
					this.redirectedOuputFilePath = outputFilePath;
				} catch (FileNotFoundException e) {
					addLog("GUIAPP_FILE_NOT_FOUND_ERROR", "FILE_PATH", outputFilePath);
				}
			}
			// True only when a new file was opened. If the file cannot be created, the error is
			// logged to the panel and false is returned.
			if (this.redirectedOuputFilePath != null) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the file path where is redirected the output.
		 * 
		 * @return Output file path.
		 */
		public String getOutputFilePath() {
			return this.redirectedOuputFilePath;
		}
	}

	/**
	 * File filter class based on mask.
	 * 
	 */
	private static class MaskFileFilter extends FileFilter {

		/**
		 * Mask file filter.
		 */
		private final com.brinorix.util.MaskFileFilter maskFileFilter;

		/**
		 * File mask description.
		 */
		private String description;

		/**
		 * Constructor.
		 */
		MaskFileFilter() {
			this.maskFileFilter = new com.brinorix.util.MaskFileFilter();
			this.description = null;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
		 */
		@Override
		public boolean accept(File file) {
			// Directories always pass, so the user can still browse into folders that hold
			// matching files.
			if (file.isDirectory()) {
				return true;
			}
			return this.maskFileFilter.accept(file);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.swing.filechooser.FileFilter#getDescription()
		 */
		@Override
		public String getDescription() {
			return this.description;
		}

		/**
		 * Defines the file mask.
		 * 
		 * @param description
		 *            Description of the mask.
		 * @param fileMask
		 *            File mask.
		 */
		public void setFileMask(String description, String fileMask) {
			this.description = description;
			// A null mask matches every file with "*", and the description then has no mask
			// suffix. Otherwise it reads e.g. "Options file (*.properties)".
			if (fileMask != null) {
				this.description += " (" + fileMask + ")";
				this.maskFileFilter.setFileMask(fileMask);
			} else {
				this.maskFileFilter.setFileMask("*");
			}
		}

	}

	/**
	 * Constructor of GUIApplication.
	 */
	protected GUIApplication() {
		this(false);
	}

	/**
	 * Constructor of GUIApplication.
	 * 
	 * @param exclusiveApplications
	 *            Tells that only one application can be selected.
	 */
	protected GUIApplication(boolean exclusiveApplications) {
		super();
		// The window starts at half the screen width and height.
		Toolkit kit = Toolkit.getDefaultToolkit(); // Defines Toolkit
		Dimension screenSize = kit.getScreenSize(); // Get size of screen
		int screenWidth = screenSize.width; // Width of the screen
		int screenHeight = screenSize.height; // Height of the screen
		setLocation(screenWidth / 4, screenHeight / 4);
		setSize(screenWidth / 2, screenHeight / 2);

		setResizable(true);

		this.menuBar = new JMenuBar();
		setJMenuBar(this.menuBar);

		this.commandsToolBar = new CommandsToolBar(exclusiveApplications);
		add(this.commandsToolBar, BorderLayout.NORTH);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		this.optionsPanel = new JPanel();
		this.optionsPanel.setLayout(new BoxLayout(this.optionsPanel, BoxLayout.Y_AXIS));
		mainPanel.add(this.optionsPanel, BorderLayout.NORTH);

		this.optionsTopicsPanel = new OptionsTopicsPanel();
		this.optionsPanel.add(this.optionsTopicsPanel);

		this.textPanel = new TextPanel();
		mainPanel.add(this.textPanel, BorderLayout.CENTER);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		setLookAndFeel();

		this.mainApplication = null;
		this.name = null;
		this.version = null;
		this.info = null;
		this.applications = null;
		this.applicationOptions = new LinkedList<CommandLineApplication.IOption>();
		this.applicationOptionsFilePath = null;
		this.guiApplicationHTMLHelpFileURI = null;
		this.applicationIcon = null;
		this.currentOptionMode = null;
		this.applicationRunner = null;
		this.initialized = false;
	}

	/**
	 * Set the look and feel of the GUI.
	 */
	private void setLookAndFeel() {
		try {
			// If the system look and feel cannot be set, the default one stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
		}
		SwingUtilities.updateComponentTreeUI(this);
	}

	/**
	 * Runs the application.
	 * 
	 * @param args
	 *            Application arguments.
	 */
	protected final void run(final String[] args) {
		try {
			// The whole GUI runs in its own logging context with the default print-stream writer.
			// A LogException is rethrown unchecked.
			Logging.runInNewContext("Command-line GUI", new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					internalRun(args);
					return null;
				}
			}, new ILogWriterConfiguration[] { PrintStreamLogConfiguration.getDefault(true) });
		} catch (LogException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds and displays the GUI.
	 * 
	 * @param args
	 *            Application arguments.
	 */
	private void internalRun(String[] args) {

		// The chooser and its filter are created before any editor, because file fields open them
		// through getFilePath.
		this.maskFileFilter = new MaskFileFilter();
		this.fileChooser = new JFileChooser(new File(".").getAbsolutePath());
		this.fileChooser.setFileFilter(this.maskFileFilter);

		this.mainApplication = getMainApplication();
		this.name = this.mainApplication.getName();
		this.version = this.mainApplication.getVersion();
		this.info = this.mainApplication.getInfo();
		// getApplications defaults to the main application, so mainApplication must be set before
		// this call.
		this.applications = getApplications();

		// Get simple name
		Class<?> guiLoadedClass = getClass();
		String guiApplicationName = guiLoadedClass.getSimpleName();
		// The default options file is the GUI class's simple name with ".properties", searched in
		// the user path. A later "-options" argument may replace it.
		this.applicationOptionsFilePath = FileHelper.findFilePath(false, guiApplicationName + ".properties",
				new String[] { FileHelper.getUserPath() });

		InputStream inputStream;
		this.textLogger = new Logger(this.textPanel);
		this.loggingConfiguration = new LoggerLogWriterConfiguration(this.textLogger);
		this.textLogger.loadMessages(GUIApplication.class, "GUIApplication.logmessages");
		String guiApplicationMessageFilePath = guiApplicationName + ".logmessages";
		this.textLogger.loadMessages(guiLoadedClass, guiApplicationMessageFilePath);

		// Help is the class's own HTML page in "help", or "index.html" there. With neither, the
		// help command shows a text dialog instead.
		String guiApplicationHTMLHelpFilePath = FileHelper.findFilePath(guiApplicationName + ".html",
				new String[] { "help" });
		if (guiApplicationHTMLHelpFilePath == null) {
			guiApplicationHTMLHelpFilePath = FileHelper.findFilePath("index.html", new String[] { "help" });
		}
		if (guiApplicationHTMLHelpFilePath != null) {
			this.guiApplicationHTMLHelpFileURI = FileHelper.buildURI(guiApplicationHTMLHelpFilePath);
		}

		try {
			// A GIF is tried before a PNG. The image sets the window icon and also the about-box
			// icon.
			inputStream = FileHelper.openInputStream(this.textLogger, guiLoadedClass, "",
					guiApplicationName + ".gif");
			if (inputStream == null) {
				inputStream = FileHelper.openInputStream(this.textLogger, guiLoadedClass, "", guiApplicationName + ".png");
			}
			if (inputStream != null) {
				Image image = ImageIO.read(inputStream);
				this.setIconImage(image);
				inputStream.close();
				this.applicationIcon = new ImageIcon(image);
			}
		} catch (IOException e) {
		}

		try {
			inputStream = FileHelper.openInputStream(this.textLogger, guiLoadedClass, "",
					guiApplicationName + "About.gif");
			if (inputStream == null) {
				inputStream = FileHelper.openInputStream(this.textLogger, guiLoadedClass, "",
						guiApplicationName + "About.png");
			}
			if (inputStream != null) {
				Image imageAbout = ImageIO.read(inputStream);
				inputStream.close();
				// An "About" image replaces the about-box icon only. The window icon stays the one
				// loaded above.
				this.applicationIcon = new ImageIcon(imageAbout);
			}
		} catch (IOException e) {
		}

		// A mode menu entry is added only when at least one option of some application uses that
		// mode.
		boolean showRegularMode = false;
		boolean showAdvancedMode = false;
		boolean showExpertMode = false;
		for (CommandLineApplication application : this.applications) {
			for (IOption option : application.getOptions()) {
				OptionMode applicationOptionMode = option.getOptionMode();
				if (applicationOptionMode == OptionMode.Regular) {
					showRegularMode = true;
				}
				if (applicationOptionMode == OptionMode.Advanced) {
					showAdvancedMode = true;
				}
				if (applicationOptionMode == OptionMode.Expert) {
					showExpertMode = true;
				}
			}
		}
		addCommands(showRegularMode, showAdvancedMode, showExpertMode);

		this.textPanel.initializeTexts();

		boolean isOptionFilePathArg = false;
		// Regular is the start mode. "-advanced" and "-expert" raise it, and the last one given
		// wins.
		setOptionMode(OptionMode.Regular);
		for (String arg : args) {
			if (isOptionFilePathArg) {
				isOptionFilePathArg = false;
				// The argument after "-options" is taken as the options file only if that file
				// exists. Otherwise the default path is kept.
				if (FileHelper.existFile(arg)) {
					this.applicationOptionsFilePath = arg;
				}
			}
			if (arg.charAt(0) == '-') {
				String optionName = arg.substring(1);
				if ("expert".equals(optionName)) {
					setOptionMode(OptionMode.Expert);
				} else if ("advanced".equals(optionName)) {
					setOptionMode(OptionMode.Advanced);
				} else if ("options".equals(optionName)) {
					isOptionFilePathArg = true;
				}
			}
		}

		OptionGroup[] optionGroups = getOptionGroups();
		boolean mainApplicationFound = false;
		// The main application must be one of the registered applications. Otherwise the window
		// still opens, but all toolbar commands are disabled at the end.
		for (CommandLineApplication application : this.applications) {
			if (application == this.mainApplication) {
				mainApplicationFound = true;
			}
			application.setOut(this.textLogger);
			for (IOption option : application.getOptions()) {
				if (option.getOptionType() == OptionType.Help) {
					continue;
				}
				// A group's main option is replaced by the group itself, and its other members are
				// dropped, so each group is shown and saved once, under the main option's name.
				// The main-option test comes first, so an option that is both a main option and a
				// member of another group becomes the group.
				for (OptionGroup optionGroup : optionGroups) {
					if (optionGroup.isMainOption(option)) {
						option = optionGroup;
						break;
					}
					if (optionGroup.containsOption(option)) {
						option = null;
						break;
					}
				}
				if (option != null) {
					this.applicationOptions.add(option);
				}
			}
		}
		this.optionsTopicsPanel.setOptions(this.applicationOptions);
		// Set only after all editors exist, so the optionChanged calls fired while editors were
		// built and reset were ignored.
		this.initialized = true;

		optionChanged(null);

		// Saved options override the defaults set while building the panels, and the editors then
		// re-read them.
		if (FileHelper.existFile(this.applicationOptionsFilePath)) {
			if (loadOptions(this.applicationOptionsFilePath)) {
				this.optionsTopicsPanel.readOptions();
			}
		}

		this.commandsToolBar.refreshDisplay();
		this.commandsToolBar.enableComponents();

		setTitle(formatWithSuffix("CAPTION", this.name));

		// Applied again so components created since the constructor also take the system look and
		// feel.
		setLookAndFeel();
		setVisible(true);

		// This is checked after the window is shown, so the message appears in the visible log.
		if (!mainApplicationFound) {
			this.textPanel.addLog("GUIAPP_MAIN_APPLICATION_NOT_FOUND");
			this.commandsToolBar.disableAllCommands();
		}
	}

	/**
	 * Add commands.
	 * 
	 * @param showRegularMode
	 *            Indicates that regular mode option should be shown.
	 * @param showAdvancedMode
	 *            Indicates that advanced mode option should be shown.
	 * @param showExpertMode
	 *            Indicates that expert mode option should be shown.
	 */
	private void addCommands(boolean showRegularMode, boolean showAdvancedMode, boolean showExpertMode) {
		this.commandsToolBar.addMenu("GUIAPP_FILE");

		this.commandsToolBar.addMenuCommand("GUIAPP_LOAD_OPTIONS_COMMAND", new LoadOptionsCommand());
		this.commandsToolBar.addMenuCommand("GUIAPP_SAVE_OPTIONS_COMMAND", new SaveOptionsCommand());
		this.commandsToolBar.addMenuCommand("GUIAPP_RESET_OPTIONS_COMMAND", new ResetOptionsCommand());
		this.commandsToolBar.addMenuSeparator();
		this.commandsToolBar.addMenuCommand("GUIAPP_QUIT_COMMAND", new QuitCommand());

		this.commandsToolBar.addMenu("GUIAPP_VIEW");
		this.commandsToolBar.addCommand("GUIAPP_CLEAR_LOG_COMMAND", new ClearLogCommand());
		this.commandsToolBar.addMenuSeparator();
		if (showRegularMode) {
			this.regularModeRadioButton = this.commandsToolBar.addMenuChoice("GUIAPP_REGULAR_MODE_COMMAND",
					new RegularModeCommand());
		}
		if (showAdvancedMode) {
			this.advancedModeRadioButton = this.commandsToolBar.addMenuChoice("GUIAPP_ADVANCED_MODE_COMMAND",
					new AdvancedModeCommand());
		}
		if (showExpertMode) {
			this.expertModeRadioButton = this.commandsToolBar.addMenuChoice("GUIAPP_EXPERT_MODE_COMMAND",
					new ExpertModeCommand());
		}

		this.commandsToolBar.addMenu("GUIAPP_APPLICATION");
		this.runButton = this.commandsToolBar.addToolCommand("GUIAPP_RUN_APPLICATION_COMMAND", new RunCommand(), true);
		this.runMenuItem = this.commandsToolBar.addMenuCommand("GUIAPP_RUN_APPLICATION_COMMAND", new RunCommand());
		this.commandsToolBar.setApplications(this.applications);

		this.commandsToolBar.addMenu("GUIAPP_HELP");
		this.commandsToolBar.addMenuCommand("GUIAPP_HELP_COMMAND", new HelpCommand());
		this.commandsToolBar.addMenuSeparator();
		this.commandsToolBar.addMenuCommand("GUIAPP_ABOUT_COMMAND", new AboutCommand());
	}

	/**
	 * Display the file chooser.
	 * 
	 * @param openFile
	 *            Indicates that a file will be open.
	 * @param folderSelection
	 *            Indicates that the selection should be folder and not file.
	 * @param fileDescription
	 *            File description.
	 * @param fileMask
	 *            File mask.
	 * @param initialFilePath
	 *            Initial file path.
	 * @return Selected file path.
	 */
	String getFilePath(boolean openFile, boolean folderSelection, String fileDescription, String fileMask,
			String initialFilePath) {
		this.maskFileFilter.setFileMask(fileDescription, fileMask);
		this.fileChooser.setFileSelectionMode(folderSelection ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		// The accept-all filter is removed, so the mask filter is the only choice.
		this.fileChooser.setAcceptAllFileFilterUsed(false);
		this.fileChooser.setSelectedFile(new File(initialFilePath));
		int ret = (openFile ? this.fileChooser.showOpenDialog(this) : this.fileChooser.showSaveDialog(this));
		// Null means the dialog was cancelled or closed.
		if (ret == JFileChooser.APPROVE_OPTION) {
			return this.fileChooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}

	/**
	 * Returns the commands toolbar.
	 * 
	 * @return toolbar.
	 */
	CommandsToolBar getCommandsToolBar() {
		return this.commandsToolBar;
	}

	/**
	 * Returns the text panel.
	 * 
	 * @return Panel.
	 */
	TextPanel getTextPanel() {
		return this.textPanel;
	}

	/**
	 * Returns the run button.
	 * 
	 * @return button.
	 */
	JButton getRunButton() {
		return this.runButton;
	}

	/**
	 * Returns the run menu item.
	 * 
	 * @return menu item.
	 */
	JMenuItem getRunMenuItem() {
		return this.runMenuItem;
	}

	/**
	 * Returns the options panel.
	 * 
	 * @return Panel.
	 */
	JPanel getOptionsPanel() {
		return this.optionsPanel;
	}

	/**
	 * Returns the options topics panel.
	 * 
	 * @return Panel.
	 */
	OptionsTopicsPanel getOptionsTopicsPanel() {
		return this.optionsTopicsPanel;
	}

	/**
	 * Returns the registered main application.
	 * 
	 * @return Application.
	 */
	CommandLineApplication getRegisteredMainApplication() {
		return this.mainApplication;
	}

	/**
	 * Returns the registered applications.
	 * 
	 * @return Applications.
	 */
	CommandLineApplication[] getRegisteredApplications() {
		return this.applications;
	}

	/**
	 * Returns the registered options.
	 * 
	 * @return Options.
	 */
	List<IOption> getRegisteredOptions() {
		return this.applicationOptions;
	}

	/**
	 * Returns the HTML help URI.
	 * 
	 * @return URI.
	 */
	URI getGUIApplicationHTMLHelpFileURI() {
		return this.guiApplicationHTMLHelpFileURI;
	}

	/**
	 * Returns the application icon.
	 * 
	 * @return Application icon.
	 */
	Icon getApplicationIcon() {
		return this.applicationIcon;
	}

	/**
	 * Returns the options file path.
	 * 
	 * @return Options file path.
	 */
	String getOptionsFilePath() {
		return this.applicationOptionsFilePath;
	}

	/**
	 * Sets the options file path.
	 * 
	 * @param optionsFilePath
	 *            Options file path.
	 */
	void setOptionsFilePath(String optionsFilePath) {
		this.applicationOptionsFilePath = optionsFilePath;
	}

	/**
	 * Returns the current option mode.
	 * 
	 * @return Option mode.
	 */
	OptionMode getOptionMode() {
		return this.currentOptionMode;
	}

	/**
	 * Sets the option mode.
	 * 
	 * @param optionMode
	 *            Option mode.
	 */
	void setOptionMode(OptionMode optionMode) {
		// Only the mode items that were created are updated. Modes no option uses have no menu
		// item.
		this.currentOptionMode = optionMode;

		// Display options in the GUI
		if (this.regularModeRadioButton != null) {
			this.regularModeRadioButton.setSelected(optionMode == OptionMode.Regular);
		}
		if (this.advancedModeRadioButton != null) {
			this.advancedModeRadioButton.setSelected(optionMode == OptionMode.Advanced);
		}
		if (this.expertModeRadioButton != null) {
			this.expertModeRadioButton.setSelected(optionMode == OptionMode.Expert);
		}
	}

	/**
	 * Returns the application runner.
	 * 
	 * @return Application runner.
	 */
	Thread getApplicationRunner() {
		return this.applicationRunner;
	}

	/**
	 * Sets the application runner.
	 * 
	 * @param applicationRunner
	 *            Application runner.
	 */
	void setApplicationRunner(Thread applicationRunner) {
		this.applicationRunner = applicationRunner;
	}

	/**
	 * Returns the registered info.
	 * 
	 * @return Info
	 */
	String getInfo() {
		return this.info;
	}

	/**
	 * Returns the registered version.
	 * 
	 * @return Version
	 */
	String getVersion() {
		return this.version;
	}

	/**
	 * Run command.
	 *
	 */
	class RunCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			// The run command toggles. While a runner thread exists, it stops that thread and
			// restores the run state; otherwise it starts a new runner.
			Thread applicationApplicationRunner = getApplicationRunner();
			if (applicationApplicationRunner != null) {
				TextPanel applicationTextPanel = getTextPanel();
				applicationApplicationRunner.stop();
				setApplicationRunner(null);

				applicationTextPanel.setOutputFilePath(null);

				applicationTextPanel.addLogln();
				applicationTextPanel.addLog("GUIAPP_EXECUTION_ABORTED");
				applicationTextPanel.addLogln();

				getRunButton().setText(format("GUIAPP_RUN_APPLICATION_COMMAND"));
				getRunMenuItem().setText(format("GUIAPP_RUN_APPLICATION_COMMAND"));
				getCommandsToolBar().stopProgress();
			} else {
				// The runner switches the button and menu texts to the stop command, so the next
				// click lands in the stop branch.
				applicationApplicationRunner = new Thread(new ApplicationRunner());
				setApplicationRunner(applicationApplicationRunner);
				applicationApplicationRunner.start();
			}
		}

	}

	/**
	 * Application runner class.
	 *
	 */
	class ApplicationRunner implements Runnable {

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			TextPanel applicationTextPanel = getTextPanel();
			JButton applicationRunButton = getRunButton();
			JMenuItem applicationRunMenuItem = getRunMenuItem();
			CommandsToolBar applicationCommandsToolBar = getCommandsToolBar();
			OptionsTopicsPanel applicationOptionsTopicsPanel = getOptionsTopicsPanel();

			applicationRunButton.setText(format("GUIAPP_STOP_APPLICATION_COMMAND"));
			applicationRunMenuItem.setText(format("GUIAPP_STOP_APPLICATION_COMMAND"));
			applicationCommandsToolBar.startProgress();

			// Editor contents are saved into the options before any command line is built or any
			// application runs.
			applicationOptionsTopicsPanel.saveOptions();
			applicationTextPanel.addLog("GUIAPP_OPTIONS_SAVED");
			applicationTextPanel.addLogln();

			// Redirect the log to the filepath defined by the main
			// application if defined
			if (applicationTextPanel.setOutputFilePath(getRegisteredMainApplication().getOutputFilePath())) {
				// The version or info header is written in file-only mode, so it goes to the
				// output file and not to the log area.
				applicationTextPanel.setLogToFileMode(true);
				String applicationVersion = GUIApplication.this.getVersion();
				if (!StringHelper.isEmpty(applicationVersion)) {
					applicationTextPanel.addLog("GUIAPP_VERSION", "VERSION", applicationVersion);
				} else {
					applicationTextPanel.addToLog(GUIApplication.this.getInfo());
				}
				applicationTextPanel.addLogln();
				applicationTextPanel.setLogToFileMode(false);
			}

			// Build the scripts
			applicationTextPanel.clearScript();

			// Run applications
			boolean runFailed = false;
			// Selected applications run one after another in registration order, and the loop
			// stops at the first failure.
			for (final CommandLineApplication application : getRegisteredApplications()) {
				if (!applicationCommandsToolBar.isApplicationEnabled(application)) {
					continue;
				}

				final String commandLine = getCommandLine(application);
				applicationTextPanel.addScript(commandLine);

				boolean optionOk;
				try {
					// Option checks run in their own logging context writing to the GUI logger, so
					// messages appear in the log panel. A LogException counts as failed checks.
					optionOk = Logging.runInNewContext("Command-line through GUI", new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							return application.checkOptions();
						}

					}, new ILogWriterConfiguration[] { loggingConfiguration }).booleanValue();
				} catch (LogException e) {
					optionOk = false;
				}
				if (optionOk) {
					applicationTextPanel.addLogln();
					applicationTextPanel.appendLog(commandLine);
					applicationTextPanel.addLogln();
					try {
						// While the application runs, its output goes only to the output file when
						// one is open. Without redirection it still reaches the log area.
						applicationTextPanel.setLogToFileMode(true);
						// The error code is cleared before each run, so a code left from an
						// earlier run is not reported again.
						application.setErrorCode(0);
						Logging.runInNewContext("Command-line through GUI", new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								application.process();
								return null;
							}

						}, new ILogWriterConfiguration[] { loggingConfiguration });
						applicationTextPanel.setLogToFileMode(false);
					} catch (ThreadDeath e) {
						// The thread was stopped from RunCommand, which already resets the
						// buttons, progress bar and redirection. Returning here avoids logging a
						// failure or resetting them twice.
						return;
					} catch (Throwable e) {
						runFailed = true;
						applicationTextPanel.setLogToFileMode(false);
						applicationTextPanel.addLog("GUIAPP_EXECUTION_ERROR", "SYSLOG", commandLine + " => " + toString(e));
						applicationTextPanel.addLogln();
					}
					int errorCode = application.getErrorCode();
					if (errorCode != 0) {
						runFailed = true;
						applicationTextPanel.setLogToFileMode(false);
						applicationTextPanel.addLog("GUIAPP_EXECUTION_ERROR", "SYSLOG", commandLine + " => " + errorCode);
						applicationTextPanel.addLogln();
					}
				} else {
					runFailed = true;
					applicationTextPanel.setLogToFileMode(false);
					applicationTextPanel.addLog("GUIAPP_EXECUTION_OPTIONS_ERROR", "COMMAND_LINE", commandLine);
					applicationTextPanel.addLogln();
				}

				// Both an exception and a non-zero error code set runFailed, so later applications
				// are not run.
				if (runFailed) {
					break;
				}

				applicationTextPanel.addLogln();
			}

			// The path is read before redirection is closed, because setOutputFilePath(null)
			// clears it.
			String outputFilePath = applicationTextPanel.getOutputFilePath();

			// The runner is cleared before the buttons are reset, so the next click starts a new
			// run instead of stopping this one.
			setApplicationRunner(null);
			applicationTextPanel.setOutputFilePath(null);

			if (outputFilePath != null) {
				applicationTextPanel.addLog("GUIAPP_EXECUTION_LOGGED", "LOG_FILE_PATH", outputFilePath);
				applicationTextPanel.addLogln();
			}

			applicationTextPanel.addLog(runFailed ? "GUIAPP_EXECUTION_FAILED" : "GUIAPP_EXECUTION_COMPLETED");
			applicationTextPanel.addLogln();
			applicationTextPanel.addLogln();

			applicationRunButton.setText(format("GUIAPP_RUN_APPLICATION_COMMAND"));
			applicationRunMenuItem.setText(format("GUIAPP_RUN_APPLICATION_COMMAND"));
			applicationCommandsToolBar.stopProgress();
		}

		/**
		 * Analyze recursively a throwable cause
		 * 
		 * @param throwable
		 *            Throwable to parse.
		 * 
		 * @return Error string.
		 */
		private String toString(Throwable throwable) {
			// Joins the cause chain with " >> ", e.g. "java.io.IOException: a >>
			// java.io.FileNotFoundException: b". The loop ends when a throwable's cause is null or
			// the throwable itself.
			String message = throwable.toString();
			Throwable cause = throwable.getCause();
			while (cause != null && throwable != cause) {
				throwable = cause;
				message += " >> " + throwable.toString();
				cause = throwable.getCause();
			}
			return message;
		}

	}

	/**
	 * Load option command.
	 * 
	 */
	class LoadOptionsCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			String newOptionsFilePath = getFilePath(true, false, format("GUIAPP_OPTIONS_FILE"), "*.properties",
					getOptionsFilePath());
			if (newOptionsFilePath == null) {
				return;
			}
			setOptionsFilePath(newOptionsFilePath);

			if (loadOptions(newOptionsFilePath)) {
				getOptionsTopicsPanel().readOptions();
				getTextPanel().addLog("GUIAPP_OPTIONS_LOADED");
				getTextPanel().addLogln();
			}
		}

	}

	/**
	 * Save option command.
	 * 
	 */
	class SaveOptionsCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			String newOptionsFilePath = getFilePath(false, false, format("GUIAPP_OPTIONS_FILE"), "*.properties",
					getOptionsFilePath());
			if (newOptionsFilePath == null) {
				return;
			}
			setOptionsFilePath(newOptionsFilePath);
			getOptionsTopicsPanel().saveOptions();
			saveOptions(newOptionsFilePath);
			getTextPanel().addLog("GUIAPP_OPTIONS_SAVED");
			getTextPanel().addLogln();
		}

	}

	/**
	 * Reset option command.
	 * 
	 */
	class ResetOptionsCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			getOptionsTopicsPanel().resetOptions();
			getTextPanel().addLog("GUIAPP_OPTIONS_RESET");
			getTextPanel().addLogln();
		}

	}

	/**
	 * Clear log command.
	 * 
	 */
	class ClearLogCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			getTextPanel().clearLog();
		}

	}

	/**
	 * Regular mode command.
	 * 
	 */
	class RegularModeCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			setOptionMode(OptionMode.Regular);
			getOptionsTopicsPanel().refreshOptions(null);
			getCommandsToolBar().refreshDisplay();
		}

	}

	/**
	 * Advanced mode command.
	 * 
	 */
	class AdvancedModeCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			setOptionMode(OptionMode.Advanced);
			getOptionsTopicsPanel().refreshOptions(null);
			getCommandsToolBar().refreshDisplay();
		}

	}

	/**
	 * Expert mode command.
	 * 
	 */
	class ExpertModeCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			setOptionMode(OptionMode.Expert);
			getOptionsTopicsPanel().refreshOptions(null);
			getCommandsToolBar().refreshDisplay();
		}

	}

	/**
	 * Help command.
	 * 
	 */
	class HelpCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			URI applicationGuiApplicationHTMLHelpFileURI = getGUIApplicationHTMLHelpFileURI();
			if (applicationGuiApplicationHTMLHelpFileURI != null) {
				try {
					// Desktop is reached by reflection. Any failure falls through to the plain
					// text help dialog below.
					Class<?> desktopClass = Class.forName("java.awt.Desktop");

					Method getDesktopMethod = desktopClass.getMethod("getDesktop");
					Object desktop = getDesktopMethod.invoke(null);

					Method browseMethod = desktopClass.getMethod("browse", new Class[] { URI.class });
					browseMethod.invoke(desktop, applicationGuiApplicationHTMLHelpFileURI);

					return;
				} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException
						| IllegalAccessException | InvocationTargetException ex) {
				}
			}

			StringBuilder helpBuilder = new StringBuilder();
			helpBuilder.append("\n");
			for (IOption option : getRegisteredOptions()) {
				// Private options never show in help
				if (option.getOptionType() == OptionType.Help || option.getOptionMode() == OptionMode.Private) {
					continue;
				}
				String optionName = formatWithSuffix("", option.getValueName());
				if (StringHelper.isEmpty(optionName)) {
					optionName = formatWithSuffix("", option.getName());
				}
				String optionValue = option.getValue();
				// Secured values are shown as a fixed placeholder, never as their real value.
				if (option.isSecured()) {
					optionValue = "XXXX";
				}

				helpBuilder.append("   ");
				if (StringHelper.isEmpty(optionValue)) {
					helpBuilder.append(format("GUIAPP_HELP_LIGHT_OPTION", "NAME", optionName, "DESCRIPTION",
							formatWithSuffix("", option.getDescription())));
				} else {
					helpBuilder.append(format("GUIAPP_HELP_FULL_OPTION", "NAME", optionName, "VALUE", optionValue,
							"DESCRIPTION", formatWithSuffix("", option.getDescription())));
				}

				helpBuilder.append("\n");
			}
			JOptionPane.showMessageDialog(GUIApplication.this, helpBuilder.toString(), format("GUIAPP_HELP"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Info command.
	 * 
	 */
	class AboutCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			StringBuilder helpBuilder = new StringBuilder();
			for (CommandLineApplication application : getRegisteredApplications()) {
				helpBuilder.append("\n");
				helpBuilder.append("  ").append(formatWithSuffix("", application.getName()));
				String applicationVersion = application.getVersion();
				if (!StringHelper.isEmpty(applicationVersion)) {
					helpBuilder.append("  ").append(format("GUIAPP_VERSION", "VERSION", applicationVersion));
				}
				helpBuilder.append("  ").append(application.getInfo());
			}
			helpBuilder.append("\n");
			JOptionPane.showMessageDialog(GUIApplication.this, helpBuilder.toString(), format("GUIAPP_ABOUT"),
					JOptionPane.INFORMATION_MESSAGE, getApplicationIcon());
		}

	}

	/**
	 * Quit command.
	 * 
	 */
	static class QuitCommand implements ActionListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			System.exit(0);
		}

	}

	/**
	 * Returns the formatted message.
	 * 
	 * @param id
	 *            Text id.
	 * @param values
	 *            Values.
	 * @return Text.
	 */
	String format(String id, Object... values) {
		return formatWithSuffix(null, id, values);
	}

	/**
	 * Returns the formatted message.
	 * 
	 * @param suffix
	 *            Id suffix.
	 * @param id
	 *            Id.
	 * @param values
	 *            Values.
	 * @return Text.
	 */
	String formatWithSuffix(String suffix, String id, Object... values) {
		// Builds the localization key. With a null suffix the key is the id alone. With an empty
		// suffix it is mainName-id, and with a non-empty suffix it is mainName-id-suffix; for
		// example, main name "tool", id "run" and suffix "CAPTION" give "tool-run-CAPTION". If the
		// key has no text, the bare id is returned, so callers always get a non-empty label when
		// the id is non-empty. Any non-null suffix needs mainApplication to be set, and textLogger
		// is always needed.
		String fullId;
		if (suffix != null) {
			fullId = this.mainApplication.getName() + "-" + id;
		} else {
			fullId = id;
		}
		if (!StringHelper.isEmpty(suffix)) {
			fullId += "-" + suffix;
		}
		String text = this.textLogger.getLocalizationManager().formatWithoutLog(fullId, values);
		if (StringHelper.isEmpty(text)) {
			text = id;
		}
		return text;
	}

	/**
	 * Indicates to the application that an option has changed and that the<BR/>
	 * dependencies must be recomputed.<BR/>
	 * 
	 * @param option
	 *            Option that has changed. If <I>null</I>, all the options have
	 *            been reset.
	 */
	void optionChanged(IOption option) {
		// Before initialization the panels and toolbar are incomplete, so change notifications are
		// dropped.
		if (!this.initialized) {
			return;
		}
		this.optionsTopicsPanel.refreshOptions(option);
		rebuildScripts();
	}

	/**
	 * Rebuild scripts.
	 */
	void rebuildScripts() {
		// The script area always lists the command lines of the currently selected applications
		// only.
		this.textPanel.clearScript();
		for (CommandLineApplication application : this.applications) {
			if (this.commandsToolBar.isApplicationEnabled(application)) {
				this.textPanel.addScript(getCommandLine(application));
			}
		}
	}

	/**
	 * Load options.
	 * 
	 * @param optionsFilePath
	 *            Options file path.
	 * @return <I>False</I> if the options file does not match the
	 *         application.
	 */
	boolean loadOptions(String optionsFilePath) {
		Properties optionsProperties = new Properties();
		try {
			// Update configuration parameters contained in the options file
			// configuration properties
			try (FileInputStream optionsInputStream = new FileInputStream(optionsFilePath)) {
				optionsProperties.load(optionsInputStream);
			}

			// The file must match the application's name, version and info exactly. Any mismatch
			// rejects the whole file before any option or window setting is applied.
			String applicationName = optionsProperties.getProperty("application.name");
			if (!StringHelper.isEqual(this.name, applicationName)) {
				this.textPanel.addLog("GUIAPP_WRONG_VERSION_OPTION_FILE", "OPTION_FILE_PATH", optionsFilePath);
				this.textPanel.addLogln();
				return false;
			}

			String applicationVersion = optionsProperties.getProperty("application.version");
			if (!StringHelper.isEqual(this.version, applicationVersion)) {
				this.textPanel.addLog("GUIAPP_WRONG_VERSION_OPTION_FILE", "OPTION_FILE_PATH", optionsFilePath);
				this.textPanel.addLogln();
				return false;
			}

			String applicationInfo = optionsProperties.getProperty("application.info");
			if (!StringHelper.isEqual(this.info, applicationInfo)) {
				this.textPanel.addLog("GUIAPP_WRONG_VERSION_OPTION_FILE", "OPTION_FILE_PATH", optionsFilePath);
				this.textPanel.addLogln();
				return false;
			}

			Toolkit kit = Toolkit.getDefaultToolkit(); // Defines Toolkit
			Dimension screenSize = kit.getScreenSize(); // Get size of screen
			int screenWidth = screenSize.width; // Width of the screen
			int screenHeight = screenSize.height; // Height of the screen

			// Position is applied only when both coordinates are inside the screen. Missing or
			// unreadable values default to -1 and are ignored.
			int left = StringHelper.getInt(optionsProperties.getProperty("application.left"), -1);
			int top = StringHelper.getInt(optionsProperties.getProperty("application.top"), -1);
			if (left >= 0 && left < screenWidth && top >= 0 && top < screenHeight) {
				setLocation(left, top);
			}

			int width = StringHelper.getInt(optionsProperties.getProperty("application.width"), -1);
			int height = StringHelper.getInt(optionsProperties.getProperty("application.height"), -1);
			// Size is applied only when it is positive and strictly smaller than the screen in
			// both directions.
			if (width > 0 && width < screenWidth && height > 0 && height < screenHeight) {
				setSize(width, height);
			}

			for (CommandLineApplication application : this.applications) {
				boolean isApplicationEnabled = StringHelper
						.getBoolean(optionsProperties.getProperty("enable." + application.getName()));
				this.commandsToolBar.setApplicationEnabled(application, isApplicationEnabled);
			}

			for (IOption option : this.applicationOptions) {
				if (option.getOptionType() == OptionType.Help) {
					continue;
				}

				// Jump password options
				if (option.getOptionType() == OptionType.Password) {
					continue;
				}

				// Password options are never loaded. Every other non-help option takes the file's
				// value, and one absent from the file is set to null.
				option.setValue(optionsProperties.getProperty(option.getFullName()));
			}
		} catch (FileNotFoundException e) {
			this.textPanel.addLog("GUIAPP_OPTION_FILE_NOT_FOUND_ERROR", "OPTION_FILE_PATH", optionsFilePath);
		} catch (IOException e) {
			this.textPanel.addLog("GUIAPP_OPTION_FILE_READ_ERROR", "OPTION_FILE_PATH", optionsFilePath);
		}
		// Reached on success and after a logged I/O error alike. So false means only a mismatched
		// file, and editors are re-enabled for the loaded selection.
		this.commandsToolBar.enableComponents();
		return true;
	}

	/**
	 * Save options.
	 * 
	 * @param optionsFilePath
	 *            Options file path.
	 */
	void saveOptions(String optionsFilePath) {
		Properties optionsProperties = new Properties();
		try {
			// The file records name, version and info, which loadOptions checks, then the window
			// geometry, the selected applications and the option values keyed by full name.
			String comments = "Configuration file for " + this.name + " application";
			optionsProperties.setProperty("application.name", this.name);
			// Properties take no null value: an application without a version or an info leaves
			// the key out, which loadOptions reads back as null.
			if (this.version != null) {
				optionsProperties.setProperty("application.version", this.version);
			}

			if (this.info != null) {
				optionsProperties.setProperty("application.info", this.info);
			}

			Point location = getLocation();
			optionsProperties.setProperty("application.left", String.valueOf(location.x));
			optionsProperties.setProperty("application.top", String.valueOf(location.y));

			Dimension size = getSize();
			optionsProperties.setProperty("application.width", String.valueOf(size.width));
			optionsProperties.setProperty("application.height", String.valueOf(size.height));

			int applicationWidth = StringHelper.getInt(optionsProperties.getProperty("application.width"));
			int applicationHeight = StringHelper.getInt(optionsProperties.getProperty("application.height"));
			if (applicationWidth != -1 && applicationHeight != -1) {
				setSize(applicationWidth, applicationHeight);
			}

			for (CommandLineApplication application : this.applications) {
				String isApplicationEnabled = String.valueOf(this.commandsToolBar.isApplicationEnabled(application));
				optionsProperties.setProperty("enable." + application.getName(), isApplicationEnabled);
			}
			for (IOption option : this.applicationOptions) {
				if (option.getOptionType() == OptionType.Help) {
					continue;
				}
				// Secured options are never written to the file, so passwords must be entered
				// again after loading.
				if (option.isSecured() || option.getValue() == null) {
					continue;
				}
				optionsProperties.setProperty(option.getFullName(), option.getValue());
			}
			try (FileOutputStream optionsOutputStream = new FileOutputStream(optionsFilePath)) {
				optionsProperties.store(optionsOutputStream, comments);
			}
		} catch (FileNotFoundException e) {
			this.textPanel.addLog("GUIAPP_OPTION_FILE_NOT_FOUND_ERROR", "OPTION_FILE_PATH", optionsFilePath);
		} catch (IOException e) {
			this.textPanel.addLog("GUIAPP_OPTION_FILE_WRITE_ERROR", "OPTION_FILE_PATH", optionsFilePath);
		}
	}

	/**
	 * Returns the command line for an application.
	 * 
	 * @param application
	 *            Application.
	 * @return Command line.
	 */
	String getCommandLine(CommandLineApplication application) {
		// The command line is only displayed and logged. It lists only options whose value is
		// non-empty and differs from the default, so an option left at its default never appears.
		StringBuilder commandLineBuilder = new StringBuilder();
		commandLineBuilder.append(formatWithSuffix("", application.getName()));

		for (IOption option : application.getOptions()) {
			OptionType optionType = option.getOptionType();
			if (optionType == OptionType.Help) {
				continue;
			}
			String optionValue = option.getValue();
			if (StringHelper.isEmpty(optionValue)) {
				continue;
			}

			if (StringHelper.isEqual(optionValue, option.getDefaultValue())) {
				continue;
			}

			if (option.isSecured()) {
				// The regex "." replaces every character (line terminators excepted) with "*", so
				// the masked value keeps the length of the secret, e.g. "abc" becomes "***".
				optionValue = optionValue.replaceAll(".", "*");
			}

			commandLineBuilder.append(" -").append(option.getName());
			if (optionType != OptionType.Boolean) {
				commandLineBuilder.append(" ");
				// Only a space triggers quoting. For example, option "out" with value "my dir"
				// gives  -out "my dir", while "mydir" gives  -out mydir.
				boolean hasSpace = optionValue.contains(" ");
				if (hasSpace) {
					commandLineBuilder.append("\"");
				}
				commandLineBuilder.append(optionValue);
				if (hasSpace) {
					commandLineBuilder.append("\"");
				}
			} else {
				// Boolean options carry no value. True gives "-name" and false gives "-name-",
				// e.g.  -verbose  or  -verbose-.
				if (!StringHelper.getBoolean(optionValue)) {
					commandLineBuilder.append("-");
				}
			}
		}
		return commandLineBuilder.toString();
	}

	/**
	 * Returns the main application.
	 * 
	 * @return Main application.
	 */
	protected abstract CommandLineApplication getMainApplication();

	/**
	 * Returns the applications run through the GUI.
	 * 
	 * @return applications.
	 */
	protected CommandLineApplication[] getApplications() {
		// By default the main application is the only application, so no selectors are shown.
		return new CommandLineApplication[] { this.mainApplication };
	}

	/**
	 * Indicates if the application should be enabled at startup.
	 * 
	 * @param application
	 *            Application to test.
	 * 
	 * @return <I>True</I> if the application should be enabled at startup.
	 */
	protected boolean isApplicationInitiallyEnabled(CommandLineApplication application) {
		// Every application starts selected unless a subclass overrides this.
		return true;
	}

	/**
	 * Returns in what conditions an application panel must be enabled.
	 * 
	 * @param application
	 *            Application to test.
	 * @return Minimum mode to show the application panel options.
	 */
	protected OptionMode getApplicationOptionMode(CommandLineApplication application) {
		// By default every application is visible in every mode.
		return OptionMode.Regular;
	}

	/**
	 * Returns the option groups.
	 * 
	 * @return Option groups.
	 */
	protected OptionGroup[] getOptionGroups() {
		return new OptionGroup[0];
	}

	/**
	 * Returns the custom topic panels to add in the GUIApplication.
	 * 
	 * @return Custom topic panels.
	 */
	protected TopicsPanel[] getCustomTopicPanels() {
		return new TopicsPanel[0];
	}

	/**
	 * Option component.
	 * 
	 */
	interface IOptionComponent {

		/**
		 * Sets the component RW mode.
		 * 
		 * @param enabled
		 *            Tells the component is enabled.
		 */
		void setRWMode(boolean enabled);

		/**
		 * Reset the option value.
		 */
		void reset();

		/**
		 * Read the option value.
		 */
		void read();

		/**
		 * Save the option value.
		 */
		void save();

		/**
		 * Returns the option.
		 * 
		 * @return Option.
		 */
		IOption getOption();

		/**
		 * Refresh the possible values of the options.
		 * 
		 * @param changedOption
		 *            Changed option, in case the refresh is launched when a
		 *            dependency has changed.
		 */
		void refresh(IOption changedOption);

	}
}
