# Stand-in template of the WinCC OA configuration generator (the real templates come with the
# resources package the repository manager serves). The generator calls
# WinccoaConfig().process(config, spec, output): it writes a config section naming the application
# and one line per device instance of the spec (spec is None when the application names none).
class WinccoaConfig:
    def process(self, config, spec, output):
        output.append('[%s]\n' % config.getApplicationParameter('GeneralData:ApplicationName'))
        output.append('version = "%s"\n' % config.getConfigInfoParameter('version'))
        if spec is not None:
            for deviceType in spec.getAllDeviceTypes():
                for instance in deviceType.getAllDeviceTypeInstances():
                    output.append('device = "%s", "%s"\n' % (deviceType.getDeviceTypeName(), instance.getAttributeData('DeviceIdentification:Name')))
        return True
