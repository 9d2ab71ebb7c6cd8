# Small stand-in resources package: the ST "Baseline" section of a PCO (see LogicSection.py).
from LogicSection import LogicSection

class Baseline(LogicSection):
    logic = "TRUE"
