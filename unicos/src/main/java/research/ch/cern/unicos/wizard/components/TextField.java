/*
 * A text field whose value is the text of its widget, which the renderer must have set as a
 * JTextComponent before any other method is called.
 */
package research.ch.cern.unicos.wizard.components;

import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/** A one-line text field. */
public class TextField extends Component {

  @Override
  public Object getComponentData() {
    return ((JTextComponent) swingComponent).getText();
  }

  @Override
  public void setComponentData(String value) {
    ((JTextComponent) swingComponent).setText(value);
  }

  /**
   * Document listeners fire on every insertion and removal, including those made by setText while
   * the field is loaded.
   */
  @Override
  public void addDocumentListener(DocumentListener listener) {
    ((JTextComponent) swingComponent).getDocument().addDocumentListener(listener);
  }

  @Override
  public void accept(IRendererVisitor visitor) throws ComponentRenderException {
    visitor.render(this);
  }
}
