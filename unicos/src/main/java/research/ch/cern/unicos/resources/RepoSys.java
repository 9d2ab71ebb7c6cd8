/*
 * Resolves Maven artifacts and their runtime dependency graph through maven-resolver, storing the
 * files in the local repository folder given to the constructor. One repository system and one
 * session are built once and shared by every call. Callers add dependencies and set remote
 * repositories, then call resolveDependencies or resolveLocalDependencies, which store the result.
 * getClassPath, getResolvedDependencies and getInstalledArtifacts read only that last stored
 * result, so before any resolution succeeds they give empty answers. Single artifacts such as POMs
 * are resolved separately and do not touch the stored result.
 */
package research.ch.cern.unicos.resources;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositoryListener;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.collection.CollectRequest;
import org.eclipse.aether.connector.basic.BasicRepositoryConnectorFactory;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.resolution.ArtifactResult;
import org.eclipse.aether.resolution.DependencyRequest;
import org.eclipse.aether.resolution.DependencyResolutionException;
import org.eclipse.aether.resolution.DependencyResult;
import org.eclipse.aether.spi.connector.RepositoryConnectorFactory;
import org.eclipse.aether.spi.connector.transport.TransporterFactory;
import org.eclipse.aether.transport.file.FileTransporterFactory;
import org.eclipse.aether.transport.http.HttpTransporterFactory;
import org.eclipse.aether.util.artifact.JavaScopes;
import org.eclipse.aether.util.filter.DependencyFilterUtils;
import org.eclipse.aether.util.graph.visitor.PreorderNodeListGenerator;

/** {@link IRepoSys} on maven-resolver: resolves artifacts and their runtime dependencies into a local repository. */
public class RepoSys implements IRepoSys {

  private final RepositorySystem system;
  /**
   * Shared by every request, so the offline flag and the repository listener set on it apply to
   * all later resolutions.
   */
  private final DefaultRepositorySystemSession session;
  /**
   * Kept across resolutions until clearDependencies is called; getDependencies returns this list
   * itself.
   */
  private final List<Dependency> dependencies = new ArrayList<>();
  /**
   * Never null, because setRepositories turns null into an empty list; with no entries, only the
   * local repository can supply artifacts.
   */
  private List<RemoteRepository> repositories = new ArrayList<>();
  /**
   * Null until a resolution succeeds; a resolution that throws leaves the previous result in
   * place.
   */
  private DependencyResult dependencyResult;

  /** A resolver working on the local repository folder given. */
  @SuppressWarnings("deprecation")
  public RepoSys(String localRepository) {
    // Registers the basic connector with file and HTTP transporters, which lets remote
    // repositories with file and http(s) URLs be reached.
    DefaultServiceLocator locator = MavenRepositorySystemUtils.newServiceLocator();
    locator.addService(RepositoryConnectorFactory.class, BasicRepositoryConnectorFactory.class);
    locator.addService(TransporterFactory.class, FileTransporterFactory.class);
    locator.addService(TransporterFactory.class, HttpTransporterFactory.class);
    system = locator.getService(RepositorySystem.class);
    session = MavenRepositorySystemUtils.newSession();
    // The JDK the POM profiles activate on; without it the POMs of such profiles are dropped with their dependencies.
    session.setSystemProperties(System.getProperties());
    // Resolved files land in this local repository, which is why installResolvedArtifacts has
    // nothing to do.
    session.setLocalRepositoryManager(system.newLocalRepositoryManager(session, new LocalRepository(localRepository)));
  }

  @Override
  public void addDependency(Dependency dependency) {
    dependencies.add(dependency);
  }

  @Override
  public void addDependency(String groupId, String artifactId, String version) {
    // For example, ("g", "a", "1.0") requests g:a:jar:1.0 in runtime scope.
    addDependency(new Dependency(new DefaultArtifact(groupId, artifactId, "jar", version), JavaScopes.RUNTIME));
  }

  @Override
  public void addDependency(String groupId, String artifactId, String version, String classifier, String type) {
    // The type argument fills the artifact's extension, so classifier "bin" and type "zip" ask for
    // a-1.0-bin.zip.
    addDependency(new Dependency(new DefaultArtifact(groupId, artifactId, classifier, type, version), JavaScopes.RUNTIME));
  }

  @Override
  public void addDependency(String groupId, String artifactId, String version, Map<String, String> properties) {
    // The extension is fixed to jar, with no classifier and no file; the properties are attached
    // to the artifact.
    addDependency(new Dependency(new DefaultArtifact(groupId, artifactId, null, "jar", version, properties, (java.io.File) null),
        JavaScopes.RUNTIME));
  }

