/*
 * Wires custom mergers for three PlcParams files into the resourcesPackageMerger bean taken from
 * the core Spring context. Each merger is a bean fetched with that file's resource path as its
 * creation argument.
 */
package research.ch.cern.unicos.plugins.cpcwizard.utilities;

import org.springframework.context.ApplicationContext;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.merge.IResourcesMerger;
import research.ch.cern.unicos.resources.merge.ResourcesPackageMerger;

public class ResourcesPackageMergerInitializer {

   public void initialize() {
      ApplicationContext context = CoreManager.getCoreBeansFactory();
      ResourcesPackageMerger resourcesPackageMerger = (ResourcesPackageMerger) context.getBean("resourcesPackageMerger");

      //customized merger for PlcParams/Siemens.xml
      IResourcesMerger resourcesMerger = (IResourcesMerger) context.getBean("configParamsMerger", "/Resources/PlcParams/Siemens.xml");
      resourcesPackageMerger.addCustomResourcesMerger(resourcesMerger);

      //customized merger for PlcParams/Schneider.xml
      resourcesMerger = (IResourcesMerger) context.getBean("configParamsMerger", "/Resources/PlcParams/Schneider.xml");
      resourcesPackageMerger.addCustomResourcesMerger(resourcesMerger);

      // Lists exactly the three files given custom mergers here; the address order file uses the
      // resourcesPackageConfigMerger bean instead of the configParamsMerger used for the two
      // parameter files.
      resourcesPackageMerger.addExcludeFiles(new String[]{"SiemensDeviceAddressOrder.xml", "Siemens.xml", "Schneider.xml"});

      //customized merger for PlcParams/SiemensDeviceAddressOrder.xml
      resourcesMerger = (IResourcesMerger) context.getBean("resourcesPackageConfigMerger",
                                                           "/Resources/PlcParams/SiemensDeviceAddressOrder.xml");
      resourcesPackageMerger.addCustomResourcesMerger(resourcesMerger);
   }
}
