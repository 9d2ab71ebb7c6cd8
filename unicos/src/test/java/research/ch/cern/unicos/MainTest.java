/*
 * Checks that Main exits with code 1 and a clear message when the plugin property is missing,
 * names a class that is not a plugin, or names no class at all.
 */
package research.ch.cern.unicos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MainTest {

  private static String run(String... properties) throws Exception {
    // Starts a fresh JVM on the same classpath; the properties go before the class name so that
    // they become system properties.
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path")));
    command.addAll(List.of(properties));
    command.add(Main.class.getName());
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Stderr is merged into the output, which serves as the failure message if the exit code is
    // not 1.
    assertEquals(1, process.waitFor(), output);
    return output;
  }

  @Test
  void refusesAMissingPluginOrAClassThatIsNotOne() throws Exception {
    assertTrue(run().contains("No plug-in given"));
    assertTrue(run("-Dplugin=java.lang.String").contains("java.lang.String is not a plug-in"));
    assertTrue(run("-Dplugin=no.such.Plugin").contains("no.such.Plugin is not a plug-in"));
  }
}
