package research.ch.cern.unicos.resources;

import java.util.Comparator;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.springframework.stereotype.Component;

/** Orders Maven versions (1.9 &lt; 1.10, 1.0-SNAPSHOT &lt; 1.0); a null version is older than any other. */
@Component
public class ArtifactVersionComparator implements Comparator<String> {

  @Override
  public int compare(String v1, String v2) {
    // Two nulls compare equal. Each comparison parses both strings into new ComparableVersion
    // objects.
    return Comparator.nullsFirst((String a, String b) -> new ComparableVersion(a).compareTo(new ComparableVersion(b)))
        .compare(v1, v2);
  }
}
