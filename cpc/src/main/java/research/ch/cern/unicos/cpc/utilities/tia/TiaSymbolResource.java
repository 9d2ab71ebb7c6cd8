/*
 * Holds one PLC symbol: its name, a normalized nature and data type, an address with a bit offset,
 * a comment and an associated name. setNatureAndDataType maps the configured nature words to DB,
 * M, C or T and fixes the data type. The address can be given as an integer, which resets the bit
 * to 0, or as "byte.bit" text.
 */
package research.ch.cern.unicos.cpc.utilities.tia;

import research.ch.cern.unicos.cpc.utilities.tia.exception.InvalidSymbolNatureException;

public class TiaSymbolResource {
    /**
     * name
     */
    private String name;
    private String nature;
    private String dataType;
    private Integer address;
    private Integer addressBit;
    private String comment;

    private String associatedName;

    /**
     * Leaves nature, data type and address null; the memory mapper's overlap check skips symbols
     * with a null nature.
     */
    public TiaSymbolResource(String name) {
        this.name = name;
    }

    public TiaSymbolResource(String name, String nature, String comment, String associatedName, String dataType)
            throws InvalidSymbolNatureException {
        this.name = name;
        this.comment = comment;
        this.associatedName = associatedName;
        setNatureAndDataType(nature, dataType);

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Setting the integer address always resets the bit to 0.
     */
    public void setAddress(Integer address) {
        this.address = address;
        // By default the bit is 0
        this.addressBit = 0;
    }

    /**
     * "12.3" gives address 12 and bit 3, and "12" gives 12 with bit 0. Non-numeric parts throw
     * NumberFormatException, and for "1.2.3" only the first two parts are used.
     */
    public void setAddress(String address) {

        if (address.contains(".")) {
            this.address = Integer.parseInt(address.split("\\.")[0]);
            this.addressBit = Integer.parseInt(address.split("\\.")[1]);

        } else {
            setAddress(Integer.parseInt(address));
        }
    }

    public void setAddressBit(Integer bit) {
        this.addressBit = bit;
    }

    /**
     * Matching is case-insensitive. Global and instance DBs both become "DB" with an empty type, C
     * and T get fixed types, and M needs a non-blank type; a null type there throws
     * NullPointerException. If the M check fails, the nature is already set to "M".
     */
    public void setNatureAndDataType(String nature, String dataType) throws InvalidSymbolNatureException {

        if ("global_DB".equalsIgnoreCase(nature) || "instance_DB".equalsIgnoreCase(nature)) {
            this.nature = "DB";
            this.dataType = "";
        } else if ("M".equalsIgnoreCase(nature)) {
            this.nature = "M";
            if (dataType.trim().equalsIgnoreCase("")) {
                throw new InvalidSymbolNatureException("Resources of Nature " + nature + " must have Type specified.");
            }
            this.dataType = dataType;
        } else if ("C".equalsIgnoreCase(nature)) {
            this.nature = "C";
            this.dataType = "Counter";
        } else if ("T".equalsIgnoreCase(nature)) {
            this.nature = "T";
            this.dataType = "Timer";
        } else {
            throw new InvalidSymbolNatureException("Unknown resource nature " + nature +
                    ". Only valid are: global_DB/instance_DB/M/T/C");
        }
    }

    public void setAssociatedName(String associatedName) {
        this.associatedName = associatedName;
    }

    public String getName() {
        return this.name;
    }

    public String getDataType() {
        return dataType;
    }

    public String getNature() {
        return nature;
    }

    public Integer getAddress() {
        return address;
    }

    public Integer getAddressBit() {
        return addressBit;
    }

    public String getComment() {
        return comment;
    }

    public String getAssociatedName() {
        return associatedName;
    }
}
