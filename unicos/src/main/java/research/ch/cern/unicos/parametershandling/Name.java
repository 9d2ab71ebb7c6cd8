package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The Name element: a {@link Parameter}. */
@XmlRootElement(name = "Name")
public class Name extends Parameter {
}
