package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The Version element: a {@link Parameter}. */
@XmlRootElement(name = "Version")
public class Version extends Parameter {
}
