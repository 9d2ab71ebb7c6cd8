package research.ch.cern.unicos.bootstrap.handlers;

/** What the wizard buttons do on one screen of the bootstrap. */
public interface IPanelHandler {

  /**
   * An implementation may stay on the same screen instead of moving on.
   */
  void nextButtonPressed();

  void backButtonPressed();
}
