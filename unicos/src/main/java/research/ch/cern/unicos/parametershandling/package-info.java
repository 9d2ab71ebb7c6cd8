/** JAXB model of an application's UnicosApplication.xml: one namespace for all its files. */
@XmlSchema(namespace = "urn:research-ch-cern-unicos:parametershandling", elementFormDefault = XmlNsForm.QUALIFIED)
package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
