/*
 * Tests DependencyTree on a small XML spec with process control objects P1 and P2, where P2's
 * master is P1. It also has OnOff V1 mastered by P2, V2 with no master, and DigitalAlarm A1 whose
 * master cell is set per test. The tree helper writes that spec, opens it through SpecFactory, and
 * passes the section selections for PCOs and for dependent types with a template path prefix for
 * each. The tests check PCO order and links, section paths, nesting of dependents under their
 * master, template execution order, and a master missing from the spec.
 */
package research.ch.cern.unicos.utilities.dependencytree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;

class DependencyTreeTest {

  @TempDir
  Path dir;

  private DependencyTree tree(String daMaster, String dependentsSelected) throws Exception {
    Path spec = dir.resolve("spec.xml");
    Files.writeString(spec, "<workbook><sheet name='ProcessControlObject'>"
        + "<row><cell>DeviceIdentification:Name</cell><cell>LogicDeviceDefinitions:Master</cell>"
        + "<cell>LogicDeviceDefinitions:CustomLogicSections:IL</cell></row>"
        + "<row><cell>P1</cell><cell></cell><cell>/u/P1_IL.py</cell></row><row><cell>P2</cell><cell>P1</cell><cell></cell></row></sheet>"
        + "<sheet name='OnOff'><row><cell>DeviceIdentification:Name</cell><cell>LogicDeviceDefinitions:Master</cell></row>"
        + "<row><cell>V1</cell><cell>P2</cell></row><row><cell>V2</cell><cell></cell></row></sheet>"
        + "<sheet name='DigitalAlarm'><row><cell>DeviceIdentification:Name</cell><cell>LogicDeviceDefinitions:Master</cell></row>"
        + "<row><cell>A1</cell><cell>" + daMaster + "</cell></row></sheet></workbook>");
    IInstancesFacade facade = SpecFactory.getSpec(spec.toString());
    // A LinkedHashMap keeps CL before IL; the test relies on that when it takes section 1 as IL.
    Map<String, Object> pco = new LinkedHashMap<>(Map.of("CL", "true"));
    pco.put("IL", "false");
    Map<String, Object> dependents = new LinkedHashMap<>(Map.of("DigitalAlarm", dependentsSelected));
    dependents.put("OnOff", "true");
    // The prefixes build template paths: "p/T_" + "IL" + "_Template.py" gives
    // "p/T_IL_Template.py", and dependents use "d/T_" with their type name.
    return new DependencyTree(facade, pco, dependents, "p/T_", "d/T_");
  }

  @Test
  void takesPcosSectionsAndNestedDependentsFromTheSpec() throws Exception {
    // A1's master cell lists "V1, P1", and only the first master, V1, places it in the tree.
    DependencyTree tree = tree("V1, P1", "true");
    List<Device> pcos = tree.getPCODependencies();

    assertEquals("[P1, P2]", pcos.toString());
    assertEquals(pcos.get(0), pcos.get(1).getMasterDevice());
    Section il = pcos.get(0).getSections().get(1);
    // IL was passed as "false", so it is not generated. P1's IL cell gives the user logic path,
    // while P2's empty cell gives null.
    assertEquals(List.of("IL", "p/T_IL_Template.py", "/u/P1_IL.py", false),
        List.of(il.getSectionType(), il.getFilePath(), il.getUserLogicFilePath(), il.getGenerateSection()));
    assertNull(pcos.get(1).getSections().get(1).getUserLogicFilePath());
    // A1's first master is V1, a dependent of P2; V2 has no master.
    Device v1 = pcos.get(1).getDependentDevices().get(0);
    assertEquals("[V1]", pcos.get(1).getDependentDevices().toString());
    assertEquals("[A1]", v1.getDependentDevices().toString());
    assertEquals("d/T_DigitalAlarm_Template.py", v1.getDependentDevices().get(0).getDependentSections().get(0).getFilePath());
    // Only selected sections appear, in this order: both PCOs' CL, then V1 under P2, then A1 under
    // V1. V2 has no master and is left out.
    assertEquals(List.of("P1_CL", "P2_CL", "V1_OnOff", "A1_DigitalAlarm"), tree.getTemplatesExecOrder());
  }

  @Test
  void selectionAndUnknownMasters() throws Exception {
    DependencyTree tree = tree("V1", "false");
    // With DigitalAlarm deselected, A1 is dropped from the order.
    assertEquals(List.of("P1_CL", "P2_CL", "V1_OnOff"), tree.getTemplatesExecOrder());

    DependencyTree broken = tree("Nobody", "true");
    assertEquals("The master Nobody of A1 is not in the spec.",
        assertThrows(DependencyTreeException.class, broken::getPCODependencies).getMessage());
    assertFalse(broken.areSectionsSelected());
  }
}
