package research.ch.cern.unicos.interfaces;

import java.util.Comparator;

import org.apache.maven.artifact.versioning.ComparableVersion;

/** An artifact the bootstrap can install: its Maven coordinates; ordered by group, artifact, then version. */
public interface IInstallable extends Comparable<IInstallable> {

  String getGroupId();

  String getArtifactId();

  String getVersion();

  @Override
  default int compareTo(IInstallable o) {
    // Versions compare as Maven versions, so 1.10 sorts after 1.9; a null group, artifact or
    // version throws.
    return Comparator.comparing(IInstallable::getGroupId).thenComparing(IInstallable::getArtifactId)
        .thenComparing(i -> new ComparableVersion(i.getVersion())).compare(this, o);
  }
}
