# Small stand-in resources package: the S7 instance template of AnalogInput (see S7TypeSource.py).
from S7TypeSource import TypeSource

class AnalogInput(TypeSource):
    pass
