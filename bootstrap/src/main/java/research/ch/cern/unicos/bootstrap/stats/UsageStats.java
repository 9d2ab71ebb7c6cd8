package research.ch.cern.unicos.bootstrap.stats;

import java.util.logging.Logger;

import org.springframework.stereotype.Service;

/** Records each start of the bootstrap; the record goes to the local log only, no outside service is told. */
@Service
public class UsageStats {

  private static final Logger LOGGER = Logger.getLogger(UsageStats.class.getName());

  /**
   * The user name is the JVM's user.name property; the version is logged as given, after a "v".
   */
  public void logBoostrapUsage(String version) {
    LOGGER.info("Bootstrap v" + version + " started by " + System.getProperty("user.name"));
  }
}
