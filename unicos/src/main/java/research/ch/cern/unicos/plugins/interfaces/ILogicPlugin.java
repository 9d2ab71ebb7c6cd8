package research.ch.cern.unicos.plugins.interfaces;

/** Marks a plug-in that generates PLC logic along the dependency tree. */
public interface ILogicPlugin extends IPlugin {
}
