package research.ch.cern.unicos.utilities.dependencytree;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;

/**
 * The logic of an application as a tree taken from the spec: the instances of
 * {@value #PCO_TYPE} (spec order) with one section per entry of the PCO section list, and under
 * them their dependent devices: instances of a type of the dependent section list whose first
 * {@value #MASTER} is a PCO or another dependent device; each has one section named after its type.
 * A section's template is {@code <folder+prefix><section>_Template.py}; its user logic file is the
 * instance's column {@value #CUSTOM_LOGIC}{@code <section>} (relative to the application), and it is
 * selected when its list entry is true. The tree is resolved on first use.
 */
public class DependencyTree {

  /**
   * Skipped as a dependent list key, so PCOs are never made twice.
   */
  public static final String PCO_TYPE = "ProcessControlObject";

  public static final String MASTER = "LogicDeviceDefinitions:Master";

  public static final String CUSTOM_LOGIC = "LogicDeviceDefinitions:CustomLogicSections:";

  private final IInstancesFacade spec;

  private final Map<String, Object> pcoSections;

  private final Map<String, Object> dependentSections;

  private final String pcoTemplates;

  private final String dependentTemplates;

  /**
   * Null until a resolve succeeds; after a failure the next call resolves again.
   */
  private List<Device> pcos;

  /**
   * @param pcoSections PCO section name to "true"/"false", in execution order
   * @param dependentSections dependent device type to "true"/"false", in execution order
   * @param pcoTemplates folder and prefix of the PCO section templates
   * @param dependentTemplates folder and prefix of the dependent section templates
   */
  public DependencyTree(IInstancesFacade spec, Map<String, Object> pcoSections, Map<String, Object> dependentSections,
      String pcoTemplates, String dependentTemplates) {
    this.spec = spec;
    this.pcoSections = pcoSections;
    this.dependentSections = dependentSections;
    this.pcoTemplates = pcoTemplates;
    this.dependentTemplates = dependentTemplates;
  }

  /** The PCOs with their sections and (nested) dependent devices. */
  public List<Device> getPCODependencies() throws DependencyTreeException {
    if (pcos == null) {
      pcos = resolve();
    }
    return pcos;
  }

  /** True when any section of the tree is selected; false also when the tree cannot be resolved. */
  public boolean areSectionsSelected() {
    return !getTemplatesExecOrder().isEmpty();
  }

  /**
   * The selected sections, {@code <device>_<section>}, in the order the logic runs: each PCO's
   * sections, then its dependent devices' sections (depth first).
   */
  public List<String> getTemplatesExecOrder() {
    List<String> order = new ArrayList<>();
    try {
      for (Device pco : getPCODependencies()) {
        addSelected(order, pco, pco.getSections());
        addDependents(order, pco);
      }
    } catch (DependencyTreeException e) {
      // Only resolving throws, and it throws before anything is added, so this list is always
      // empty here.
      return order;
    }
    return order;
  }

  private static void addDependents(List<String> order, Device master) {
    for (Device dependent : master.getDependentDevices()) {
      // A dependent keeps its one section in the dependent sections list.
      addSelected(order, dependent, dependent.getDependentSections());
      // Ends because each device is attached once, under a master already in the tree.
      addDependents(order, dependent);
    }
  }

  private static void addSelected(List<String> order, Device device, List<Section> sections) {
    // For example device PCO1 with selected section CL adds "PCO1_CL".
    sections.stream().filter(Section::getGenerateSection)
        .forEach(s -> order.add(device.getDeviceName() + "_" + s.getSectionType()));
  }

