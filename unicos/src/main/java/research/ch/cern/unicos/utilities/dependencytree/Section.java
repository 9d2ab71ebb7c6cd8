package research.ch.cern.unicos.utilities.dependencytree;

/** A logic section of a device: the template that writes it and the user's own logic file, if any. */
public class Section {

  private final String sectionType;
  private final String filePath;
  private final String userLogicFilePath;
  private final boolean generateSection;

  /**
   * All fields are fixed at construction; DependencyTree passes null for the user logic when its
   * column is blank.
   */
  public Section(String sectionType, String filePath, String userLogicFilePath, boolean generateSection) {
    this.sectionType = sectionType;
    this.filePath = filePath;
    this.userLogicFilePath = userLogicFilePath;
    this.generateSection = generateSection;
  }

  /** The section type, e.g. the key of the OutputFileName_&lt;type&gt; parameter. */
  public String getSectionType() {
    return sectionType;
  }

  /** The Jython template of the section. */
  public String getFilePath() {
    // Built as prefix plus type plus "_Template.py", so "pre" and CL give "preCL_Template.py".
    return filePath;
  }

  /** The user's logic file replacing the template, null or empty for none. */
  public String getUserLogicFilePath() {
    return userLogicFilePath;
  }

  /** Whether the section is selected for generation. */
  public boolean getGenerateSection() {
    return generateSection;
  }
}
