package research.ch.cern.unicos.processmanagement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.processmanagement.output.DefaultOutputLineProcessor;
import research.ch.cern.unicos.processmanagement.output.IOutputLineProcessor;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.ClassPathResourcesCopier;
import research.ch.cern.unicos.utilities.PathMatchingResourceLoader;

/**
 * Class with common functionalities to create and manage an executable process.
 * 
 */
public abstract class ExecutableProcess {
  private static final Logger LOGGER = Logger.getLogger(ExecutableProcess.class.getName());
  private static final UABLogger UABLOGGER = UABLogger.getLogger();
  private File executableFile;
  private File executableLocation;
  private Thread outputProcessorThread;
  private Thread errorProcessorThread;
  private IOutputLineProcessor outputLineProcessor;
  private IOutputLineProcessor errorLineProcessor;
  private Process process;
  private String processName;
  /**
   * Used only by kill(), which passes processName as set by the last createProcess call.
   */
  @Inject
  private KillTask killTask;

  /**
   * Gets the executable for a given path inside the classpath. If it doesn't exists, it will be copied from
   * the classpath into the default executable client folder.
   *
   * @param classPathLocation The path to the executable stored inside the classpath, for example
   *          <code>classpath*:client/PLC/TIA/</code>. It is important to add the slash (/) at the end in
   *          case the resources are inside a JAR.
   *
   * 
   * @return The executable file
   * @throws IOException
   *           If an error happens while copying, loading, etc of the resources
   */
  protected File getExecutable(final String classPathLocation) throws IOException {
    final Resource[] resources = PathMatchingResourceLoader.loadResources(classPathLocation);
    if ((resources == null) || (resources.length == 0)) {
      throw new IOException("Classpath resource not found: " + classPathLocation);
    }
    executableFile = getDefaultClientLocation(classPathLocation, resources[0]);
    // The expected path is derived first, and the resource tree is copied only when that file is
    // missing. An existing copy is reused and never refreshed. Only the first matching resource is
    // used. The copy is made executable, since a copied class path resource has no exec bit.
    if ((executableFile == null) || !executableFile.exists()) {
      ClassPathResourcesCopier.copyResources(resources[0].getURI(), getDefaultClientFolder().getAbsolutePath());
      executableFile.setExecutable(true);
    }
    return executableFile;
  }

