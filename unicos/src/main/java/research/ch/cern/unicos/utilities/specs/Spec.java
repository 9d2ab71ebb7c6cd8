/*
 * Reads an .xlsx or .xml spec into tables through SpecFile and keeps them in memory. The
 * ProjectDocumentation table becomes a SpecDocumentation, and every other table becomes a
 * SpecSheet keyed by sheet name, in read order. Device lookups and the expression filter of
 * findMatchingInstances work on those sheets. saveInstances turns the sheets back into tables and
 * writes them to the same file. For .xlsx it writes through the workbook it opened, passing the
 * row counts recorded at read time or at the last save.
 */
package research.ch.cern.unicos.utilities.specs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.python.core.CompileMode;
import org.python.core.CompilerFlags;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.util.PythonInterpreter;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IProjectDocumentation;

/** A spec read from an .xlsx or .xml file, kept in memory until saved. */
public class Spec implements IInstancesFacade {

  /** A {@code #path#} reference of an expression, with the quotes around it if any. */
  private static final Pattern REFERENCE = Pattern.compile("(['\"]?)#([^#]+)#\\1");

  private final File file;
  /** The workbook of an .xlsx spec, null for .xml. */
  private final Workbook workbook;
  private final Map<String, SpecSheet> sheets = new LinkedHashMap<>();
  private final SpecDocumentation documentation;
  private final boolean documented;
  /** The rows each table held when read or last saved, header included. */
  private final Map<String, Integer> sizes = new HashMap<>();

  /** Reads a spec; the extension (xlsx or xml, any case) gives the format. */
  public Spec(String path) throws CouldNotOpenSpecsException {
    // The test is !isFile || (!xlsx && !xml), so a directory, a missing path or any other
    // extension fails here, before anything is read.
    file = new File(path);
    String name = file.getName().toLowerCase();
    if (!file.isFile() || !name.endsWith(".xlsx") && !name.endsWith(".xml")) {
      throw new CouldNotOpenSpecsException("No .xlsx or .xml spec at " + path);
    }
    Map<String, List<List<String>>> tables;
    try {
      if (name.endsWith(".xlsx")) {
        try (InputStream in = new FileInputStream(file)) {
          // The stream is closed once the workbook is built, but the workbook stays in the field
          // so that saveInstances can write into it.
          workbook = new XSSFWorkbook(in);
        }
        tables = SpecFile.read(workbook);
      } else {
        workbook = null;
        tables = SpecFile.read(file);
      }
    } catch (Exception e) {
      throw new CouldNotOpenSpecsException("Could not read the spec " + path + ": " + e.getMessage(), e);
    }
    // Sizes are taken before the documentation table is removed, so its row count is recorded too.
    tables.forEach((sheet, table) -> sizes.put(sheet, table.size()));
    documented = tables.containsKey(SpecDocumentation.SHEET);
    // remove gives null when the sheet is absent, and SpecDocumentation then starts with an empty
    // history.
    documentation = new SpecDocumentation(tables.remove(SpecDocumentation.SHEET));
    tables.forEach((sheet, table) -> sheets.put(sheet, new SpecSheet(sheet, table)));
  }

  @Override
  public IDeviceType getDeviceType(String typeName) {
    return sheets.get(typeName);
  }

  @Override
  public List<IDeviceType> getAllDeviceTypes() {
    List<IDeviceType> types = new ArrayList<>();
    sheets.values().stream().filter(SpecSheet::isDeviceType).forEach(types::add);
    return types;
  }

  @Override
  public IDeviceType getExtraConfiguration(String name) {
    SpecSheet sheet = sheets.get(name);
    // Only sheets that are not device types count as extra configuration, so a device type name
    // gives null here.
    return sheet == null || sheet.isDeviceType() ? null : sheet;
  }

  @Override
  public IDeviceInstance findInstanceByName(String name) {
    // Types are searched in sheet order, and the first instance with that name wins.
    for (IDeviceType type : getAllDeviceTypes()) {
      IDeviceInstance instance = findInstanceByName(type.getDeviceTypeName(), name);
      if (instance != null) {
        return instance;
      }
    }
    return null;
  }

  @Override
  public IDeviceInstance findInstanceByName(String typeNames, String name) {
    // typeNames may list several types, e.g. "AnalogInput, DigitalInput"; each one is trimmed, and
    // unknown types are skipped rather than failing.
    for (String typeName : typeNames.split(",")) {
      IDeviceType type = getDeviceType(typeName.trim());
      for (IDeviceInstance instance : type == null ? List.<IDeviceInstance>of() : type.getAllDeviceTypeInstances()) {
        if (name.equals(instance.getAttributeData(SpecSheet.NAME))) {
          return instance;
        }
      }
    }
    return null;
  }

  @Override
  public List<IDeviceInstance> findMatchingInstances(String typeName, String expression) {
    List<IDeviceInstance> matching = new ArrayList<>();
    IDeviceType type = getDeviceType(typeName);
    if (type == null) {
      return matching;
    }
    // Each reference becomes a variable v0, v1... bound to the instance's text.
    List<String> paths = new ArrayList<>();
    StringBuilder python = new StringBuilder();
    // Example: "'#A:B#' == 'bar' and #C#" becomes "v0 == 'bar' and v1" with paths [A:B, C]. The
    // backreference removes a quote only when the same quote closes the reference.
    Matcher m = REFERENCE.matcher(expression);
    while (m.find()) {
      m.appendReplacement(python, "v" + paths.size());
      paths.add(m.group(2));
    }
    m.appendTail(python);
    try (PythonInterpreter interpreter = new PythonInterpreter()) {
      // The expression is compiled once, in eval mode, so it must be a single Python expression;
      // it is then reused for every instance.
      PyCode code = Py.compile_flags(python.toString(), "<expression>", CompileMode.eval, new CompilerFlags());
      for (IDeviceInstance instance : type.getAllDeviceTypeInstances()) {
        for (int i = 0; i < paths.size(); i++) {
          String value = instance.getAttributeData(paths.get(i));
          // A missing attribute is bound as an empty string, so a comparison still evaluates
          // instead of seeing None.
          interpreter.set("v" + i, value == null ? "" : value);
        }
        // __nonzero__ applies Python truthiness, so an empty string or 0 excludes the instance.
        if (interpreter.eval(code).__nonzero__()) {
          matching.add(instance);
        }
      }
    }
    return matching;
  }

  @Override
  public IProjectDocumentation getProjectDocumentation() {
    return documentation;
  }

  @Override
  public String getFilePath() {
    return file.getAbsolutePath();
  }

  @Override
  public void saveInstances() throws CouldNotSaveSpecsException {
    Map<String, List<List<String>>> tables = new LinkedHashMap<>();
    sheets.forEach((name, sheet) -> tables.put(name, sheet.toTable()));
    // The history sheet is written only if the file had one or changes were added, so a spec
    // without history gains no empty sheet.
    if (documented || !documentation.getSpecChanges().isEmpty()) {
      tables.put(SpecDocumentation.SHEET, documentation.toTable());
    }
    try {
      if (workbook != null) {
        SpecFile.write(workbook, tables, sizes, file);
      } else {
        SpecFile.write(tables, file);
      }
    } catch (Exception e) {
      throw new CouldNotSaveSpecsException("Could not save the spec " + file + ": " + e.getMessage(), e);
    }
    // Sizes are updated only after a successful write, so the next save works from what is now on
    // disk.
    tables.forEach((name, table) -> sizes.put(name, table.size()));
  }
}
