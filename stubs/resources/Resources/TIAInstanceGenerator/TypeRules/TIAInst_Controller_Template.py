# Small stand-in resources package: the TIA instance template of Controller (see TIATypeSource.py).
from TIATypeSource import TypeSource

class Controller(TypeSource):
    pass
