package research.ch.cern.unicos.resources.merge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Named;

/**
 * Copies a resources package (zip) into an application folder, overwriting its files and keeping the others. A file
 * a custom merger names is merged by it; other files whose name is excluded are left out.
 */
@Named("resourcesPackageMerger")
public class ResourcesPackageMerger {

  /**
   * Mergers are tried in the order they were added; the first whose path matches the entry wins.
   */
  private final List<IResourcesMerger> customMergers = new ArrayList<>();
  private final Set<String> excludeFiles = new HashSet<>();

  public void addCustomResourcesMerger(IResourcesMerger merger) {
    customMergers.add(merger);
  }

  /** File names (without folder) left out of the plain copy. */
  public void addExcludeFiles(String[] fileNames) {
    excludeFiles.addAll(Arrays.asList(fileNames));
  }

  /** Copies or merges every file of the package into the application folder. */
  public void merge(File packageFile, File applicationFolder) throws IOException {
    try (ZipFile zip = new ZipFile(packageFile)) {
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
        ZipEntry entry = entries.nextElement();
        // Directory entries are skipped; their folders are created from the file paths below.
        if (entry.isDirectory()) {
          continue;
        }
        File target = new File(applicationFolder, entry.getName());
        // Merger paths carry a leading slash, e.g. entry PlcParams/X.xml matches a merger for
        // /PlcParams/X.xml.
        IResourcesMerger custom = customMergers.stream().filter(m -> m.getResourcePath().equals("/" + entry.getName()))
            .findFirst().orElse(null);
        // Exclusion goes by bare file name, in any folder. A custom merger takes precedence over
        // the exclusion.
        if (custom == null && excludeFiles.contains(target.getName())) {
          continue;
        }
        // Nested entries need their folders created before the copy or merge.
        Files.createDirectories(target.getParentFile().toPath());
        try (InputStream in = zip.getInputStream(entry)) {
          if (custom != null) {
            custom.merge(in, target);
          } else {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }
}
