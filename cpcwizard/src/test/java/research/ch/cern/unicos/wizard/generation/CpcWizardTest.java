/*
 * End-to-end tests of the CPC wizard, run headless. A one-time setup copies a stub resources
 * package into a temporary folder, points the wizard at it through a system property and starts
 * the wizard. Each test then drives the screens through the controller by setting field values and
 * pressing buttons. The tests check the current screen's identifier, the folders and files
 * produced and the configuration mapper's contents. The static wizard, controller and folder are
 * shared by all tests, so tests that change system properties set them back at their end.
 */
package research.ch.cern.unicos.wizard.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.plugins.cpcwizard.CpcWizard;
import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.plugins.cpcwizard.CpcWizardController;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.WizardException;
import research.ch.cern.unicos.wizard.components.Component;

/** The CPC wizard, driven as a user would (in this package to reach the controller's protected steps and errors). */
class CpcWizardTest {

  @TempDir
  static Path dir;
  private static CpcWizard wizard;
  private static GenerationController controller;

  @BeforeAll
  static void start() throws Exception {
    // Set before the wizard starts so AWT runs without a display.
    System.setProperty("java.awt.headless", "true");
    Path resources = dir.resolve("package/Resources");
    FileUtils.copyDirectory(new File("../stubs/resources/Resources"), resources.toFile());
    // The package folder is the parent of Resources, that is dir/package.
    System.setProperty(CpcWizardController.RESOURCES_PACKAGE, resources.getParent().toString());
    wizard = (CpcWizard) CpcWizard.getPluginManager();
    // Without a display, start may throw HeadlessException once the screens exist; catching it
    // lets the tests drive those screens.
    try {
      wizard.start();
    }
    catch (HeadlessException e) {
      // no display: the screens are built, only the window is not shown
    }
    // The controller is read only after start.
    controller = (GenerationController) ((AGenerationWizard) wizard).getWizardController();
  }

  private static void set(String key, String value) throws Exception {
    // Writes into whichever screen is current, so the key must belong to that screen.
    wizard.getWizardModel().getCurrentPanelDescriptor().getPanelComponent().setComponentValue(key, value);
  }

  private static Object current() {
    return wizard.getWizardModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier();
  }

  private static Object press(String button) {
    // Simulates a button by its action command and returns the identifier of the screen then
    // current.
    controller.actionPerformed(new ActionEvent(controller, ActionEvent.ACTION_PERFORMED, button));
    return current();
  }

  private static void create(String type, Path app) throws Exception {
    // Jumps to the first screen whatever the previous test left, so each create starts navigation
    // afresh.
    controller.wizard.setCurrentPanel("INTRODUCTION_PANEL");
    set("action", "CREATE_APPLICATION");
    set("plcType", type);
    set("applicationPath", app.toString());
  }

  /** Gives the new application (on its config screen) a copy of an example's spec. */
  private static void spec(Path app, String example) throws Exception {
    set("specFile", Files.copy(Path.of("../examples/" + example + "/spec.xml"), app.resolve("spec.xml"),
        StandardCopyOption.REPLACE_EXISTING).toString());
  }

