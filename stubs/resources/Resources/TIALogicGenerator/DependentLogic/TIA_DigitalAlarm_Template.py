# Small stand-in resources package: the TIA dependent logic of DigitalAlarm.
from TIA_DependentLogic_Standard import DependentLogic

class DigitalAlarm(DependentLogic):
    pass
