/*
 * One render overload per field type; a field's accept picks the matching overload, as
 * Renderer.render does for each field of a descriptor.
 */
package research.ch.cern.unicos.wizard.utilities;

import research.ch.cern.unicos.wizard.components.PathChooser;
import research.ch.cern.unicos.wizard.components.RadioButtonGroup;
import research.ch.cern.unicos.wizard.components.Select;
import research.ch.cern.unicos.wizard.components.TextField;

/** Makes the widgets of each kind of panel field. */
public interface IRendererVisitor {

  void render(TextField field) throws ComponentRenderException;

  void render(PathChooser field) throws ComponentRenderException;

  void render(RadioButtonGroup field) throws ComponentRenderException;

  void render(Select field) throws ComponentRenderException;
}
