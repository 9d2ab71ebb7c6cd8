# Small stand-in resources package: the IO commissioning rules of the Unity code generator. One Channel
# per digital and analog input, with its status word.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class IOCommissioning:
    def process(self, project):
        plugin = APlugin.getPluginInterface()
        lines = ['<?xml version="1.0" encoding="UTF-8"?>', '<IOCommissioning>']
        for typeName in ["DigitalInput", "AnalogInput"]:
            deviceType = project.getDeviceType(typeName)
            for instance in (deviceType.getAllDeviceTypeInstances() if deviceType else []):
                name = instance.getAttributeData("DeviceIdentification:Name")
                lines.append('  <Channel name="%s" type="%s" status="%s"/>' % (
                    name, typeName, plugin.getPLCMemoryMapper().computeAddress(name + ":StsReg01")))
        lines.append('</IOCommissioning>')
        plugin.writeCommissioningInfo("\n".join(lines))
