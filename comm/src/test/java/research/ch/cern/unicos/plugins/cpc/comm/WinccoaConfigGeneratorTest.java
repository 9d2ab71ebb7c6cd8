/*
 * Writes an application config, a one-sheet spec and one Python template into a temporary
 * directory, then loads the config into the shared technical parameters. It runs the generator
 * plugin and checks the output file. It then sets a second file to be processed in the loaded
 * configuration and expects the next run to fail.
 */
package research.ch.cern.unicos.plugins.cpc.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.interfaces.APlugin;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;

class WinccoaConfigGeneratorTest {

  /**
   * Asks for spec.xml as the instances file, templates from T/, processing of Devices but not
   * Skipped, and output for Devices to Out/devices.txt. The assertions read these files under the
   * application directory.
   */
  private static final String CONFIG = "<ConfigurationRoot xmlns='urn:research-ch-cern-unicos:parametershandling'>"
      + "<ConfigInfo><Name Value='Comm'/><Version Value='2.1'/></ConfigInfo><Parameters><ApplicationData>"
      + "<ParameterList Name='GeneralData'><PathParameter Name='InstancesConfigurationFileName' Value='spec.xml'/></ParameterList>"
      + "</ApplicationData><ParameterList Name='TechnicalData'><ParameterList Name='PluginsList'>"
      + "<ParameterList Name='WinccoaConfigGenerator'>"
      + "<ParameterList Name='Templates'><PathParameter Name='TemplatesFolder' Value='T/'/></ParameterList>"
      + "<ParameterList Name='GlobalFilesToProcess'><BooleanParameter Name='Devices' Value='true'/>"
      + "<BooleanParameter Name='Skipped' Value='false'/></ParameterList>"
      + "<ParameterList Name='OutputParameters'><PathParameter Name='OutputFolder' Value='Out/'/>"
      + "<StringParameter Name='OutputFileName_Devices' Value='devices.txt'/></ParameterList>"
      + "</ParameterList></ParameterList></ParameterList></Parameters></ConfigurationRoot>";

  /**
   * Collects the name of every instance of every device type and appends "<config name>:<names
   * joined by commas>". The spec below gives "Comm:AI1,AI2".
   */
  private static final String TEMPLATE = "class Devices:\n"
      + "  def process(self, config, spec, output):\n"
      + "    names = [i.getAttributeData('DeviceIdentification:Name') for t in spec.getAllDeviceTypes() for i in t.getAllDeviceTypeInstances()]\n"
      + "    output.append(config.getConfigInfoParameter('name') + ':' + ','.join(names))\n";

  @Test
  void runsTheSelectedTemplatesOnTheApplicationAndWritesTheirOutput(@TempDir Path app) throws Exception {
    Files.writeString(app.resolve("UnicosApplication.xml"), CONFIG);
    // The AnalogInput sheet has a header row that names the attribute, followed by two instance
    // rows, AI1 and AI2.
    Files.writeString(app.resolve("spec.xml"), "<workbook><sheet name='AnalogInput'><row><cell>DeviceIdentification:Name</cell></row>"
        + "<row><cell>AI1</cell></row><row><cell>AI2</cell></row></sheet></workbook>");
    Files.createDirectories(app.resolve("T"));
    // The template file name pairs with the Devices entry of GlobalFilesToProcess.
    Files.writeString(app.resolve("T/Devices_Template.py"), TEMPLATE);
    // The parameters object comes from CoreManager, and the plugin reads its configuration from
    // it.
    ITechnicalParameters parameters = CoreManager.getITechnicalParameters();
    parameters.applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml").toFile()));

    IPlugin plugin = WinccoaConfigGenerator.getPluginManager();
    assertEquals("WinccoaConfigGenerator", plugin.getId());
    plugin.start();
    assertEquals("Comm:AI1,AI2", Files.readString(app.resolve("Out/devices.txt")));
    // After start, the plugin is the current plugin interface.
    assertSame(plugin, APlugin.getPluginInterface());

    // a selected file without its template or output name fails the generation
    parameters.getXMLConfigMapper().setNodeValue("/parameters/parameterList[name='TechnicalData']/*[name='PluginsList']"
        + "/*[name='WinccoaConfigGenerator']/*[name='GlobalFilesToProcess']/*[name='Skipped']", "true");
    // The change was made in the loaded mapper rather than in the file, so this second start sees
    // Skipped as true without the config being reloaded.
    assertThrows(IllegalStateException.class, plugin::start);
  }
}
