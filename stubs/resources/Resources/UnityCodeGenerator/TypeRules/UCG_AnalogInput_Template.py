# Small stand-in resources package: the Unity instance template of AnalogInput, an FBD section (see UnityTypeSource.py).
from UnityTypeSource import TypeSource

class AnalogInput(TypeSource):
    language = "FBD"
