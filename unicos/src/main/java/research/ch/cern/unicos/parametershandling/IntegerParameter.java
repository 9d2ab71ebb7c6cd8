package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The IntegerParameter element: a {@link Parameter}. */
@XmlRootElement(name = "IntegerParameter")
public class IntegerParameter extends Parameter {
}
