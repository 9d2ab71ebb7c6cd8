package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The PositiveIntegerParameter element: a {@link Parameter}. */
@XmlRootElement(name = "PositiveIntegerParameter")
public class PositiveIntegerParameter extends Parameter {
}
