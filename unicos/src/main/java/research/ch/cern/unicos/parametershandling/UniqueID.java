package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The UniqueID element: a {@link Parameter}. */
@XmlRootElement(name = "UniqueID")
public class UniqueID extends Parameter {
}
