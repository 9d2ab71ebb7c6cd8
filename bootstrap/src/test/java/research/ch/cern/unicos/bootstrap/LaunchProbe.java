package research.ch.cern.unicos.bootstrap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import research.ch.cern.unicos.plugins.interfaces.IPlugin;

/** The plug-in of the test component: writes the action it was launched with next to the registry. */
public class LaunchProbe implements IPlugin {

  /**
   * Returns a new probe on every call.
   */
  public static IPlugin getPluginManager() {
    return new LaunchProbe();
  }

  @Override
  public String getId() {
    return "probe";
  }

  @Override
  public void start() {
    // registryLocation must be set; new File(null) throws NullPointerException.
    File out = new File(new File(System.getProperty("registryLocation")).getParentFile(), "launched.txt");
    try {
      // String.valueOf writes "null" when no action property is set instead of failing.
      Files.write(out.toPath(), String.valueOf(System.getProperty("action")).getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
