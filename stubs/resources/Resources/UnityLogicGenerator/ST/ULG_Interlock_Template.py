# Small stand-in resources package: the ST "Interlock" section of a PCO (see LogicSection.py).
from LogicSection import LogicSection

class Interlock(LogicSection):
    logic = "FALSE"
