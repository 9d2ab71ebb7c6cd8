package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The OptionalPathParameter element: a {@link Parameter}. */
@XmlRootElement(name = "OptionalPathParameter")
public class OptionalPathParameter extends Parameter {
}
