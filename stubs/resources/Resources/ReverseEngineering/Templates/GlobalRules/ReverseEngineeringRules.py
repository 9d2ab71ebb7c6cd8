# Stand-in (resources package): the rule the reverse engineering type templates share.
from research.ch.cern.unicos.core.extended.spec.model import DeviceTypeDTO, DeviceTypeInstanceDTO


def convert(result, instances, specType, columns):
    """Adds to result, under the spec type, one instance per exported instance; columns pairs an
    export column with the spec path (Family:Attribute) or DPE name its raw value goes to."""
    target = result.getDeviceType(specType)
    if target is None:
        target = DeviceTypeDTO(specType)
        result.addDeviceType(target)
    for exported in instances:
        instance = DeviceTypeInstanceDTO()
        instance.setName(exported.getName())
        for column, key in columns:
            instance.addAttribute(key, exported.getAttributes().get(column).getValue())
        target.addInstance(instance)
