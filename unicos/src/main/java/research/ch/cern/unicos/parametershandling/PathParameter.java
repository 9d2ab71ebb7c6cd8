package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The PathParameter element: a {@link Parameter}. */
@XmlRootElement(name = "PathParameter")
public class PathParameter extends Parameter {
}
