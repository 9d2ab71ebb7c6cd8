# Small stand-in resources package: the TIA instance template of AnalogInput (see TIATypeSource.py).
from TIATypeSource import TypeSource

class AnalogInput(TypeSource):
    pass
