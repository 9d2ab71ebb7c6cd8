package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The Description element: a {@link Parameter}. */
@XmlRootElement(name = "Description")
public class Description extends Parameter {
}
