/*
 * Linux-only tests that start real sleep, tail and sh processes, plus a jar lookup test.
 */
package research.ch.cern.unicos.processmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.UrlResource;

import research.ch.cern.unicos.processmanagement.output.DefaultOutputLineProcessor;

@EnabledOnOs(OS.LINUX)
class ProcessManagementTest {

  @Test
  void killTaskKillsMatchingChildOnly() throws Exception {
    final Process target = new ProcessBuilder("sleep", "60").start();
    final Process other = new ProcessBuilder("tail", "-f", "/dev/null").start();
    try {
      // The pattern matches sleep but not tail; the test needs the sleep to end within ten seconds
      // and the tail to stay alive.
      new KillTask().kill("sle*");
      assertTrue(target.waitFor(10, TimeUnit.SECONDS));
      assertTrue(other.isAlive());
    } finally {
      // Both processes are destroyed even when an assertion fails, so none outlives the test.
      target.destroyForcibly();
      other.destroyForcibly();
    }
  }

  @Test
  void outputProcessorCollectsProcessOutput() throws Exception {
    final Process process = new ProcessBuilder("sh", "-c", "echo first; echo second").start();
    final DefaultOutputLineProcessor processor = new DefaultOutputLineProcessor();
    // Silent mode, with the output checked only through getOutputString.
    processor.setSilentMode(true);
    processor.setInputStream(process.getInputStream());
    final Thread thread = new Thread(processor);
    thread.start();
    thread.join(10000);
    // Each line ends with the platform line separator, including the last one.
    assertEquals("first" + System.lineSeparator() + "second" + System.lineSeparator(), processor.getOutputString());
  }

  @Test
  void executableInAJarIsTakenFromTheRequestedFolder(@TempDir Path tmp) throws Exception {
    final Path jar = tmp.resolve("tools.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
      // Two x.exe decoys sit outside the requested folder; only bin/tool.exe lies under
      // client/TIA/.
      for (String entry : new String[] {"x.exe", "client/Other/x.exe", "client/TIA/bin/tool.exe"}) {
        out.putNextEntry(new JarEntry(entry));
      }
    }
    final ExecutableProcess process = new ExecutableProcess() { };
    // The expected location is the default client folder plus the entry's path relative to the
    // requested folder, so client/TIA/bin/tool.exe gives bin/tool.exe.
    assertEquals(new File(process.getDefaultClientFolder(), "bin/tool.exe"), process.getDefaultClientLocation("classpath*:client/TIA/",
        new UrlResource("jar:" + jar.toUri() + "!/client/TIA/")));
  }
}
