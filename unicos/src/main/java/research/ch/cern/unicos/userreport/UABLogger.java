package research.ch.cern.unicos.userreport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user-facing log of a run. Typed messages are also added to the {@link UserReportGenerator}.
 */
public class UABLogger extends Logger {

  private static final String NAME = "UABLogger";

  private static UABLogger instance;

  protected UABLogger() {
    super(NAME, null);
    // Records go on to the root logger's handlers, e.g. the console handler of LoggerConfig.
    setParent(Logger.getLogger(""));
  }

  /** The one logger of the program. */
  public static synchronized UABLogger getLogger() {
    if (instance == null) {
      instance = new UABLogger();
      // Registered so that Logger.getLogger("UABLogger") returns this same logger.
      java.util.logging.LogManager.getLogManager().addLogger(instance);
    }
    return instance;
  }

  /** The one logger of the program, whatever the name. */
  public static UABLogger getLogger(String name) {
    // The name is ignored.
    return getLogger();
  }

  /** Logs a message and adds it to the user report under its type. */
  public void log(Level level, String msg, UserReportGenerator.type messageType) {
    log(level, msg);
    UserReportGenerator.getInstance().addMessage(level, msg, messageType);
  }
}
