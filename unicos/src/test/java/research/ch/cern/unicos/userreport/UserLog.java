/*
 * Collects the message text of each record the UAB logger publishes during a test. beforeEach
 * attaches a handler that appends into this list itself, and afterEach detaches it. Nothing here
 * clears the list.
 */
package research.ch.cern.unicos.userreport;

import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** The user log's messages of each test, in order; register it with {@code @RegisterExtension}. */
public class UserLog extends ArrayList<String> implements BeforeEachCallback, AfterEachCallback {

  private static final long serialVersionUID = 1L;

  /**
   * Transient because ArrayList is Serializable while a java.util.logging Handler is not.
   */
  private final transient Handler handler = new Handler() {
    @Override
    public void publish(LogRecord record) {
      // Keeps only getMessage, the raw message, without level or parameters applied.
      add(record.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  };

  @Override
  public void beforeEach(ExtensionContext context) {
    UABLogger.getLogger().addHandler(handler);
  }

  @Override
  public void afterEach(ExtensionContext context) {
    // Removes the same handler object, so later tests no longer write into this list.
    UABLogger.getLogger().removeHandler(handler);
  }
}
