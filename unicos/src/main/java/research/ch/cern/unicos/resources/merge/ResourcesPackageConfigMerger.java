/*
 * Replaces the parent's element merge for device type lists. It collects the names under the
 * application's first deviceTypes element. Then it imports and appends there each package
 * deviceType whose first name is new. Application entries and their order stay untouched, and
 * package order decides the order of the additions.
 */
package research.ch.cern.unicos.resources.merge;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Merges a resources package config file (e.g. {@code PlcParams/SiemensDeviceAddressOrder.xml}): the application's
 * device types keep their order, the package's new ones are added at the end.
 */
@Named("resourcesPackageConfigMerger")
@Scope("prototype")
public class ResourcesPackageConfigMerger extends ConfigParamsMerger {

  public ResourcesPackageConfigMerger(String resourcePath) {
    super(resourcePath);
  }

  @Override
  protected void mergeDocuments(Document kept, Document model) {
    Element keptTypes = (Element) kept.getElementsByTagName("deviceTypes").item(0);
    Set<String> names = new HashSet<>();
    NodeList keptNames = keptTypes.getElementsByTagName("name");
    for (int i = 0; i < keptNames.getLength(); i++) {
      names.add(keptNames.item(i).getTextContent().trim());
    }
    NodeList types = model.getElementsByTagName("deviceType");
    for (int i = 0; i < types.getLength(); i++) {
      Element type = (Element) types.item(i);
      // Set.add returns false for a name already seen, which also stops a name repeated within the
      // package from being appended twice.
      if (names.add(type.getElementsByTagName("name").item(0).getTextContent().trim())) {
        keptTypes.appendChild(kept.importNode(type, true));
      }
    }
  }
}
