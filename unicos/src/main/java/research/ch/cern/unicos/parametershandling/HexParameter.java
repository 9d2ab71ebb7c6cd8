package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The HexParameter element: a {@link Parameter}. */
@XmlRootElement(name = "HexParameter")
public class HexParameter extends Parameter {
}
