# Small stand-in resources package: the standard body of the TIA PCO section templates (a module on the
# template path). Writes FUNCTION "<PCO>_<section>" listing the PCO's dependent devices.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class PcoSection:
    title = "Section"

    def process(self, pco):
        name = "%s_%s" % (pco.getDeviceName(), self.__class__.__name__)
        text = "FUNCTION \"%s\" : VOID\n// %s of %s\nBEGIN\n" % (name, self.title, pco.getDeviceName())
        for device in pco.getDependentDevices():
            text += "  // dependent: %s (%s)\n" % (device.getDeviceName(), device.getDeviceType())
        APlugin.getPluginInterface().writeTIALogic(text + "END_FUNCTION\n")