  protected File getDefaultClientLocation(final String classPathLocation, final Resource resource) throws IOException {
    final URI path = resource.getURI();
    // If the resources are within a jar (the path contains ".jar!/" text), it has to be extracted differently.
    if (path.toString().contains(".jar!/")) {
      String jarFileName = path.toString();
      // For "jar:file:/a/b.jar!/client/PLC/TIA/", pos lands on '!', so folder becomes
      // "client/PLC/TIA/" and jarFileName becomes "jar:file:/a/b.jar!/".
      int pos = jarFileName.indexOf(".jar!") + ".jar".length(); // NOSONAR
      final String folder = jarFileName.substring(pos + "!/".length());
      jarFileName = jarFileName.substring(0, pos) + "!/";
      final URL url = new URL(jarFileName);
      final JarURLConnection conn = (JarURLConnection) url.openConnection();
      final JarFile jarFile = conn.getJarFile();
      // Entries under folder are matched by a case-sensitive ".exe" suffix, and the first match in
      // jar order is returned. Stripping folder.length() characters turns
      // "client/PLC/TIA/bin/x.exe" into "bin/x.exe".
      for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
        final JarEntry entry = entries.nextElement();
        if (!entry.isDirectory() && entry.getName().startsWith(folder) && entry.getName().endsWith(".exe")) {
          return new File(getDefaultClientFolder() + File.separator + entry.getName().substring(folder.length()));
        }
      }
      throw new IOException("Executable file not found in classpath " + classPathLocation);

    }
    final File resourcesFolder = new File(path.getPath());
    // This search recurses into subfolders and ignores case. When several files match, listing
    // order decides which one is used.
    final Collection<File> files =
        FileUtils.listFiles(resourcesFolder, new SuffixFileFilter(".exe", IOCase.INSENSITIVE),
            TrueFileFilter.INSTANCE);
    if (files.isEmpty()) {
      throw new IOException("Executable file not found in classpath " + classPathLocation);
    }
    final File exeFile = (File) files.toArray()[0];
    // Relativizing keeps subfolders, so "<resources>/bin/x.exe" maps to "bin/x.exe" under the
    // client folder.
    final URI relativePath = resourcesFolder.toURI().relativize(exeFile.toURI());
    return new File(getDefaultClientFolder() + File.separator + relativePath.toString());
  }

  /**
   * The folder is cached after the first call, so later changes to registryLocation have no
   * effect. Without that property, a fresh temp directory named after the subclass is used. A
   * failed mkdirs only logs a warning, so the returned folder may not exist.
   */
  protected File getDefaultClientFolder() throws IOException {
    if (executableLocation != null) {
      return executableLocation;
    }
    final String registryLocation = System.getProperty("registryLocation");
    if (StringUtils.isEmpty(registryLocation)) {
      executableLocation = new File(Files.createTempDirectory(getClass().getSimpleName()).toString());
    } else {
      final String registryFolder = new File(registryLocation).getParent();
      executableLocation =
          new File(registryFolder + File.separator + "repository" + File.separator + "Tools");
      if (!executableLocation.exists() && !executableLocation.mkdirs()) {
        UABLOGGER.log(Level.WARNING, "The folder could not be created: " + executableLocation.getAbsolutePath());
      }
    }
    return executableLocation;
  }

  /**
   * Requires createProcess to have run first. An interrupt returns -1, which callers cannot tell
   * apart from a process that exited with -1.
   */
  protected int waitForProcess() {
    try {
      process.waitFor();
    } catch (InterruptedException e) {
      LOGGER.log(Level.INFO, "Interrupted exception waiting for process to finish.", e);
      return -1;
    }
    return process.exitValue();
  }

  protected Process createProcess(final IOutputLineProcessor outputProcessor,
      final IOutputLineProcessor errorProcessor, final String processName, final List<String> command)
      throws IOException {
    return createProcess(outputProcessor, errorProcessor, processName, command.toArray(new String[command.size()]));
  }

  protected Process createProcess(final IOutputLineProcessor outputLineProcessor,
      final IOutputLineProcessor errorLineProcessor, final String processName, final String... command)
      throws IOException {
    // Each call replaces the tracked process, processors and threads. Only the most recent process
    // can be waited for or drained.
    final ProcessBuilder pb = new ProcessBuilder(command);
    pb.environment().put("CLASSPATH", getClassPath());
    process = pb.start();
    this.processName = processName;
    this.outputLineProcessor = outputLineProcessor;
    if (this.outputLineProcessor == null) {
      this.outputLineProcessor = new DefaultOutputLineProcessor();
    }
    this.errorLineProcessor = errorLineProcessor;
    if (this.errorLineProcessor == null) {
      this.errorLineProcessor = new DefaultOutputLineProcessor();
    }
    // The executable file name is used only after getExecutable has run.
    final String threadName = executableFile != null ? executableFile.getName() : processName;
    // Both streams are drained on separate threads so the child process does not block once a pipe
    // buffer fills.
    outputProcessorThread = startOutputProcessor(this.outputLineProcessor, process.getInputStream(), threadName);
    errorProcessorThread = startOutputProcessor(this.errorLineProcessor, process.getErrorStream(), threadName);
    return process;
  }

  /** The class path of this code (under {@code mvn exec:java} its loader's, not the JVM's), for tools run on Java. */
  private static String getClassPath() {
    final ClassLoader loader = ExecutableProcess.class.getClassLoader();
    return loader instanceof URLClassLoader ? Stream.of(((URLClassLoader) loader).getURLs()).map(url -> FileUtils.toFile(url).getPath())
        .collect(Collectors.joining(File.pathSeparator)) : System.getProperty("java.class.path");
  }

  private Thread startOutputProcessor(final IOutputLineProcessor processor, final InputStream stream,
      final String threadName) {
    processor.setInputStream(stream);
    final Thread thread = new Thread(processor, threadName);
    thread.start();
    return thread;
  }

  protected void waitForOutputProcessorThread() throws IOException {
    waitForThread(outputProcessorThread, outputLineProcessor);
    waitForThread(errorProcessorThread, errorLineProcessor);
  }

  private void waitForThread(final Thread thread, final IOutputLineProcessor processor) throws IOException {
    try {
      // A thread that has already finished skips the 1500 ms delay. Otherwise the pause lets the
      // reader consume remaining output before the processor is closed and joined.
      if (thread.isAlive()) {
        Thread.sleep(1500);
        processor.close();
        thread.join();
      }
    } catch (InterruptedException e) {
      LOGGER.log(Level.INFO, "Interrupted exception waiting for output processor thread to finish.", e);
    }
  }

  protected void kill() {
    try {
      // Failures to kill are only logged, never rethrown.
      killTask.kill(processName);
    } catch (TaskExecutionException e) {
      LOGGER.log(Level.WARNING, "An error occurred while killing the process = " + processName, e);
    }
  }

}
