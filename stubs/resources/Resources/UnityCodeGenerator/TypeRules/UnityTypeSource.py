# Small stand-in resources package: the body shared by the Unity instance templates. For one device type it
# writes the type's data type (DDT) and block (EFB), a section calling the block for each instance (ST, or
# FBD when the template says so), one variable per instance and one located variable per communicated
# attribute at its address in the memory map, and the frame of the mapped variables file. The master type
# (GeneralData:MasterType) also writes the logic and IO configuration.
from research.ch.cern.unicos.utilities import DeviceTypeFactory

UNITY_TYPES = {"WORD": "WORD", "FLOAT32": "REAL", "INT32": "DINT"}
COMMUNICATED = "/attributeFamily[attributeFamilyName='%s']/attribute[isCommunicated='true']"

class TypeSource:
    language = "ST"

    def process(self, deviceType, plugin):
        typeName = deviceType.getDeviceTypeName()
        app = plugin.getApplicationName()
        mapper = plugin.getPLCMemoryMapper()
        context = DeviceTypeFactory.getInstance().getDeviceType(typeName).getContext()
        attributes = [a for f in ["FEDeviceOutputs", "FEDeviceManualRequests"] for a in context.iterate(COMMUNICATED % f)]
        plugin.writeHeader('<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n<FEFExchangeFile>\n'
                           '<fileHeader company="Schneider Automation" product="Unity Pro XL V5.0" content="Function Block source file"></fileHeader>\n'
                           '<contentHeader name="%s" version="0.0.001"></contentHeader>' % app)
        plugin.writeFooter('</FEFExchangeFile>')
        plugin.writeMappedVariableHeader('<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n<VariablesExchangeFile>\n'
                                         '<fileHeader company="Schneider Automation" product="Unity Pro XL V5.0" content="Variable source file"></fileHeader>')
        plugin.writeMappedVariableFooter('</VariablesExchangeFile>')
        plugin.writeVariableHeader('<dataBlock>')
        plugin.writeVariableFooter('</dataBlock>')
        if typeName == plugin.getPluginParameter("GeneralData:MasterType"):
            plugin.writeLogicConfHeader('<logicConf>')
            plugin.writeResourceInfo('<resource family="%s" name="%s"></resource>' % (
                plugin.getXMLConfig().getPLCParameter("PLCType"), app))
            plugin.writeTaskDescHeader('<tasks>')
            plugin.writeTaskDescInfo('<task name="MAST" type="cyclic" period="100"></task>')
            plugin.writeTaskDescFooter('</tasks>')
            plugin.writeLogicConfFooter('</logicConf>')
            plugin.writeInstanceInfo('<IOConf>\n<rack name="Rack_0" slots="8"></rack>\n</IOConf>')
        members = "".join('<variables name="%s" typeName="%s"></variables>\n' % (a.getAttributeName(), UNITY_TYPES[a.getPrimitiveType()])
                          for a in attributes)
        plugin.writeInstanceInfo('<DDTSource DDTName="CPC_DB_%s" version="1.0">\n<structure>\n%s</structure>\n</DDTSource>' % (typeName, members))
        plugin.writeInstanceInfo('<EFBSource nameOfEFBType="CPC_FB_%s" version="1.0">\n<inOutParameters name="I" typeName="CPC_DB_%s"></inOutParameters>\n'
                                 '</EFBSource>' % (typeName, typeName))
        names = [i.getAttributeData("DeviceIdentification:Name") for i in deviceType.getAllDeviceTypeInstances()]
        docs = "; ".join("%s - %s" % (i.getAttributeData("DeviceIdentification:Name"), i.getAttributeData("DeviceDocumentation:Description") or "")
                         for i in deviceType.getAllDeviceTypeInstances())
        if self.language == "FBD":
            source = '<FBDSource nbRows="%d" nbColumns="1">\n%s</FBDSource>' % (len(names), "".join(
                '<FFBBlock instanceName="FB_%s" typeName="CPC_FB_%s"></FFBBlock>\n' % (n, typeName) for n in names))
        else:
            source = '<STSource>\n(* %s instances: %s *)\n%s</STSource>' % (typeName, docs, "".join("FB_%s(I := %s);\n" % (n, n) for n in names))
        plugin.writeInstanceInfo('<program>\n<identProgram name="%s_%s" type="section" task="MAST"></identProgram>\n%s\n</program>' % (
            typeName, self.language, source))
        for name in names:
            plugin.writeVariable('<variables name="%s" typeName="CPC_DB_%s"></variables>' % (name, typeName))
            plugin.writeVariable('<variables name="FB_%s" typeName="CPC_FB_%s"></variables>' % (name, typeName))
            for a in attributes:
                plugin.writeVariable('<variables name="%s_%s" typeName="%s" topologicalAddress="%s"></variables>' % (
                    name, a.getAttributeName(), UNITY_TYPES[a.getPrimitiveType()], mapper.computeAddress(name + ":" + a.getAttributeName())))
