# Small stand-in resources package: the S7 global template "Global". Writes Global.SCL, the constants
# the PLC program needs: status tables, PID groups (when the spec has Controllers), SCADA DB.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class Global:
    def process(self, project, config, generateForAllTypes):
        plugin = APlugin.getPluginInterface()
        text = "(* Global constants, for all types: %s *)\nCONST\n" % generateForAllTypes
        text += "  NB_STATUS_TABLES := %d;\n" % plugin.getSumNbStatusTable()
        if project.getDeviceType("Controller") is not None:
            text += "  NB_PID_GROUPS := %d;\n" % plugin.getGroupMaxNb()
        text += "  DB_WINCCOA := %d;\nEND_CONST\n" % plugin.getAddress("DB_WinCCOA")
        plugin.writeInstanceInfo("Global.SCL", text)
