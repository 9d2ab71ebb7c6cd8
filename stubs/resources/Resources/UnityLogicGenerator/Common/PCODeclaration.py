# Small stand-in resources package: the PCO declaration script of the Unity logic generator. Declares one
# functional module per PCO, numbered from the first functional module id.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class PCODeclaration:
    def process(self, pcos, fmIdFirstIndex):
        plugin = APlugin.getPluginInterface()
        for i, pco in enumerate(pcos):
            plugin.writePcoDeclaration('<FMDeclaration name="%s" id="%d"></FMDeclaration>' % (pco.getDeviceName(), fmIdFirstIndex + i))
