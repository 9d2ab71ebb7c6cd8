/*
 * Drives the application-configuration panel, which comes after the introduction panel. Next goes
 * to the PLC configuration panel that matches the model's application type. The Next/Finish button
 * follows the panel's "dataValid" property, both when the panel is shown and on each later change.
 * On leaving, the panel saves the XML configuration and copies the project name, application name
 * and version into the wizard model.
 */
package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.plugins.cpcwizard.CpcModel;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/**
 * This descriptor represents the Application Config panel.
 */
public class AppConfigDescriptor extends GenerationPanelDescriptor implements PropertyChangeListener {

  /**
   * The name of the panel
   */
  public static final String IDENTIFIER = "APPLICATION_CONFIG_PANEL";

  /**
   * The custom UAB Logger
   */
  private static final UABLogger UABLOGGER = UABLogger.getLogger();

  /**
   * Taken again from Component.getConfigMapper() each time the panel is shown or hidden.
   */
  private XMLConfigMapper config;

  /**
   * Constructor of the class.
   *
   * @param thePanel
   *          The panel.
   */
  public AppConfigDescriptor(WizardPanel thePanel) {
    super(IDENTIFIER, thePanel);
    // The listener is registered only for "dataValid", the one property propertyChange() acts on.
    thePanel.addPropertyChangeListener("dataValid", this);
  }

  /**
   * Method with returns the identifier for the next panel: - Schneider PLC configuration - Siemens PLC configuration - TIA PLC
   * configuration
   */
  @Override
  public Object getNextPanelIdentifier() {

    // Assumes the wizard model is a CpcModel; the cast fails otherwise.
    CpcApplicationType applicationType = ((CpcModel) getModel()).getApplicationType();

    switch (applicationType) {
      case SCHNEIDER:
        return "SCHNEIDER_PLC_CONFIG_PANEL";
      case SIEMENS:
        return "SIEMENS_PLC_CONFIG_PANEL";
      case TIA_PORTAL:
        return "TIA_PLC_CONFIG_PANEL";
      // Application types without a configuration panel are logged as SEVERE and get null.
      default:
        // Should never reach here
        String msg = "The next panel identifier is not defined for the application type: " + applicationType.toString();
        UABLOGGER.log(Level.SEVERE, msg);
        return null;
    }

  }

  @Override
  public Object getBackPanelIdentifier() {
    return "INTRODUCTION_PANEL";
  }

  @Override
  public void aboutToDisplayPanel() {
    config = Component.getConfigMapper();

    this.getWizard().setBackButtonEnabled(true);
    getWizard().setNextFinishButtonEnabled(getPanelComponent().isDataValid());
  }

  @Override
  public void aboutToHidePanel() {
    config = Component.getConfigMapper();
    // Saving comes first; then "name" and "version" are read from the config info and
    // ApplicationName from GeneralData.
    config.saveXML();
    String projectName = config.getConfigInfoParameter("name");
    String appName = config.getApplicationParameter("GeneralData:ApplicationName");
    String appVersion = config.getConfigInfoParameter("version");
    this.getModel().setProjectName(projectName);
    this.getModel().setApplicationName(appName);
    this.getModel().setApplicationVersion(appVersion);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {

    // If the Application Config Panel is not the current panel, then do nothing
    if (!this.getWizard().getModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier().equals(IDENTIFIER)) {
      return;
    }

    String propertyName = evt.getPropertyName();
    Object propertyValue = evt.getNewValue();

    if (propertyName != null && propertyName.equals("dataValid")) {
      // The new value must be a Boolean; unboxing enables or disables Next/Finish.
      boolean value = (Boolean) propertyValue;
      this.getWizard().setNextFinishButtonEnabled(value);
    }
  }

}