  @Override
  public void clearDependencies() {
    dependencies.clear();
  }

  /** The files of the last resolution, the requested artifacts first, joined by the path separator. */
  @Override
  public String getClassPath() {
    return nodes().getClassPath();
  }

  @Override
  public List<Dependency> getDependencies() {
    return dependencies;
  }

  @Override
  public DependencyResult getDependencyResult() {
    return dependencyResult;
  }

  @Override
  public Collection<Artifact> getInstalledArtifacts() {
    // Returns a fresh empty list rather than null when nothing has been resolved yet.
    return dependencyResult == null ? new ArrayList<>()
        : dependencyResult.getArtifactResults().stream().map(ArtifactResult::getArtifact).collect(Collectors.toList());
  }

  @Override
  public Artifact getResolvedArtifact(String groupId, String artifactId, String version, String extension)
      throws ArtifactResolutionException {
    // Uses the current remote repositories. The extension picks the file: "pom" fetches the POM,
    // as getArtifactModel does.
    ArtifactRequest request = new ArtifactRequest(new DefaultArtifact(groupId, artifactId, extension, version), repositories, null);
    return system.resolveArtifact(session, request).getArtifact();
  }

  @Override
  public List<Dependency> getResolvedDependencies() {
    // Walks the graph in preorder, parents before children; the true flag keeps dependencies whose
    // artifacts got no file.
    return nodes().getDependencies(true);
  }

  @Override
  public List<Dependency> getResolvedDependencies(String groupId, String artifactId) {
    // Matches on exact group and artifact id, and gives an empty list when nothing matches or
    // nothing is resolved.
    return getResolvedDependencies().stream()
        .filter(d -> d.getArtifact().getGroupId().equals(groupId) && d.getArtifact().getArtifactId().equals(artifactId))
        .collect(Collectors.toList());
  }

  /** Nothing to do: resolving already stores the artifacts in the local repository. */
  @Override
  public void installResolvedArtifacts() {
    // resolution writes to the local repository
  }

  @Override
  public void resolveDependencies() throws DependencyResolutionException {
    // The added dependencies become direct dependencies of a request with no root artifact; the
    // runtime classpath filter keeps the compile and runtime scopes.
    dependencyResult = system.resolveDependencies(session, new DependencyRequest(new CollectRequest(dependencies, null, repositories),
        DependencyFilterUtils.classpathFilter(JavaScopes.RUNTIME)));
  }

  @Override
  public void resolveLocalDependencies() throws DependencyResolutionException {
    // Saves the session's mode so that the finally block can restore it even when the resolution
    // throws, because the session is shared by later calls.
    boolean offline = session.isOffline();
    // Offline, only artifacts already in the local repository can satisfy the request.
    session.setOffline(true);
    try {
      resolveDependencies();
    }
    finally {
      session.setOffline(offline);
    }
  }

  @Override
  public void setRepositories(List<RemoteRepository> repos) {
    // The given list is stored as it is, not copied.
    repositories = repos == null ? new ArrayList<>() : repos;
  }

  @Override
  public void setRepositoryListener(RepositoryListener repositoryListener) {
    // The listener is set on the shared session, so it sees the events of every later resolution
    // and artifact request.
    session.setRepositoryListener(repositoryListener);
  }

  /** The POM description, or null when the POM cannot be had. */
  @Override
  public String getArtifactDescription(String groupId, String artifactId, String version) {
    Model model = getArtifactModel(groupId, artifactId, version);
    return model == null ? null : model.getDescription();
  }

  /** The POM of the artifact, or null when it cannot be resolved or read. */
  @Override
  public Model getArtifactModel(String groupId, String artifactId, String version) {
    // Resolves the POM like any other artifact and parses it; try-with-resources closes the reader
    // on every path.
    try (Reader reader = new FileReader(getResolvedArtifact(groupId, artifactId, version, "pom").getFile())) {
      return new MavenXpp3Reader().read(reader);
    }
    catch (ArtifactResolutionException | IOException | XmlPullParserException e) {
      // Resolution, I/O and parse failures all give the same null, so callers cannot tell them
      // apart.
      return null;
    }
  }

  private PreorderNodeListGenerator nodes() {
    // Built anew from the last result on each call; with no result yet it stays empty, so the
    // class path is empty too.
    PreorderNodeListGenerator nodes = new PreorderNodeListGenerator();
    if (dependencyResult != null) {
      dependencyResult.getRoot().accept(nodes);
    }
    return nodes;
  }
}
