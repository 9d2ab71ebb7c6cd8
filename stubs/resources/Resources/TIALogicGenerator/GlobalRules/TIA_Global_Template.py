# Small stand-in resources package: the TIA logic global template "Global". Writes the block that runs
# the logic: each PCO's selected sections, then its dependent devices' logic (<device>_DL), in tree order.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class Global:
    def process(self, pcos, config, generateForAllSections):
        plugin = APlugin.getPluginInterface()
        text = "// Logic of %s, all sections: %s\nFUNCTION \"Logic_Run\" : VOID\nBEGIN\n" % (
            config.getApplicationParameter("GeneralData:ApplicationName"), generateForAllSections)
        for pco in pcos:
            for section in pco.getSections():
                if section.getGenerateSection():
                    text += "  \"%s_%s\"();\n" % (pco.getDeviceName(), section.getSectionType())
            text += self.dependents(pco)
        plugin.writeTIALogic(text + "END_FUNCTION\n")

    def dependents(self, master):
        text = ""
        for device in master.getDependentDevices():
            if any(s.getGenerateSection() for s in device.getDependentSections()):
                text += "  \"%s_DL\"();\n" % device.getDeviceName()
            text += self.dependents(device)
        return text
