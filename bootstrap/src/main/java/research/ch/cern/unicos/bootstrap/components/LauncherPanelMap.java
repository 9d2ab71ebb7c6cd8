package research.ch.cern.unicos.bootstrap.components;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.installer.IComponentInstalledEvent;
import research.ch.cern.unicos.bootstrap.installer.IInstallationListener;
import research.ch.cern.unicos.bootstrap.installer.InstallationException;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactOrdering;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ComponentLauncherPanelDescriptor;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.wizard.components.PanelDescriptor;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.components.WrongComponentValueException;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.Renderer;

/**
 * Service responsible of the rendering of the launcher panels for the different components.
 */
@Service
public class LauncherPanelMap implements IInstallationListener {

  /**
   * Logger for this class.
   */
  private static final Logger LOGGER = Logger.getLogger(LauncherPanelMap.class.getName());

  /**
   * The launcher panels map. The key is composed by the component group and artifact id.
   */
  private final ConcurrentMap<String, IPanelDescriptor> panelsMap = new ConcurrentHashMap<>();

  /**
   * The {@link BootstrapWizardModel wizard model}.
   */
  @Inject
  private BootstrapWizardModel model;

  /**
   * Updates the panels map.
   */
  public void update() {
    LOGGER.info("Clearing panels map . . .");
    // The map is cleared before rebuilding, so lookups made during update may return null.
    panelsMap.clear();

    LOGGER.info("Panels map cleared. Retrieving components with launcher panel . . .");
    List<IComponent> components = getComponentsWithLauncherPanel(model.getUabComponents());

    LOGGER.info("Components with launcher panel retrieved. Setting component panel descriptors . . .");
    // A component whose panel fails to render is logged and skipped; the others are still
    // registered.
    components.stream().forEach(this::setComponentPanelDescriptor);
    LOGGER.info("Component panel descriptors set.");
  }

  /**
   * Renders the launcher panel of the component, if any, and sets the panel descriptor to the map.
   *
   * @param component The UAB Component.
   */
  private void setComponentPanelDescriptor(final IComponent component) {
    IPanelDescriptor panelDescriptor;
    try {
      panelDescriptor = renderPanel(component);
    }
    catch(BeansException | ComponentRenderException | MalformedURLException e) {
      String msg = "Exception rendering the launcher panel for the component: " + component.getGroupId() + ":" + component.getArtifactId() + ":" + component.getVersion() +
          ": " + e.getMessage();
      LOGGER.log(Level.SEVERE, msg, e);
      return;
    }
    if (panelDescriptor != null) {
      // The key has the form groupId-artifactId; callers of getLauncherPanelDescriptor must use
      // the same form.
      String key = component.getGroupId() + "-" + component.getArtifactId();
      panelsMap.put(key, panelDescriptor);

      try {
        String commandKey = "-Daction";
        // The launcher panel is preset to open the application; panels without this field only log
        // the failure at FINE.
        panelDescriptor.getPanelComponent().setComponentValue(commandKey, "OPEN_APPLICATION");
      }
      catch(WrongComponentValueException e) {
        String msg = "Exception setting the component value: -Daction=OPEN_APPLICATION";
        LOGGER.log(Level.FINE, msg, e);
      }
    }
  }

  /**
   * Gets the launcher panel descriptor for the given key.
   *
   * @param key The key to be used, usually composed by the component group and artifact id.
   * @return The panel descriptor.
   */
  public IPanelDescriptor getLauncherPanelDescriptor(final String key) {
    return panelsMap.get(key);
  }

  /**
   * Returns the last installed components that contain a launcher panel descriptor file.
   *
   * @param components List with the components.
   * @return The launcher panel descriptors for the components that contain them.
   */
  private List<IComponent> getComponentsWithLauncherPanel(final List<IComponent> components) {
    List<IComponent> retList = new ArrayList<>();
    Map<String, List<IComponent>> map = new LinkedHashMap<>();
    for(IComponent artifact : components) {
      if (artifact.isInstalled()) {
        String launcherPanel = artifact.getLauncherPanel();
        // Only installed components with a non-empty launcher panel path are kept, grouped by
        // groupId-artifactId so each group is reduced to its highest version.
        if (launcherPanel != null && !"".equals(launcherPanel)) {
          String id = artifact.getGroupId() + "-" + artifact.getArtifactId();
          if (map.containsKey(id)) {
            map.get(id).add(artifact);
          }
          else {
            List<IComponent> list = new ArrayList<>();
            list.add(artifact);
            map.put(id, list);
          }
        }
      }
    }
    for(List<IComponent> list : map.values()) {
      ArtifactOrdering.getLastVersion((List<IInstallable>) (List) list).ifPresent(a -> retList.add((IComponent) a));
    }

    return retList;
  }

  /**
   * Renders a launcher panel descriptor for the given component.
   *
   * @param artifact The component.
   * @return An object containing the {@link IPanelDescriptor}.
   * @throws ComponentRenderException Will be thrown if there is a rendering exception.
   * @throws MalformedURLException    Will be thrown if the launcher panel file path cannot be converted to a URL.
   */
  private IPanelDescriptor renderPanel(final IComponent artifact) throws ComponentRenderException, MalformedURLException {
    // Set as a JVM-wide system property before the panel context is loaded, presumably so
    // placeholders in the panel's XML can resolve it.
    System.setProperty("registryLocation", Bootstrap.getRegistryFileLocation());
    File f = new File(artifact.getLauncherPanel());
    FileSystemXmlApplicationContext factory = new FileSystemXmlApplicationContext(f.toURI().toURL().toString());

    Renderer renderer = new Renderer(artifact.getArtifactId(), artifact.getVersion());

    // The panel XML must define a bean named "launcherPanelDescriptor" of type PanelDescriptor,
    // otherwise a BeansException or ClassCastException is thrown.
    PanelDescriptor descriptor = (PanelDescriptor) factory.getBean("launcherPanelDescriptor");
    WizardPanel panel = renderer.render(descriptor);
    ComponentLauncherPanelDescriptor panelDescriptor = new ComponentLauncherPanelDescriptor(panel);
    panelDescriptor.setGroupId(artifact.getGroupId());
    panelDescriptor.setArtifactId(artifact.getArtifactId());
    panelDescriptor.setHeaderDesc(descriptor.getHeaderDesc());
    // The icon is optional; a missing image file leaves the panel without one.
    if (new File(artifact.getImageLocation()).exists()) {
      panelDescriptor.setPanelIcon(new ImageIcon(artifact.getImageLocation()));
    }

    // The context is closed only on success; if rendering throws, it stays open.
    factory.close();
    return panelDescriptor;
  }

  @Override
  public void installationCompleted() {
    update();
  }

  @Override
  public void componentInstalled(final IComponentInstalledEvent event) throws InstallationException {
    IComponent component = event.getComponent();
    if (StringUtils.isEmpty(component.getLauncherPanel())) {
      return;
    }
    try {
      // The rendered panel is discarded; this only checks during installation that the panel
      // renders. Panels are registered in installationCompleted via update.
      renderPanel(component);
    }
    catch(ComponentRenderException | BeansException | MalformedURLException ex) {
      String msg = "Exception rendering the wizard launcher panels for the component: " + component.getArtifactId() + " : " + ex.getMessage();
      LOGGER.log(Level.SEVERE, msg, ex);
      throw new InstallationException(msg);
    }
  }
}
