package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The IPAddress element: a {@link Parameter}. */
@XmlRootElement(name = "IPAddress")
public class IPAddress extends Parameter {
}