  private List<Device> resolve() throws DependencyTreeException {
    if (spec == null) {
      throw new DependencyTreeException("There is no spec to take the logic from.");
    }
    Map<String, Device> tree = new LinkedHashMap<>();
    List<Device> result = new ArrayList<>();
    IDeviceType pcoType = spec.getDeviceType(PCO_TYPE);
    for (IDeviceInstance instance : pcoType == null ? List.<IDeviceInstance>of() : pcoType.getAllDeviceTypeInstances()) {
      Device pco = device(instance);
      pcoSections.forEach((name, selected) -> pco.getSections().add(section(instance, name, selected, pcoTemplates)));
      // Two PCOs with one name both stay in the result; the tree keeps the later one.
      tree.put(pco.getDeviceName(), pco);
      result.add(pco);
    }
    // Set after all PCOs are in the tree, so a later PCO can be a master; a master that is not a
    // PCO gives null.
    for (Device pco : result) {
      String master = firstMaster(pco, tree);
      pco.setMasterDevice(master == null ? null : tree.get(master));
    }
    Map<Device, String> waiting = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : dependentSections.entrySet()) {
      IDeviceType type = PCO_TYPE.equals(entry.getKey()) ? null : spec.getDeviceType(entry.getKey());
      for (IDeviceInstance instance : type == null ? List.<IDeviceInstance>of() : type.getAllDeviceTypeInstances()) {
        Device device = device(instance);
        device.getDependentSections().add(section(instance, entry.getKey(), entry.getValue(), dependentTemplates));
        // A master missing from the spec aborts the resolve; a device without a master is left
        // out.
        String master = firstMaster(device, tree);
        if (master != null) {
          waiting.put(device, master);
        }
      }
    }
    // Attach the devices whose master is in the tree until none is left that can be attached.
    for (boolean attached = true; attached;) {
      attached = false;
      // A copy, since entries are removed in the loop. Repeated passes attach chains in any order;
      // devices whose master never enters the tree stay out.
      for (Map.Entry<Device, String> entry : new ArrayList<>(waiting.entrySet())) {
        Device master = tree.get(entry.getValue());
        // A name already in the tree is never attached.
        if (master != null && !tree.containsKey(entry.getKey().getDeviceName())) {
          entry.getKey().setMasterDevice(master);
          master.getDependentDevices().add(entry.getKey());
          tree.put(entry.getKey().getDeviceName(), entry.getKey());
          waiting.remove(entry.getKey());
          attached = true;
        }
      }
    }
    return result;
  }

  /** The first name of the device's master column; one that is not in the spec stops the tree. */
  private String firstMaster(Device device, Map<String, Device> tree) throws DependencyTreeException {
    String masters = spec.findInstanceByName(device.getDeviceType(), device.getDeviceName()).getAttributeData(MASTER);
    if (masters == null || masters.trim().isEmpty()) {
      return null;
    }
    // For example " PCO1; PCO2" gives "PCO1".
    String master = masters.trim().split("[,;\\s]+")[0];
    // A name found in the spec passes even if it never enters the tree.
    if (!tree.containsKey(master) && spec.findInstanceByName(master) == null) {
      throw new DependencyTreeException("The master " + master + " of " + device.getDeviceName() + " is not in the spec.");
    }
    return master;
  }

  private static Device device(IDeviceInstance instance) {
    Device device = new Device();
    device.setDeviceName(instance.getAttributeData("DeviceIdentification:Name").trim());
    device.setDeviceType(instance.getDeviceTypeName());
    device.setId(instance.getInstanceNumber());
    device.setDeviceInstance(instance);
    return device;
  }

  private static Section section(IDeviceInstance instance, String name, Object selected, String templates) {
    String userLogic = instance.getAttributeData(CUSTOM_LOGIC + name);
    if (userLogic == null || userLogic.trim().isEmpty()) {
      userLogic = null;
    } else if (!new File(userLogic.trim()).isAbsolute()) {
      userLogic = AbsolutePathBuilder.getAbsolutePath(userLogic.trim());
    }
    // Only the text "true", in any case, selects; null gives false.
    return new Section(name, templates + name + "_Template.py", userLogic, Boolean.parseBoolean(String.valueOf(selected)));
  }
}
