package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The PLCNumber element: a {@link Parameter}. */
@XmlRootElement(name = "PLCNumber")
public class PLCNumber extends Parameter {
}
