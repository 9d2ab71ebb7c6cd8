package research.ch.cern.unicos.cpc.plugins;

import java.io.File;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.dependencytree.DependencyTree;
import research.ch.cern.unicos.utilities.dependencytree.DependencyTreeException;
import research.ch.cern.unicos.utilities.dependencytree.Device;
import research.ch.cern.unicos.utilities.dependencytree.Section;

/**
 * Base of the PLC logic generators: the {@link DependencyTree} of the spec (plug-in lists
 * {@code PCOSections} and {@code DependentSections}, templates prefix {@code GeneralData:TemplatesPrefix})
 * is walked PCO by PCO; each section template (class = section name) is called with the PCO, each
 * dependent device's with the PCO and the device. The tree is built afresh for every generation.
 */
public abstract class ALogicGenerator extends AGenerationPlugin {

  /** The tree of the current generation; null until a subclass builds it. */
  protected DependencyTree theDependencyTree;

  /** Reads the plug-in's parameters for a generation and gets the dependency tree. */
  protected abstract void reconnectConfiguration() throws GenerationException;

  @Override
  protected void initialize(boolean loadProject) throws GenerationException {
    // Reset before the parent initialization, so a generation that fails there leaves no tree from
    // the previous run.
    theDependencyTree = null;
    super.initialize(loadProject);
  }

  /** The tree with its section templates in {@code Templates:PCORulesFolder} and {@code Templates:DependentLogicFolder}. */
  protected DependencyTree buildDependencyTree() throws GenerationException {
    return buildDependencyTree(false);
  }

  /**
   * The dependency tree of the spec.
   *
   * @param languageFolders true: all section templates are in the folder of the generation language,
   *        {@code Templates:<GeneralData:GenerationLanguage>TemplatesFolder}; false: see {@link #buildDependencyTree()}
   */
  protected DependencyTree buildDependencyTree(boolean languageFolders) throws GenerationException {
    String pcoFolder = "Templates:PCORulesFolder";
    String dependentFolder = "Templates:DependentLogicFolder";
    if (languageFolders) {
      pcoFolder = "Templates:" + getPluginParameter("GeneralData:GenerationLanguage") + "TemplatesFolder";
      // Both kinds of section are read from the one language folder.
      dependentFolder = pcoFolder;
    }
    String prefix = getPluginParameter("GeneralData:TemplatesPrefix");
    // The prefix is appended as is to both folder paths. A missing prefix adds nothing.
    prefix = prefix == null ? "" : prefix;
    return new DependencyTree(getUnicosProject(), getPluginParameterMap("PCOSections"),
        getPluginParameterMap("DependentSections"), getPluginConfigPath("Templates:TemplatesFolder", pcoFolder) + prefix,
        getPluginConfigPath("Templates:TemplatesFolder", dependentFolder) + prefix);
  }

  /** Processes the tree, spreading the progress up to 95%. */
  protected void processDependencyTree() throws GenerationException {
    processDependencyTree(true);
  }

  /**
   * Calls {@link #processPcoSection} for every section of every PCO and
   * {@link #processDependentSection} for every section of its dependent devices (depth first),
   * selected or not; stops when the user interrupts.
   *
   * @param updateProgress whether to spread the progress from its current value up to 95%
   */
  protected void processDependencyTree(boolean updateProgress) throws GenerationException {
    int total = theDependencyTree.getTemplatesExecOrder().size();
    // Math.max keeps an empty tree from dividing by zero. Example: at 35% with 30 templates, each
    // step is (95 - 35) / 30 = 2.
    double step = (95 - getGenerationPercentage()) / Math.max(1, total);
    try {
      for (Device pco : theDependencyTree.getPCODependencies()) {
        for (Section section : pco.getSections()) {
          // Checked before each section, so an interruption stops between templates, never inside
          // one.
          checkGenerationInterrupted();
          writeInfoInUABLog("Processing the section " + section.getSectionType() + " of " + pco.getDeviceName());
          processPcoSection(pco, section);
          // Only generated sections advance the progress. Skipped sections take no step.
          progress(updateProgress && section.getGenerateSection(), step);
        }
        // Dependents are processed after all of the PCO's own sections.
        processDependents(pco, pco, updateProgress, step);
      }
    } catch (DependencyTreeException e) {
      // Only the message is carried into the GenerationException.
      throw new GenerationException(e.getMessage());
    }
  }

  /**
   * Every level of dependents receives the root PCO as its first argument, and the device whose
   * dependents are walked as master.
   */
  private void processDependents(Device pco, Device master, boolean updateProgress, double step)
      throws GenerationException {
    for (Device dependent : master.getDependentDevices()) {
      for (Section section : dependent.getDependentSections()) {
        checkGenerationInterrupted();
        processDependentSection(pco, dependent, section);
        progress(updateProgress && section.getGenerateSection(), step);
      }
      processDependents(pco, dependent, updateProgress, step);
    }
  }

  private void progress(boolean update, double step) {
    if (update) {
      setGenerationPercentage(getGenerationPercentage() + step);
    }
  }

  /** Runs a selected section template of a PCO, called with the PCO. */
  protected void processPcoSection(Device pco, Section section) throws GenerationInterruptedException {
    if (section.getGenerateSection()) {
      runSection(section, pco);
    }
  }

  /** Runs a selected section template of a dependent device, called with its PCO and the device. */
  protected void processDependentSection(Device masterPco, Device dependentDevice, Section dependentSection)
      throws GenerationInterruptedException {
    if (dependentSection.getGenerateSection()) {
      runSection(dependentSection, masterPco, dependentDevice);
    }
  }

  /** Runs the section template, or the user logic file the spec names for it instead. */
  private void runSection(Section section, Object... args) throws GenerationInterruptedException {
    String userLogic = section.getUserLogicFilePath();
    // An empty path counts as none, and the section's own template runs.
    if (userLogic != null && !userLogic.isEmpty()) {
      GenerationProcessor.getInstance().processUnicosTemplate(section.getFilePath(), section.getSectionType(),
          new File(userLogic), args);
    } else {
      GenerationProcessor.getInstance().processUnicosTemplate(section.getFilePath(), section.getSectionType(), args);
    }
  }

  /** Where the generated logic goes: the absolute output folder. */
  public String getTargetLocation() {
    return AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":OutputParameters:OutputFolder");
  }

  /** Reports the end of the generation: the lines written (when known) and where. */
  protected void writeGenerationResults(int total, String outputPath) {
    // A total of 0 or less leaves out the count, e.g. "Logic generated in <path>".
    writeInfoInUABLog("Logic generated" + (total > 0 ? " (" + total + " lines)" : "") + " in " + outputPath);
  }
}
