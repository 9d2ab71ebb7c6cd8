package research.ch.cern.unicos.resources;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.maven.model.Model;
import org.eclipse.aether.RepositoryListener;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.collection.DependencyCollectionException;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.resolution.DependencyResolutionException;
import org.eclipse.aether.resolution.DependencyResult;

/**
 * Manager to get resources dependencies.
 *
 */
public interface IRepoSys {

  /**
   * Adds new dependency to the artifact dependencies list.
   *
   * @param dependency Dependency to be added
   */
  void addDependency(Dependency dependency);

  /**
   * Adds new dependency to the artifact dependencies list with a given groupId, artifactId and version.
   *
   * @param groupId GroupId
   * @param artifactId ArtifactId
   * @param version Version
   */
  void addDependency(String groupId, String artifactId, String version);

  /**
   * Adds new dependencies to the artifact with a given groupId, artifactId and version. Inform the classifier and the
   * type for customization.
   *
   * @param groupId GroupId
   * @param artifactId ArtifactId
   * @param version Version
   * @param classifier Classifier
   * @param type Type
   */
  void addDependency(String groupId, String artifactId, String version, String classifier, String type);

  /**
   * Adds new dependency with a given groupId, artifactId and version plus specific properties in the dependency.
   *
   * @param groupId GroupId
   * @param artifactId ArtifactId
   * @param version Version
   * @param properties Properties
   */
  void addDependency(String groupId, String artifactId, String version, Map<String, String> properties);

  /**
   * Cleans the list of dependencies to be used.
   */
  void clearDependencies();

  /**
   * Gets the artifact class path.
   *
   * @return The artifact class path
   */
  String getClassPath();

  /**
   * Gets the artifact dependencies.
   *
   * @return Artifact dependencies
   */
  List<Dependency> getDependencies();

  /**
   * Gets the artifact dependency result.
   *
   * @return Result with downloaded dependencies (paths, artifacts, etc.)
   */
  DependencyResult getDependencyResult();

  /**
   * Gets the list of all installed artifacts.
   *
   * @return List of artifacts that have been already installed
   */
  Collection<Artifact> getInstalledArtifacts();

  /**
   * Resolves a given artifact in the repository.
   *
   * @param groupId GroupId
   * @param artifactId ArtifactId
   * @param version Version
   * @param extension Extension
   * @return Resolved artifact
   * @throws ArtifactResolutionException Artifact Resolution Exception
   */
  Artifact getResolvedArtifact(String groupId, String artifactId, String version, String extension)
      throws ArtifactResolutionException;

  /**
   * Gets the artifact resolved dependencies.
   *
   * @return Resolved dependencies
   */
  List<Dependency> getResolvedDependencies();

  /**
   * Gets the dependencies of a given groupId and artifactId.
   *
   * @param groupId GroupId
   * @param artifactId ArtifactId
   * @return Dependencies of the given artifact
   */
  List<Dependency> getResolvedDependencies(String groupId, String artifactId);

  /**
   * Installs the resolved/installed artifacts.
   */
  void installResolvedArtifacts();

  /**
   * Downloads all dependencies of the repository.
   *
   * @throws DependencyCollectionException Dependency Collection Exception
   * @throws ArtifactResolutionException Artifact Resolution Exception
   * @throws DependencyResolutionException Dependency Resolution Exception
   */
  void resolveDependencies() throws DependencyCollectionException, ArtifactResolutionException,
      DependencyResolutionException;

  /**
   * Resolves all local dependencies of the repository.
   *
   * @throws DependencyCollectionException Dependency Collection Exception
   * @throws ArtifactResolutionException Artifact Resolution Exception
   * @throws DependencyResolutionException Dependency Resolution Exception
   */
  void resolveLocalDependencies() throws DependencyCollectionException, ArtifactResolutionException,
      DependencyResolutionException;
  /**
   * Sets the list of remote repositories.
   *
   * @param repositories List of remote repositories.
   */
  void setRepositories(List<RemoteRepository> repositories);

  /**
   * Sets the repository listener.
   *
   * @param repositoryListener Repository listener
   */
  void setRepositoryListener(RepositoryListener repositoryListener);

  /**
   * Gets the description of a given artifact.
   *
   * @param groupId GroupId
   * @param artifactId ArtifactId
   * @param version Version
   * @return Description of the given artifact
   */
  String getArtifactDescription(String groupId, String artifactId, String version);
  
  /**
   * Gets the model of a given artifact.
   *
   * @param groupId GroupId
   * @param artifactId ArtifactId
   * @param version Version
   * @return Model of the given artifact
   */
  Model getArtifactModel(String groupId, String artifactId, String version);
}
