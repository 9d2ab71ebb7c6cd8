# Small stand-in resources package: the TIA PCO section "IL" (interlock logic).
from TIA_PcoSection_Standard import PcoSection

class IL(PcoSection):
    title = "Interlock logic"
