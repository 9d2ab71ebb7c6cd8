# Small stand-in resources package: the S7 instance template of DigitalOutput (see S7TypeSource.py).
from S7TypeSource import TypeSource

class DigitalOutput(TypeSource):
    pass
