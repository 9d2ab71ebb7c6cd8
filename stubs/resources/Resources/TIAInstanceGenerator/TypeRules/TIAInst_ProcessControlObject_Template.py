# Small stand-in resources package: the TIA instance template of ProcessControlObject (see TIATypeSource.py).
from TIATypeSource import TypeSource

class ProcessControlObject(TypeSource):
    pass
