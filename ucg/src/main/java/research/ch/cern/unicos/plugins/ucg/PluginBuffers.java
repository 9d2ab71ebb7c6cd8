/*
 * Holds the text that output templates append, kept as one list of strings per part of the
 * generated files, together with eight flags that callers read and set through the Lombok
 * accessors. The lists are filled while generating and emptied between runs.
 * clearFirstInstancesFileBuffers resets only the part belonging to instance file 1. clearBuffers
 * builds on it to reset everything, so nothing written earlier leaks into the next output.
 */
package research.ch.cern.unicos.plugins.ucg;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/** The text the Unity code generator's templates wrote, one list per part of its output files. */
@Component
@Getter
@Setter
public class PluginBuffers {

  /**
   * The lists are final, so Lombok generates only getters for them and no setters. Callers append
   * to the live list they get back. Clearing empties each list in place, so a reference obtained
   * earlier still sees the current content.
   */
  private final List<String> bufferBegin = new ArrayList<>();
  private final List<String> bufferLogicConfHeader = new ArrayList<>();
  private final List<String> bufferResources = new ArrayList<>();
  private final List<String> bufferTaskDescHeader = new ArrayList<>();
  private final List<String> bufferTaskDesc = new ArrayList<>();
  private final List<String> bufferTaskDescFooter = new ArrayList<>();
  private final List<String> bufferLogicConfFooter = new ArrayList<>();
  private final List<String> bufferInstancesAndConv = new ArrayList<>();
  private final List<String> bufferVariablesHeader = new ArrayList<>();
  private final List<String> bufferVariables = new ArrayList<>();
  private final List<String> bufferVariablesFooter = new ArrayList<>();
  private final List<String> bufferEnd = new ArrayList<>();
  private final List<String> bufferMappedVariables = new ArrayList<>();
  private final List<String> bufferMappedVariablesFileHeader = new ArrayList<>();
  private final List<String> bufferMappedVariablesFileFooter = new ArrayList<>();
  private final List<String> bufferCommFileHeader = new ArrayList<>();
  private final List<String> bufferCommFileProgram = new ArrayList<>();
  private final List<String> bufferCommFileVariablesHeader = new ArrayList<>();
  private final List<String> bufferCommFileVariables = new ArrayList<>();
  private final List<String> bufferCommFileVariablesFooter = new ArrayList<>();
  private final List<String> bufferCommFileFooter = new ArrayList<>();

  /**
   * The flags start false and have Lombok is/set accessors. Only the two clear methods here set
   * them back to false; every other change comes from callers.
   */
  private boolean variablesHeaderDumped;
  private boolean variablesFooterDumped;
  private boolean mappedVariablesHeaderDumped;
  private boolean mappedVariablesFooterDumped;
  private boolean headerDumped;
  private boolean footerDumped;
  private boolean commFileHeaderDumped;
  private boolean commFileFooterDumped;

  /** Empties the buffers of instance file 1 (Begin to End) and resets its header, footer and variable flags. */
  public void clearFirstInstancesFileBuffers() {
    // List.of only groups the twelve fields so one forEach can clear them; the grouping list
    // itself is immutable but its elements are not. Order does not matter here.
    List.of(bufferBegin, bufferLogicConfHeader, bufferResources, bufferTaskDescHeader, bufferTaskDesc, bufferTaskDescFooter,
        bufferLogicConfFooter, bufferInstancesAndConv, bufferVariablesHeader, bufferVariables, bufferVariablesFooter, bufferEnd)
        .forEach(List::clear);
    headerDumped = false;
    footerDumped = false;
    variablesHeaderDumped = false;
    variablesFooterDumped = false;
  }

  /** Empties every buffer and resets every flag. */
  public void clearBuffers() {
    // Reusing the first-file reset means both methods clear those twelve lists the same way. The
    // nine lists below complete the set, so after this call all 21 lists are empty and all 8 flags
    // are false.
    clearFirstInstancesFileBuffers();
    List.of(bufferMappedVariables, bufferMappedVariablesFileHeader, bufferMappedVariablesFileFooter, bufferCommFileHeader,
        bufferCommFileProgram, bufferCommFileVariablesHeader, bufferCommFileVariables, bufferCommFileVariablesFooter,
        bufferCommFileFooter).forEach(List::clear);
    mappedVariablesHeaderDumped = false;
    mappedVariablesFooterDumped = false;
    commFileHeaderDumped = false;
    commFileFooterDumped = false;
  }
}
