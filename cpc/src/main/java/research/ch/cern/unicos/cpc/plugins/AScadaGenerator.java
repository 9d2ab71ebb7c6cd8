package research.ch.cern.unicos.cpc.plugins;

import java.util.ArrayList;
import java.util.List;

import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.cpc.utilities.siemens.SiemensPLCMemoryMapper;
import research.ch.cern.unicos.cpc.utilities.tia.TIAPLCMemoryMapper;
import research.ch.cern.unicos.parametershandling.SchneiderPLC;
import research.ch.cern.unicos.parametershandling.TiaPLC;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;

/**
 * Base of the SCADA generators: templates fill the database buffers through the {@code write*}
 * call-backs, the device type templates one instance line each through {@link #writeInstanceInfo(String)};
 * the memory map of the application's PLC is at hand for their addresses.
 */
public abstract class AScadaGenerator extends AGenerationPlugin {

  /** The instance lines of the database file, in the order the templates wrote them. */
  protected List<String> theVectorBufferInstances = new ArrayList<>();

  /**
   * Null until createPLCMemoryMapper runs.
   */
  private IPLCMemoryMapper plcMemoryMapper;

  /** Reads the configuration of the current run. */
  protected abstract void reconnectConfiguration() throws GenerationException;

  /** The absolute path of the database file written. */
  public abstract String getDBTargetLocation();

  public abstract void writeDBHeader(String text);

  public abstract void writePlcDeclaration(String text);

  public abstract void writeDeleteStatement(String text);

  /** Adds a line to the instances of the database file. */
  public void writeInstanceInfo(String text) {
    // insertComment gets the list before the line is added, so anything it appends comes before
    // the line.
    insertComment(theVectorBufferInstances);
    theVectorBufferInstances.add(text);
  }

  /** "SCHNEIDER" or "SIEMENS" (TIA included) after the first PLC declaration; "" without one. */
  public String getPlcManufacturer() {
    List<Object> plcs = getXMLConfig().getPLCDeclarations();
    // Any first declaration that is not a SchneiderPLC counts as SIEMENS.
    return plcs.isEmpty() ? "" : plcs.get(0) instanceof SchneiderPLC ? "SCHNEIDER" : "SIEMENS";
  }

  /** Builds the memory map of the first PLC declaration over the spec. */
  public void createPLCMemoryMapper() throws Exception {
    // Without a PLC declaration, get(0) throws IndexOutOfBoundsException.
    Object plc = getXMLConfig().getPLCDeclarations().get(0);
    if (plc instanceof SchneiderPLC) {
      plcMemoryMapper = new SchneiderPLCMemoryMapper(getUnicosProject());
    } else if (plc instanceof TiaPLC) {
      plcMemoryMapper = new TIAPLCMemoryMapper(getUnicosProject(), getId());
    } else {
      plcMemoryMapper = new SiemensPLCMemoryMapper(getUnicosProject(), getId());
    }
  }

  public IPLCMemoryMapper getPLCMemoryMapper() {
    return plcMemoryMapper;
  }

  /** Reports the output folder and the number of instances of each device type of the spec. */
  public void writeGenerationResults(String outputFolder) {
    writeInfoInUABLog(getId() + " results, files written into " + outputFolder);
    // The spec must be loaded here. There is no null check.
    for (IDeviceType type : getUnicosProject().getAllDeviceTypes()) {
      writeInfoInUABLog(type.getDeviceTypeName() + ": " + type.getAllDeviceTypeInstances().size() + " instance(s)");
    }
  }
}
