package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Writes generated files, creating their parent folders. A failure is reported in the user log, not
 * thrown.
 */
public final class WriteOutputFile {

  private static final UABLogger UABLOGGER = UABLogger.getLogger();

  private WriteOutputFile() {
  }

  /** Writes the text in the platform charset. */
  public static void WriteFile(String path, String text) { // NOSONAR name used by the callers
    // The platform charset differs between machines; use the charset overload for the same bytes
    // everywhere.
    WriteFile(path, text, Charset.defaultCharset().name());
  }

  /**
   * Writes the text in the given charset.
   *
   * @return the number of lines written, 0 when the file could not be written
   */
  public static int WriteFile(String path, String text, String charset) { // NOSONAR
    // An unknown charset name throws an unchecked exception that is not caught here; only I/O
    // failures are logged.
    if (!write(path, text, Charset.forName(charset))) {
      return 0;
    }
    // String.lines counts lines, not terminators: "a\nb\n" and "a\nb" both give 2. Empty text
    // gives 0, the same as a failure.
    return (int) text.lines().count();
  }

  /** Writes XML text in UTF-8 and reports the generated file in the user log. */
  public static void WriteXmlFile(String path, String text) { // NOSONAR
    WriteXmlFile(path, text, true);
  }

  /** Writes XML text in UTF-8; the file is reported in the user log when inform is true. */
  public static void WriteXmlFile(String path, String text, boolean inform) { // NOSONAR
    // The file is reported only after a successful write; a failure is already logged as SEVERE by
    // write.
    if (write(path, text, StandardCharsets.UTF_8) && inform) {
      UABLOGGER.log(Level.INFO, "File generated: " + path);
    }
  }

  /** Serialises the document as it is (no re-indentation), in its declared encoding or UTF-8. */
  public static void WriteXmlFile(String path, Document document) { // NOSONAR
    try {
      mkParents(path);
      // The default transformer copies the tree unchanged; INDENT is not set, so whitespace stays
      // as it is in the document.
      final Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // getXmlEncoding is the declared encoding of a parsed document and is null for a document
      // built in memory.
      final String encoding = document.getXmlEncoding() != null ? document.getXmlEncoding() : "UTF-8";
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      try (OutputStream out = Files.newOutputStream(new File(path).toPath())) {
        transformer.transform(new DOMSource(document), new StreamResult(out));
      }
    } catch (IOException | TransformerException e) {
      UABLOGGER.log(Level.SEVERE, "The file could not be written: " + path + " (" + e.getMessage() + ")");
    }
  }

  private static boolean write(String path, String text, Charset charset) {
    try {
      mkParents(path);
      // An existing file is truncated and replaced.
      Files.write(new File(path).toPath(), text.getBytes(charset));
      return true;
    } catch (IOException e) {
      UABLOGGER.log(Level.SEVERE, "The file could not be written: " + path + " (" + e.getMessage() + ")");
      return false;
    }
  }

  private static void mkParents(String path) throws IOException {
    // Made absolute so that a bare name like "out.txt" has a parent (the working directory);
    // otherwise getParentFile would be null.
    final File parent = new File(path).getAbsoluteFile().getParentFile();
    if (parent != null) {
      Files.createDirectories(parent.toPath());
    }
  }
}
