package research.ch.cern.unicos.resources.deprecated;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.interfaces.IComponent;

/**
 * Tells which components are deprecated, from the classpath list {@value #LIST} ({@code groupId:artifactId} or
 * {@code groupId:artifactId:version} keys, the value being the reason).
 */
@Component
public class DeprecatedComponentManager {

  public static final String LIST = "deprecated-components.properties";

  private static final Logger LOGGER = Logger.getLogger(DeprecatedComponentManager.class.getName());

  /**
   * Checking is on unless it is turned off.
   */
  private boolean checkDeprecatedComponents = true;

  public void setCheckDeprecatedComponents(boolean check) {
    this.checkDeprecatedComponents = check;
  }

  /** The given components that the list names; none when checking is off. */
  public List<IComponent> getDeprecatedComponents(List<IComponent> components) {
    if (!checkDeprecatedComponents) {
      return new ArrayList<>();
    }
    Properties list = new Properties();
    // The list is read again on every call. When it is missing from the classpath, no component
    // counts as deprecated.
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(LIST)) {
      if (in != null) {
        list.load(in);
      }
    }
    catch (IOException e) {
      // After a read failure, the check goes on with whatever was loaded.
      LOGGER.log(Level.WARNING, "Cannot read " + LIST, e);
    }
    // Duplicates are dropped as equals decides, and the input order is kept. Either key form marks
    // a component.
    return components.stream().distinct()
        .filter(c -> list.containsKey(c.getGroupId() + ":" + c.getArtifactId())
            || list.containsKey(c.getGroupId() + ":" + c.getArtifactId() + ":" + c.getVersion()))
        .collect(Collectors.toList());
  }
}
