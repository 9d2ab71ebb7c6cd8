/*
 * Checks that AbsolutePathBuilder resolves path parameters against the folder holding the applied
 * UnicosApplication.xml; XMLConfigMapperTest.apply copies that file into a temporary folder first.
 * Relative application values such as "Resources/Shared/" come back absolute, with the platform
 * separator and their trailing separator kept.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbsolutePathBuilderTest {

  @Test
  void resolvesAgainstApplicationFolderKeepingTrailingSeparator(@TempDir Path dir) throws Exception {
    XMLConfigMapperTest.apply(dir, "/app/UnicosApplication.xml");
    String app = dir.toFile().getAbsolutePath() + File.separator;
    assertEquals(app + "Resources" + File.separator + "Shared" + File.separator,
        AbsolutePathBuilder.getApplicationPathParameter("GeneralData:SharedTemplatesFolder"));
    assertEquals(app + "Specs" + File.separator + "old.xlsx",
        AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName"));
    // This technical value is already absolute and comes back unchanged, while an empty path
    // resolves to the application folder itself.
    assertEquals("/opt/templates/", AbsolutePathBuilder.getTechnicalPathParameter("TIAInstanceGenerator:Templates:TemplatesFolder"));
    assertEquals(app, AbsolutePathBuilder.getAbsolutePath(""));
  }
}
