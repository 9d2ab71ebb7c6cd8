package research.ch.cern.unicos.cpc.utilities.spec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;

/**
 * Which instances of a spec refer to a device: every spec column (of the types' definitions) of
 * every instance is split on blanks, commas, semicolons and parentheses, and each word naming an instance
 * (case-insensitive) records the referring instance. Types without a definition are not scanned.
 */
public class ReverseIndex {

  private final Map<String, Set<IDeviceInstance>> referrers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public ReverseIndex(IInstancesFacade spec) {
    // Names are gathered from every type, including types without a definition, so references to
    // those devices still count.
    Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    spec.getAllDeviceTypes().forEach(t -> t.getAllDeviceTypeInstances()
        .forEach(i -> names.add(i.getAttributeData("DeviceIdentification:Name"))));
    for (IDeviceType type : spec.getAllDeviceTypes()) {
      List<ISpecificationAttribute> columns;
      try {
        columns = DeviceTypeFactory.getInstance().getDeviceType(type.getDeviceTypeName()).getSpecificationAttributes();
      } catch (BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException e) {
        // A type without a definition is never scanned as a referrer.
        continue;
      }
      for (IDeviceInstance instance : type.getAllDeviceTypeInstances()) {
        String own = instance.getAttributeData("DeviceIdentification:Name");
        for (ISpecificationAttribute column : columns) {
          String value = instance.getAttributeData(column.getSpecsPath());
          // A null column value contributes no words.
          for (String word : value == null ? new String[0] : value.split("[\\s,;()]+")) {
            // An instance naming itself is not recorded.
            if (names.contains(word) && !word.equalsIgnoreCase(own)) {
              // The key is the word as written, but the case-insensitive map merges spellings; the
              // set keeps first-seen order and holds each referrer once.
              referrers.computeIfAbsent(word, w -> new LinkedHashSet<>()).add(instance);
            }
          }
        }
      }
    }
  }

  /** The instances referring to the named device, in spec order. */
  public List<IDeviceInstance> getReferencingInstances(String name) {
    // A copy, so callers cannot alter the index; an unknown name gives an empty list.
    return new ArrayList<>(referrers.getOrDefault(name, Collections.emptySet()));
  }

  /** The names of the instances referring to the named device. */
  public List<String> getReferencingNames(String name) {
    return getReferencingInstances(name).stream().map(i -> i.getAttributeData("DeviceIdentification:Name"))
        .collect(Collectors.toList());
  }
}
