# Small stand-in resources package: the TIA instance template of OnOff (see TIATypeSource.py).
from TIATypeSource import TypeSource

class OnOff(TypeSource):
    pass
