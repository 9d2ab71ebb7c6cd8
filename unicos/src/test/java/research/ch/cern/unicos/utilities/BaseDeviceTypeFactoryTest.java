/*
 * Writes a small OnOff device-type definition as XML and loads it through BaseDeviceTypeFactory
 * from a temporary folder. It then checks the definition with the JXPath queries that generators
 * use. The attribute and family helpers nest XML strings, so an attribute can hold sub-attributes,
 * as the per-target information and the parameter Mode do. The checks cover caching, per-target
 * values, counts of communicated and event attributes, and the order of communicated attributes
 * across families. They also cover specification columns with their enum values, lookups by DPE
 * name, and the exception for a type with no file.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.ri.model.NodePointer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeFamilyType;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;

class BaseDeviceTypeFactoryTest {

  /**
   * Selects the default of a named sub-attribute under the Target whose default is Siemens. ON_OFF
   * also has a Schneider target with its own RepresentationName, so getting "ONOFF" proves the
   * filter picks one target.
   */
  private static final String SIEMENS = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute"
      + "[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='%s']/defaultValue";
  private static final String OUTPUTS = "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute";

  private static String attribute(String name, String content) {
    return "<attribute><attributeName>" + name + "</attributeName>" + content + "</attribute>";
  }

  private static String family(String name, String content) {
    return "<attributeFamily><attributeFamilyName>" + name + "</attributeFamilyName>" + content + "</attributeFamily>";
  }

  /**
   * Only StsReg01, PosSt and ManReg01 are communicated, and only StsReg01 is an event attribute.
   * Process Output and the nested Mode are specification attributes.
   */
  private static final String ON_OFF = "<deviceType>"
      + family("TargetDeviceInformation",
          attribute("Target", "<defaultValue>Schneider</defaultValue>"
              + attribute("RepresentationName", "<defaultValue>ONOFF_U</defaultValue>"))
          + attribute("Target", "<defaultValue>Siemens</defaultValue>"
              + attribute("RepresentationName", "<defaultValue>ONOFF</defaultValue>")
              + attribute("LimitSize", "<defaultValue>100</defaultValue>")))
      + family("FEDeviceOutputs",
          attribute("StsReg01", "<primitiveType>WORD</primitiveType><isCommunicated>true</isCommunicated>"
              + "<isEventAttribute>true</isEventAttribute>")
          + attribute("PosSt", "<primitiveType>FLOAT32</primitiveType><isCommunicated>true</isCommunicated>"
              + "<dpeName>ProcessInput.PosSt</dpeName>")
          + attribute("Process Output", "<isSpecificationAttribute>true</isSpecificationAttribute>"
              + "<dpeName>ProcessOutput.Name</dpeName>"))
      + family("FEDeviceManualRequests",
          attribute("ManReg01", "<primitiveType>WORD</primitiveType><isCommunicated>true</isCommunicated>"))
      + family("FEDeviceParameters", attribute("Controller Parameters", attribute("Mode",
          "<isSpecificationAttribute>true</isSpecificationAttribute><enumValue>Auto</enumValue><enumValue>Manual</enumValue>")))
      + "</deviceType>";

  @Test
  void definitionAnswersTheGeneratorsXPaths(@TempDir Path folder) throws Exception {
    // The file is named after the type that getDeviceType("OnOff") asks for.
    Files.writeString(folder.resolve("OnOff.xml"), ON_OFF);
    BaseDeviceTypeFactory factory = new BaseDeviceTypeFactory(folder.toFile());
    IUNICOSMetaModel onOff = factory.getDeviceType("OnOff");
    // A second request returns the same object, so a definition is loaded once and then reused.
    assertSame(onOff, factory.getDeviceType("OnOff"));
    JXPathContext context = onOff.getContext();

    assertEquals("ONOFF", context.getValue(String.format(SIEMENS, "RepresentationName")).toString());
    assertEquals("100", context.getValue(String.format(SIEMENS, "LimitSize")).toString());
    // The comparison yields a Boolean, hence toString to compare with "true".
    assertEquals("true", context.getValue("count(" + OUTPUTS + "[isCommunicated='true' and isEventAttribute='true'])>0").toString());
    // count yields a Double. Of the two communicated outputs, only PosSt passes the second
    // condition, giving 1.0.
    assertEquals(1.0, context.getValue("count(" + OUTPUTS + "[isCommunicated='true' and isEventAttribute!='true'])"));
    List<String> communicated = new ArrayList<>();
    Iterator<?> pointers = context.iteratePointers("/attributeFamily[attributeFamilyName='FEDeviceOutputs' or "
        + "attributeFamilyName='FEDeviceManualRequests' or attributeFamilyName='FEDeviceParameters']/attribute[isCommunicated='true']");
    while (pointers.hasNext()) {
      // The pointer's parent is the family object and its node the attribute object, so the casts
      // can read their names and primitive type.
      NodePointer pointer = (NodePointer) pointers.next();
      communicated.add(((AttributeFamilyType) pointer.getParent().getNode()).getAttributeFamilyName() + ":"
          + ((AttributeType) pointer.getNode()).getAttributeName() + ":" + ((AttributeType) pointer.getNode()).getPrimitiveType());
    }
    // The order follows the document, families first and then attributes within each.
    // FEDeviceParameters adds nothing because Mode is not communicated.
    assertEquals(List.of("FEDeviceOutputs:StsReg01:WORD", "FEDeviceOutputs:PosSt:FLOAT32", "FEDeviceManualRequests:ManReg01:WORD"),
        communicated);

    // A spec path joins the family, attribute and nested attribute names with colons, so Mode
    // becomes "FEDeviceParameters:Controller Parameters:Mode".
    List<ISpecificationAttribute> columns = onOff.getSpecificationAttributes();
    assertEquals(List.of("FEDeviceOutputs:Process Output", "FEDeviceParameters:Controller Parameters:Mode"),
        columns.stream().map(ISpecificationAttribute::getSpecsPath).collect(Collectors.toList()));
    assertEquals(List.of("Auto", "Manual"), columns.get(1).getEnumValues());
    assertNull(columns.get(0).getEnumValues());
    // A dpeName that belongs to a specification column returns that column. PosSt's DPE is on an
    // attribute that is not a column and gives null. A DPE name on no attribute throws
    // WrongDpeNameException.
    assertSame(columns.get(0), onOff.getSpecificationAttributeFromDpe("ProcessOutput.Name"));
    assertNull(onOff.getSpecificationAttributeFromDpe("ProcessInput.PosSt"));
    assertThrows(UNICOSMetaModelExt.WrongDpeNameException.class, () -> onOff.getSpecificationAttributeFromDpe("No.Such"));

    // The folder holds no Analog definition, so the factory throws instead of returning null.
    assertThrows(BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException.class, () -> factory.getDeviceType("Analog"));
  }
}
