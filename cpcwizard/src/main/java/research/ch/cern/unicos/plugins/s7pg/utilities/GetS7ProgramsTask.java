/*
 * Intended as a background job: set the folders, silent mode and listeners first, then run it on a
 * worker thread. It resolves the Step 7 project folder, runs the bundled Jython reader script and
 * calls its listPrograms function. The start, the names or the error, and the finish go to every
 * listener. Each notification blocks until it has been delivered on the Swing event thread.
 */
package research.ch.cern.unicos.plugins.s7pg.utilities;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

import research.ch.cern.unicos.utilities.AbsolutePathBuilder;

/**
 * Lists the S7 programs of the Step 7 project {@code <base project folder>/<project name>} (a relative base folder is
 * taken from the application folder; or of the project folder, when set) with the Step 7 project reader, classpath
 * {@value #READER} (function {@code listPrograms(projectFolder)}), and tells the listeners on the Swing thread:
 * started, the names (or, unless silent, the error), finished.
 */
public class GetS7ProgramsTask implements Runnable {

  /** The Step 7 project reader script. */
  public static final String READER = "s7programs/S7Programs.py";

  /**
   * Read on the Swing thread while run is going, so every listener must be added before run
   * starts.
   */
  private final List<IReloadS7ProgramListener> listeners = new ArrayList<>();
  private boolean silentMode;
  private String projectName;
  private String baseProjectFolder;
  private String projectFolder;

  @Override
  public void run() {
    tell(IReloadS7ProgramListener::reloadProgramStarted);
    try {
      String[] names = listPrograms();
      tell(l -> l.setProgramNames(names));
    }
    catch (Exception e) {
      // In silent mode a failure leaves the listeners with only the start and finish calls, with
      // neither names nor a message.
      if (!silentMode) {
        tell(l -> l.setErrorMessage(e.getMessage()));
      }
    }
    finally {
      // Finished is sent on success and on failure alike. A listener that throws inside the try is
      // reported as an ordinary error through the catch above. If it throws in the start call or
      // here, the IllegalStateException leaves run.
      tell(IReloadS7ProgramListener::reloadProgramFinished);
    }
  }

  private String[] listPrograms() throws Exception {
    // A set projectFolder takes precedence; otherwise the name is appended as a child of the
    // resolved base, so the name Plant under that base gives <base>/Plant.
    String folder = projectFolder;
    if (folder == null) {
      if (projectName == null || projectName.isBlank()) {
        throw new IllegalArgumentException("The project name cannot be empty");
      }
      folder = new File(AbsolutePathBuilder.getAbsolutePath(baseProjectFolder), projectName).getPath();
    }
    // Each run uses a fresh interpreter, and try-with-resources closes it together with the script
    // stream.
    try (InputStream script = GetS7ProgramsTask.class.getClassLoader().getResourceAsStream(READER);
        PythonInterpreter py = new PythonInterpreter()) {
      if (script == null) {
        throw new IllegalStateException("The Step 7 project reader " + READER + " is missing");
      }
      // Executing the script first defines listPrograms in the interpreter's namespace, which the
      // next line then fetches.
      py.execfile(script, READER);
      PyObject names = py.get("listPrograms").__call__(new PyString(folder));
      List<String> result = new ArrayList<>();
      // Converts each returned item with toString, keeping the order the script gave.
      names.asIterable().forEach(n -> result.add(n.toString()));
      return result.toArray(new String[0]);
    }
    catch (PyException e) {
      // Python failures are rewrapped so that the message is the text of the Python exception
      // value.
      throw new Exception(e.value.__str__().toString(), e);
    }
  }

  private void tell(Consumer<IReloadS7ProgramListener> call) {
    try {
      // Blocks the worker until all listeners have run; called on the Swing thread itself,
      // invokeAndWait would throw an Error.
      SwingUtilities.invokeAndWait(() -> listeners.forEach(call));
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag; that notification is then skipped and run carries on.
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new IllegalStateException(e.getCause());
    }
  }

  public void addListener(IReloadS7ProgramListener listener) {
    listeners.add(listener);
  }

  public void setSilentMode(boolean silentMode) {
    this.silentMode = silentMode;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public void setBaseProjectFolder(String baseProjectFolder) {
    this.baseProjectFolder = baseProjectFolder;
  }

  public void setProjectFolder(String projectFolder) {
    this.projectFolder = projectFolder;
  }
}
