# Small stand-in resources package: the "VersionNumbers" template of the Unity logic generator. Adds the
# application and resources package versions as constants of the logic.
from research.ch.cern.unicos.plugins.interfaces import APlugin
from research.ch.cern.unicos.resources import ResourcesPackageConfig

class VersionNumbers:
    def process(self, project, config):
        plugin = APlugin.getPluginInterface()
        folder = config.getConfigResource().getFile().getAbsoluteFile().getParent()
        for name, version in [("APPLICATION_VERSION", config.getConfigInfoParameter("version")),
                              ("RESOURCES_VERSION", ResourcesPackageConfig.getInstance(folder).getResourcesVersion())]:
            plugin.writeVariable('<variables name="%s" typeName="STRING"><variableInit value="\'%s\'"></variableInit></variables>' % (name, version))
