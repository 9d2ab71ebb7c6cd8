package research.ch.cern.unicos.wizard.actions;

import javax.swing.ActionMap;

/** The navigation actions of a generation wizard; a subclass fills the one shared instance. */
public class GenerationActionMap extends ActionMap {

  private static final long serialVersionUID = 1L;

  /** The shared instance, created by the subclass's getInstance(). */
  protected static GenerationActionMap myself;

  /**
   * Protected so only subclasses create the instance they store in myself.
   */
  protected GenerationActionMap() {
  }
}
