/*
 * Drives the application configuration step, which sits between the introduction panel and
 * generator selection. While this step is shown, the Next button follows the panel's dataValid
 * property. On leaving the step, the configuration is saved and its project name, application name
 * and version are copied into the model.
 */
package research.ch.cern.unicos.plugins.cpc.comm.wizard.descriptors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/**
 * The class managing the Application Configuration info coming from the plugin.
 *
 */
public class AppConfigDescriptor extends GenerationPanelDescriptor implements PropertyChangeListener
{
	/** The Application Configuration Panel identifier. */
	public static final String       IDENTIFIER = "APPLICATION_CONFIG_PANEL";
	private XMLConfigMapper          config;

	/**
	 * Class constructor.
	 *
	 * @param thePanel The Application Configuration Panel
	 */
	public AppConfigDescriptor(final WizardPanel thePanel)
	{	super(IDENTIFIER, thePanel);
	// Only dataValid changes reach propertyChange, which passes them on to the Next button.
	thePanel.addPropertyChangeListener("dataValid", this);
	}

	public Object getNextPanelIdentifier()
	{
		return GeneratorSelectionDescriptor.IDENTIFIER;
	}

	public Object getBackPanelIdentifier()
	{
		return IntroductionPanelDescriptor.IDENTIFIER;
	}

	public void aboutToDisplayPanel()
	{
		config = Component.getConfigMapper();
		getWizard().setBackButtonEnabled(true);
		getWizard().setNextFinishButtonEnabled(getPanelComponent().isDataValid());
	}

	public void aboutToHidePanel()
	{
		config = Component.getConfigMapper();
		// Runs each time the panel is hidden, writing the configuration before its name and
		// version are copied into the model; the controller's nextButtonPressed matches on this
		// same identifier string.
		config.saveXML();

		// set the wizard process name
		this.getModel().setProjectName(config.getConfigInfoParameter("name"));
		this.getModel().setApplicationName(config.getApplicationParameter("GeneralData:ApplicationName"));
		this.getModel().setApplicationVersion(config.getConfigInfoParameter("version"));
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt)
	{
		// Events are dropped unless this step is current, so a validity change while another panel
		// shows cannot flip that panel's Next button.
		if (!getModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier().equals(IDENTIFIER))
      return;

		String propertyName = evt.getPropertyName();
		Object propertyValue = evt.getNewValue();

		if ((propertyName!=null) && (propertyName.equals("dataValid")))
		{
			boolean value = ((Boolean) propertyValue).booleanValue();
			getWizard().setNextFinishButtonEnabled(value);
		}
	}
}
