# Small stand-in resources package: the S7 instance template of DigitalAlarm (see S7TypeSource.py).
from S7TypeSource import TypeSource

class DigitalAlarm(TypeSource):
    pass
