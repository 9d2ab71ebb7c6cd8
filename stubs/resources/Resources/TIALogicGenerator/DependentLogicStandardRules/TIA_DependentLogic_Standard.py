# Small stand-in resources package: the standard body of the TIA dependent logic templates (a module on
# the template path). Writes FUNCTION "<device>_DL" for a device that depends on a PCO.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class DependentLogic:
    def process(self, master, device):
        text = "FUNCTION \"%s_DL\" : VOID\n// %s logic of %s, master %s, PCO %s\nBEGIN\nEND_FUNCTION\n" % (
            device.getDeviceName(), device.getDeviceType(), device.getDeviceName(),
            device.getMasterDevice().getDeviceName(), master.getDeviceName())
        APlugin.getPluginInterface().writeTIALogic(text)
