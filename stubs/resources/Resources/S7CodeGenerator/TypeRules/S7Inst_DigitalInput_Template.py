# Small stand-in resources package: the S7 instance template of DigitalInput (see S7TypeSource.py).
from S7TypeSource import TypeSource

class DigitalInput(TypeSource):
    pass
