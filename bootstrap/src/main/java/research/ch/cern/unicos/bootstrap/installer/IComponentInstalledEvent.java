package research.ch.cern.unicos.bootstrap.installer;

import org.eclipse.aether.artifact.Artifact;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.resources.IRepoSys;

/** A component just resolved into the local repository. */
public interface IComponentInstalledEvent {

  /** The resolved component jar (its file set). */
  Artifact getArtifact();

  /** The resolver, holding the component's resolved class path. */
  IRepoSys getRepoSys();

  /**
   * Installer has already set the launcher panel and image paths on this component before the
   * event is sent.
   */
  IComponent getComponent();
}
