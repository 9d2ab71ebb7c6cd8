# Small stand-in resources package: the body shared by the ST section templates of the Unity logic generator.
# Writes the section <PCO>_<section> of one PCO and the variable it sets.
from research.ch.cern.unicos.plugins.interfaces import APlugin

class LogicSection:
    def process(self, pco):
        plugin = APlugin.getPluginInterface()
        name = pco.getDeviceName()
        section = self.__class__.__name__
        plugin.writeProgram('<program>\n<identProgram name="%s_%s" type="section" task="MAST"></identProgram>\n<STSource>\n'
                            '(* %s logic of %s *)\n%s_%s := %s;\n</STSource>\n</program>' % (name, section, section, name, name, section, self.logic))
        plugin.writeVariable('<variables name="%s_%s" typeName="BOOL"></variables>' % (name, section))
