/*
 * Removes sheets from an .xlsx spec with Apache POI: the whole workbook is read into memory, each
 * named sheet is dropped by its index, and the result is written over the same file.
 */
package research.ch.cern.unicos.utilities.upgrade.spec.custom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.inject.Named;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** The upgrade steps for .xlsx output. */
@Named("specificOperationsHandler_xlsx")
public class XlsxSpecificOperationsHandler extends ASpecificOperationsHandler {

  @Override
  protected void removeSheets(File spec, Set<String> sheets) throws IOException {
    try (InputStream in = new FileInputStream(spec); Workbook workbook = new XSSFWorkbook(in)) {
      for (String sheet : sheets) {
        workbook.removeSheetAt(workbook.getSheetIndex(sheet));
      }
      // The file is reopened for writing only after the workbook has been loaded, because opening
      // a FileOutputStream truncates the file.
      try (OutputStream out = new FileOutputStream(spec)) {
        workbook.write(out);
      }
    }
  }
}
