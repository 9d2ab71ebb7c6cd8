# Small stand-in resources package: the S7 instance template of Controller (see S7TypeSource.py).
from S7TypeSource import TypeSource

class Controller(TypeSource):
    pass
