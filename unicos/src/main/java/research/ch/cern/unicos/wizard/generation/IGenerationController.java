package research.ch.cern.unicos.wizard.generation;

import java.awt.event.ActionListener;

/** Handles the buttons of a generation wizard (action commands of {@link GenerationGUI}). */
public interface IGenerationController extends ActionListener {

  /** Gives the controller the window it drives. */
  void setWizard(GenerationGUI wizard);
}
