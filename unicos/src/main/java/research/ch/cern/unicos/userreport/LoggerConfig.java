package research.ch.cern.unicos.userreport;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** Installs the program's logging handlers. */
public final class LoggerConfig {

  private LoggerConfig() {
  }

  /** Sends INFO and above to the console in one line per record. */
  public static void setup() {
    // SimpleFormatter reads this property when its class is loaded. Set later, it has no effect.
    // The output looks like "12:34:56 INFO: message".
    System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s: %5$s%6$s%n");
    Logger root = Logger.getLogger("");
    ConsoleHandler handler = new ConsoleHandler();
    handler.setFormatter(new SimpleFormatter());
    handler.setLevel(Level.INFO);
    // Each call adds another handler, so calling setup twice prints every record twice.
    root.addHandler(handler);
    root.setLevel(Level.INFO);
  }
}
