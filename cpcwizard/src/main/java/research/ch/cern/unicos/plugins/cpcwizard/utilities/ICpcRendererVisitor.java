/*
 * Widens the base renderer visitor with one overload for each of the two CPC-specific field types,
 * so a renderer can build their widgets; either may fail with ComponentRenderException.
 */
package research.ch.cern.unicos.plugins.cpcwizard.utilities;

import research.ch.cern.unicos.plugins.cpcwizard.components.TemplatesSelect;
import research.ch.cern.unicos.plugins.cpcwizard.components.s7.S7ProgramsSelect;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/** Makes the widgets of the CPC wizard's own fields as well. */
public interface ICpcRendererVisitor extends IRendererVisitor {

  void render(S7ProgramsSelect field) throws ComponentRenderException;

  void render(TemplatesSelect field) throws ComponentRenderException;
}
