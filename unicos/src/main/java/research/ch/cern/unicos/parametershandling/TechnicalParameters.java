package research.ch.cern.unicos.parametershandling;

import javax.inject.Named;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

/** The core context's {@link ITechnicalParameters}: keeps the mapper of the last applied config. */
@Named
public class TechnicalParameters implements ITechnicalParameters {

  /**
   * volatile so a mapper set by applyConfig on one thread is seen by readers on any other; each
   * swap is a single write.
   */
  private volatile XMLConfigMapper xmlConfigMapper;

  @Override
  public XMLConfigMapper getXMLConfigMapper() {
    return xmlConfigMapper;
  }

  @Override
  public void applyConfig(Resource configResource) {
    // A failing load throws before the assignment, so the previous mapper stays.
    xmlConfigMapper = new XMLConfigMapper(configResource);
  }
}
