/*
 * Manages the first wizard step, storing the wizard mode, application path and resource versions
 * in the model as each arrives. Button actions, path text edits and list selections all end in
 * setNextButton, which enables Next only when both the mode and the path are non-empty. There is
 * no earlier step, and Next always leads to application configuration.
 */
package research.ch.cern.unicos.plugins.cpc.comm.wizard.descriptors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/**
 * The class managing the welcome actions and info coming from the Introduction panel (IntroductionPanel).
 *
 */
public class IntroductionPanelDescriptor extends GenerationPanelDescriptor implements ActionListener, DocumentListener, ItemListener
{
	/** The plug-in descriptor identifier.  */
	public static final String IDENTIFIER = "INTRODUCTION_PANEL";
	private static final Logger LOGGER = Logger.getLogger(IntroductionPanelDescriptor.class.getName());

	/**
	 * Class constructor.
	 *
	 * @param thePanel The Welcome panel of the Generation Wizard process
	 */
	public IntroductionPanelDescriptor(final WizardPanel thePanel)
	{
		super(IDENTIFIER, thePanel);
		thePanel.addActionListener(this);
		thePanel.addDocumentListener(this);
		thePanel.addItemListener(this);
	}

	public Object getNextPanelIdentifier()
	{
		return AppConfigDescriptor.IDENTIFIER;
	}

	public Object getBackPanelIdentifier()
	{
		return null;
	}

	public void aboutToDisplayPanel()
	{
		setNextButton();
	}

	public void aboutToHidePanel()
	{
		// Disabled on leaving so the following panel starts from a disabled Next button and
		// enables it by its own rules.
		getWizard().setNextFinishButtonEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		Object source = e.getSource();

		// comboBoxChanged is the default action command of a Swing JComboBox, so combos whose
		// command was left at that default are skipped.
		if ("comboBoxChanged".equals(command))
		{
			return; // ignore combo box change events
		}
		if (command.equals("RESOURCES_VERSION"))
		{
			String version = (String)((JComboBox<?>)source).getSelectedItem();
			this.getModel().setResourcesVersion(version);
		}
		else if (command.equals("UPGRADE_RESOURCES_VERSION"))
		{
			this.getModel().setUpgradeResourcesVersion((String)((JComboBox<?>)source).getSelectedItem());
		}
		else
		{
			// Any command not matched above is stored as the wizard mode itself.
			this.getModel().setWizardMode(e.getActionCommand());
		}
		setNextButton();
	}

	/**
	 * Enables the next button if all conditions matches for it to be enabled.
	 */
	private void setNextButton()
	{
		// Example: with a mode chosen but the path field cleared, the path is empty and Next stays
		// disabled until text is entered again.
		if (this.getModel().getWizardMode().isEmpty() || this.getModel().getApplicationPath().isEmpty())
		{
			getWizard().setNextFinishButtonEnabled(false);
		}
		else
		{
			getWizard().setNextFinishButtonEnabled(true);
		}
	}

	/**
	 * Sets the document's application path.
	 *
	 * @param e The document event.
	 */
	private void setSelectedDocument(final DocumentEvent e)
	{
		try
		{
			// Each insert, removal or attribute change rereads the whole text, so typing C:/app
			// one character at a time stores C, then C: and so on; deleting everything stores an
			// empty path and disables Next.
			getModel().setApplicationPath(e.getDocument().getText(0, e.getDocument().getLength()));
			setNextButton();
		}
		catch (BadLocationException e1)
		{
			LOGGER.log(Level.SEVERE, "Error setting document: ", e1);
		}
	}

	@Override
	public void changedUpdate(final DocumentEvent e)
	{
		setSelectedDocument(e);
	}

	@Override
	public void insertUpdate(final DocumentEvent e)
	{
		setSelectedDocument(e);
	}

	@Override
	public void removeUpdate(final DocumentEvent e)
	{
		setSelectedDocument(e);
	}

	@Override
	public void itemStateChanged(final ItemEvent e) 
	{
		// A selection change also fires a DESELECTED event for the old item; only the newly
		// SELECTED item is stored as the path.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			getModel().setApplicationPath(e.getItem().toString());
			setNextButton();
		}
	}
}
