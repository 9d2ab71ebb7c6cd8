/*
 * Backs a PLC configuration screen whose identifier, next screen and back screen are injected
 * through setters. The Next button mirrors the panel's data validity. That validity is read once
 * on display, then kept in step with each "dataValid" event while this screen is current. Leaving
 * the screen writes the shared configuration mapper back to XML.
 */
package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/** A PLC configuration screen; its identifier, next and back screens are set in the panels file. */
public class PlcConfigDescriptor extends GenerationPanelDescriptor implements PropertyChangeListener {

  private Object identifier;
  private Object nextPanel;
  private Object backPanel;

  public PlcConfigDescriptor(WizardPanel thePanel) {
    super(null, thePanel);
    thePanel.addPropertyChangeListener("dataValid", this);
  }

  @Override
  public Object getPanelDescriptorIdentifier() {
    return identifier;
  }

  @Override
  public Object getNextPanelIdentifier() {
    return nextPanel;
  }

  @Override
  public Object getBackPanelIdentifier() {
    return backPanel;
  }

  @Override
  public void aboutToDisplayPanel() {
    getWizard().setBackButtonEnabled(true);
    // Sets the starting state from the panel; later changes arrive through propertyChange.
    getWizard().setNextFinishButtonEnabled(getPanelComponent().isDataValid());
  }

  /** The PLC settings are saved on leaving. */
  @Override
  public void aboutToHidePanel() {
    // Nothing here checks validity first, so the mapper is written whatever the panel holds and
    // whichever way the user leaves.
    Component.getConfigMapper().saveXML();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Events that come before a wizard exists, or while another screen is current, are dropped so
    // they cannot toggle that other screen's Next.
    if (getWizard() != null && getModel().getCurrentPanelDescriptor() == this) {
      // Needs the event's new value to be a non-null Boolean, because the cast unboxes it.
      getWizard().setNextFinishButtonEnabled((Boolean) evt.getNewValue());
    }
  }

  public void setIdentifier(Object identifier) {
    this.identifier = identifier;
  }

  public void setNextPanel(Object nextPanel) {
    this.nextPanel = nextPanel;
  }

  public void setBackPanel(Object backPanel) {
    this.backPanel = backPanel;
  }
}
