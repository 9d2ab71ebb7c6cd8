/*
 * Deletes the resources of every application type except the selected one, then deletes META-INF.
 * For each unused type, four directories under Resources are removed, each named by the type's
 * frontend name plus a generator suffix; for TIA, for example, the first is
 * Resources/TIACodeGenerator.
 */
package research.ch.cern.unicos.cpc.cleanup;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import research.ch.cern.unicos.utilities.FileUtils;

public class UnusedResourcesCleaner {

  public void cleanApplication(String projectPath, ApplicationType applicationType) {
    // Passing null deletes the resources of all three types, since no type equals null.
    Stream.of(ApplicationType.values())
          .filter(type -> !type.equals(applicationType))
          .forEach(unusedApplicationType -> removeApplicationTypeResources(projectPath, unusedApplicationType));

    //always delete META-INF
    FileUtils.deleteFile(Paths.get(projectPath, "META-INF").toFile());
  }

  private void removeApplicationTypeResources(String projectPath, ApplicationType applicationType) {
    Arrays.asList("CodeGenerator", "LogicGenerator", "InstanceGenerator", "ProjectGenerator")
          .forEach(resourceNameSuffix ->
                       FileUtils.deleteFile(getResourceDirectory(projectPath, applicationType, resourceNameSuffix)));
  }

  private File getResourceDirectory(String projectPath, ApplicationType type, String suffix) {
    return Paths.get(projectPath, "Resources", type.getFrontendName() + suffix).toFile();
  }
}
