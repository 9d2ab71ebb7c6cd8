package research.ch.cern.unicos.bootstrap.repository;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.model.Component;
import research.ch.cern.unicos.bootstrap.nexus.search.NexusNGArtifact;
import research.ch.cern.unicos.bootstrap.nexus.search.SearchNGResponse;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;

/**
 * Asks the repository manager's search ({@code <manager>/service/local/lucene/search?g=&a=}) for the components (jars
 * of the components groups, {@code cern.uab.components*}, whose artifactId matches a pattern), their resources packages
 * ({@code <artifactId>-resources*} zips in the component's group) and the bootstrap's own jars. Snapshot versions count
 * only with {@code -snapshot}. The criteria are the system properties {@code bootstrap.componentsGroupId},
 * {@code bootstrap.componentsPattern}, {@code bootstrap.resourcesSuffix} and {@code bootstrap.groupId}.
 */
@Service
public class RepositoryQuery {

  private static final Logger LOGGER = Logger.getLogger(RepositoryQuery.class.getName());

  /**
   * Appended directly to the manager location, so a location L gives
   * L/service/local/lucene/search?g=... .
   */
  private static final String SEARCH = "/service/local/lucene/search";

  @Inject
  private BootstrapWizardModel model;

  /**
   * URLEncoder leaves "*" unescaped, so the trailing wildcard reaches the search as written.
   */
  @Value("${bootstrap.componentsGroupId:cern.uab.components*}")
  private String componentsGroupId;

  @Value("${bootstrap.groupId:research.ch.cern.unicos}")
  private String bootstrapGroupId;

  @Value("${bootstrap.componentsPattern:.*wizard.*}")
  private String componentsPattern;

  @Value("${bootstrap.resourcesSuffix:-resources}")
  private String resourcesSuffix;

  /** The components the repository manager offers; an IOException when it cannot be asked. */
  public List<IComponent> getUabComponents() throws IOException {
    // String.matches needs the whole artifactId to match, hence the ".*" around "wizard" in the
    // default pattern; this filter runs on the results, after the search.
    return search(componentsGroupId, null, "jar").stream().filter(c -> c.getArtifactId().matches(componentsPattern))
        .collect(Collectors.toList());
  }

  /** The resources packages of the component (all versions); empty when the search fails. */
  public List<IInstallable> getUabComponentResources(IComponent component) {
    try {
      // An artifactId "x-wizard" gives the query a=x-wizard-resources*. The copy presents the
      // results as installables.
      return new ArrayList<>(search(component.getGroupId(), component.getArtifactId() + resourcesSuffix + "*", "zip"));
    }
    catch (IOException e) {
      LOGGER.log(Level.WARNING, "Cannot search the resources of " + component + ": " + e.getMessage(), e);
      return new ArrayList<>();
    }
  }

  /** The bootstrap versions offered; empty when the search fails. */
  public List<IComponent> getBootstrapArtifacts() {
    try {
      // The artifactId is fixed here, so no pattern filter applies to the bootstrap jars.
      return search(bootstrapGroupId, Bootstrap.BOOTSTRAP_PLUGIN_ID, "jar");
    }
    catch (IOException e) {
      LOGGER.log(Level.WARNING, "Cannot search the bootstrap versions: " + e.getMessage(), e);
      return new ArrayList<>();
    }
  }

  /** The artifacts of the search holding a file of that extension. */
  private List<IComponent> search(String groupId, String artifactId, String extension) throws IOException {
    StringBuilder url = new StringBuilder(model.getRepositoryManagerLocation()).append(SEARCH).append("?g=")
        .append(URLEncoder.encode(groupId, StandardCharsets.UTF_8.name()));
    if (artifactId != null) {
      url.append("&a=").append(URLEncoder.encode(artifactId, StandardCharsets.UTF_8.name()));
    }
    URLConnection connection = new URL(url.toString()).openConnection();
    // A connect timeout of 5 s and a read timeout of 30 s; a timeout is an IOException and reaches
    // callers like any other failure.
    connection.setConnectTimeout(5000);
    connection.setReadTimeout(30000);
    SearchNGResponse response;
    try (InputStream in = connection.getInputStream()) {
      // JAXBIntrospector.getValue unwraps the root when the unmarshaller returns it inside a
      // JAXBElement.
      response = (SearchNGResponse) JAXBIntrospector.getValue(
          JAXBContext.newInstance(Bootstrap.SEARCH_RESULTS_CONTEXT_PATH).createUnmarshaller().unmarshal(in));
    }
    catch (JAXBException e) {
      // JAXB failures are turned into IOException so that callers handle a single exception type.
      throw new IOException("Unexpected answer of the repository manager search " + url + ": " + e, e);
    }
    List<IComponent> found = new ArrayList<>();
    if (response.getData() == null) {
      return found;
    }
    for (NexusNGArtifact a : response.getData().getArtifact()) {
      // An artifact counts only if some repository hit lists a file with this extension; a "zip"
      // search skips artifacts that only have jars.
      boolean hasFile = a.getArtifactHits() != null && a.getArtifactHits().getArtifactHit().stream()
          .anyMatch(h -> h.getArtifactLinks() != null
              && h.getArtifactLinks().getArtifactLink().stream().anyMatch(l -> extension.equals(l.getExtension())));
      // Snapshot versions pass only when Bootstrap.showSnapshots() is true.
      if (hasFile && (Bootstrap.showSnapshots() || !a.getVersion().endsWith("-SNAPSHOT"))) {
        // The new component has no description and is not marked installed; callers fill those in.
        found.add(new Component(a.getGroupId(), a.getArtifactId(), a.getVersion()));
      }
    }
    return found;
  }
}
