# Small stand-in resources package: the TIA dependent logic of OnOff.
from TIA_DependentLogic_Standard import DependentLogic

class OnOff(DependentLogic):
    pass
