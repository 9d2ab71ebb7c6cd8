package research.ch.cern.unicos.wizard;

import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/** The state of a wizard. */
public interface IWizardModel {

  /** The descriptor of the panel on show. */
  IPanelDescriptor getCurrentPanelDescriptor();
}
