# Stand-in (resources package): converts exported CPC_AnalogInput records into AnalogInput spec rows.
# Contract: the class is named after the exported type; process(result, instances) adds the
# converted instances to result (a DeviceTypeDataDTO).
from ReverseEngineeringRules import convert


class CPC_AnalogInput:
    def process(self, result, instances):
        convert(result, instances, "AnalogInput", [
            ("Description", "DeviceDocumentation:Description"),
            ("RangeMin", "FEDeviceParameters:Range Min"),
            ("RangeMax", "FEDeviceParameters:Range Max"),
            ("Unit", "SCADADeviceGraphics:Unit"),
            ("Widget", "SCADADeviceGraphics:Widget Type")])
