# Small stand-in resources package: the IO commissioning rules of the S7 code generator. One Channel
# per digital/analog input and output, with its data block and status address.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class IOCommissioning:
    def process(self, project):
        plugin = APlugin.getPluginInterface()
        lines = ['<?xml version="1.0" encoding="windows-1252"?>', '<IOCommissioning>']
        for typeName in ["DigitalInput", "DigitalOutput", "AnalogInput"]:
            deviceType = project.getDeviceType(typeName)
            for instance in (deviceType.getAllDeviceTypeInstances() if deviceType else []):
                name = instance.getAttributeData("DeviceIdentification:Name")
                lines.append('  <Channel name="%s" type="%s" db="%s" status="%s"/>' % (
                    name, typeName, plugin.s7db_id(name, typeName).split(".")[0], plugin.computeAddress(name + ":StsReg01")))
        lines.append('</IOCommissioning>')
        plugin.writeCommissioningInfo("\n".join(lines))
