/*
 * Runs three tests of the bootstrap. The first starts a local Python repository-manager server,
 * serves a generated probe component and the local Maven repository, then installs and launches
 * the probe and repeats init after the server stops. The second feeds a distribution jar to the
 * post-installer and checks the extracted scripts and the start file. The third starts a separate
 * JVM without a home directory and expects usage text. setHome sets Bootstrap's static home paths
 * and the registryLocation property, and writeComponent builds the probe's POM and jar. System
 * properties changed by the first test are cleared in its finally block.
 */
package research.ch.cern.unicos.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.aether.artifact.DefaultArtifact;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.bootstrap.components.ComponentManager;
import research.ch.cern.unicos.bootstrap.components.LauncherFileWriter;
import research.ch.cern.unicos.bootstrap.components.LauncherPanelMap;
import research.ch.cern.unicos.bootstrap.handlers.ComponentLauncherPanelHandler;
import research.ch.cern.unicos.bootstrap.installer.IComponentInstalledEvent;
import research.ch.cern.unicos.bootstrap.installer.Installer;
import research.ch.cern.unicos.bootstrap.utilities.BootstrapPostInstaller;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardController;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ComponentLauncherPanelDescriptor;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.utilities.UabRegistryManager;

/** The bootstrap against the stand-in repository manager: catalogue, install, launch, manager gone; its own update; start without home. */
class BootstrapTest {

  /**
   * The group of the bootstrap artifact that the update test hands to the post-installer.
   */
  private static final String G = "research.ch.cern.unicos";
  /** The group of the probe component: one of the components groups. */
  private static final String PROBE_G = "cern.uab.components.probe";

  /**
   * JUnit gives each test a fresh directory. The home, the served repository and the distribution
   * jar are all created under it.
   */
  @TempDir
  Path tmp;

