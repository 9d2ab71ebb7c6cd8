/*
 * Tests XMLConfigMapper on UnicosApplication.xml resources applied through CoreManager's technical
 * parameters. It reads application, technical, PLC and config-info parameters by colon-separated
 * paths, sets values by XPath, saves and re-reads. It also checks lookups that find nothing and
 * adding a PLC declaration given as XML. Application paths may start at a parameter list, at a PLC
 * name or at a family inside a PLC, while technical paths must start with the plug-in id. The
 * apply helper, shared with AbsolutePathBuilderTest, makes a fresh copy in each test's folder the
 * current configuration.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.TiaPLC;

class XMLConfigMapperTest {

  /**
   * XPath of the GeneralData parameter list; tests append a child selected by its name.
   */
  static final String GENERAL_DATA = "/parameters/applicationData/parameterList[name='GeneralData']";

  /** Copies the test application's UnicosApplication.xml into dir and applies it as the current config. */
  static XMLConfigMapper apply(Path dir, String resource) throws Exception {
    Path file = dir.resolve("UnicosApplication.xml");
    try (InputStream in = XMLConfigMapperTest.class.getResourceAsStream(resource)) {
      // Files.copy without options fails if the target exists, so each call needs a folder without
      // that file.
      Files.copy(in, file);
    }
    // Applying the file replaces the configuration held by the core; the mapper returned is the
    // one built from this file.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(file.toFile()));
    return CoreManager.getITechnicalParameters().getXMLConfigMapper();
  }

  @Test
  void readsEachFamilyChangesOneValueAndSavesIt(@TempDir Path dir) throws Exception {
    XMLConfigMapper config = apply(dir, "/app/UnicosApplication.xml");
    config.setNodeValue(GENERAL_DATA + "/*[name='InstancesConfigurationFileName']", "Specs/new.xlsx");
    // saveXML writes to the file the mapper was loaded from, which the next step applies again.
    config.saveXML();

    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(dir.resolve("UnicosApplication.xml").toFile()));
    XMLConfigMapper reread = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    // The named-parameter lookup and the raw XPath lookup read the same node, so both must show
    // the saved value after the reload.
    assertEquals("Specs/new.xlsx", reread.getApplicationParameter("GeneralData:InstancesConfigurationFileName"));
    assertEquals("Specs/new.xlsx", reread.getNodeValue(GENERAL_DATA + "/*[name='InstancesConfigurationFileName']"));
    assertEquals("Plant", reread.getApplicationParameter("GeneralData:ApplicationName"));
    assertEquals("Resources/Shared/", reread.getApplicationParameter("GeneralData:SharedTemplatesFolder"));
    assertEquals("true", reread.getTechnicalParameter("TIAInstanceGenerator:GeneralData:ComputeFullAddress"));
    assertEquals("S7-1500", reread.getPLCParameter("PLC1:PLCType"));
    assertEquals("PlantConfig", reread.getConfigInfoParameter("name"));
    assertEquals("1.2.0", reread.getConfigInfoParameter("version"));
    assertEquals("PLC1", reread.getTiaPLCDeclarations().get(0).getName());
    assertEquals("Res/fix.xml", reread.getPLCParameter("UserResources:FixUserResourcesFile"));
  }

  @Test
  void applicationPathsMayStartAtPlcOrInsideIt(@TempDir Path dir) throws Exception {
    XMLConfigMapper config = apply(dir, "/app/UnicosApplication.xml");
    // With or without the leading PLC name, the path reaches the same value.
    assertEquals("100", config.getApplicationParameter("PLC1:SiemensSpecificParameters:PLCMemory:1stDB"));
    assertEquals("100", config.getApplicationParameter("SiemensSpecificParameters:PLCMemory:1stDB"));
    // A list parameter yields its items' names, and one item as a map yields its attributes by
    // name.
    assertEquals(List.of("DB_A"), config.getApplicationParameterStringList("PLC1:SiemensSpecificParameters:BaselineResources"));
    assertEquals(Map.of("Name", "DB_A", "Nature", "DB"),
        config.getApplicationParametersMap("PLC1:SiemensSpecificParameters:BaselineResources:DB_A"));
    // A technical path must start with the plug-in id: no descendant search there.
    assertFalse(config.doesTechnicalParameterExist("GeneralData:ComputeFullAddress"));
  }

  @Test
  void missingParametersGiveNullOrEmpty(@TempDir Path dir) throws Exception {
    XMLConfigMapper config = apply(dir, "/app/UnicosApplication.xml");
    assertNull(config.getTechnicalParameter("TIAInstanceGenerator:GeneralData:Nope"));
    assertNull(config.getTechnicalParameter("NoPlugin:GeneralData:ComputeFullAddress"));
    assertFalse(config.doesApplicationParameterExist("GeneralData:Nope"));
    assertNull(config.getPLCParameter("RecipeParameters:BufferSize", false));
    // A list that is not found is empty, not null. This configuration declares a TIA PLC and no
    // Siemens one, so that list is empty too.
    assertTrue(config.getApplicationParameterStringList("PLC1:Nope").isEmpty());
    assertTrue(config.getSiemensPLCDeclarations().isEmpty());
    assertNull(config.getNodeValue(GENERAL_DATA + "/*[name='Nope']"));
    // Setting a value at an XPath that matches nothing leaves the rest of the configuration
    // readable.
    config.setNodeValue("/parameters/applicationData/PLCDeclarations/siemensPLC/*[name='X']", "v");
    assertEquals("Plant", config.getApplicationParameter("GeneralData:ApplicationName"));
  }

  @Test
  void modelGetsAPlcDeclaration(@TempDir Path dir) throws Exception {
    // Uses the parametershandling resource rather than the application one in the other tests.
    XMLConfigMapper config = apply(dir, "/research/ch/cern/unicos/parametershandling/UnicosApplication.xml");
    String plc = "<TiaPLC xmlns='urn:research-ch-cern-unicos:parametershandling' Name='PLC2'><PLCType Value='S7-1200'/></TiaPLC>";
    // The namespaced XML is read as a TiaPLC and added to the PLC declarations.
    config.addPlcDeclaration(TiaPLC.class, new ByteArrayInputStream(plc.getBytes(StandardCharsets.UTF_8)));
    config.saveXML();

    // A new mapper on the same resource reads the saved file. It sees the declaration only if it
    // was written, and GeneralData must have been kept.
    XMLConfigMapper reread = new XMLConfigMapper(config.getConfigResource());
    assertTrue(reread.getPLCDeclarations().get(0) instanceof TiaPLC);
    assertEquals("S7-1200", reread.getPLCParameter("PLC2:PLCType"));
    assertTrue(reread.doesApplicationParameterExist("GeneralData:InstancesConfigurationFileName"));
  }
}
