/*
 * Starts the communication wizard plug-in headless and clicks through it by sending action
 * commands to its controller. It creates an application, fills in name and version, and checks
 * that these are saved when leaving the configuration screen. It then picks the WinCC OA config
 * generator and runs a Python template from the application's Resources folder, which writes the
 * configured name. Afterwards it goes back to the introduction screen and opens a second
 * application, whose name the configuration screen must show. The Next button stays disabled until
 * the current screen has the values it needs.
 */
package research.ch.cern.unicos.plugins.cpc.comm.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.generation.GenerationGUI;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

class WizardTest {

  private Wizard wizard;

  /**
   * Sets a value on whichever screen is current, so it must follow the `press` that opens the
   * intended screen.
   */
  private void set(String key, String value) throws Exception {
    wizard.getWizardModel().getCurrentPanelDescriptor().getPanelComponent().setComponentValue(key, value);
  }

  /**
   * Sends the button's action command straight to the controller and returns the identifier of the
   * screen that is current afterwards.
   */
  private Object press(String button) {
    wizard.getWizardController().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, button));
    return wizard.getWizardModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier();
  }

  @Test
  void createsAnApplicationEditsItRunsTheGeneratorAndReopensApplications(@TempDir Path dir) throws Exception {
    System.setProperty("java.awt.headless", "true");
    Path app = dir.resolve("app");
    Path templates = Files.createDirectories(app.resolve("Resources/WinccoaConfigGenerator/Templates"));
    // The template's `process` appends the configured name to the output, so the generated file's
    // content shows which configuration was read.
    Files.writeString(templates.resolve("WinccoaConfig_Template.py"), "class WinccoaConfig:\n"
        + "  def process(self, config, spec, output):\n    output.append(config.getConfigInfoParameter('name'))\n");
    wizard = (Wizard) Wizard.getPluginManager();
    // Showing the window throws HeadlessException, but the screens already exist, and the test
    // uses them directly.
    try {
      wizard.start();
    }
    catch (HeadlessException e) {
      // no display: the screens are built, only the window is not shown
    }
    IGenerationModel model = wizard.getWizardModel();
    GenerationGUI gui = (GenerationGUI) wizard.getWizardGUI();
    set("action", "CREATE_APPLICATION");
    // An action alone is not enough, and Next is enabled only once a path is set.
    assertFalse(gui.isNextFinishButtonEnabled());
    set("applicationPath", app.toString());
    assertTrue(gui.isNextFinishButtonEnabled());

    assertEquals("APPLICATION_CONFIG_PANEL", press(GenerationGUI.NEXT));
    set("name", "CommPlant");
    set("version", "2.0");
    assertEquals("GENERATOR_SELECTION_PANEL", press(GenerationGUI.NEXT));
    // The file is read right after leaving the configuration screen, which shows that the name and
    // version were saved on that step.
    XMLConfigMapper saved = new XMLConfigMapper(new FileSystemResource(app.resolve("UnicosApplication.xml").toFile()));
    assertEquals("CommPlant", saved.getConfigInfoParameter("name"));
    assertEquals("2.0", saved.getConfigInfoParameter("version"));
    assertFalse(gui.isNextFinishButtonEnabled()); // until a generator is chosen
    set("generator", "WINCCOA_CONFIG_GENERATOR_PANEL");
    assertEquals("WINCCOA_CONFIG_GENERATOR_PANEL", press(GenerationGUI.NEXT));
    // A second Next on the generator screen starts generation. The file is polled up to 200 times
    // at 100 ms, about 20 seconds, because it may not exist yet when `press` returns.
    press(GenerationGUI.NEXT);
    Path output = app.resolve("Output/WinccoaConfigGenerator/WinccoaConfig.config");
    for (int i = 0; i < 200 && !Files.exists(output); i++) {
      Thread.sleep(100);
    }
    assertEquals("CommPlant", Files.readString(output));

    assertEquals("GENERATOR_SELECTION_PANEL", press(GenerationGUI.BACK));
    assertEquals("APPLICATION_CONFIG_PANEL", press(GenerationGUI.BACK));
    assertEquals("INTRODUCTION_PANEL", press(GenerationGUI.BACK));

    Path other = Files.createDirectories(dir.resolve("other"));
    // A copy that differs only in the name, so the value shown on the configuration screen can
    // only come from the reopened file.
    Files.writeString(other.resolve("UnicosApplication.xml"), Files.readString(app.resolve("UnicosApplication.xml"))
        .replace("CommPlant", "OtherPlant"));
    set("action", "OPEN_APPLICATION");
    set("applicationPath", other.toString());
    assertEquals("APPLICATION_CONFIG_PANEL", press(GenerationGUI.NEXT));
    // The first text field on the configuration screen holds the application name.
    JTextField name = (JTextField) Arrays.stream(model.getCurrentPanelDescriptor().getPanelComponent().getComponents())
        .filter(JTextField.class::isInstance).findFirst().get();
    assertEquals("OtherPlant", name.getText());
  }
}
