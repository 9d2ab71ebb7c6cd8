package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The PLCName element: a {@link Parameter}. */
@XmlRootElement(name = "PLCName")
public class PLCName extends Parameter {
}
