# Stand-in (resources package): converts exported CPC_DigitalInput records into DigitalInput spec rows.
# Contract: the class is named after the exported type; process(result, instances) adds the
# converted instances to result (a DeviceTypeDataDTO).
from ReverseEngineeringRules import convert


class CPC_DigitalInput:
    def process(self, result, instances):
        convert(result, instances, "DigitalInput", [
            ("Description", "DeviceDocumentation:Description"),
            ("Widget", "SCADADeviceGraphics:Widget Type")])
