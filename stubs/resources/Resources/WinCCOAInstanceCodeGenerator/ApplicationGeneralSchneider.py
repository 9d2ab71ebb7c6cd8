# Small stand-in resources package: the WinCC OA application template for a Schneider PLC; the
# generator calls ApplicationGeneral().process(config, headerBufferSize, bufferSize, activationTimeout).
from WinCCOADB import writeApplication


class ApplicationGeneral:
    def process(self, config, headerBufferSize, bufferSize, activationTimeout):
        writeApplication(config, "Schneider", headerBufferSize, bufferSize, activationTimeout)
