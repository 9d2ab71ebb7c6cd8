package research.ch.cern.unicos.utilities;

import java.util.EnumMap;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.ApplicationContext;

import research.ch.cern.unicos.utilities.flexextractor.CommandLineOptions;
import research.ch.cern.unicos.utilities.flexextractor.FlexExtractorProcess;
import research.ch.cern.unicos.utilities.flexextractor.FlexExtractorProcessException;
import research.ch.cern.unicos.utilities.flexextractor.FlexExtractorSources;
import research.ch.cern.unicos.utilities.flexextractor.IFlexExtractorCaller;

/**
 * The file converter: hands on to the Python engine ({@link FlexExtractorSources}) when
 * {@value #ENGINE} is on the class path, else, or when the system property {@value #EXECUTABLE_PROPERTY}
 * is true, to the executable ({@link FlexExtractorProcess}). The choice is made on first use.
 */
@Named
public class FlexExtractor implements IFlexExtractorCaller {

  /** The engine script the Python route runs. */
  public static final String ENGINE = "classpath:flexExtractor/FlexExtractor.py";

  /** The system property that, set to true, chooses the executable. */
  public static final String EXECUTABLE_PROPERTY = "flexExtractorExecutable";

  private static final Logger LOGGER = Logger.getLogger(FlexExtractor.class.getName());

  @Inject
  private ApplicationContext context;

  private IFlexExtractorCaller caller;

  /**
   * Synchronized so that concurrent first calls choose and fetch the route once; the choice then
   * holds for this bean's life, and later changes of the property are not seen.
   */
  private synchronized IFlexExtractorCaller getCaller() {
    if (caller == null) {
      // Boolean.getBoolean is true only for the text "true" (any case); unset or other text leaves
      // the choice to whether the engine script exists.
      Class<? extends IFlexExtractorCaller> route = !Boolean.getBoolean(EXECUTABLE_PROPERTY)
          && PathMatchingResourceLoader.loadResource(ENGINE) != null
          ? FlexExtractorSources.class : FlexExtractorProcess.class;
      // The route is looked up as a Spring bean, so both route classes must be beans of this
      // context.
      caller = context.getBean(route);
    }
    return caller;
  }

  @Override
  public void process(EnumMap<CommandLineOptions, String> parameters) throws FlexExtractorProcessException {
    getCaller().process(parameters);
  }

  /** Stops the executable; the Python engine cannot be stopped, so then nothing happens. */
  @Override
  public void kill() {
    try {
      // This also makes the route choice if nothing was processed yet.
      getCaller().kill();
    } catch (UnsupportedOperationException e) {
      LOGGER.fine(e.getMessage());
    }
  }
}
