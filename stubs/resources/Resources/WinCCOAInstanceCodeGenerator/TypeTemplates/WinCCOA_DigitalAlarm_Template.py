# Small stand-in resources package: the WinCC OA template of DigitalAlarm; an alarm's linked devices
# are the inputs its FEDeviceEnvironmentInputs:Input names.
import re
from WinCCOADB import writeInstances


class DigitalAlarm:
    def process(self, deviceType, plugin):
        spec = plugin.getUnicosProject()
        writeInstances(deviceType, plugin, lambda i: [spec.findInstanceByName(n) for n in
            re.split(r"[\s,()]+", i.getAttributeData("FEDeviceEnvironmentInputs:Input") or "")
            if n and spec.findInstanceByName(n) is not None])
