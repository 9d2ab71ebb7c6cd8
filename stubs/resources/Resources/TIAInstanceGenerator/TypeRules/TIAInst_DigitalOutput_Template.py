# Small stand-in resources package: the TIA instance template of DigitalOutput (see TIATypeSource.py).
from TIATypeSource import TypeSource

class DigitalOutput(TypeSource):
    pass
