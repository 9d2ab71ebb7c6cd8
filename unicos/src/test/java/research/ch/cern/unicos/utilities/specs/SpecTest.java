/*
 * Tests reading and editing a spec through SpecFactory in both storage formats, .xlsx and .xml,
 * written from the same SHEETS table. Sheets with a DeviceIdentification:Name header are device
 * types, Options is read as extra configuration, and ProjectDocumentation holds the change
 * history. The parameterized test reads types, options, instances, values and condition matches.
 * It then deletes, adds and saves, and reopens the file to check the edits. The other test checks
 * that a missing or unreadable file raises CouldNotOpenSpecsException.
 */
package research.ch.cern.unicos.utilities.specs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;

class SpecTest {

  private static final String NAME = "DeviceIdentification:Name";
  private static final String FI = "LogicDeviceDefinitions:Fast Interlock Type";
  /**
   * A LinkedHashMap writes sheets in insertion order, the order getAllDeviceTypes is expected to
   * report.
   */
  private static final Map<String, Object[][]> SHEETS = new LinkedHashMap<>();

  static {
    // The Doubles become numeric cells in .xlsx. Either format must read them back as "2" for 2.0
    // and "0.1" for 0.1.
    SHEETS.put("DigitalInput", new Object[][] {{NAME, "FEDeviceParameters:Cycle"}, {"DI1", 0.1}, {"DI2", 2.0}});
    SHEETS.put("Options", new Object[][] {{"Option", "Value"}, {"Large", "true"}});
    SHEETS.put("DigitalAlarm", new Object[][] {{NAME, FI}, {"DA1", "Full"}, {"DA2", ""}, {"DA3", "Partial"}});
    SHEETS.put("OnOff", new Object[][] {{NAME}, {"V1"}});
    SHEETS.put("ProjectDocumentation", new Object[][] {{"Version", "Date", "User", "Comments"}, {"1.0", "1/2/2025", "u", "new"}});
  }

  /** The same sheets as .xlsx (numbers as numeric cells) or as .xml. */
  private static File write(Path dir, String extension) throws Exception {
    File file = dir.resolve("spec." + extension).toFile();
    if (extension.equals("xml")) {
      StringBuilder xml = new StringBuilder("<workbook>");
      SHEETS.forEach((name, rows) -> {
        xml.append("<sheet name='").append(name).append("'>");
        for (Object[] row : rows) {
          xml.append("<row>");
          for (Object cell : row) {
            // In .xml, numbers are written as text with ".0" removed: 2.0 becomes "2", while 0.1
            // stays "0.1".
            xml.append("<cell>").append(cell instanceof Double ? String.valueOf(cell).replace(".0", "") : cell).append("</cell>");
          }
          xml.append("</row>");
        }
        xml.append("</sheet>");
      });
      Files.writeString(file.toPath(), xml.append("</workbook>"));
      return file;
    }
    try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
      SHEETS.forEach((name, rows) -> {
        XSSFSheet sheet = workbook.createSheet(name);
        // Array index r is sheet row r, so the header is row 0.
        for (int r = 0; r < rows.length; r++) {
          XSSFRow row = sheet.createRow(r);
          for (int c = 0; c < rows[r].length; c++) {
            if (rows[r][c] instanceof Double) {
              row.createCell(c).setCellValue((Double) rows[r][c]);
            } else {
              row.createCell(c).setCellValue((String) rows[r][c]);
            }
          }
        }
      });
      workbook.write(out);
    }
    return file;
  }

  private static List<String> names(List<IDeviceInstance> instances) {
    return instances.stream().map(i -> i.getAttributeData(NAME)).collect(Collectors.toList());
  }

  @ParameterizedTest
  @ValueSource(strings = {"xlsx", "xml"})
  void readsFindsEditsAndSaves(String extension, @TempDir Path dir) throws Exception {
    File file = write(dir, extension);
    IInstancesFacade spec = SpecFactory.getSpec(file.getPath());

    // Options and ProjectDocumentation are not listed as device types.
    assertEquals(List.of("DigitalInput", "DigitalAlarm", "OnOff"),
        spec.getAllDeviceTypes().stream().map(IDeviceType::getDeviceTypeName).collect(Collectors.toList()));
    assertEquals("true", spec.getExtraConfiguration("Options").getAllDeviceTypeInstances().get(0).getAttributeData("Value"));
    // OnOff is a device type, so it is not extra configuration.
    assertNull(spec.getExtraConfiguration("OnOff"));
    IDeviceInstance di2 = spec.findInstanceByName("DI2");
    // DI2 is the second instance, and numbering starts at 1.
    assertEquals(2, di2.getInstanceNumber());
    assertEquals("2", di2.getAttributeData("FEDeviceParameters:Cycle"));
    assertEquals("0.1", spec.findInstanceByName("DI1").getAttributeData("FEDeviceParameters:Cycle"));
    assertNull(di2.getAttributeData("No:Such"));
    // The first argument is a comma-separated list of types to search, and OnOff alone does not
    // hold DI2.
    assertSame(di2, spec.findInstanceByName("OnOff,DigitalInput", "DI2"));
    assertNull(spec.findInstanceByName("OnOff", "DI2"));
    // Each instance's FI value is put in place of the #-marked path. DA2's empty value fails
    // "!=''", leaving DA1 and DA3.
    assertEquals(List.of("DA1", "DA3"), names(spec.findMatchingInstances("DigitalAlarm", "'#" + FI + "#'!=''")));
    assertEquals("new", spec.getProjectDocumentation().getSpecChanges().get(0).getComments());

    IDeviceType inputs = spec.getDeviceType("DigitalInput");
    inputs.deleteInstance(spec.findInstanceByName("DI1"));
    // The new instance is appended, so after DI1 is deleted the order becomes DI2, DI9.
    IDeviceInstance added = inputs.newDeviceInstance();
    added.setAttributeData(NAME, "DI9");
    // Setting an attribute that has no column throws.
    assertThrows(IllegalArgumentException.class, () -> added.setAttributeData("No:Such", "x"));
    List<IDeviceInstance> alarms = spec.getDeviceType("DigitalAlarm").getAllDeviceTypeInstances();
    // Deletes DA3, the last alarm.
    spec.getDeviceType("DigitalAlarm").deleteInstance(alarms.get(alarms.size() - 1));
    spec.saveInstances();

    IInstancesFacade reopened = SpecFactory.getSpec(file.getPath());
    assertEquals(List.of("DI2", "DI9"), names(reopened.getDeviceType("DigitalInput").getAllDeviceTypeInstances()));
    assertEquals("2", reopened.findInstanceByName("DI2").getAttributeData("FEDeviceParameters:Cycle"));
    assertEquals(List.of("DA1", "DA2"), names(reopened.getDeviceType("DigitalAlarm").getAllDeviceTypeInstances()));
    // The ProjectDocumentation sheet survives the save.
    assertEquals("1.0", reopened.getProjectDocumentation().getSpecChanges().get(0).getVersion());
  }

  @Test
  void missingOrBrokenFilesCannotBeOpened(@TempDir Path dir) throws Exception {
    // broken.xlsx is not a workbook at all, and broken.xml is never closed.
    Files.writeString(dir.resolve("broken.xlsx"), "no workbook");
    Files.writeString(dir.resolve("broken.xml"), "<workbook>");
    for (String name : new String[] {"missing.xlsx", "broken.xlsx", "broken.xml"}) {
      assertThrows(CouldNotOpenSpecsException.class, () -> SpecFactory.getSpec(dir.resolve(name).toString()));
    }
  }
}
