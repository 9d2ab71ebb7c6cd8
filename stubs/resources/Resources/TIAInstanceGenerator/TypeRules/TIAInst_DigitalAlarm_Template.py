# Small stand-in resources package: the TIA instance template of DigitalAlarm (see TIATypeSource.py).
from TIATypeSource import TypeSource

class DigitalAlarm(TypeSource):
    pass
