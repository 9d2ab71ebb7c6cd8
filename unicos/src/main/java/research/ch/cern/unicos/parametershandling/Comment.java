package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRootElement;

/** The Comment element: a {@link Parameter}. */
@XmlRootElement(name = "Comment")
public class Comment extends Parameter {
}
