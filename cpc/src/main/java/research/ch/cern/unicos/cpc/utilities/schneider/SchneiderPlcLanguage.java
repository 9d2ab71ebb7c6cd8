package research.ch.cern.unicos.cpc.utilities.schneider;

/** The program languages of a Schneider PLC, with the extension of their exported program files. */
public enum SchneiderPlcLanguage {
  ST(".XST"),
  FBD(".XBD"),
  SFC(".XSF");

  private final String fileExtension;

  SchneiderPlcLanguage(String fileExtension) {
    this.fileExtension = fileExtension;
  }

  /** The extension of a program file in this language, dot included. */
  public String getFileExtension() {
    return fileExtension;
  }

  /** The language of that name, in any case; an unknown name throws IllegalArgumentException. */
  public static SchneiderPlcLanguage getInstance(String name) {
    for (SchneiderPlcLanguage language : values()) {
      // Null is treated as "", which matches no constant, so null also throws
      // IllegalArgumentException. Surrounding spaces are ignored.
      if (language.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
        return language;
      }
    }
    throw new IllegalArgumentException("Unknown Schneider PLC language: " + name + " (ST, FBD or SFC expected).");
  }
}
