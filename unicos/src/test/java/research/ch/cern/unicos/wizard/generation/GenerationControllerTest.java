/*
 * Drives a wizard through its Next, Back and numbered navigation buttons over three registered
 * screens and checks which screen becomes current after each press. The model, controller and GUI
 * are wired together, and every screen's targets are fixed by the `screen` helper. The wizard mode
 * chosen before Next on the introduction screen decides the outcome: an unknown mode throws,
 * create writes a new application file, and open reopens it. The last Next on the generator screen
 * must start the plug-in whose id that screen names, and the `ProbePlugin` latch records that
 * start.
 */
package research.ch.cern.unicos.wizard.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.wizard.WizardException;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

class GenerationControllerTest {

  /** A plug-in found by its id in the wizard's plug-in set. */
  public static class ProbePlugin implements IPlugin {
    /**
     * Counted down by `start`, so the test can wait with a timeout for the plug-in to run. It is
     * static and counts only once, so a second start in the same JVM is not seen.
     */
    static final CountDownLatch STARTED = new CountDownLatch(1);

    /**
     * The model is given only this class's name, and this static factory has the same shape as
     * those of the other plug-ins in this document.
     */
    public static IPlugin getPluginManager() {
      return new ProbePlugin();
    }

    @Override
    public String getId() {
      return "Probe";
    }

    @Override
    public void start() {
      STARTED.countDown();
    }
  }

  @BeforeAll
  static void headless() {
    // Set before any Swing component is built, so the wizard panels can be created on a machine
    // with no display.
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * The navigation targets are fixed per screen, and a null target means the button has nowhere to
   * go.
   */
  private static GenerationPanelDescriptor screen(String id, Object next, Object back, String pluginId, Object nav1) {
    return new GenerationPanelDescriptor(id, new WizardPanel()) {
      @Override
      public Object getNextPanelIdentifier() {
        return next;
      }

      @Override
      public Object getBackPanelIdentifier() {
        return back;
      }

      @Override
      public String getPluginId() {
        return pluginId;
      }

      @Override
      public Object getNavigationButton1PanelIdentifier() {
        return nav1;
      }
    };
  }

  private static Object current(GenerationModel model) {
    return model.getCurrentPanelDescriptor().getPanelDescriptorIdentifier();
  }

  @Test
  void buttonsFollowTheScreensOpenTheApplicationAndRunThePlugin(@TempDir Path dir) throws Exception {
    // Maps the plug-in id "Probe" to a class name, so a screen that names "Probe" can reach
    // `ProbePlugin`.
    GenerationModel model = new GenerationModel(Map.of("Probe", ProbePlugin.class.getName()));
    GenerationController controller = new GenerationController();
    GenerationGUI gui = new GenerationGUI(model, controller, 600, 600);
    // The GUI is set through a static setter, so it is shared by every descriptor that is
    // registered afterwards.
    WizardPanelDescriptor.setWizard(gui);
    gui.registerWizardPanel("INTRODUCTION_PANEL", screen("INTRODUCTION_PANEL", "SELECTION", null, null, null));
    gui.registerWizardPanel("SELECTION", screen("SELECTION", null, "INTRODUCTION_PANEL", null, "GENERATOR"));
    gui.registerWizardPanel("GENERATOR", screen("GENERATOR", GenerationPanelDescriptor.GENERATE, "SELECTION", "Probe", "MISSING"));
    gui.setCurrentPanel("INTRODUCTION_PANEL");
    String app = dir.resolve("app").toString();
    model.setApplicationPath(app);

    // A mode the controller does not know makes Next throw, and the wizard stays on the
    // introduction screen.
    model.setWizardMode("REPAIR");
    assertThrows(WizardException.class, controller::nextButtonPressed);
    assertEquals("INTRODUCTION_PANEL", current(model));

    // Create writes `UnicosApplication.xml` under the application path before moving on, and the
    // later open relies on that file.
    model.setWizardMode(GenerationController.CREATE_APPLICATION);
    controller.nextButtonPressed();
    assertTrue(Files.isRegularFile(dir.resolve("app/UnicosApplication.xml")));
    assertEquals("SELECTION", current(model));
    // The SELECTION screen's Next target is null, so pressing Next leaves it in place.
    controller.nextButtonPressed(); // no next screen chosen yet
    assertEquals("SELECTION", current(model));
    controller.backButtonPressed();
    model.setWizardMode(GenerationController.OPEN_APPLICATION);
    controller.nextButtonPressed();
    // Button 1 on SELECTION leads to GENERATOR, while SELECTION's own Next target is null.
    controller.navigationButtonPressed(1);
    assertEquals("GENERATOR", current(model));
    controller.navigationButtonPressed(1); // not a registered screen
    assertEquals("GENERATOR", current(model));

    // GENERATOR's Next target is the GENERATE marker, so Next runs the "Probe" plug-in instead of
    // changing screen.
    controller.nextButtonPressed();
    assertTrue(ProbePlugin.STARTED.await(10, TimeUnit.SECONDS));
  }
}
