# Small stand-in resources package: the TIA instance global template "Global". Writes Global.scl, the
# constants the PLC program needs: status tables, PID groups (when the spec has Controllers), SCADA DB.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class Global:
    def process(self, project, config, generateForAllTypes):
        plugin = APlugin.getPluginInterface()
        text = "// Global constants, for all types: %s\nVAR_GLOBAL CONSTANT\n" % generateForAllTypes
        text += "  NB_STATUS_TABLES : INT := %d;\n" % plugin.getSumNbStatusTable()
        if project.getDeviceType("Controller") is not None:
            text += "  NB_PID_GROUPS : INT := %d;\n" % plugin.getGroupMaxNb()
        text += "  DB_WINCCOA : INT := %d;\nEND_VAR\n" % plugin.getAddress("DB_WinCCOA")
        plugin.writeInstanceInfo("Global.scl", text)
