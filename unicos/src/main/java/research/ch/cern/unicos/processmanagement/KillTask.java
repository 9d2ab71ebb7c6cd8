package research.ch.cern.unicos.processmanagement;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Named;

/**
 * Kills processes by image name; the name may hold '*' wildcards (e.g. "FlexExtractor*"). On Windows
 * it runs taskkill; elsewhere it kills the descendants of this JVM whose executable name matches.
 */
@Named
public class KillTask {

  /**
   * Read once when the class loads; a missing os.name counts as not Windows.
   */
  private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

  /** Kills every process whose image name matches the given name. */
  public void kill(String processName) throws TaskExecutionException {
    if (WINDOWS) {
      runTaskKill(processName);
      return;
    }
    final Pattern pattern = toPattern(processName);
    // Only descendants of this JVM are searched, so same-named processes started elsewhere are
    // left alone. The name matched is the part of the command after the last '/', and a process
    // whose command cannot be read never matches.
    final List<ProcessHandle> matches = ProcessHandle.current().descendants()
        .filter(p -> p.info().command().map(c -> pattern.matcher(c.substring(c.lastIndexOf('/') + 1)).matches())
            .orElse(false))
        .collect(Collectors.toList());
    for (ProcessHandle process : matches) {
      // A false from destroyForcibly is a failure only if the process is still alive; one that
      // exited in the meantime is fine.
      if (!process.destroyForcibly() && process.isAlive()) {
        throw new TaskExecutionException("The process " + process.pid() + " (" + processName + ") could not be killed");
      }
    }
  }

  /**
   * Each '*' becomes ".*" and every other part is quoted. For example, "Flex*Tool" gives
   * \QFlex\E.*\QTool\E.
   */
  private static Pattern toPattern(String glob) {
    // A limit of -1 keeps trailing empty parts, so a trailing '*' still adds ".*".
    final String[] parts = glob.split("\\*", -1);
    final StringBuilder regex = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
    }
    // Matching ignores case.
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
  }

  private static void runTaskKill(String processName) throws TaskExecutionException {
    try {
      // Exit code 128 means no such process, which is not a failure.
      final int exit = new ProcessBuilder("taskkill", "/F", "/T", "/IM", processName).redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
      if (exit != 0 && exit != 128) {
        throw new TaskExecutionException("taskkill of " + processName + " ended with code " + exit);
      }
    } catch (IOException e) {
      throw new TaskExecutionException("taskkill of " + processName + " could not run", e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so that callers up the stack still see the interruption.
      Thread.currentThread().interrupt();
      throw new TaskExecutionException("Interrupted while killing " + processName, e);
    }
  }
}
