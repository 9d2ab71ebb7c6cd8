package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The BooleanParameter element: a {@link Parameter}. */
@XmlRootElement(name = "BooleanParameter")
public class BooleanParameter extends Parameter {
}
