/*
 * Checks that ArtifactOrdering.arrange reports an update only when the list holds a newer version
 * of an installed component, and puts the list in the expected order. It also checks that the
 * version comparator sorts null first.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import research.ch.cern.unicos.bootstrap.model.Component;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.ArtifactVersionComparator;

/** Update detection and version order. */
class ArtifactOrderingTest {

  @Test
  void updateIsANewerVersionOfAnInstalledComponent() {
    Component installed = new Component("g", "w", "1.9");
    installed.setInstalled(true);
    // 1.10 is newer than the installed 1.9 because versions compare by number, not as text. This
    // is why arrange returns true.
    List<IInstallable> list = new ArrayList<>(Arrays.asList(new Component("g", "w", "1.10"), installed, new Component("g", "x", "2")));
    assertTrue(ArtifactOrdering.arrange(list));
    // The installed component comes first; the expected list is compared with Component equals.
    assertEquals(Arrays.asList(installed, new Component("g", "w", "1.10"), new Component("g", "x", "2")), list);
    // 0.1 is older than the installed 1.9, so there is no update and arrange returns false.
    assertFalse(ArtifactOrdering.arrange(new ArrayList<>(Arrays.asList(new Component("g", "w", "0.1"), installed))));
    // A null version sorts before any real version.
    assertTrue(new ArtifactVersionComparator().compare(null, "1.0") < 0);
  }
}
