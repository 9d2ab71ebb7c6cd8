# Small stand-in resources package: the "SectionDesc" template of the Unity logic generator. Writes the frame
# of the logic file and one section description per selected section (<PCO>_<section>), in execution order.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class SectionDesc:
    def process(self, fmIdFirstIndex, fmOrderFirstIndex, templatesExecOrder, language):
        plugin = APlugin.getPluginInterface()
        plugin.writeHeader('<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n<FMExchangeFile>\n'
                           '<fileHeader company="Schneider Automation" product="Unity Pro XL V5.0" content="Functional module source file"></fileHeader>\n'
                           '<contentHeader name="%s" version="0.0.001"></contentHeader>\n<functionalModules>\n' % plugin.getApplicationName())
        for i, section in enumerate(templatesExecOrder):
            plugin.writeSectionDesc('<sectionDesc name="%s" FM="%s" order="%d" id="%d" language="%s"></sectionDesc>' % (
                section, section.rsplit("_", 1)[0], fmOrderFirstIndex + i, fmIdFirstIndex + i, language))
        plugin.writeFooter('</functionalModules>\n')
        plugin.writeVariableHeader('<dataBlock>\n')
        plugin.writeVariableFooter('</dataBlock>\n</FMExchangeFile>')
