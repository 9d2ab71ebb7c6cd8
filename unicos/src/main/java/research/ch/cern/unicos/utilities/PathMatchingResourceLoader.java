package research.ch.cern.unicos.utilities;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Loads resources by Spring location ("classpath:", "classpath*:", "file:") and Ant-style patterns.
 */
public final class PathMatchingResourceLoader {

  /**
   * One resolver is shared by all calls.
   */
  private static final PathMatchingResourcePatternResolver RESOLVER = new PathMatchingResourcePatternResolver();

  private PathMatchingResourceLoader() {
  }

  /** The resource at the location, or null when it does not exist. */
  public static Resource loadResource(String location) {
    final Resource resource = RESOLVER.getResource(location);
    // getResource returns a handle even for an absent location, so existence is tested here and
    // turned into null.
    return resource.exists() ? resource : null;
  }

  /** All resources matching the pattern. */
  public static Resource[] loadResources(String pattern) throws IOException {
    return RESOLVER.getResources(pattern);
  }
}
