package research.ch.cern.unicos.bootstrap.utilities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;

/** Ordering and grouping of artifacts by coordinates and version. */
public final class ArtifactOrdering {

  /** The {@code groupId:artifactId} key of an artifact. */
  public static final Function<IInstallable, String> GROUP_ARTIFACT_KEY = i -> i.getGroupId() + ":" + i.getArtifactId();

  private ArtifactOrdering() {
  }

  /**
   * Sorts the list by group, artifact and version.
   *
   * @return true when an installed component has a newer version in the list that is not installed
   */
  public static boolean arrange(List<IInstallable> artifacts) {
    // Sorting first puts each key's versions in ascending order, and the LinkedHashMap grouping
    // keeps that order, so the last element of a group is its highest version.
    Collections.sort(artifacts);
    return mapping(artifacts, GROUP_ARTIFACT_KEY).values().stream().anyMatch(versions -> {
      // groupingBy never creates an empty group, so size() - 1 is always a valid index.
      IInstallable last = versions.get(versions.size() - 1);
      return versions.stream().anyMatch(ArtifactOrdering::isInstalled) && !isInstalled(last);
    });
  }

  /** The highest version of the list. */
  public static Optional<IInstallable> getLastVersion(List<IInstallable> artifacts) {
    // An empty list gives an empty Optional.
    return artifacts.stream().max(IInstallable::compareTo);
  }

  /** The artifacts grouped by key, in list order. */
  public static Map<String, List<IInstallable>> mapping(List<IInstallable> artifacts, Function<IInstallable, String> key) {
    return artifacts.stream().collect(Collectors.groupingBy(key, LinkedHashMap::new, Collectors.toList()));
  }

  /**
   * Only an IComponent can count as installed; any other installable is treated as not installed.
   */
  private static boolean isInstalled(IInstallable i) {
    return i instanceof IComponent && ((IComponent) i).isInstalled();
  }
}
