/*
 * Binds the registry document, root element uabRegistry, to a config part and a list of installed
 * components through JAXB field access. Both fields are initialised, so a document lacking either
 * part still yields non-null getters.
 */
package research.ch.cern.unicos.updates.registry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The registry of installed components ({@code <home>/UABRegistry.xml}). */
@XmlRootElement(name = "uabRegistry")
@XmlAccessorType(XmlAccessType.FIELD)
public class UabRegistry {

  private Config config = new Config();
  private UabComponents uabComponents = new UabComponents();

  public Config getConfig() {
    return config;
  }

  public UabComponents getUabComponents() {
    return uabComponents;
  }

  /** The bootstrap settings. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class Config {
    /**
     * Stays true when the config element has no checkUpdates child.
     */
    private boolean checkUpdates = true;

    public boolean isCheckUpdates() {
      return checkUpdates;
    }
  }

  /** The installed components. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class UabComponents {
    /**
     * Each component is a repeated uabComponent element within uabComponents; the getter returns
     * this live list, so changes to it are what gets marshalled.
     */
    private List<UabComponent> uabComponent = new ArrayList<>();

    public List<UabComponent> getUabComponent() {
      return uabComponent;
    }
  }
}
