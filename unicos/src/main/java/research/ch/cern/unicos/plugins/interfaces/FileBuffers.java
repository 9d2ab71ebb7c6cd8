package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import research.ch.cern.unicos.utilities.WriteOutputFile;

/** One text buffer per output file of a generation, written into the output folder when flushed. */
public class FileBuffers {

  private final String outputFolder;

  /**
   * Insertion-ordered, so files are written in the order of their first write.
   */
  private final Map<String, StringBuilder> buffers = new LinkedHashMap<>();

  private Optional<String> defaultEncoding = Optional.empty();

  /** Buffers whose files go into the given folder. */
  public FileBuffers(String outputFolder) {
    this.outputFolder = outputFolder;
  }

  /** Appends a text (ended by a new line) to the buffer of a file. */
  public void writeInstanceInfo(String fileName, String text) {
    StringBuilder buffer = buffers.computeIfAbsent(fileName, f -> new StringBuilder());
    buffer.append(text);
    // A text already ending in "\n" gets nothing added. Otherwise the platform separator is added,
    // so "a" then "b" gives "a<sep>b<sep>".
    if (!text.endsWith("\n")) {
      buffer.append(System.lineSeparator());
    }
  }

  /** The encoding {@link #flushBuffers()} uses; UTF-8 when empty. */
  public void setPreDefinedDefaultEncoding(Optional<String> encoding) {
    this.defaultEncoding = encoding;
  }

  /** Writes every buffer in the default encoding and empties them. */
  public void flushBuffers() {
    flushBuffers(defaultEncoding.orElse(StandardCharsets.UTF_8.name()));
  }

  /** Writes every buffer in the given encoding and empties them. */
  public void flushBuffers(String encoding) {
    // File names are resolved under the output folder. Buffers are cleared only after every file
    // has been handed to WriteFile.
    buffers.forEach((fileName, text) -> WriteOutputFile.WriteFile(new File(outputFolder, fileName).getPath(),
        text.toString(), encoding));
    buffers.clear();
  }
}
