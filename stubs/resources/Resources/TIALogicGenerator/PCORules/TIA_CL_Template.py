# Small stand-in resources package: the TIA PCO section "CL" (control logic).
from TIA_PcoSection_Standard import PcoSection

class CL(PcoSection):
    title = "Control logic"
