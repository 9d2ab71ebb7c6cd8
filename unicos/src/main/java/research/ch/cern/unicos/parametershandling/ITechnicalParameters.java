package research.ch.cern.unicos.parametershandling;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

/** Holds the configuration of the current application, shared by the whole program. */
public interface ITechnicalParameters {

  /** The mapper of the current application's UnicosApplication.xml (null before any applyConfig). */
  XMLConfigMapper getXMLConfigMapper();

  /** (Re)loads the shared mapper from an application's UnicosApplication.xml. */
  void applyConfig(Resource configResource);
}
