package research.ch.cern.unicos.core.extended.utils;

import research.ch.cern.unicos.userreport.UserReportGenerator;

/** Reports the events of a run to the user. */
public interface IAppEventHandler {

  /**
   * The type gives the kind of event, for example DATA for missing input or PROGRAM for a failed
   * template, as the converter uses them.
   */
  void handleInfo(String message, UserReportGenerator.type type);

  void handleWarning(String message, UserReportGenerator.type type);

  void handleWarning(String message, UserReportGenerator.type type, Throwable cause);

  void handleError(String message, UserReportGenerator.type type);

  void handleError(String message, UserReportGenerator.type type, Throwable cause);
}
