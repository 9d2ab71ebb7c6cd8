# Stand-in expert user template (also examples/expert): writes Output/README.txt naming the files of the Output folder.
import os
from research.ch.cern.unicos.utilities import AbsolutePathBuilder


class Readme:
    def process(self):
        folder = AbsolutePathBuilder.getAbsolutePath("Output/")
        if not os.path.isdir(folder):
            os.makedirs(folder)
        out = open(os.path.join(folder, "README.txt"), "w")
        out.write("Generated files: %s\n" % ", ".join(sorted(os.listdir(folder))))
        out.close()
