/*
 * Renders an application panel from a Spring XML descriptor and checks how a text field and a
 * choice component work with the shared XML configuration. The text field is bound by a path to
 * one parameter of an application created in a temporary directory. Loading the panel shows the
 * stored value, typing writes it back to the shared config mapper, and `saveXML` persists it. An
 * empty field marks the panel invalid and fires a "dataValid" change. Setting a choice value fires
 * an action event, and a value outside the choices throws.
 */
package research.ch.cern.unicos.wizard.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.PanelDescriptor;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.components.WrongComponentValueException;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelProvider;

class RendererTest {

  /**
   * A path in the application configuration that selects the ApplicationName entry of the
   * GeneralData parameter list.
   */
  private static final String NAME = "/parameters/applicationData/parameterList[name='GeneralData']/*[name='ApplicationName']";

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * Builds the panel descriptor as a Spring bean and renders it. The context is closed when the
   * try block ends, but the rendered panel is still returned and used.
   */
  private static WizardPanel renderPanel() throws ComponentRenderException {
    try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("panels/application-panel.xml")) {
      return new Renderer("test-wizard", "1.0").render(context.getBean("applicationPanel", PanelDescriptor.class));
    }
  }

  @Test
  void renderedFieldShowsAndWritesBackTheBoundParameter(@TempDir Path dir) throws Exception {
    UnicosApplicationModelProvider provider = new UnicosApplicationModelProvider();
    String app = dir.resolve("app").toString();
    provider.create(app);
    // The value is stored before the panel loads, so `loadData` must read "Alpha" from the file
    // that `open` bound.
    provider.open(app).setNodeValue(NAME, "Alpha");

    WizardPanel panel = renderPanel();
    List<Object> validity = new ArrayList<>();
    // Records every "dataValid" change so that the last one can be checked after the field is
    // emptied.
    panel.addPropertyChangeListener("dataValid", e -> validity.add(e.getNewValue()));
    panel.loadData();
    // In the layout this descriptor gives, the text field is the panel's second child.
    JTextField field = (JTextField) panel.getComponent(1);
    assertEquals("Alpha", field.getText());

    // Only `setText` is called, with no separate commit, so the field writes straight into the
    // static config mapper.
    field.setText("Beta");
    assertEquals("Beta", Component.getConfigMapper().getNodeValue(NAME));
    Component.getConfigMapper().saveXML();
    // The file is read again through a new mapper, which shows that `saveXML` wrote the value to
    // disk and did not only keep it in memory.
    assertEquals("Beta", new XMLConfigMapper(new FileSystemResource(dir.resolve("app/UnicosApplication.xml").toFile())).getNodeValue(NAME));

    field.setText("");
    assertFalse(panel.isDataValid());
    assertEquals(Boolean.FALSE, validity.get(validity.size() - 1));
  }

  @Test
  void presetValueSelectsTheChoiceAndTellsItsListeners() throws Exception {
    WizardPanel panel = renderPanel();
    List<String> commands = new ArrayList<>();
    panel.addActionListener(e -> commands.add(e.getActionCommand()));
    // Setting the choice fires one action event whose command is the chosen value.
    panel.setComponentValue("action", "OPEN_APPLICATION");
    assertEquals(List.of("OPEN_APPLICATION"), commands);
    // "REPAIR" is not one of the choices, and "-Dother" is not a component key, so both calls
    // throw.
    assertThrows(WrongComponentValueException.class, () -> panel.setComponentValue("action", "REPAIR"));
    assertThrows(WrongComponentValueException.class, () -> panel.setComponentValue("-Dother", "x"));
  }
}
