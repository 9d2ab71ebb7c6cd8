package research.ch.cern.unicos.userreport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Collects the typed messages of a run into a user report: DATA messages tell of a problem in the
 * user's specs or data, PROGRAM messages of a tool or configuration problem.
 */
public class UserReportGenerator {

  /** The kind of a reported problem. */
  public enum type {
    DATA, PROGRAM
  }

  /**
   * One report for the program, emptied between runs by clear().
   */
  private static final UserReportGenerator INSTANCE = new UserReportGenerator();

  private final Map<type, List<String>> messages = new EnumMap<>(type.class);

  public static UserReportGenerator getInstance() {
    return INSTANCE;
  }

  /** Records one message of the given type. */
  public synchronized void addMessage(Level level, String message, type messageType) {
    // Stored as "LEVEL: message", e.g. "SEVERE: x".
    messages.computeIfAbsent(messageType, t -> new ArrayList<>()).add(level.getName() + ": " + message);
  }

  /** The messages of one type, in the order they were reported. */
  public synchronized List<String> getMessages(type messageType) {
    // A copy: messages added later do not appear in it, and callers cannot change it. It is empty
    // for a type never reported.
    return Collections.unmodifiableList(new ArrayList<>(messages.getOrDefault(messageType, List.of())));
  }

  /** Forgets the messages of the previous run. */
  public synchronized void clear() {
    messages.clear();
  }
}
