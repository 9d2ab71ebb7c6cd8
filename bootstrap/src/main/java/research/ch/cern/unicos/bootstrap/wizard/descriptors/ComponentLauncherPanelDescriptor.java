/*
 * Describes the screen that launches one installed component. All instances share one identifier,
 * and groupId and artifactId name the component. Back always returns to the launcher list and Next
 * reads Launch; with no header text given, the window shows a blank header.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The launcher screen of one installed component, rendered from the component's launcher panel file. */
public class ComponentLauncherPanelDescriptor extends BootstrapPanelDescriptor {

  public static final String IDENTIFIER = "COMPONENT_LAUNCHER_PANEL";

  private String groupId;
  private String artifactId;

  public ComponentLauncherPanelDescriptor(WizardPanel panel) {
    super(IDENTIFIER, panel, null);
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }

  @Override
  public Object getBackPanelIdentifier() {
    return LauncherPanelDescriptor.IDENTIFIER;
  }

  @Override
  public String getNextButtonText() {
    return "Launch";
  }
}
