package research.ch.cern.unicos.bootstrap.installer;

/** Told of each component the installer resolves, then of the end of the installation. */
public interface IInstallationListener {

  /** Called once all components are installed and the catalogue is refreshed. */
  void installationCompleted();

  /** Called when a component and its dependencies are resolved, before the registry records it. */
  void componentInstalled(IComponentInstalledEvent event) throws InstallationException;
}
