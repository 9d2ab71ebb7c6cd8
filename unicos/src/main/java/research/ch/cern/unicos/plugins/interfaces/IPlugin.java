package research.ch.cern.unicos.plugins.interfaces;

/** A component that the launcher or a wizard starts. */
public interface IPlugin {

  /** The plug-in's identifier, also the name of its parameters section in the application config. */
  String getId();

  /** Runs the plug-in. */
  void start();
}
