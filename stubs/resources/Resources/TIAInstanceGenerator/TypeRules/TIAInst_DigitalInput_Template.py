# Small stand-in resources package: the TIA instance template of DigitalInput (see TIATypeSource.py).
from TIATypeSource import TypeSource

class DigitalInput(TypeSource):
    pass