  @Test
  void installsAndLaunchesComponentThenSurvivesManagerLoss() throws Exception {
    File home = tmp.resolve("uab home").toFile();
    // This is the path of the spring-core jar on the test classpath, which is expected to sit in a
    // Maven-layout local repository.
    String springCore = org.springframework.core.io.Resource.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    // Climbs five levels from the jar: the version directory, spring-core, springframework, org,
    // and then the repository root, which the server serves as a second root.
    File m2 = new File(springCore).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
    // The version directory's name is the spring-core version, so the probe depends on exactly the
    // spring-core that the second root can serve.
    writeComponent(tmp.resolve("repo"), new File(springCore).getParentFile().getName());
    // Port 0 lets the server choose its own port. Its stderr is discarded, and stdout is read for
    // the address.
    Process server = new ProcessBuilder("python3", "../stubs/repository-manager/server.py", "serve", "--port", "0", "--root",
        tmp.resolve("repo").toString(), "--root", m2.getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    try {
      // Blocks until the server prints its first line, "Serving <url>", and keeps the URL.
      String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().replace("Serving ", "");
      Path repositories = tmp.resolve("repositories.xml");
      // The first entry is flagged as the repository manager and the second is a plain repository,
      // both on the same server.
      Files.write(repositories, ("<repositories><repository id='m' url='" + url + "/nexus' uabRepositoryManager='true'/>"
          + "<repository id='r' url='" + url + "/repo/'/></repositories>").getBytes(StandardCharsets.UTF_8));
      // Points the bootstrap at this file; it is cleared in the finally block so other tests do
      // not see it.
      System.setProperty("repositoriesFile", repositories.toString());
      setHome(home);

      // The bootstrap context is created as a child of the application context, so its beans can
      // use the parent's beans.
      ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(new String[] { "spring/bootstrap-context.xml" },
          new ClassPathXmlApplicationContext("spring/application-context.xml"));
      // getBean with an argument passes the local repository path to the bean's creation.
      IRepoSys repoSys = (IRepoSys) context.getBean("repoSys", Bootstrap.getLocalRepository());
      Installer installer = context.getBean(Installer.class);
      // The installer and the component manager are given the same repoSys, so both resolve
      // against the same local repository.
      installer.setRepoSys(repoSys);
      context.getBean(ComponentManager.class).setRepoSys(repoSys);
      BootstrapWizardModel model = context.getBean(BootstrapWizardModel.class);
      BootstrapWizardController controller = context.getBean(BootstrapWizardController.class);

      // Queries the repository manager and fills the model's availability flag and component list.
      controller.init();
      assertTrue(model.isRepositoryAvailable());
      IComponent probe = model.getUabComponents().get(0);
      // The expected artifact id, version and description come from the POM that writeComponent
      // wrote.
      assertEquals("probe-wizard:1.0:A probe component", probe.getArtifactId() + ":" + probe.getVersion() + ":" + probe.getDescription());

      LauncherPanelMap panels = context.getBean(LauncherPanelMap.class);
      // After this call the test expects the component jar, its spring-core dependency copied into
      // the home repository, one registry entry and a launcher panel descriptor.
      installer.install(Arrays.asList(probe), Arrays.asList(context.getBean(LauncherFileWriter.class), panels));
      assertTrue(new File(home, "repository/probe-wizard-cp-1.0.jar").isFile());
      assertTrue(new File(home, "repository/org/springframework/spring-core").isDirectory());
      assertEquals(1, UabRegistryManager.getInstance().getUabComponents().size());
      assertTrue(model.getUabComponents().get(0).isInstalled());
      // The descriptor key is the group, a hyphen and the artifact id.
      ComponentLauncherPanelDescriptor d = (ComponentLauncherPanelDescriptor) panels.getLauncherPanelDescriptor(PROBE_G + "-probe-wizard");
      assertNotNull(d);

      // The model and controller are passed as arguments to the bean's creation.
      BootstrapWizardGUI gui = (BootstrapWizardGUI) context.getBean("bootstrapWizardGUI", model, controller);
      ComponentLauncherPanelHandler launcher = (ComponentLauncherPanelHandler) context.getBean("componentLauncherPanelHandler", gui);
      // waitFor returns false on timeout, so a hung launch fails the test instead of blocking it.
      assertTrue(launcher.launch(d).waitFor(60, TimeUnit.SECONDS));
      // LaunchProbe writes the action system property into launched.txt beside the registry, which
      // is the home directory.
      assertEquals("OPEN_APPLICATION", new String(Files.readAllBytes(new File(home, "launched.txt").toPath()), StandardCharsets.UTF_8));

      server.destroy();
      // Waiting for the process to end ensures the server is gone before init queries it again.
      server.waitFor();
      controller.init();
      // The manager is now unreachable, yet the installed component and its panel are still known
      // from local state.
      assertFalse(model.isRepositoryAvailable());
      assertTrue(model.getUabComponents().get(0).isInstalled());
      assertNotNull(panels.getLauncherPanelDescriptor(PROBE_G + "-probe-wizard"));
    }
    finally {
      // Destroying again here stops the server when an assertion fails earlier; destroying a
      // process that has already ended has no effect.
      server.destroy();
      System.clearProperty("repositoriesFile");
    }
  }

  @Test
  void updateExtractsDistributionAndWritesStartFile() throws Exception {
    File home = tmp.resolve("home").toFile();
    setHome(home);
    File jar = tmp.resolve("uab-bootstrap-2.0.jar").toFile();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest())) {
      for (String f : List.of("start.sh", "bootstrap.sh")) {
        out.putNextEntry(new JarEntry("uab-bootstrap-2.0/bin/" + f));
        out.write(Files.readAllBytes(Path.of("src/dist/bin", f)));
      }
    }
    // setFile returns a new artifact that carries the jar.
    Object artifact = new DefaultArtifact(G + ":uab-bootstrap:2.0").setFile(jar);
    // The proxy answers every method of the event interface with the same artifact.
    new BootstrapPostInstaller().componentInstalled((IComponentInstalledEvent) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { IComponentInstalledEvent.class }, (p, m, a) -> artifact));
    String start = new String(Files.readAllBytes(new File(home, "bin/start.sh").toPath()), StandardCharsets.UTF_8);
    // The start file must exec the extracted bootstrap.sh by its absolute path and pass on all
    // arguments.
    assertTrue(start.contains("exec \"" + home.getAbsolutePath() + "/uab-bootstrap-2.0/bin/bootstrap.sh\" \"$@\""), start);
    assertTrue(new File(home, "uab-bootstrap-2.0/bin/bootstrap.sh").canExecute());
    assertFalse(new File(home, "META-INF").exists());
  }

  @Test
  void withoutHomePrintsUsageAndExits() throws Exception {
    // Runs Bootstrap in a new JVM with the same java and classpath, with only -snapshot and no
    // home argument.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("java.class.path"), Bootstrap.class.getName(), "-snapshot").redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The captured output is passed as the failure message so a wrong exit code shows what was
    // printed.
    assertEquals(255, p.waitFor(), out);
    assertTrue(out.startsWith("Usage"), out);
  }

  /** A launchable jar: the launcher Main, the plug-in interface and the probe, depending on spring-core. */
  private static void writeComponent(Path repo, String springVersion) throws Exception {
    // Builds the Maven layout path: the group's dots become directories, followed by the artifact
    // and the version.
    Path dir = Files.createDirectories(repo.resolve(PROBE_G.replace('.', '/') + "/probe-wizard/1.0"));
    Files.write(dir.resolve("probe-wizard-1.0.pom"), ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0"
        + "</modelVersion><groupId>" + PROBE_G + "</groupId><artifactId>probe-wizard</artifactId><version>1.0</version>"
        + "<description>A probe component</description><dependencies><dependency><groupId>org.springframework</groupId>"
        + "<artifactId>spring-core</artifactId><version>" + springVersion + "</version></dependency></dependencies></project>")
        .getBytes(StandardCharsets.UTF_8));
    Manifest mf = new Manifest();
    mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // The Plug-in attribute names the LaunchProbe class.
    mf.getMainAttributes().putValue("Plug-in", LaunchProbe.class.getName());
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("probe-wizard-1.0.jar").toFile()), mf)) {
      // Copies the class files from the test's own classpath into the jar, so the jar holds Main,
      // IPlugin and LaunchProbe.
      for (String c : List.of("research/ch/cern/unicos/Main", "research/ch/cern/unicos/plugins/interfaces/IPlugin",
          LaunchProbe.class.getName().replace('.', '/'))) {
        jar.putNextEntry(new JarEntry(c + ".class"));
        try (InputStream in = BootstrapTest.class.getResourceAsStream("/" + c + ".class")) {
          in.transferTo(jar);
        }
      }
    }
  }

  /** The home paths Bootstrap derives in its (windowed) constructor. */
  private static void setHome(File home) throws Exception {
    String h = home.getAbsolutePath();
    for (String[] p : new String[][] { { "setUabHome", h }, { "setLocalRepository", h + "/repository" },
        { "setRegistryFileLocation", h + "/UABRegistry.xml" }, { "setComponentPanelsLocation", h + "/panels" },
        { "setComponentImageLocation", h + "/icons" } }) {
      // Bootstrap's setters are called by reflection; invoke with a null target requires them to
      // be static.
      Method m = Bootstrap.class.getDeclaredMethod(p[0], String.class);
      m.setAccessible(true);
      m.invoke(null, p[1]);
    }
    // Creates the local repository directory, which is expected to exist before installs write
    // into it.
    new File(h, "repository").mkdirs();
    // LaunchProbe reads this property to find where to write launched.txt.
    System.setProperty("registryLocation", h + "/UABRegistry.xml");
  }
}
