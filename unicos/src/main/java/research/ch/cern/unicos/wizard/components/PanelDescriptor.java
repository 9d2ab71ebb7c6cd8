package research.ch.cern.unicos.wizard.components;

import java.util.ArrayList;
import java.util.List;

/** The definition of a wizard screen in a panel file: a header and its fields, rendered into a {@link WizardPanel}. */
public class PanelDescriptor {

  private String headerDesc;
  /**
   * Starts empty; setComponents replaces the list, and getComponents hands out this same list, not
   * a copy.
   */
  private List<Component> components = new ArrayList<>();

  public String getHeaderDesc() {
    return headerDesc;
  }

  public void setHeaderDesc(String headerDesc) {
    this.headerDesc = headerDesc;
  }

  public List<Component> getComponents() {
    return components;
  }

  public void setComponents(List<Component> components) {
    this.components = components;
  }
}
