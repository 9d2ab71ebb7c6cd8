package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The Contact element: a {@link Parameter}. */
@XmlRootElement(name = "Contact")
public class Contact extends Parameter {
}
