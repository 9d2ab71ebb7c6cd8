/*
 * Holds one Siemens S7 symbol and renders it as a four-field quoted line. setNature reduces the
 * accepted nature keywords to a short code. parseAddress then turns a raw address into a
 * preformatted reference for M symbols, or into an integer address for every other nature.
 * getAddressRef prefers that stored reference and otherwise builds one from nature and address.
 * toString resolves the third field through the mapper, the associated reference or the symbol's
 * own reference. Call setNature, and for M symbols setType, before parseAddress.
 */
package research.ch.cern.unicos.cpc.utilities.siemens;

public class S7SymbolResource {

    private String name;

    private String type;

    private String nature;

    private Integer address;

    private Integer bit;

    private String comment;

    private String associatedName;

    /**
     * Only toString reads this, to look up the resource named by associatedName; if it is null the
     * lookup throws and the fallback applies.
     */
    private SiemensPLCMemoryMapper mapper;

    /**
     * When non-null, getAddressRef returns this as is instead of formatting nature and address.
     */
    private String addressRef;

    /**
     * Used as the third output field only when associatedName is null or empty.
     */
    private String associatedAddressRef;

    public S7SymbolResource(String name) {
        this.name = name;
    }

    /**
     * Name, comment and associatedName are assigned before setNature, so they are already stored
     * when an unknown nature throws; type stays null.
     */
    public S7SymbolResource(String name, String nature, String comment, String associatedName) throws Exception {
        this.name = name;
        this.comment = comment;
        this.associatedName = associatedName;
        setNature(nature);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Matching ignores case and merges synonyms; for example "instance_db" and "GLOBAL_DB" both
     * store "DB". A null or unknown value reaches the throw and leaves the field unchanged.
     */
    public void setNature(String nature) throws Exception {
        if ("FUNCTION".equalsIgnoreCase(nature) || "FC".equalsIgnoreCase(nature)) {
            this.nature = "FC";
        } else if ("SFC".equalsIgnoreCase(nature)) {
            this.nature = "SFC";
        } else if ("FB".equalsIgnoreCase(nature)) {
            this.nature = "FB";
        } else if ("SFB".equalsIgnoreCase(nature)) {
            this.nature = "SFB";
        } else if ("global_DB".equalsIgnoreCase(nature) || "instance_DB".equalsIgnoreCase(nature)) {
            this.nature = "DB";
        } else if ("UDT".equalsIgnoreCase(nature)) {
            this.nature = "UDT";
        } else if ("M".equalsIgnoreCase(nature)) {
            this.nature = "M";
        } else if ("T".equalsIgnoreCase(nature)) {
            this.nature = "T";
        } else if ("C".equalsIgnoreCase(nature)) {
            this.nature = "C";
        } else {
            throw new Exception("Unknown resource nature " + nature + ". Only valid are: FUNCTION/FB/global_DB/instance_DB/UDT/M/SFB/SFC/T/C");
        }

    }

    public String getNature() {
        return nature;
    }

    /**
     * Parses an address into a nature and an address
     *
     * @param rawAddress the raw address
     */
    public void parseAddress(String rawAddress) {
        // Throws NullPointerException if the nature was never set.
        if (getNature().equals("M")) {
            // validates the address format
            Float.parseFloat(rawAddress);
            // Types not listed below, such as bool, keep the plain "M" prefix.
            String fullNature = "M";
            String type = getType();

            if ("byte".equalsIgnoreCase(type) || "char".equalsIgnoreCase(type)) {
                fullNature = "MB";
            } else if ("word".equalsIgnoreCase(type) || "int".equalsIgnoreCase(type) || "s5time".equalsIgnoreCase(type) || "date".equalsIgnoreCase(type)) {
                fullNature = "MW";
            } else if ("dword".equalsIgnoreCase(type) || "dint".equalsIgnoreCase(type) || "real".equalsIgnoreCase(type) || "tod".equalsIgnoreCase(type) || "time".equalsIgnoreCase(type)) {
                fullNature = "MD";
            }

            // Example: type "int" with raw "20" stores "MW      20" with six spaces; the integer
            // address field is left unset.
            setAddressRef(String.format("%s      %s", fullNature, rawAddress));
        } else {
            // Non-M natures need an integer string, so "12.0" throws NumberFormatException.
            setAddress(Integer.parseInt(rawAddress));
        }
    }

    public void setAddress(Integer address) {
        this.address = address;
    }

    public Integer getAddress() {
        return address;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getAssociatedName() {
        return associatedName;
    }

    public void setAssociatedName(String associatedName) {
        this.associatedName = associatedName;
    }

    public void setAddressRef(String addressRef) {
        this.addressRef = addressRef;
    }

    public String getAssociatedAddressRef() {
        return associatedAddressRef;
    }

    public void setAssociatedAddressRef(String associatedAddressRef) {
        this.associatedAddressRef = associatedAddressRef;
    }

    /**
     * Example: nature "DB" with address 5 gives "DB      5"; an unset address yields "DB
     * null".
     */
    public String getAddressRef() {
        if (addressRef != null) {
            return addressRef;
        }
        return String.format("%s      %s", getNature(), getAddress());
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        String associatedRef;
        // The third field comes from the associated resource found by name, otherwise from
        // associatedAddressRef, otherwise from this symbol's own reference.
        if (getAssociatedName() != null && !getAssociatedName().equals("")) {
            S7SymbolResource associatedResource;
            try {
                associatedResource = mapper.getResource(getAssociatedName());
                associatedRef = associatedResource.getAddressRef();
            } catch (Exception e) {
                // Any lookup failure lands here, including a null mapper or an exception thrown by
                // getResource.
                System.out.println("fall to " + getAddressRef());
                associatedRef = getAddressRef();
            }
        } else {
            if (getAssociatedAddressRef() != null) {
                associatedRef = getAssociatedAddressRef();
            } else {
                associatedRef = getAddressRef();
            }
        }

        // For M, T and C the third field is the type, "TIMER" or "COUNTER" rather than the
        // reference computed above.
        if ("m".equalsIgnoreCase(getNature())) {
            //Specific case for M symbols: the type is written instead of the associated reference
            result.append(String.format("\"%s\",\"%s\",\"%s\",\"%s\"", getName(), getAddressRef(), getType(),
                    getComment()));
        } else if ("t".equalsIgnoreCase(getNature())) {
            //Specific case for T symbols: "TIMER" type
            result.append(String.format("\"%s\",\"%s\",\"%s\",\"%s\"", getName(), getAddressRef(), "TIMER",
                    getComment()));
        } else if ("c".equalsIgnoreCase(getNature())) {
            //Specific case for C symbols: "COUNTER" type
            result.append(String.format("\"%s\",\"%s\",\"%s\",\"%s\"", getName(), getAddressRef(), "COUNTER",
                    getComment()));
        } else {
            // Example: FB "X" at 10 with an associated DB at 10 gives "X","FB      10","DB
            // 10","comment"; a null comment prints as null inside quotes.
            result.append(String.format("\"%s\",\"%s\",\"%s\",\"%s\"", getName(), getAddressRef(), associatedRef,
                    getComment()));
        }

        return result.toString();
    }

    /**
     * @param mapper the mapper to set
     */
    public void setMapper(SiemensPLCMemoryMapper mapper) {
        // Without this, toString cannot resolve associatedName and prints the symbol's own
        // reference as the third field.
        this.mapper = mapper;
    }

}
