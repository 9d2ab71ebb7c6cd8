# Small stand-in resources package: the WinCC OA application template for a S7 PLC; the generator
# calls ApplicationGeneral().process(config).
from WinCCOADB import writeApplication


class ApplicationGeneral:
    def process(self, config):
        writeApplication(config, "S7")