  /** Finish on a generator screen, then waits for the generation's worker thread. */
  private static void generate() throws Exception {
    // Next on a generator screen launches the generation.
    press(GenerationGUI.NEXT);
    // Waits up to 30 s for each live thread named "Generation-…" found in this one scan; a thread
    // started after the scan is not awaited.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getName().startsWith("Generation-")) {
        t.join(30000);
      }
    }
  }

  private static java.awt.Component[] row() {
    return wizard.getWizardModel().getCurrentPanelDescriptor().getPanelComponent().getComponents();
  }

  @SuppressWarnings("unchecked")
  private static JComboBox<String> programs() {
    // Takes the first combo box of the current screen; get throws when the screen has none.
    return (JComboBox<String>) Arrays.stream(row()).filter(JComboBox.class::isInstance).findFirst().get();
  }

  /**
   * Clicks Reload on the Swing thread, then polls every 100 ms, at most 300 times (about 30 s),
   * until the combo holds the expected count and is enabled again. A timeout does not fail here;
   * the caller's asserts catch it.
   */
  private static JComboBox<String> reload(int programs) throws Exception {
    JButton button = (JButton) Arrays.stream(row()).filter(c -> "Reload".equals(c.getName())).findFirst().get();
    JComboBox<String> combo = programs();
    SwingUtilities.invokeAndWait(button::doClick);
    for (int i = 0; i < 300 && (combo.getItemCount() != programs || !combo.isEnabled()); i++) {
      Thread.sleep(100);
    }
    // The empty task runs after every event already queued, so the task's last notification has
    // been handled.
    SwingUtilities.invokeAndWait(() -> { }); // the reload's last step is done
    return combo;
  }

  private static Object node(String name) {
    // XPath to one parameter under TechnicalData, PluginsList, S7ProjectGenerator,
    // Step7Parameters.
    return Component.getConfigMapper().getNodeValue("/parameters/parameterList[name='TechnicalData']/*[name='PluginsList']"
        + "/*[name='S7ProjectGenerator']/*[name='Step7Parameters']/*[name='" + name + "']");
  }

  @Test
  void createsASiemensApplicationPicksItsS7ProgramNavigatesAndGeneratesS7Code() throws Exception {
    Path app = dir.resolve("s7app");
    create("SIEMENS", app);
    assertEquals("APPLICATION_CONFIG_PANEL", press(GenerationGUI.NEXT));
    // Creating the application yields exactly one Siemens PLC declaration and copies the S7 code
    // generator resources.
    assertEquals(1, Component.getConfigMapper().getSiemensPLCDeclarations().size());
    assertTrue(Files.isDirectory(app.resolve("Resources/S7CodeGenerator")));
    spec(app, "s7");
    assertEquals("SIEMENS_PLC_CONFIG_PANEL", press(GenerationGUI.NEXT));

    Path step7 = Files.createDirectories(dir.resolve("step7"));
    Files.createDirectories(step7.resolve("Plant/Prog_A"));
    Files.createDirectories(step7.resolve("Plant/Prog_B"));
    set("step7Project", "Plant");
    set("step7Folder", "../step7"); // relative to the application folder
    JComboBox<String> programs = reload(2);
    // With no earlier choice nothing is selected, and a single blank is stored as the program
    // name.
    assertEquals(null, programs.getSelectedItem()); // no earlier choice: none shown, a blank saved
    assertEquals(" ", node("ProgramName"));
    SwingUtilities.invokeAndWait(() -> programs.setSelectedItem("Prog_B"));
    assertEquals("Prog_B", node("ProgramName"));
    // A third program appears; the reload lists 3 yet keeps Prog_B both selected and stored.
    Files.createDirectories(step7.resolve("Plant/Prog_C"));
    assertEquals(3, reload(3).getItemCount());
    assertEquals("Prog_B", programs.getSelectedItem());
    assertEquals("Prog_B", node("ProgramName"));

    assertEquals("SIEMENS_GENERATOR_SELECTION_PANEL", press(GenerationGUI.NEXT));
    set("generator", "SIEMENS_CODE_GENERATOR_PANEL");
    assertEquals("SIEMENS_CODE_GENERATOR_PANEL", press(GenerationGUI.NEXT));
    // Navigation buttons map here as 6 to expert, 3 to WinCC OA and 1 back to Siemens code. Button
    // 5 leaves the screen unchanged.
    assertEquals("EXPERT_USER_GENERATOR_PANEL", press(GenerationGUI.NAVIGATION + 6));
    assertEquals("WinCCOA_GENERATOR_PANEL", press(GenerationGUI.NAVIGATION + 3));
    assertEquals("SIEMENS_CODE_GENERATOR_PANEL", press(GenerationGUI.NAVIGATION + 1));
    assertEquals("SIEMENS_CODE_GENERATOR_PANEL", press(GenerationGUI.NAVIGATION + 5)); // no S7 project generator here
    generate();
    assertTrue(Files.exists(app.resolve("Output/S7CodeGenerator/Global.SCL")));
    // Rereading the saved UnicosApplication.xml shows that the program choice reached the file.
    assertEquals("Prog_B", new XMLConfigMapper(new org.springframework.core.io.FileSystemResource(app.resolve("UnicosApplication.xml").toFile()))
        .getTechnicalParameter("S7ProjectGenerator:Step7Parameters:ProgramName"));
  }

  @Test
  void createsSchneiderAndTiaApplicationsAndRunsTheirGenerators() throws Exception {
    Path unity = dir.resolve("unity");
    create("SCHNEIDER", unity);
    assertEquals("APPLICATION_CONFIG_PANEL", press(GenerationGUI.NEXT));
    // A Schneider application gets one declaration in the generic PLC list.
    assertEquals(1, Component.getConfigMapper().getPLCDeclarations().size());
    spec(unity, "unity");
    assertEquals("SCHNEIDER_PLC_CONFIG_PANEL", press(GenerationGUI.NEXT));
    assertEquals("SCHNEIDER_GENERATOR_SELECTION_PANEL", press(GenerationGUI.NEXT));
    set("generator", "SCHNEIDER_CODE_GENERATOR_PANEL");
    assertEquals("SCHNEIDER_CODE_GENERATOR_PANEL", press(GenerationGUI.NEXT));
    assertEquals("SCHNEIDER_LOGIC_GENERATOR_PANEL", press(GenerationGUI.NAVIGATION + 2));
    assertEquals("SCHNEIDER_CODE_GENERATOR_PANEL", press(GenerationGUI.NAVIGATION + 1));
    generate();
    for (String f : new String[] { "Comm.XST", "Instances1.XEF", "Instances2.XEF", "Mapped.XSY" }) {
      assertTrue(Files.exists(unity.resolve("Output/UnityCodeGenerator/" + f)), f);
    }
    // The commissioning file carries %MW status addresses.
    assertTrue(Files.readString(unity.resolve("Output/UnityCodeGenerator/IOCommissioning.xml")).contains("status=\"%MW"));

    Path tia = dir.resolve("tia");
    create("TIA_PORTAL", tia);
    // Next is pressed through the controller directly; the screen reached is not asserted.
    controller.nextButtonPressed();
    assertEquals(1, Component.getConfigMapper().getTiaPLCDeclarations().size());
    spec(tia, "tia");
    assertEquals("TIA_PLC_CONFIG_PANEL", press(GenerationGUI.NEXT));
    assertEquals("TIA_GENERATOR_SELECTION_PANEL", press(GenerationGUI.NEXT));
    set("generator", "TIA_CODE_GENERATOR_PANEL");
    assertEquals("TIA_CODE_GENERATOR_PANEL", press(GenerationGUI.NEXT));
    generate();
    assertTrue(Files.readString(tia.resolve("Output/TIAInstanceGenerator/DBs.txt")).contains(" : "));

    // Reopens the Schneider folder with TIA_PORTAL set but in open mode; landing on the Schneider
    // PLC screen shows that the type came from the existing declaration.
    create("TIA_PORTAL", unity); // opened: the type comes from its declaration
    set("action", "OPEN_APPLICATION");
    assertEquals("APPLICATION_CONFIG_PANEL", press(GenerationGUI.NEXT));
    assertEquals("SCHNEIDER_PLC_CONFIG_PANEL", press(GenerationGUI.NEXT));
  }

  @Test
  void opensCopiesOfTheExamples() throws Exception {
    // Each of the six examples is copied and opened; two Next presses must land on some
    // *_PLC_CONFIG_PANEL.
    for (String example : new String[] { "tia", "unity", "winccoa", "expert", "reverse", "s7" }) {
      Path app = dir.resolve("copy-" + example);
      FileUtils.copyDirectory(new File("../examples/" + example), app.toFile());
      create("", app);
      set("action", "OPEN_APPLICATION");
      assertEquals("APPLICATION_CONFIG_PANEL", press(GenerationGUI.NEXT));
      assertTrue(press(GenerationGUI.NEXT).toString().endsWith("_PLC_CONFIG_PANEL"), example);
    }
    // The loop ends on s7, so the Siemens screen is current, and its combo shows the empty string.
    assertEquals("", programs().getSelectedItem());
  }

  @Test
  void refusesANewApplicationWithoutPlcTypeOrParametersFile() throws Exception {
    // An empty plcType in create mode is refused with this message.
    create("", dir.resolve("none"));
    assertEquals("The PLC type name has not been set",
        assertThrows(WizardException.class, controller::nextButtonPressed).getMessage());
    Path empty = Files.createDirectories(dir.resolve("empty"));
    create("TIA_PORTAL", empty);
    // Pointing the package at an empty folder makes the PLC file missing, so Next fails and the
    // first screen stays current.
    System.setProperty(CpcWizardController.RESOURCES_PACKAGE, empty.toString());
    try {
      assertTrue(assertThrows(WizardException.class, controller::nextButtonPressed).getMessage()
          .startsWith("The PLC configuration file does not exist: "));
      assertEquals("INTRODUCTION_PANEL", current());
      Files.copy(Path.of("../stubs/resources/Resources/PlcParams/TIA.xml"),
          Files.createDirectories(empty.resolve("Resources/PlcParams")).resolve("TIA.xml"));
      // Once TIA.xml is in empty/Resources/PlcParams, the same Next succeeds for the same folder.
      controller.nextButtonPressed(); // once the file is there, the same folder is created
      assertEquals(1, Component.getConfigMapper().getTiaPLCDeclarations().size());
    }
    finally {
      System.setProperty(CpcWizardController.RESOURCES_PACKAGE, dir.resolve("package").toString());
    }
  }

  /** A home (registryLocation) whose registry lists the CPC wizard with the package folder pkg installed as 1.1.0. */
  private static void home(String name, Path pkg) throws Exception {
    // Builds a fake installation. Every regular file under pkg is zipped, named relative to pkg,
    // into cpc-resources-1.1.0.zip in a repository tree under the home. The stub registry is
    // copied beside it, and registryLocation points to that copy.
    Path zip = Files.createDirectories(dir.resolve(name + "/repository/cern/uab/components/cpc/cpc-resources/1.1.0"))
        .resolve("cpc-resources-1.1.0.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(pkg)) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Replacing backslashes gives zip entry names '/' separators on every platform.
        out.putNextEntry(new ZipEntry(pkg.relativize(f).toString().replace('\\', '/')));
        Files.copy(f, out);
      }
    }
    System.setProperty("registryLocation", Files.copy(Path.of("../stubs/uab-home/UABRegistry.xml"),
        dir.resolve(name + "/UABRegistry.xml")).toString());
  }

  @Test
  void aNewApplicationWithARegistryGetsThePackageInstalledThereForTheWizardElseTheResourcesPackage() throws Exception {
    // The first registry lists no components, so the application still comes from the resources
    // package property.
    Path registry = Files.writeString(dir.resolve("UABRegistry.xml"), "<uabRegistry><uabComponents/></uabRegistry>");
    System.setProperty("registryLocation", registry.toString());
    Path app = dir.resolve("registered");
    try {
      create("SIEMENS", dir.resolve("unregistered"));
      controller.nextButtonPressed();
      assertEquals(1, Component.getConfigMapper().getSiemensPLCDeclarations().size());

      home("newhome", Path.of("../stubs/resources"));
      // With the package property cleared, the creation must take the package installed under the
      // new home.
      System.clearProperty(CpcWizardController.RESOURCES_PACKAGE);
      create("SIEMENS", app);
      controller.nextButtonPressed();
      assertEquals(1, Component.getConfigMapper().getSiemensPLCDeclarations().size());
      assertTrue(Files.isDirectory(app.resolve("Resources/S7CodeGenerator")));
    }
    finally {
      System.clearProperty("registryLocation");
      System.setProperty(CpcWizardController.RESOURCES_PACKAGE, dir.resolve("package").toString());
    }
  }

  @Test
  void upgradeModeUpgradesTheS7ExampleToTheInstalledPackageThenOpensIt() throws Exception {
    Path app = dir.resolve("old");
    FileUtils.copyDirectory(new File("../examples/s7"), app.toFile());
    home("home", Path.of("../stubs/resources-1.1.0"));
    // Upgrade mode, with no PLC type and version 1.1.0, on a copy of the s7 example.
    create("", app);
    set("action", "UPGRADE_APPLICATION");
    set("upgradeResourcesVersion", "1.1.0");
    press(GenerationGUI.NEXT);
    // The upgrade completes asynchronously; polls up to about 30 s for the config screen.
    for (int i = 0; i < 300 && !"APPLICATION_CONFIG_PANEL".equals(current()); i++) {
      Thread.sleep(100);
    }
    assertEquals("APPLICATION_CONFIG_PANEL", current());
    // After the upgrade the folder reports version 1.1.0, the FixUserResourcesFile parameter is
    // empty, the type is Siemens and a spec backup exists.
    assertEquals("1.1.0", ResourcesPackageConfig.getInstance(app.toString()).getResourcesVersion());
    assertEquals("", Component.getConfigMapper().getPLCParameter("UserResources:FixUserResourcesFile"));
    assertEquals(CpcApplicationType.SIEMENS, wizard.getWizardModel().getApplicationType());
    assertTrue(Files.isRegularFile(app.resolve("spec_backup.xml")));
    System.clearProperty("registryLocation");
  }
}
