package research.ch.cern.unicos.plugins.cpcwizard;

/** A CPC generator screen: where navigation buttons 5 and 6 lead (null: nowhere). */
public interface ICpcPanelDescriptor {

  /**
   * Read when button 5 is pressed. Null keeps the current screen.
   */
  Object getNavigationButton5PanelIdentifier();

  Object getNavigationButton6PanelIdentifier();
}
