# Small stand-in resources package: the WinCC OA application template for a TIA PLC; the generator
# calls ApplicationGeneral().process(config).
from WinCCOADB import writeApplication


class ApplicationGeneral:
    def process(self, config):
        writeApplication(config, "TIA")
