/*
 * Merges a zipped resources package into an application folder whose files differ from the
 * package's. The custom mergers are registered as beans with the application-relative path each
 * one handles. The test then checks the PLC parameters file, the address order file, a file only
 * the package has and a plain text file, each of which takes a different path through the merger.
 */
package research.ch.cern.unicos.resources.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;

/** A package merged into an application with the custom mergers registered as the CPC wizard does. */
class ResourcesPackageMergerTest {

  /**
   * Opening tag with its namespace, shared by the application's and the package's PLC files and by
   * the expected result.
   */
  private static final String PLC = "<SiemensPLC xmlns='urn:research-ch-cern-unicos:parametershandling' Name='PLC'>";
  /**
   * Format string whose placeholders take the package version and the device type elements.
   */
  private static final String ORDER = "<resourcesPackage><resourcesVersion>%s</resourcesVersion><deviceTypes>%s</deviceTypes></resourcesPackage>";

  @TempDir
  Path dir;

  @Test
  void customMergersKeepApplicationValuesAndOrder() throws Exception {
    Path app = Files.createDirectories(dir.resolve("app/Resources/PlcParams"));
    // The application side: type S7-300, x = 7, order B then A, and the text file says old.
    Files.writeString(app.resolve("Siemens.xml"), PLC + "<PLCType Value='S7-300'/><ParameterList Name='A'><IntegerParameter Name='x' Value='7'/></ParameterList></SiemensPLC>");
    Files.writeString(app.resolve("SiemensDeviceAddressOrder.xml"), String.format(ORDER, "1.0", types("B", "A")));
    Files.writeString(app.resolve("Other.txt"), "old");
    Path zip = dir.resolve("package.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      // The package side: type S7-400, x = 1 plus a new y = 2, order A, C, B, a PLC file that only
      // the package has, and the text file says new.
      entry(out, "Resources/PlcParams/Siemens.xml", PLC + "<PLCType Value='S7-400'/><ParameterList Name='A'><IntegerParameter Name='x' Value='1'/>"
          + "<IntegerParameter Name='y' Value='2'/></ParameterList></SiemensPLC>");
      entry(out, "Resources/PlcParams/SiemensDeviceAddressOrder.xml", String.format(ORDER, "2.0", types("A", "C", "B")));
      entry(out, "Resources/PlcParams/Schneider.xml", "<SchneiderPLC/>");
      entry(out, "Resources/PlcParams/Other.txt", "new");
    }
    ApplicationContext context = CoreManager.getCoreBeansFactory();
    ResourcesPackageMerger merger = (ResourcesPackageMerger) context.getBean("resourcesPackageMerger");
    // The extra argument to getBean is the path, relative to the application, that this merger
    // instance handles.
    merger.addCustomResourcesMerger((IResourcesMerger) context.getBean("configParamsMerger", "/Resources/PlcParams/Siemens.xml"));
    // Excluding these names keeps them out of the plain copy; two of them are handled by the
    // custom mergers and the third by nothing.
    merger.addExcludeFiles(new String[] {"SiemensDeviceAddressOrder.xml", "Siemens.xml", "Schneider.xml"});
    merger.addCustomResourcesMerger((IResourcesMerger) context.getBean("resourcesPackageConfigMerger",
        "/Resources/PlcParams/SiemensDeviceAddressOrder.xml"));

    merger.merge(zip.toFile(), dir.resolve("app").toFile());

    // Removes the XML declaration and double quotes, and the expectation removes single quotes, so
    // quote style and declaration do not affect the comparison.
    String plc = Files.readString(app.resolve("Siemens.xml")).replaceAll("<\\?xml[^>]*>|\"", "");
    // Application values win (S7-300, x = 7) and the new parameter y = 2 is added.
    assertEquals(PLC.replace("'", "") + "<PLCType Value=S7-300/><ParameterList Name=A><IntegerParameter Name=x Value=7/>"
        + "<IntegerParameter Name=y Value=2/></ParameterList></SiemensPLC>", plc);
    ResourcesPackageConfig order = ResourcesPackageConfig.getInstanceFromFile(app.resolve("SiemensDeviceAddressOrder.xml").toString());
    // The application order B, A is kept and the new type C is appended, which gives B, A, C.
    assertEquals("[B, A, C]", order.getDeviceTypesList().stream().map(t -> t.getName()).toList().toString());
    // The excluded file that only the package has is not copied.
    assertFalse(Files.exists(app.resolve("Schneider.xml")));
    // A file no rule touches is overwritten by the package's version.
    assertEquals("new", Files.readString(app.resolve("Other.txt")));
  }

  /**
   * Builds one deviceType element per name, in the given order.
   */
  private static String types(String... names) {
    StringBuilder xml = new StringBuilder();
    for (String n : names) {
      xml.append("<deviceType><name>").append(n).append("</name></deviceType>");
    }
    return xml.toString();
  }

  /**
   * Writes each entry's text as the next zip entry.
   */
  private static void entry(ZipOutputStream out, String name, String text) throws Exception {
    out.putNextEntry(new ZipEntry(name));
    out.write(text.getBytes());
  }
}
