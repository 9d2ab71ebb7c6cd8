/*
 * Reads the os.name system property, lower-cased with the English locale, and checks it for a
 * substring to tell Windows and Linux apart.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.util.Locale;

/** The operating system the bootstrap runs on. */
public final class OSUtils {

  private OSUtils() {
  }

  public static String getOSName() {
    return System.getProperty("os.name");
  }

  public static boolean isWindows() {
    return getOSName().toLowerCase(Locale.ENGLISH).contains("win");
  }

  public static boolean isLinux() {
    return getOSName().toLowerCase(Locale.ENGLISH).contains("linux");
  }
}
