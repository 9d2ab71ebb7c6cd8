package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

import research.ch.cern.unicos.plugins.interfaces.GenerationException;

/**
 * Runs Jython templates.
 * <p>
 * Template contract: the template file defines a class named {@code className}; the processor runs
 * the file, creates an instance of the class without arguments and calls its
 * {@code process(*args)} method with the Java arguments. {@code process} returning {@code False}
 * marks the template as failed; any other result as done. A Python error becomes a
 * {@link GenerationException} with the Python message.
 * </p>
 * <p>
 * {@code sys.path} holds the user template folders, then the system paths, then the template's own
 * folder. A relative template path is looked up in the same order (then the application folder).
 * </p>
 */
public class TemplatesProcessor {

  /**
   * Created on first use under the class lock.
   */
  private static TemplatesProcessor instance;

  /**
   * Insertion-ordered sets: the order added is the search order, and duplicates are dropped.
   */
  private final Set<File> systemPaths = new LinkedHashSet<>();

  private final Set<File> userTemplatesFolders = new LinkedHashSet<>();

  private String applicationPath;

  /** Shared by all runs: building a Jython system state is slow, imported library modules stay. */
  private PySystemState state;

  protected TemplatesProcessor() {
  }

  /** The one processor of the program. */
  public static synchronized TemplatesProcessor getInstance() {
    if (instance == null) {
      instance = new TemplatesProcessor();
    }
    return instance;
  }

  /** Adds a folder of standard templates and modules. */
  public synchronized void addSystemPath(File folder) {
    systemPaths.add(folder.getAbsoluteFile());
  }

  /** Adds a folder of user templates, which take precedence over the system paths. */
  public synchronized void addUserTemplatesFolder(File folder) {
    userTemplatesFolders.add(folder.getAbsoluteFile());
  }

  /** Sets the application folder, the last place a relative template path is looked up. */
  public synchronized void setApplicationPath(String applicationPath) {
    this.applicationPath = applicationPath;
  }

  /**
   * Runs the template file and calls {@code className().process(*args)}.
   *
   * @return false when {@code process} returned {@code False}
   * @throws GenerationException if the template is missing, lacks the class or raises an error
   */
  public synchronized boolean processUnicosTemplate(String templatePath, String className, Object... args)
      throws GenerationException {
    final List<File> folders = getSearchFolders();
    final File template = resolve(templatePath, folders);
    // The template's own folder comes after the user and system folders, and its modules are
    // forgotten after the run.
    folders.add(template.getParentFile());
    if (state == null) {
      state = new PySystemState();
    }
    // The path is replaced by a copy for this run and restored in finally. Without this, folders
    // inserted for one template would pile up across runs.
    final PyList savedPath = state.path;
    state.path = new PyList((PyObject) savedPath);
    // Inserted at the front, in order, ahead of the entries already in the path.
    for (int i = 0; i < folders.size(); i++) {
      state.path.add(i, new PyString(folders.get(i).getPath()));
    }
    // A fresh namespace per run keeps one template's names from leaking into the next; only the
    // system state is shared.
    try (PythonInterpreter interpreter = new PythonInterpreter(new PyStringMap(), state)) {
      interpreter.execfile(template.getPath());
      final PyObject templateClass = interpreter.get(className);
      if (templateClass == null) {
        throw new GenerationException("The template " + template + " does not define the class " + className);
      }
      // The class is instantiated without arguments; the Java arguments are converted to Python
      // objects.
      final PyObject result = templateClass.__call__().invoke("process", Py.javas2pys(args));
      // Only Python False counts as failure. None (no return) or any other value, even 0, counts
      // as done.
      return result != Py.False;
    } catch (PyException e) {
      // A GenerationException thrown by Java code the template calls is rethrown as is. This keeps
      // its message and type, so an interruption still propagates.
      final Object cause = e.value.__tojava__(Throwable.class);
      if (cause instanceof GenerationException) {
        throw (GenerationException) cause;
      }
      throw new GenerationException("Error in the template " + template + ": " + e, e);
    } finally {
      // Runs on success and failure alike.
      state.path = savedPath;
      forgetModules(folders);
    }
  }

  /** Drops the modules loaded from template folders, so edited or other plug-ins' modules load afresh. */
  private void forgetModules(List<File> folders) {
    // keys() gives a list, so entries can be deleted while looping over it.
    for (PyObject name : state.modules.invoke("keys").asIterable()) {
      final PyObject module = state.modules.__finditem__(name);
      final PyObject file = module == null ? null : module.__findattr__("__file__");
      if (file != null && file != Py.None) {
        final String path = new File(file.toString()).getAbsolutePath();
        // The separator keeps folder /a/t from matching /a/templates/x.py. Modules outside the
        // folders, such as libraries, stay loaded.
        if (folders.stream().anyMatch(f -> path.startsWith(f.getPath() + File.separator))) {
          state.modules.__delitem__(name);
        }
      }
    }
  }

  private List<File> getSearchFolders() {
    final List<File> folders = new ArrayList<>(userTemplatesFolders);
    folders.addAll(systemPaths);
    return folders;
  }

  private File resolve(String templatePath, List<File> folders) throws GenerationException {
    final File file = new File(templatePath);
    // An absolute path that is not a file is not searched for; it falls through to the exception.
    if (file.isAbsolute()) {
      if (file.isFile()) {
        return file;
      }
    } else {
      // Copied so the application folder is not added to the caller's list, which becomes
      // sys.path.
      final List<File> candidates = new ArrayList<>(folders);
      if (applicationPath != null) {
        candidates.add(new File(applicationPath));
      }
      for (File folder : candidates) {
        // The first folder holding the file wins.
        final File candidate = new File(folder, templatePath);
        if (candidate.isFile()) {
          return candidate.getAbsoluteFile();
        }
      }
    }
    throw new GenerationException("Template not found: " + templatePath);
  }
}
