# Small stand-in resources package: the Unity instance template of DigitalInput (see UnityTypeSource.py).
from UnityTypeSource import TypeSource

class DigitalInput(TypeSource):
    pass
