# Small stand-in resources package: the WinCC OA template of DigitalInput; an instance's linked
# devices are those naming it in the spec.
from WinCCOADB import writeInstances


class DigitalInput:
    def process(self, deviceType, plugin):
        writeInstances(deviceType, plugin,
                       lambda i: plugin.getRIndex().getReferencingInstances(i.getAttributeData("DeviceIdentification:Name")))
