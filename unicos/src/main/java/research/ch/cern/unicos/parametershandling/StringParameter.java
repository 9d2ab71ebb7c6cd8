package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The StringParameter element: a {@link Parameter}. */
@XmlRootElement(name = "StringParameter")
public class StringParameter extends Parameter {
}
