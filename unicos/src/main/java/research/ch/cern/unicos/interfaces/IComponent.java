package research.ch.cern.unicos.interfaces;

import research.ch.cern.unicos.updates.registry.UabComponent;

/** A component of the tool chain the bootstrap installs and launches. */
public interface IComponent extends IInstallable {

  String getDescription();

  void setDescription(String description);

  /**
   * A stored flag, set through the setter.
   */
  boolean isInstalled();

  void setInstalled(boolean installed);

  UabComponent.UabResources getUabResources();

  void setUabResources(UabComponent.UabResources uabResources);

  UabComponent.ExternalResources getExternalResources();

  void setExternalResources(UabComponent.ExternalResources externalResources);

  /** The launcher panel file of the installed component, or "" when it has none. */
  String getLauncherPanel();

  /**
   * Takes "" rather than null for no panel, which keeps the getter's contract.
   */
  void setLauncherPanel(String launcherPanel);

  /** The icon file of the installed component, or "". */
  String getImageLocation();

  /**
   * Likewise "" when there is no icon.
   */
  void setImageLocation(String imageLocation);
}
