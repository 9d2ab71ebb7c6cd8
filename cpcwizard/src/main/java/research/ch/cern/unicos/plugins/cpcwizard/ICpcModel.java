package research.ch.cern.unicos.plugins.cpcwizard;

import javax.swing.Action;

import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

/** The state of the CPC wizard: the PLC type of the application and navigation buttons 5 and 6. */
public interface ICpcModel extends IGenerationModel {

  /** The PLC type of the open application (or of the one to create), null until known. */
  CpcApplicationType getApplicationType();

  /**
   * Set from the application's first PLC declaration, and may be null.
   */
  void setApplicationType(CpcApplicationType type);

  /**
   * Buttons 5 and 6 lead to the panels named by the current ICpcPanelDescriptor.
   */
  void setNavigationButton5Visible(boolean visible);

  void setNavigationButton6Visible(boolean visible);

  void setNavigationButton5Enabled(boolean enabled);

  void setNavigationButton6Enabled(boolean enabled);

  void setNavigationButton5Action(Action action);

  void setNavigationButton6Action(Action action);
}
