package research.ch.cern.unicos.wizard.components;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentListener;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * A field of a wizard panel (a Spring bean of a panel file), bound to the parameter at {@code xPath} (JXPath) of the
 * current application config: it shows that value on {@link #loadData()} and writes each edit back.
 */
public abstract class Component {

  private static final Logger LOGGER = Logger.getLogger(Component.class.getName());

  /** Key of the field in its panel (e.g. "-Daction"). */
  protected String name;
  /** Label text. */
  protected String text;
  protected String toolTip;
  /** JXPath of the bound parameter, or null for a field not bound to the config. */
  protected String xPath;
  /** A value is required. */
  protected boolean mandatory;
  /** Regular expression a non-empty value must match, or null. */
  protected String pattern;
  /**
   * Set false to validate without colouring the label.
   */
  protected boolean showValidationResult = true;
  /** The widget holding the value, made by the renderer. */
  protected JComponent swingComponent;
  protected JLabel textLabel;
  /** Parent of this field's dialogs. */
  protected java.awt.Component wizardFrame;
  /** True while the widget is filled from the config, so that nothing is written back. */
  protected boolean loading;
  /**
   * Set by setPanel; until then edits are not revalidated.
   */
  private WizardPanel panel;

  /** The config of the current application. */
  public static XMLConfigMapper getConfigMapper() {
    // Looked up on each call, so fields always use the current application's config.
    return CoreManager.getITechnicalParameters().getXMLConfigMapper();
  }

  /** The value in the widget. */
  public abstract Object getComponentData();

  /** Puts a value in the widget. */
  public abstract void setComponentData(String value) throws WrongComponentValueException;

  /** Renders this field with the visitor. */
  public abstract void accept(IRendererVisitor visitor) throws ComponentRenderException;

  /** Writes a value to the bound parameter, if any. */
  public void setNodeValue(String value) {
    if (xPath != null) {
      // Unbound fields keep their value only in the widget.
      getConfigMapper().setNodeValue(xPath, value);
    }
  }

  /** Fills the widget from the bound parameter, if any. */
  public void loadData() {
    if (xPath == null) {
      return;
    }
    // A missing value is shown as an empty field.
    Object value = getConfigMapper().getNodeValue(xPath);
    // Set before filling the widget so its change events do not write the same value back.
    loading = true;
    try {
      setComponentData(value == null ? "" : value.toString());
    }
    catch (WrongComponentValueException e) {
      LOGGER.log(Level.WARNING, "The value of " + xPath + " cannot be shown: " + e.getMessage());
    }
    finally {
      // Reset in finally so a rejected value does not leave the field ignoring later edits.
      loading = false;
    }
  }

  /** Called by the widget on each edit: writes the value back and revalidates the panel. */
  public void componentDataChanged() {
    // Ignores the events raised by loadData.
    if (loading) {
      return;
    }
    Object data = getComponentData();
    // A null value is written as the empty string.
    setNodeValue(data == null ? "" : data.toString());
    // A field not yet placed on a panel still writes its value.
    if (panel != null) {
      panel.validateData();
    }
  }

  /** Whether the value is acceptable (present if mandatory, matching the pattern). */
  public boolean isDataValid() {
    Object data = getComponentData();
    String value = data == null ? "" : data.toString();
    // An empty value skips the pattern; it fails only if the field is mandatory.
    if (value.isEmpty()) {
      return !mandatory;
    }
    // The whole value must match: pattern "[0-9]+" accepts "12" but not "12a".
    return pattern == null || value.matches(pattern);
  }

  /** Checks the value and marks the label red when it is not valid. */
  public boolean validateData() {
    boolean valid = isDataValid();
    if (textLabel != null && showValidationResult) {
      // Null lets the label take its inherited foreground again.
      textLabel.setForeground(valid ? null : Color.RED);
    }
    return valid;
  }

  public void setEnabled(boolean enabled) {
    if (textLabel != null) {
      textLabel.setEnabled(enabled);
    }
    if (swingComponent != null) {
      swingComponent.setEnabled(enabled);
    }
  }

  public void setVisible(boolean visible) {
    if (textLabel != null) {
      textLabel.setVisible(visible);
    }
    if (swingComponent != null) {
      swingComponent.setVisible(visible);
    }
  }

  /** Adds a listener to the widgets whose action command means a choice (none by default). */
  public void addActionListener(ActionListener listener) {
  }

  /** Adds a listener to the text documents of the field (none by default). */
  public void addDocumentListener(DocumentListener listener) {
  }

  /** Adds a listener to the item selections of the field (none by default). */
  public void addItemListener(ItemListener listener) {
  }

  public boolean isShowValidationResult() {
    return showValidationResult;
  }

  public void setShowValidationResult(boolean showValidationResult) {
    this.showValidationResult = showValidationResult;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getToolTip() {
    return toolTip;
  }

  public void setToolTip(String toolTip) {
    this.toolTip = toolTip;
  }

  public String getXPath() {
    return xPath;
  }

  public void setXPath(String xPath) {
    this.xPath = xPath;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public JComponent getSwingComponent() {
    return swingComponent;
  }

  public void setSwingComponent(JComponent swingComponent) {
    this.swingComponent = swingComponent;
  }

  public void setTextLabel(JLabel textLabel) {
    this.textLabel = textLabel;
  }

  public void setWizardFrame(java.awt.Component wizardFrame) {
    this.wizardFrame = wizardFrame;
  }

  /** The panel the field is rendered into. */
  public void setPanel(WizardPanel panel) {
    this.panel = panel;
  }
}
