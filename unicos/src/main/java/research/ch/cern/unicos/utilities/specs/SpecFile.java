/*
 * Converts a spec between its stored form and tables of texts keyed by sheet name, each table a
 * list of rows with the header row first. Both maps are LinkedHashMaps, so sheet order survives a
 * round trip. The workbook pair works on an already opened Workbook: read formats every cell as
 * displayed text, and write pushes the tables back into the same workbook, comparing against that
 * same displayed text. The XML pair builds and parses nested sheet, row and cell elements with no
 * header rules.
 */
package research.ch.cern.unicos.utilities.specs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the sheets of a spec as tables of texts (header row first). In .xlsx a table
 * ends at the first row whose name cell (or first cell) is blank; the .xml form is
 * {@code <workbook><sheet name="T"><row><cell>text</cell>...</row>...</sheet>...</workbook>}.
 */
final class SpecFile {

  /**
   * Static helpers only; no instances.
   */
  private SpecFile() {
  }

  /** The tables of a workbook, by sheet name. */
  static Map<String, List<List<String>>> read(Workbook workbook) {
    DataFormatter formatter = new DataFormatter();
    // With the evaluator, a formula cell yields its computed result as text rather than the
    // formula itself.
    FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
    Map<String, List<List<String>>> tables = new LinkedHashMap<>();
    for (Sheet sheet : workbook) {
      List<List<String>> table = new ArrayList<>();
      Row first = sheet.getRow(0);
      // getLastCellNum is one past the last cell index, so every header cell is read; a missing
      // first row gives an empty header.
      List<String> header = cells(first, first == null ? 0 : first.getLastCellNum(), formatter, evaluator);
      // Trailing blank header cells are dropped, so the table width ends at the last named column:
      // "A","B","","" gives width 2.
      while (!header.isEmpty() && header.get(header.size() - 1).isBlank()) {
        header.remove(header.size() - 1);
      }
      table.add(header);
      // Column of the name; when the header lacks it, indexOf gives -1 and column 0 is used.
      int key = Math.max(0, header.indexOf(SpecSheet.NAME));
      // An empty header reads no data rows, which also keeps row.get(key) off an empty list.
      for (int r = 1; !header.isEmpty(); r++) {
        // A missing row comes back as all "" cells, so the blank key cell below ends the table
        // there.
        List<String> row = cells(sheet.getRow(r), header.size(), formatter, evaluator);
        if (row.get(key).isBlank()) {
          break;
        }
        table.add(row);
      }
      tables.put(sheet.getSheetName(), table);
    }
    return tables;
  }

  /**
   * Always returns exactly count texts; absent rows and cells become "".
   */
  private static List<String> cells(Row row, int count, DataFormatter formatter, FormulaEvaluator evaluator) {
    List<String> cells = new ArrayList<>();
    for (int c = 0; c < count; c++) {
      Cell cell = row == null ? null : row.getCell(c);
      cells.add(cell == null ? "" : formatter.formatCellValue(cell, evaluator));
    }
    return cells;
  }

  /**
   * Puts the tables into the workbook (changed cells only, so formats stay), drops the rows past
   * each table's former size and writes the workbook over the file.
   */
  static void write(Workbook workbook, Map<String, List<List<String>>> tables, Map<String, Integer> formerSizes,
      File file) throws IOException {
    DataFormatter formatter = new DataFormatter();
    FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
    for (Map.Entry<String, List<List<String>>> table : tables.entrySet()) {
      Sheet sheet = workbook.getSheet(table.getKey());
      if (sheet == null) {
        sheet = workbook.createSheet(table.getKey());
      }
      List<List<String>> rows = table.getValue();
      for (int r = 0; r < rows.size(); r++) {
        Row row = sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r);
        for (int c = 0; c < rows.get(r).size(); c++) {
          String value = rows.get(r).get(c);
          Cell cell = row.getCell(c);
          // Unchanged cells are skipped: an absent cell with an empty value, or a cell whose
          // displayed text already equals the value, so its format and formula are kept.
          if (cell == null ? value.isEmpty() : formatter.formatCellValue(cell, evaluator).equals(value)) {
            continue;
          }
          if (cell == null) {
            cell = row.createCell(c);
          } else {
            // The old content is cleared first, so an empty value leaves a blank cell rather than
            // an empty string.
            cell.setBlank();
          }
          if (!value.isEmpty()) {
            // Values are stored as string cells, so "12" becomes text, not a number.
            cell.setCellValue(value);
          }
        }
      }
      // Rows between the new and former size are removed: a table that shrank from 10 to 7 rows
      // loses rows 7 to 9; an unknown sheet has a former size of 0.
      for (int r = rows.size(); r < formerSizes.getOrDefault(table.getKey(), 0); r++) {
        if (sheet.getRow(r) != null) {
          sheet.removeRow(sheet.getRow(r));
        }
      }
    }
    // The temporary file is placed beside the target so the move stays in one folder, and if
    // writing throws, the target is not touched.
    File temporary = File.createTempFile("spec", ".tmp", file.getAbsoluteFile().getParentFile());
    try (OutputStream out = new FileOutputStream(temporary)) {
      workbook.write(out);
    }
    Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** The tables of an .xml spec, by sheet name. */
  static Map<String, List<List<String>>> read(File file) throws Exception {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    Map<String, List<List<String>>> tables = new LinkedHashMap<>();
    // Only direct sheet, row and cell elements are read; rows may differ in length, and nothing
    // stops at a blank name as it does in the workbook.
    for (Element sheet : children(document.getDocumentElement(), "sheet")) {
      List<List<String>> table = new ArrayList<>();
      for (Element row : children(sheet, "row")) {
        List<String> cells = new ArrayList<>();
        for (Element cell : children(row, "cell")) {
          cells.add(cell.getTextContent());
        }
        table.add(cells);
      }
      // A missing name attribute gives ""; a repeated name replaces the earlier table but keeps
      // its first position.
      tables.put(sheet.getAttribute("name"), table);
    }
    return tables;
  }

  /**
   * Direct children only, unlike getElementsByTagName, which also returns deeper descendants.
   */
  private static List<Element> children(Element parent, String name) {
    List<Element> children = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && name.equals(n.getNodeName())) {
        children.add((Element) n);
      }
    }
    return children;
  }

  /** Writes the tables as an .xml spec. */
  static void write(Map<String, List<List<String>>> tables, File file) throws Exception {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element workbook = (Element) document.appendChild(document.createElement("workbook"));
    for (Map.Entry<String, List<List<String>>> table : tables.entrySet()) {
      Element sheet = (Element) workbook.appendChild(document.createElement("sheet"));
      sheet.setAttribute("name", table.getKey());
      for (List<String> cells : table.getValue()) {
        Element row = (Element) sheet.appendChild(document.createElement("row"));
        for (String text : cells) {
          row.appendChild(document.createElement("cell")).setTextContent(text);
        }
      }
    }
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    // Indentation adds whitespace between elements, which read skips because children keeps only
    // elements.
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.transform(new DOMSource(document), new StreamResult(file));
  }
}
