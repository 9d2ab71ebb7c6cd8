/*
 * Base descriptor for the generator panels. Next always leads to GENERATE. Back and navigation
 * buttons 1, 2 and 5 pick a panel by application type (Schneider, Siemens or TIA Portal), while
 * buttons 3, 4 and 6 always lead to fixed panels. aboutToDisplayPanel() sets visibility, action
 * and enabled state for all six buttons and sets Next/Finish from the panel's validity.
 * propertyChange() keeps Next/Finish in step afterwards, but only once some code registers it; the
 * Schneider subclasses in this document do so in their constructors.
 */
package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.plugins.cpcwizard.CpcActionMap;
import research.ch.cern.unicos.plugins.cpcwizard.ICpcModel;
import research.ch.cern.unicos.plugins.cpcwizard.ICpcPanelDescriptor;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/**
 * This descriptor represents the Generators panel.
 */
public class CpcGeneratorPanelDescriptor extends GenerationPanelDescriptor implements PropertyChangeListener, ICpcPanelDescriptor {

  /**
   * The identifier is passed through unchanged; unlike AppConfigDescriptor, this constructor does
   * not register itself as a listener.
   */
  public CpcGeneratorPanelDescriptor(Object thePanelDescriptorIdentifier, WizardPanel thePanel) {
    super(thePanelDescriptorIdentifier, thePanel);
  }

  @Override
  public ICpcModel getModel() {
    // Narrows the model to ICpcModel so the navigation-button setters and getApplicationType() can
    // be called; it fails if the wizard model is of another type.
    return (ICpcModel) super.getWizard().getModel();
  }

  @Override
  public Object getNextPanelIdentifier() {
    return GENERATE;
  }

  @Override
  public Object getBackPanelIdentifier() {
    CpcApplicationType applicationType = getModel().getApplicationType();

    // Each supported type goes back to its own generator-selection panel; any other type gets
    // null.
    switch (applicationType) {
      case SCHNEIDER:
        return "SCHNEIDER_GENERATOR_SELECTION_PANEL";
      case SIEMENS:
        return "SIEMENS_GENERATOR_SELECTION_PANEL";
      case TIA_PORTAL:
        return "TIA_GENERATOR_SELECTION_PANEL";
      default:
        return null;
    }
  }

  @Override
  public Object getNavigationButton1PanelIdentifier() {
    CpcApplicationType applicationType = getModel().getApplicationType();

    switch (applicationType) {
      case SCHNEIDER:
        // Uses the Schneider descriptor's constant, so the identifier always matches that class.
        return SchneiderCodeGeneratorDescriptor.IDENTIFIER;
      case SIEMENS:
        return "SIEMENS_CODE_GENERATOR_PANEL";
      case TIA_PORTAL:
        return "TIA_CODE_GENERATOR_PANEL";
      default:
        return null;
    }
  }

  @Override
  public Object getNavigationButton2PanelIdentifier() {
    CpcApplicationType applicationType = getModel().getApplicationType();

    switch (applicationType) {
      case SCHNEIDER:
        return SchneiderLogicGeneratorDescriptor.IDENTIFIER;
      case SIEMENS:
        return "SIEMENS_LOGIC_GENERATOR_PANEL";
      case TIA_PORTAL:
        return "TIA_LOGIC_GENERATOR_PANEL";
      default:
        return null;
    }
  }

  @Override
  public Object getNavigationButton3PanelIdentifier() {
    // The same panel is used for every application type.
    return "WinCCOA_GENERATOR_PANEL";
  }

  @Override
  public Object getNavigationButton4PanelIdentifier() {
    return "TOUCH_PANEL_GENERATOR_PANEL";
  }

  @Override
  public Object getNavigationButton5PanelIdentifier() {
    CpcApplicationType applicationType = getModel().getApplicationType();

    switch (applicationType) {
      case SCHNEIDER:
        return "UNITY_PROJECT_GENERATOR_PANEL";
      case SIEMENS:
        return "SIEMENS_PROJECT_GENERATOR_PANEL";
      case TIA_PORTAL:
        return "TIA_PROJECT_GENERATOR_PANEL";
      default:
        return null;
    }
  }

  @Override
  public Object getNavigationButton6PanelIdentifier() {
    return "EXPERT_USER_GENERATOR_PANEL";
  }

  /**
   * Binds button 5 to the project-generator action for the application type. Other types hide and
   * disable the button but leave its previous action in place.
   */
  private void setButton5Properties() {
    CpcApplicationType applicationType = getModel().getApplicationType();
    CpcActionMap actionMap = CpcActionMap.getInstance();

    switch (applicationType) {
      case SCHNEIDER:
        getModel().setNavigationButton5Visible(true);
        getModel().setNavigationButton5Action(actionMap.get("unityProjectGeneratorAction"));
        getModel().setNavigationButton5Enabled(true);
        break;
      case SIEMENS:
        getModel().setNavigationButton5Visible(true);
        getModel().setNavigationButton5Action(actionMap.get("step7ProjectGeneratorAction"));
        getModel().setNavigationButton5Enabled(true);
        break;
      case TIA_PORTAL:
        getModel().setNavigationButton5Visible(true);
        getModel().setNavigationButton5Action(actionMap.get("tiaProjectGeneratorAction"));
        getModel().setNavigationButton5Enabled(true);
        break;
      default:
        getModel().setNavigationButton5Visible(false);
        getModel().setNavigationButton5Enabled(false);
        break;
    }
  }

  /**
   * Each time the panel is displayed the button5's properties and actions are set depending on the application type.
   */
  @Override
  public void aboutToDisplayPanel() {
    // Next/Finish starts from the panel's validity at display time; propertyChange() updates it
    // later.
    boolean value = getPanelComponent().isDataValid();
    getWizard().setNextFinishButtonEnabled(value);
    CpcActionMap actionMap = CpcActionMap.getInstance();
    getModel().setNavigationButton1Visible(true);
    getModel().setNavigationButton2Visible(true);
    getModel().setNavigationButton3Visible(true);
    getModel().setNavigationButton4Visible(true);
    getModel().setNavigationButton6Visible(true);
    getModel().setNavigationButton1Action(actionMap.get("instanceGeneratorAction"));
    getModel().setNavigationButton2Action(actionMap.get("logicGeneratorAction"));
    getModel().setNavigationButton3Action(actionMap.get("winccoaGeneratorAction"));
    getModel().setNavigationButton4Action(actionMap.get("touchPanelGeneratorAction"));
    getModel().setNavigationButton6Action(actionMap.get("expertGeneratorAction"));
    getModel().setNavigationButton1Enabled(true);
    getModel().setNavigationButton2Enabled(true);
    getModel().setNavigationButton3Enabled(true);
    getModel().setNavigationButton4Enabled(true);
    getModel().setNavigationButton6Enabled(true);
    // Runs last, after the fixed buttons; the Schneider subclasses call this method first and then
    // disable their own button, so their override has the final say.
    setButton5Properties();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Compares with this instance's own identifier, so one class can serve several panels and each
    // reacts only while it is displayed.
    if (!this.getWizard().getModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier().equals(this.getPanelDescriptorIdentifier())) {
      return;
    }

    String propertyName = evt.getPropertyName();
    Object propertyValue = evt.getNewValue();

    if (propertyName != null && propertyName.equals("dataValid")) {
      // The new value is unboxed as a Boolean and directly enables or disables Next/Finish.
      boolean value = (Boolean) propertyValue;
      getWizard().setNextFinishButtonEnabled(value);
    }
  }
}
