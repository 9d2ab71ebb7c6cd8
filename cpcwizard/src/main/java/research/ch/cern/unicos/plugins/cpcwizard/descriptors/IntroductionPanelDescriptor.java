package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.plugins.cpcwizard.ICpcModel;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/**
 * The first screen: the wizard mode (field "action"), the application folder ("applicationPath"), for a new
 * application its PLC type ("plcType", a {@link CpcApplicationType} name) and for an upgrade the resources version
 * ("upgradeResourcesVersion") go to the model on each change.
 */
public class IntroductionPanelDescriptor extends GenerationPanelDescriptor implements PropertyChangeListener {

  public static final String IDENTIFIER = "INTRODUCTION_PANEL";

  public IntroductionPanelDescriptor(WizardPanel thePanel) {
    super(IDENTIFIER, thePanel);
    thePanel.addPropertyChangeListener("dataValid", this);
  }

  @Override
  public Object getNextPanelIdentifier() {
    return AppConfigDescriptor.IDENTIFIER;
  }

  @Override
  public void aboutToDisplayPanel() {
    update();
  }

  @Override
  public void aboutToHidePanel() {
    getWizard().setNextFinishButtonEnabled(false);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (getWizard() != null && getModel().getCurrentPanelDescriptor() == this) {
      update();
    }
  }

  /** Copies the choices to the model; Next needs a mode and a folder. */
  private void update() {
    Map<String, String> values = getPanelComponent().getComponentValues();
    ICpcModel model = (ICpcModel) getModel();
    model.setWizardMode(values.getOrDefault("action", ""));
    model.setApplicationPath(values.getOrDefault("applicationPath", ""));
    String type = values.getOrDefault("plcType", "");
    model.setApplicationType(type.isEmpty() ? null : CpcApplicationType.valueOf(type));
    model.setUpgradeResourcesVersion(values.getOrDefault("upgradeResourcesVersion", ""));
    getWizard().setNextFinishButtonEnabled(!model.getWizardMode().isEmpty() && !model.getApplicationPath().isEmpty());
  }
}
