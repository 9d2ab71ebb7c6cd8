package research.ch.cern.unicos.utilities.upgrade;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** XPath on config documents, the prefix {@code default} standing for the config's namespace; values in {@code @Value}. */
public class XPathUtils {

  private static final String PREFIX = "default";

  private final XPath xPath = XPathFactory.newInstance().newXPath();

  public XPathUtils(String namespace) {
    xPath.setNamespaceContext(new NamespaceContext() {
      @Override
      public String getNamespaceURI(String prefix) {
        // Only the prefix default, and only when a namespace was given, resolves to a URI. Every
        // other prefix maps to the empty namespace URI.
        return PREFIX.equals(prefix) && namespace != null ? namespace : XMLConstants.NULL_NS_URI;
      }

      @Override
      public String getPrefix(String namespaceURI) {
        // Reverse lookups answer default for any URI.
        return PREFIX;
      }

      @Override
      public Iterator<String> getPrefixes(String namespaceURI) {
        return Collections.singleton(PREFIX).iterator();
      }
    });
  }

  /** The absolute path of an element, e.g. {@code /default:ConfigurationRoot/default:ParameterList[@Name='X']}. */
  public String getXPathExpression(Node node) {
    StringBuilder path = new StringBuilder();
    // The walk stops at the first non-Element ancestor, normally the Document. A node that is not
    // an Element gives an empty string.
    for (Node n = node; n instanceof Element; n = n.getParentNode()) {
      Element e = (Element) n;
      // getLocalName is null for nodes built without namespace awareness, which would put null in
      // the step.
      String step = "/" + (e.getNamespaceURI() == null ? "" : PREFIX + ":") + e.getLocalName()
          + (e.hasAttribute("Name") ? "[@Name='" + e.getAttribute("Name") + "']" : "");
      path.insert(0, step);
    }
    return path.toString();
  }

  public boolean doesNodeExist(Document doc, String expression) throws XPathExpressionException {
    return evaluateNodeExpression(doc, expression) != null;
  }

  /** The first node matched, or null. */
  public Node evaluateNodeExpression(Document doc, String expression) throws XPathExpressionException {
    return (Node) xPath.evaluate(expression, doc, XPathConstants.NODE);
  }

  public NodeList evaluateNodeSetExpression(Document doc, String expression) throws XPathExpressionException {
    return (NodeList) xPath.evaluate(expression, doc, XPathConstants.NODESET);
  }

  /** The {@code Value} attribute of the element matched, or null when there is none. */
  public String getNodeValue(Document doc, String expression) throws XPathExpressionException {
    Node node = evaluateNodeExpression(doc, expression);
    return node instanceof Element && ((Element) node).hasAttribute("Value") ? ((Element) node).getAttribute("Value") : null;
  }

  /** Sets the {@code Value} attribute of the element matched; nothing when none matches. */
  public void setNodeValue(Document doc, String expression, String value) throws XPathExpressionException {
    Node node = evaluateNodeExpression(doc, expression);
    if (node instanceof Element) {
      ((Element) node).setAttribute("Value", value);
    }
  }
}
