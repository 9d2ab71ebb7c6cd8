# Small stand-in resources package: the helpers of the WinCC OA instance generator's templates (the
# generator puts its user templates folder on their path). A database line is ';'-separated, the
# device type first, and ends with ';'; lines starting with '#' are comments.
from research.ch.cern.unicos.plugins.interfaces import APlugin


def line(*columns):
    return u";".join([unicode(c) for c in columns]) + u";"


def writeApplication(config, plcKind, *extra):
    """Writes the header, the delete statement and the declaration of the first PLC."""
    plugin = APlugin.getPluginInterface()
    app = config.getApplicationParameter("GeneralData:ApplicationName")
    plc = config.getPLCDeclarations().get(0).getName()
    plugin.writeDBHeader(u"# WinCC OA database of %s, PLC %s (%s)" % (app, plc, plcKind))
    plugin.writeDeleteStatement(line("Delete", app))
    plugin.writePlcDeclaration(line(plcKind, plc, config.getPLCParameter(plc + ":PLCType"), *extra))


def writeInstances(deviceType, plugin, linkedInstances):
    """One line per instance: CPC_<type>;<number>;<name>;<expert name>;<linked devices' expert names>;"""
    typeName = deviceType.getDeviceTypeName()
    for instance in deviceType.getAllDeviceTypeInstances():
        name = instance.getAttributeData("DeviceIdentification:Name")
        linked = [plugin.getLinkedExpertName(i.getAttributeData("DeviceIdentification:Name"), i.getDeviceTypeName())
                  for i in linkedInstances(instance)]
        plugin.writeInstanceInfo(line("CPC_" + typeName, instance.getInstanceNumber(), name,
                                      plugin.getLinkedExpertName(name, typeName),
                                      reduce(plugin.appendLinkedDevice, linked, u"")[1:]))
