package research.ch.cern.unicos.plugins.cpc.comm.wizard.descriptors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/**
 * The class managing the generator selection coming from the generator selection panel (GeneratorSelectionPanel).
 *
 */
public class GeneratorSelectionDescriptor extends GenerationPanelDescriptor implements ActionListener
{
	/** The plug-in descriptor identifier.  */
	public static final String IDENTIFIER = "GENERATOR_SELECTION_PANEL";
	/**
	 * Empty until a generator is chosen, so the wizard cannot go forward before a selection is
	 * made.
	 */
	private String             nextPanelIdentifier = "";

	/**
	 * Class constructor.
	 *
	 * @param thePanel The Generator Selection panel
	 */
	public GeneratorSelectionDescriptor(final WizardPanel thePanel)
	{
		super(IDENTIFIER, thePanel);
		thePanel.addActionListener(this);
	}

	public Object getNextPanelIdentifier()
	{
		// Both null and the empty string mean no selection, and either returns null.
		if (nextPanelIdentifier != null && ! nextPanelIdentifier.equals(""))
        {
            return nextPanelIdentifier;
        }
        else
        {
            return null;
        }
	}

	public Object getBackPanelIdentifier()
	{
		return AppConfigDescriptor.IDENTIFIER;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The action command of the selected control is used directly as the identifier of the
		// next panel.
		setNextPanelIdentifier(e.getActionCommand());
	}

	/**
	 * Sets the next panel identifier as the action Command of the source event.
	 *
	 * @param identifier The new panel identifier.
	 */
	private void setNextPanelIdentifier(String identifier)
	{
		this.nextPanelIdentifier = identifier;
		// Next is enabled on any selection, without checking that the identifier names a real
		// panel.
		getWizard().setNextFinishButtonEnabled(true);
	}
}
