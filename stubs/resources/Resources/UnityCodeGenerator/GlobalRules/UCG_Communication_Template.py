# Small stand-in resources package: the Unity communication template "Communication". Writes the
# communication file: an ST section counting the SCADA heartbeat, its variables and the network
# configuration; it also sets the header and footer of the ST and FBD files the program split writes.
from research.ch.cern.unicos.plugins.interfaces import APlugin

HEADER = '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n<%s>\n<fileHeader company="Schneider Automation" product="Unity Pro XL V5.0"></fileHeader>'

class Communication:
    def process(self, config):
        plugin = APlugin.getPluginInterface()
        plugin.writeStHeader(HEADER % "STExchangeFile")
        plugin.writeStFooter("</STExchangeFile>")
        plugin.writeFbdHeader(HEADER % "FBDExchangeFile")
        plugin.writeFbdFooter("</FBDExchangeFile>")
        plugin.writeCommFileHeader(HEADER % "STExchangeFile")
        plugin.writeCommFileProgram('<program>\n<identProgram name="SCADA_Comm" type="section" task="MAST"></identProgram>\n'
                                    '<STSource>\nCOMM_Heartbeat := COMM_Heartbeat + 1;\n</STSource>\n</program>')
        plugin.writeCommFileVariablesHeader("<dataBlock>")
        plugin.writeCommFileVariables('<variables name="COMM_Heartbeat" typeName="INT"><comment>Counts the PLC cycles for the SCADA</comment></variables>')
        plugin.writeCommFileVariablesFooter("</dataBlock>")
        plugin.writeCommFileFooter('<comm>\n<network name="Ethernet_1" type="Ethernet"></network>\n</comm>\n</STExchangeFile>')
