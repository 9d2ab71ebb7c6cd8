package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.jxpath.JXPathContext;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.parametershandling.ApplicationDataType;
import research.ch.cern.unicos.parametershandling.ConfigurationRoot;
import research.ch.cern.unicos.parametershandling.PLCDeclaration;
import research.ch.cern.unicos.parametershandling.PLCDeclarations;
import research.ch.cern.unicos.parametershandling.Parameter;
import research.ch.cern.unicos.parametershandling.ParameterList;
import research.ch.cern.unicos.parametershandling.Parameters;
import research.ch.cern.unicos.parametershandling.SchneiderPLC;
import research.ch.cern.unicos.parametershandling.SiemensPLC;
import research.ch.cern.unicos.parametershandling.TiaPLC;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * The model of one UnicosApplication.xml. Parameter paths are ':'-separated Name attributes
 * (a node without Name answers to its element name, e.g. PLCType):
 * technical paths start with a plug-in id under TechnicalData/PluginsList; application and PLC paths
 * start anywhere under ApplicationData / PLCDeclarations (first match in document order).
 * Absent parameters give null (or an empty list/map), never an exception.
 */
public class XMLConfigMapper {

  /**
   * One context is shared by all instances; if it cannot be built, loading the class fails with
   * ExceptionInInitializerError.
   */
  private static final JAXBContext JAXB = newContext();

  private final Resource configResource;
  private final ConfigurationRoot root;

  /** Loads the configuration file; an unreadable file throws IllegalStateException. */
  public XMLConfigMapper(Resource configResource) {
    this.configResource = configResource;
    try (InputStream in = configResource.getInputStream()) {
      this.root = (ConfigurationRoot) JAXB.createUnmarshaller().unmarshal(in);
    } catch (IOException | JAXBException | ClassCastException e) {
      throw new IllegalStateException("Cannot read the configuration " + configResource.getDescription() + ": " + e.getMessage(), e);
    }
  }

