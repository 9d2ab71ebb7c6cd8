package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The ClassParameter element: a {@link Parameter}. */
@XmlRootElement(name = "ClassParameter")
public class ClassParameter extends Parameter {
}
