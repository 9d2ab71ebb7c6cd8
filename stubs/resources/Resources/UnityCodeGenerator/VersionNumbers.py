# Small stand-in resources package: the "VersionNumbers" template of the Unity code generator. Notes the
# application and resources package versions in the instances file being written.
from research.ch.cern.unicos.plugins.interfaces import APlugin
from research.ch.cern.unicos.resources import ResourcesPackageConfig

class VersionNumbers:
    def process(self, project, config):
        plugin = APlugin.getPluginInterface()
        folder = config.getConfigResource().getFile().getAbsoluteFile().getParent()
        plugin.writeInstanceInfo('<!-- Application version %s, resources package %s -->' % (
            config.getConfigInfoParameter("version"), ResourcesPackageConfig.getInstance(folder).getResourcesVersion()))