  private static JAXBContext newContext() {
    try {
      // The context is built from the package name, so every model class of that package is known,
      // including the PLC classes read by addPlcDeclaration.
      return JAXBContext.newInstance(ConfigurationRoot.class.getPackageName(), ConfigurationRoot.class.getClassLoader());
    } catch (JAXBException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** The UnicosApplication.xml this model was read from and is saved to. */
  public Resource getConfigResource() {
    return configResource;
  }

  public boolean doesApplicationParameterExist(String path) {
    return findApplication(path) != null;
  }

  public boolean doesTechnicalParameterExist(String path) {
    return findTechnical(path) != null;
  }

  /** Value of a plug-in parameter, {@code <pluginId>:<list>:...:<name>}; null when absent. */
  public String getTechnicalParameter(String path) {
    return valueOf(findTechnical(path));
  }

  /** Child name to value (a nested list gives its own map) of a plug-in parameter list. */
  public Map<String, Object> getTechnicalParametersMap(String path) {
    return mapOf(findTechnical(path));
  }

  /** Value of an application parameter (GeneralData:..., {@code <plc>:...}); null when absent. */
  public String getApplicationParameter(String path) {
    return valueOf(findApplication(path));
  }

  /** Names of the children of an application parameter list (empty when absent). */
  public List<String> getApplicationParameterStringList(String path) {
    List<String> names = new ArrayList<>();
    // Children without a Name appear under their class name (see keyOf).
    children(findApplication(path)).forEach(c -> names.add(keyOf(c)));
    return names;
  }

  /** Child name to value of an application parameter list (empty when absent). */
  public Map<String, Object> getApplicationParametersMap(String path) {
    return mapOf(findApplication(path));
  }

  /** Value of a PLC parameter; a missing one is reported in the log. */
  public String getPLCParameter(String path) {
    return getPLCParameter(path, true);
  }

  /** Value of a PLC parameter (path inside a PLC declaration, may start with the PLC name); null when absent. */
  public String getPLCParameter(String path, boolean reportMissing) {
    PLCDeclarations declarations = plcDeclarations();
    // The search covers every PLC. A path without the PLC name is taken from the first PLC that
    // has it, in the order Siemens, TIA, Schneider.
    Object node = declarations == null ? null : findBelow(declarations, path);
    // Only a missing node is reported; a path that ends at a list exists, gives null, and is not
    // reported.
    if (node == null && reportMissing) {
      UABLogger.getLogger().log(Level.WARNING, "The PLC parameter " + path + " does not exist in " + configResource.getDescription());
    }
    return valueOf(node);
  }

  /** Value of a ConfigInfo property: "name", "version", ...; null when absent. */
  public String getConfigInfoParameter(String key) {
    // The lenient context gives null for an unknown key instead of throwing.
    Object value = getNodeValue("/configInfo/" + key);
    return value == null ? null : value.toString();
  }

  /** All PLC declarations: Siemens, then TIA, then Schneider. */
  public List<Object> getPLCDeclarations() {
    PLCDeclarations declarations = plcDeclarations();
    // Always a new list, so adding to it never changes the model.
    return declarations == null ? new ArrayList<>() : allPlcs(declarations);
  }

  public List<TiaPLC> getTiaPLCDeclarations() {
    PLCDeclarations declarations = plcDeclarations();
    // Returns the model's own list when declarations exist, but a detached empty list otherwise;
    // additions to the result stick only in the first case.
    return declarations == null ? new ArrayList<>() : declarations.getTiaPLC();
  }

  public List<SiemensPLC> getSiemensPLCDeclarations() {
    PLCDeclarations declarations = plcDeclarations();
    return declarations == null ? new ArrayList<>() : declarations.getSiemensPLC();
  }

  /** Reads one PLC declaration (SiemensPLC/TiaPLC/SchneiderPLC document) and appends it to the declarations. */
  public void addPlcDeclaration(Class<?> plcClass, InputStream xml) {
    Object plc;
    try {
      // Unmarshalling with the declared type accepts any root element name.
      plc = JAXB.createUnmarshaller().unmarshal(new StreamSource(xml), plcClass).getValue();
    } catch (JAXBException e) {
      throw new IllegalArgumentException("Cannot read the " + plcClass.getSimpleName() + " declaration: " + e.getMessage(), e);
    }
    // The file must have Parameters and ApplicationData.
    ApplicationDataType data = root.getParameters().getApplicationData();
    if (data.getPLCDeclarations() == null) {
      // Created on demand so that a PLC can be added to a file that declares none.
      data.setPLCDeclarations(new PLCDeclarations());
    }
    PLCDeclarations declarations = data.getPLCDeclarations();
    if (plc instanceof SiemensPLC) {
      declarations.getSiemensPLC().add((SiemensPLC) plc);
    } else if (plc instanceof TiaPLC) {
      declarations.getTiaPLC().add((TiaPLC) plc);
    } else if (plc instanceof SchneiderPLC) {
      declarations.getSchneiderPLC().add((SchneiderPLC) plc);
    } else {
      throw new IllegalArgumentException("Not a PLC declaration class: " + plcClass.getName());
    }
  }

  /**
   * Value at a JXPath over the model's bean properties (e.g.
   * {@code /parameters/applicationData/parameterList[name='GeneralData']/*[name='ApplicationName']});
   * a parameter gives its value; null when absent.
   */
  public Object getNodeValue(String jxpath) {
    Object node = context().getValue(jxpath);
    // A Parameter is unwrapped to its value; lists and other nodes are returned as they are.
    return node instanceof Parameter ? ((Parameter) node).getValue() : node;
  }

  /** Sets the value at a JXPath: a parameter's value is changed in place; a missing node is logged. */
  public void setNodeValue(String jxpath, String value) {
    JXPathContext context = context();
    Object node = context.getValue(jxpath);
    // The path reaches the parameter element itself, so its value property is changed in place
    // instead of replacing the node.
    if (node instanceof Parameter) {
      ((Parameter) node).setValue(value);
    } else if (node != null) {
      // For other nodes JXPath writes the property the path names.
      context.setValue(jxpath, value);
    } else {
      UABLogger.getLogger().log(Level.WARNING, "No node " + jxpath + " in " + configResource.getDescription() + "; value not set");
    }
  }

  /** Writes the model back to its file; a failure is logged. */
  public void saveXML() {
    try {
      // getFile throws IOException for a resource outside the file system, such as one inside a
      // jar; that case is logged, not thrown.
      File file = configResource.getFile();
      Marshaller marshaller = JAXB.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
      marshaller.marshal(root, file);
    } catch (IOException | JAXBException e) {
      UABLogger.getLogger().log(Level.SEVERE, "The configuration could not be saved to " + configResource.getDescription(), e);
    }
  }

  private JXPathContext context() {
    // A new context per call, always over the current root.
    JXPathContext context = JXPathContext.newContext(root);
    // Lenient, so absent paths give null instead of throwing JXPathNotFoundException.
    context.setLenient(true);
    return context;
  }

  private PLCDeclarations plcDeclarations() {
    ApplicationDataType data = root.getParameters() == null ? null : root.getParameters().getApplicationData();
    return data == null ? null : data.getPLCDeclarations();
  }

  /** Technical: first segment a plug-in id directly under TechnicalData/PluginsList. */
  private Object findTechnical(String path) {
    if (path == null || root.getParameters() == null) {
      return null;
    }
    // child of null finds no children and returns null, so a missing TechnicalData falls through
    // to the null check.
    Object plugins = child(child(root.getParameters(), "TechnicalData"), "PluginsList");
    // E.g. "<pluginId>:<list>:<name>" follows PluginsList, then the plug-in, the list and the
    // parameter, as direct children each time.
    return plugins == null ? null : follow(plugins, Arrays.asList(path.split(":")));
  }

  private Object findApplication(String path) {
    ApplicationDataType data = root.getParameters() == null ? null : root.getParameters().getApplicationData();
    return data == null ? null : findBelow(data, path);
  }

  /** First descendant of base (document order) that matches the first segment and has the rest as a child chain. */
  private Object findBelow(Object base, String path) {
    if (path == null) {
      return null;
    }
    List<String> segments = Arrays.asList(path.split(":"));
    for (Object c : children(base)) {
      // The first segment may match at any depth. If the rest of the chain fails there, the search
      // continues below that node and then at its next sibling, so the first full match in
      // document order wins.
      Object found = keyOf(c).equals(segments.get(0)) ? follow(c, segments.subList(1, segments.size())) : null;
      if (found == null) {
        found = findBelow(c, path);
      }
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private Object follow(Object node, List<String> segments) {
    for (String segment : segments) {
      // Once a segment misses, node stays null to the end, so a broken chain gives null.
      node = child(node, segment);
    }
    return node;
  }

  private Object child(Object node, String key) {
    for (Object c : children(node)) {
      if (keyOf(c).equals(key)) {
        return c;
      }
    }
    return null;
  }

  /** The child nodes of a model node, in document order. */
  private static List<?> children(Object node) {
    if (node instanceof ParameterList) {
      return ((ParameterList) node).getItems();
    }
    if (node instanceof ApplicationDataType) {
      List<Object> c = new ArrayList<>(((ApplicationDataType) node).getParameterList());
      // PLC declarations come after the parameter lists, so the lists are searched first; an
      // absent declarations element is dropped.
      c.add(((ApplicationDataType) node).getPLCDeclarations());
      return nonNull(c);
    }
    if (node instanceof Parameters) {
      return ((Parameters) node).getParameterList();
    }
    if (node instanceof PLCDeclarations) {
      return allPlcs((PLCDeclarations) node);
    }
    if (node instanceof PLCDeclaration) {
      PLCDeclaration p = (PLCDeclaration) node;
      // The scalar fields come first, in this order, then the parameter lists; absent optional
      // fields are dropped.
      return plc(p.getParameterList(), p.getPLCType(), p.getPLCName(), p.getPLCNumber(), p.getIPAddress(), p.getUniqueID(), p.getDescription());
    }
    return Collections.emptyList();
  }

  private static List<Object> plc(List<ParameterList> lists, Object... values) {
    List<Object> c = new ArrayList<>(Arrays.asList(values));
    c.addAll(lists);
    return nonNull(c);
  }

  private static List<Object> nonNull(List<Object> list) {
    // Dropping nulls keeps keyOf, which calls getClass, from ever seeing null.
    list.removeIf(o -> o == null);
    return list;
  }

  private static List<Object> allPlcs(PLCDeclarations d) {
    // This order decides which of several PLCs holding the same path findBelow finds first.
    List<Object> all = new ArrayList<>(d.getSiemensPLC());
    all.addAll(d.getTiaPLC());
    all.addAll(d.getSchneiderPLC());
    return all;
  }

  /** The Name attribute of a node, else its element (simple class) name. */
  private static String keyOf(Object node) {
    String name = null;
    if (node instanceof Parameter) {
      name = ((Parameter) node).getName();
    } else if (node instanceof ParameterList) {
      name = ((ParameterList) node).getName();
    } else if (node instanceof SiemensPLC) {
      name = ((SiemensPLC) node).getName();
    } else if (node instanceof TiaPLC) {
      name = ((TiaPLC) node).getName();
    } else if (node instanceof SchneiderPLC) {
      name = ((SchneiderPLC) node).getName();
    }
    // A named type whose Name is unset also answers to its class name.
    return name != null ? name : node.getClass().getSimpleName();
  }

  private static String valueOf(Object node) {
    // Lists give null, not their contents.
    return node instanceof Parameter ? ((Parameter) node).getValue() : null;
  }

  private static Map<String, Object> mapOf(Object node) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (Object c : children(node)) {
      // A nested list gives its own map. With duplicate names the later child's value replaces the
      // earlier one but keeps the first position.
      map.put(keyOf(c), c instanceof Parameter ? ((Parameter) c).getValue() : mapOf(c));
    }
    return map;
  }
}
