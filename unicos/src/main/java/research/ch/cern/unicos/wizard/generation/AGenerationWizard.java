package research.ch.cern.unicos.wizard.generation;

import java.util.logging.Level;

import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.components.PanelDescriptor;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.components.WrongComponentValueException;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.Renderer;

/**
 * A wizard that opens an application and runs generators. Its screens come from the Spring file
 * {@link #getPanelsLocation()}: each {@link PanelDescriptor} bean {@code <name>} is rendered and handed to the
 * prototype descriptor bean {@code <name>Descriptor} as its constructor argument.
 */
public abstract class AGenerationWizard extends AWizard {

  /** Name of the introduction field preset from the system property of the same name ("-Daction=OPEN_APPLICATION"). */
  public static final String ACTION = "action";

  @Override
  public abstract IGenerationModel getWizardModel();

  protected abstract IGenerationController getWizardController();

  public abstract Object getInitialPanelIdentifier();

  /** Classpath location of the screens file: {@code spring/<id>-panels.xml}. */
  protected String getPanelsLocation() {
    // E.g. id "x" gives spring/x-panels.xml, looked up on the classpath.
    return "spring/" + getId() + "-panels.xml";
  }

  /** The renderer of the screens. */
  protected Renderer createRenderer() {
    return new Renderer(getId(), getVersionId());
  }

  /** Builds the screens and shows the wizard on its first screen. */
  @Override
  public void start() {
    GenerationGUI gui = (GenerationGUI) getWizardGUI();
    // Set before building, so getWizard already returns this window inside descriptor
    // constructors.
    WizardPanelDescriptor.setWizard(gui);
    // The context is closed after the loop; the screens built from it stay registered.
    try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(getPanelsLocation())) {
      Renderer renderer = createRenderer();
      for (String name : context.getBeanNamesForType(PanelDescriptor.class)) {
        WizardPanel panel = renderer.render(context.getBean(name, PanelDescriptor.class));
        // Passes the rendered panel as constructor argument, which Spring applies only when it
        // creates the bean, hence a prototype.
        IPanelDescriptor descriptor = (IPanelDescriptor) context.getBean(name + "Descriptor", panel);
        gui.registerWizardPanel(descriptor.getPanelDescriptorIdentifier(), descriptor);
      }
    }
    catch (BeansException | ComponentRenderException e) {
      UABLogger.getLogger().log(Level.SEVERE, "Exception building the panels of " + getId() + ": " + e.getMessage(), UserReportGenerator.type.PROGRAM);
      // A build failure leaves the wizard unshown.
      return;
    }
    // Must precede the preset, which writes into the current screen's field named "action".
    gui.setCurrentPanel(getInitialPanelIdentifier());
    String action = System.getProperty(ACTION);
    if (action != null) {
      try {
        getWizardModel().getCurrentPanelDescriptor().getPanelComponent().setComponentValue(ACTION, action);
      }
      catch (WrongComponentValueException e) {
        // An unknown mode is only logged; the wizard still opens with no preset.
        UABLogger.getLogger().log(Level.FINE, "Cannot preset the wizard mode: " + e.getMessage());
      }
    }
    gui.showDialog();
  }
}
