package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The DateTimeParameter element: a {@link Parameter}. */
@XmlRootElement(name = "DateTimeParameter")
public class DateTimeParameter extends Parameter {
}
