package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The Date element: a {@link Parameter}. */
@XmlRootElement(name = "Date")
public class Date extends Parameter {
}
