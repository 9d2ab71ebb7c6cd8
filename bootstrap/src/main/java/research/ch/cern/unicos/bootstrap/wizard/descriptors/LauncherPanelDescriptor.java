/*
 * Describes the launcher list screen. On each display it filters the catalogue down to components
 * that are installed and have a launcher panel descriptor in the launcher panel map, then hands
 * them to the panel. The panel's install button opens the catalogue through the controller, and
 * Next leads to the component launcher screen.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.components.LauncherPanelMap;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The installed components that have a launcher panel; Next opens the chosen one's panel. */
@Component("launcherPanelDescriptor")
@Scope("prototype")
public class LauncherPanelDescriptor extends BootstrapPanelDescriptor {

  public static final String IDENTIFIER = "LAUNCHER_PANEL";

  /**
   * Field injection happens after the constructor runs, so the map is used only from
   * aboutToDisplayPanel, never from the constructor.
   */
  @Inject
  private LauncherPanelMap launcherPanelMap;

  public LauncherPanelDescriptor(WizardPanel panel) {
    super(IDENTIFIER, panel, "Launch an installed component");
    ((LauncherPanel) panel).getInstallButton().addActionListener(e -> getWizard().getWizardController().showInstallation());
  }

  @Override
  public Object getNextPanelIdentifier() {
    return ComponentLauncherPanelDescriptor.IDENTIFIER;
  }

  @Override
  public void aboutToDisplayPanel() {
    List<IComponent> launchable = getModel().getUabComponents().stream()
        .filter(c -> c.isInstalled() && launcherPanelMap.getLauncherPanelDescriptor(key(c)) != null)
        .collect(Collectors.toList());
    ((LauncherPanel) getPanelComponent()).show(launchable);
  }

  /** The key of a component in the launcher panel map. */
  public static String key(IComponent c) {
    // Joins group and artifact with a dash, unlike the colon in ArtifactOrdering's key; group a.b
    // with artifact c gives a.b-c.
    return c.getGroupId() + "-" + c.getArtifactId();
  }
}
