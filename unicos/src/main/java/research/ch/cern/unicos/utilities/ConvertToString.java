package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads whole streams and files into strings (UTF-8).
 */
public final class ConvertToString {

  private ConvertToString() {
  }

  /** Reads the stream to its end and closes it. */
  public static String getString(InputStream inputStream) throws IOException {
    // The caller's stream is closed here, even when reading fails.
    try (InputStream in = inputStream) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public static String getString(File file) throws IOException {
    // Bytes that are not valid UTF-8 are replaced rather than rejected.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
