/*
 * Maps the PLCDeclarations root element to three lists of PLC declarations. JAXB reads and writes
 * them through the fields, in the order Siemens, Tia, Schneider. Each getter creates its list on
 * the first call, so callers can add to it directly.
 */
package research.ch.cern.unicos.parametershandling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The PLCs of the application, one list per manufacturer (live lists). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PLCDeclarations")
@XmlType(name = "", propOrder = { "siemensPLC", "tiaPLC", "schneiderPLC" })
public class PLCDeclarations {

  @XmlElement(name = "SiemensPLC")
  protected List<SiemensPLC> siemensPLC;
  @XmlElement(name = "TiaPLC")
  protected List<TiaPLC> tiaPLC;
  @XmlElement(name = "SchneiderPLC")
  protected List<SchneiderPLC> schneiderPLC;

  // Returns an empty list rather than null when the file had no SiemensPLC element. Every later
  // call returns that same list object.
  public List<SiemensPLC> getSiemensPLC() {
    if (siemensPLC == null) {
      siemensPLC = new ArrayList<>();
    }
    return siemensPLC;
  }

  public List<TiaPLC> getTiaPLC() {
    if (tiaPLC == null) {
      tiaPLC = new ArrayList<>();
    }
    return tiaPLC;
  }

  public List<SchneiderPLC> getSchneiderPLC() {
    if (schneiderPLC == null) {
      schneiderPLC = new ArrayList<>();
    }
    return schneiderPLC;
  }
}
