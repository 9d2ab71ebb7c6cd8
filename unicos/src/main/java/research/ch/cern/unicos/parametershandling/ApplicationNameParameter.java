package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The ApplicationNameParameter element: a {@link Parameter}. */
@XmlRootElement(name = "ApplicationNameParameter")
public class ApplicationNameParameter extends Parameter {
}
