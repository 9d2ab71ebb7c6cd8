package research.ch.cern.unicos.bootstrap.components;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.eclipse.aether.artifact.Artifact;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.installer.IComponentInstalledEvent;
import research.ch.cern.unicos.bootstrap.installer.IInstallationListener;
import research.ch.cern.unicos.bootstrap.installer.InstallationException;

/**
 * Writes the necessary launcher files for each installed component.
 */
@Service
public class LauncherFileWriter implements IInstallationListener {

  /**
   * The {@link LauncherFileNameProvider file name provider}.
   */
  @Inject
  private LauncherFileNameProvider fileNameProvider;

  /**
   * The name of the OS.
   */
  private static final String OS_NAME = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);

  /**
   * The main class java code to be run for launching the component.
   */
  private static final String MAIN_CLASS = "research.ch.cern.unicos.Main";

  /**
   * Logger for this class.
   */
  private static final Logger LOGGER = Logger.getLogger(LauncherFileWriter.class.getName());

  /**
   * Creates the launchers for the component.
   *
   * @param artifact The component artifact.
   * @param classPath The java classpath for running the component.
   * @throws IOException In case there is an exception writing the file.
   */
  private void createFile(final Artifact artifact, final String classPath) throws IOException {
    // Writes two files into the local repository: a classpath-only jar named
    // artifactId-cp-version.jar, and a launcher script that runs it.
    String localRepositoryLocation = Bootstrap.getLocalRepository();
    File dir = new File(localRepositoryLocation);
    if (!dir.isDirectory()) {
      throw new IOException("The local repository location is not a directory: " + localRepositoryLocation);
    }

    String launcherFileName = fileNameProvider.get(artifact.getArtifactId(), artifact.getVersion());
    String jarFileName = artifact.getArtifactId() + "-cp-" + artifact.getVersion() + ".jar";
    // The classpath goes into a jar manifest, presumably so the launcher command line stays short
    // whatever the number of dependencies.
    writeJarWithClassPath(localRepositoryLocation, jarFileName, arrangeClassPath(classPath));

    String pluginName = getPluginQualifiedName(artifact, localRepositoryLocation);

    writeLaunchCommand(localRepositoryLocation, launcherFileName, jarFileName, pluginName);
  }

  /**
   * Writes the classpath file.
   *
   * @param localRepositoryLocation The local repository.
   * @param jarFileName The name of the jar file containing the classpath.
   * @param classPath The java classpath for running the component.
   * @throws IOException In case there is an exception writing the jar.
   */
  private void writeJarWithClassPath(final String localRepositoryLocation, final String jarFileName, final String classPath) throws IOException {
    //Write classpath jar
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // Cuts everything up to and including the first occurrence of "localRepo/" so manifest entries
    // become relative to the repository, where the jar lives. If no entry contains that prefix,
    // indexOf returns -1 and the computed length is used as is, stripping the first
    // length-minus-one characters.
    String baseDir = classPath.substring(0, classPath.indexOf(localRepositoryLocation + File.separator) + (localRepositoryLocation + File.separator).length());
    // replace removes every occurrence of the prefix, so all entries under the same base become
    // relative, not just the first.
    String newClassPath = classPath.replace(baseDir, "");
    manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, newClassPath);
    manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, MAIN_CLASS);

    // The jar holds only the manifest; opening and closing the stream is enough to write it.
    try (FileOutputStream fos = new FileOutputStream(localRepositoryLocation + File.separator + jarFileName);
         JarOutputStream target = new JarOutputStream(fos, manifest);) {
      // Write the manifest to the jar file
    }
  }

  /**
   * Puts the jars of the java classpath whose path contains "oracle" at the end of the classpath.
   *
   * @param classPath The java classpath for running the component.
   * @return The java classpath for running the component with the jars ordered.
   */
  private String arrangeClassPath(final String classPath) {
    StringBuilder newClassPath = new StringBuilder(512);
    // Manifest Class-Path entries are separated by spaces, so the platform path separator is
    // turned into spaces here. Paths containing spaces would split into separate entries.
    String[] classPathSplit = classPath.split(String.valueOf(File.pathSeparatorChar));
    List<String> oraclePath = new ArrayList<>();
    for(String path : classPathSplit) {
      // Any entry whose path contains "oracle", anywhere and case-sensitively, is moved to the
      // end, keeping the relative order within each group.
      if (path.contains("oracle")) {
        oraclePath.add(path);
      }
      else {
        newClassPath.append(path).append(' ');
      }
    }

    // add the oracle paths at the end
    for(String path : oraclePath) {
      newClassPath.append(path).append(' ');
    }
    return newClassPath.toString();
  }

  /**
   * Writes the launcher file.
   *
   * @param localRepositoryLocation The local repository.
   * @param fileName                The name of the file to be written.
   * @param jarFileName             The name of the jar file containing the classpath.
   * @param plugin                  The name of the component plug-in.
   * @throws IOException If there is an IO exception while writing the file.
   */
  private void writeLaunchCommand(final String localRepositoryLocation, final String fileName, final String jarFileName, final String plugin) throws IOException {
    StringBuilder sb = new StringBuilder();
    // Windows cmd cannot cd to a UNC path, so pushd maps it temporarily and popd releases it. This
    // branch runs java in the foreground, not start javaw.
    if (localRepositoryLocation.startsWith("\\\\")) { //Network (UNC) location
      sb.append("pushd \"").append(localRepositoryLocation).append('"').append(System.getProperty("line.separator"));
      sb.append("java -cp \"");
      sb.append(jarFileName);
      sb.append("\" -Xmx1024m ");
      sb.append(getUabParamsString());
      sb.append(" -DregistryLocation=\"").append(Bootstrap.getRegistryFileLocation());
      sb.append("\" -Dplugin=").append(plugin).append(' ').append(MAIN_CLASS).append(System.getProperty("line.separator"));
      sb.append("popd");
    }
    else {
      // Takes the drive prefix, such as "C:" from "C:\repo", so the script switches drive before
      // cd. Without a colon the prefix is empty and a blank line is written.
      String drive = localRepositoryLocation.substring(0, localRepositoryLocation.indexOf(':') + 1);
      sb.append(drive).append(System.getProperty("line.separator"));
      sb.append("cd \"").append(localRepositoryLocation).append('"').append(System.getProperty("line.separator"));

      if (OS_NAME.contains("win")) {
        sb.append("start javaw -cp ");
      }
      else {
        sb.append("java -cp ");
      }

      sb.append('"');
      sb.append(jarFileName);
      sb.append("\" -Xmx1024m ");
      sb.append(getUabParamsString());
      sb.append(" -DregistryLocation=\"").append(Bootstrap.getRegistryFileLocation());
      // Paths are quoted, but the plugin name is not, so it must not contain spaces.
      sb.append("\" -Dplugin=").append(plugin).append(' ').append(MAIN_CLASS);
    }

    File outputFile = new File(fileName);
    try (FileWriterWithEncoding writer = new FileWriterWithEncoding(outputFile, Charset.forName("UTF-8"));) {
      writer.write(sb.toString());
    }

    // Only owner read, write and execute are granted, replacing any existing permissions on the
    // file.
    if (!OS_NAME.contains("win")) {
      Path path = FileSystems.getDefault().getPath(fileName);
      Set<PosixFilePermission> perms = new HashSet<>();
      perms.add(PosixFilePermission.OWNER_READ);
      perms.add(PosixFilePermission.OWNER_WRITE);
      perms.add(PosixFilePermission.OWNER_EXECUTE);

      Files.setPosixFilePermissions(path, perms);
    }
  }

  /**
   * Returns the string with the java parameters to be passed to the component.
   *
   * @return The string with the java parameters to be passed to the component.
   */
  private String getUabParamsString() {
    // Lets users pass extra JVM options through the UAB_PARAMS environment variable, using the
    // syntax of the target shell.
    if (OS_NAME.contains("win")) {
      return "%UAB_PARAMS%";
    }
    else {
      return "$UAB_PARAMS";
    }
  }

  /**
   * Reads the "Plug-in" manifest value from the component artifact JAR.
   *
   * @param artifact The artifact.
   * @param localRepositoryLocation The location of the local repository.
   * @return The plugin qualified name as a String.
   * @throws IOException Thrown if there is an IO exception.
   */
  private String getPluginQualifiedName(final Artifact artifact, final String localRepositoryLocation) throws IOException {
      try(JarFile jar = new JarFile(artifact.getFile())) {
        Manifest mf = jar.getManifest();
        Attributes attr = mf.getMainAttributes();
        // Returns null if the manifest has no "Plug-in" attribute; the launcher then gets
        // -Dplugin=null.
        return attr.getValue("Plug-in");
      }
  }

  @Override
  public void installationCompleted() {
    // Nothing to do after component installation
  }

  @Override
  public void componentInstalled(final IComponentInstalledEvent event) throws InstallationException {
    try {
      // Any IO failure is logged and rethrown as an InstallationException with the message only,
      // without the cause.
      createFile(event.getArtifact(), event.getRepoSys().getClassPath());
    }
    catch(IOException ex) {
      LOGGER.log(Level.WARNING, ex.getMessage(), ex);
      throw new InstallationException(ex.getMessage());
    }
  }
}
