package research.ch.cern.unicos.core.extended.utils;

import java.util.logging.Level;

import javax.inject.Named;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.APlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;

/** Writes the events into the user log and report, through the running generator so its errors count. */
@Named
public class UABEventHandler implements IAppEventHandler {

  @Override
  public void handleInfo(String message, UserReportGenerator.type type) {
    log(Level.INFO, message, type);
  }

  @Override
  public void handleWarning(String message, UserReportGenerator.type type) {
    log(Level.WARNING, message, type);
  }

  @Override
  public void handleWarning(String message, UserReportGenerator.type type, Throwable cause) {
    // The warning shows only the cause's message. The error form below appends the cause itself,
    // whose text also names its class.
    log(Level.WARNING, message + ": " + cause.getMessage(), type);
  }

  @Override
  public void handleError(String message, UserReportGenerator.type type) {
    log(Level.SEVERE, message, type);
  }

  @Override
  public void handleError(String message, UserReportGenerator.type type, Throwable cause) {
    log(Level.SEVERE, message + ": " + cause, type);
  }

  private static void log(Level level, String message, UserReportGenerator.type type) {
    // When the current plug-in is not a generation plug-in, the event goes straight to the UAB
    // logger.
    if (APlugin.getPluginInterface() instanceof AGenerationPlugin) {
      ((AGenerationPlugin) APlugin.getPluginInterface()).writeInUABLog(level, message, type);
    } else {
      UABLogger.getLogger().log(level, message, type);
    }
  }
}
