package research.ch.cern.unicos.utilities.registry;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads values of the Windows registry (HKEY_LOCAL_MACHINE) through the system's {@code reg query}.
 * Where there is no Windows registry every read fails with an IOException.
 */
public final class WindowsRegistryReader {

  /** Access flag asking for the 64-bit registry view. */
  private static final int KEY_WOW64_64KEY = 0x0100;

  /** Access flag asking for the 32-bit registry view. */
  private static final int KEY_WOW64_32KEY = 0x0200;

  private WindowsRegistryReader() {
  }

  /**
   * The data of a value of a key below HKEY_LOCAL_MACHINE; {@code "(Default)"} (or empty) names the
   * key's default value. {@code access} is a Win32 access mask; its WOW64 flags choose the view.
   */
  public static String getRegistryComponentValue(int access, String keyPath, String valueName) throws IOException {
    // Checks the OS first, so a system without Windows gets an IOException naming its os.name
    // instead of a failure to start reg.
    if (!System.getProperty("os.name", "").startsWith("Windows")) {
      throw new IOException("There is no Windows registry on this system (" + System.getProperty("os.name") + ").");
    }
    // Trailing backslashes are stripped: "SOFTWARE\X\\" becomes "HKLM\SOFTWARE\X".
    String key = "HKLM\\" + keyPath.replaceAll("\\\\+$", "");
    // Null, empty or "(Default)" in any case selects the key's default value through /ve.
    boolean defaultValue = valueName == null || valueName.isEmpty() || "(Default)".equalsIgnoreCase(valueName);
    List<String> command = new ArrayList<>(List.of("reg", "query", key));
    command.addAll(defaultValue ? List.of("/ve") : List.of("/v", valueName));
    // If both WOW64 flags are set the 64-bit view wins; with neither, reg uses its own default
    // view.
    if ((access & KEY_WOW64_64KEY) != 0) {
      command.add("/reg:64");
    } else if ((access & KEY_WOW64_32KEY) != 0) {
      command.add("/reg:32");
    }
    // Errors are merged into the output so that reg's message ends up in the exception text.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // All output is read before waitFor, so the process cannot block on a full pipe.
    String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
    try {
      if (process.waitFor() != 0) {
        throw new IOException("The registry value " + key + "\\" + valueName + " cannot be read: " + output.trim());
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag that the catch cleared.
      Thread.currentThread().interrupt();
      throw new IOException("Reading the registry was interrupted.", e);
    }
    // A value line is "    <name>    REG_<type>    <data>".
    for (String line : output.split("\\R")) {
      // Splits on runs of two or more spaces or a tab, at most into 3 parts, so single spaces
      // inside the data survive; the key line has one part and is skipped.
      String[] parts = line.trim().split("\\s{2,}|\\t", 3);
      if (parts.length == 3 && parts[1].startsWith("REG_")) {
        return parts[2];
      }
    }
    // Reached when reg succeeds but prints no line with a REG_ type.
    throw new IOException("The registry value " + key + "\\" + valueName + " has no data.");
  }
}
