/*
 * Keeps the CPC wizard state in the generation model's keyed properties: the application type,
 * plus the visibility, enabled flag and action of navigation buttons 5 and 6, each under its own
 * key.
 */
package research.ch.cern.unicos.plugins.cpcwizard;

import java.util.Map;

import javax.swing.Action;

import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.wizard.generation.GenerationModel;

/** The plain {@link ICpcModel}. */
public class CpcModel extends GenerationModel implements ICpcModel {

  /**
   * The plug-in set is handed to the generation model unchanged.
   */
  public CpcModel(Map<String, String> pluginsSet) {
    super(pluginsSet);
  }

  @Override
  public CpcApplicationType getApplicationType() {
    // Reads back whatever setApplicationType stored under the same key.
    return (CpcApplicationType) get("applicationType");
  }

  @Override
  public void setApplicationType(CpcApplicationType type) {
    set("applicationType", type);
  }

  /**
   * Button keys follow the pattern navigationButton, then the button number, then Visible, Enabled
   * or Action.
   */
  @Override
  public void setNavigationButton5Visible(boolean visible) {
    set("navigationButton5Visible", visible);
  }

  @Override
  public void setNavigationButton6Visible(boolean visible) {
    set("navigationButton6Visible", visible);
  }

  @Override
  public void setNavigationButton5Enabled(boolean enabled) {
    set("navigationButton5Enabled", enabled);
  }

  @Override
  public void setNavigationButton6Enabled(boolean enabled) {
    set("navigationButton6Enabled", enabled);
  }

  @Override
  public void setNavigationButton5Action(Action action) {
    set("navigationButton5Action", action);
  }

  @Override
  public void setNavigationButton6Action(Action action) {
    set("navigationButton6Action", action);
  }
}
