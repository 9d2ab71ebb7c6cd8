# Small stand-in resources package: the S7 instance template of OnOff (see S7TypeSource.py).
from S7TypeSource import TypeSource

class OnOff(TypeSource):
    pass
