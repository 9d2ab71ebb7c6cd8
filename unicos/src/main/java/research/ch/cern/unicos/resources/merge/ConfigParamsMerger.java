/*
 * Merges an XML parameters file from a resources package into the application's copy of it. merge
 * copies the package stream when the application has no file. Otherwise it parses both with a
 * namespace-aware parser, folds the package document into the application document through
 * mergeDocuments, and writes the application document back to its own file. mergeElements walks
 * the two trees together: it recurses into children that have a match and imports those that have
 * none. Subclasses change the merge by overriding mergeDocuments. Parser and SAX errors are
 * rethrown as IOException, so callers handle a single failure type.
 */
package research.ch.cern.unicos.resources.merge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.inject.Named;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.context.annotation.Scope;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import research.ch.cern.unicos.utilities.WriteOutputFile;

/**
 * Merges a parameters file (e.g. {@code PlcParams/Siemens.xml}): the application's elements and values are kept, the
 * package's elements and attributes it lacks are added with their values.
 */
@Named("configParamsMerger")
@Scope("prototype")
public class ConfigParamsMerger implements IResourcesMerger {

  private final String resourcePath;

  public ConfigParamsMerger(String resourcePath) {
    this.resourcePath = resourcePath;
  }

  @Override
  public String getResourcePath() {
    return resourcePath;
  }

  @Override
  public void merge(InputStream packaged, File applicationFile) throws IOException {
    // With no regular file at the application path, the package stream is copied as is; Files.copy
    // without options throws if something, such as a directory, already exists there.
    if (!applicationFile.isFile()) {
      Files.copy(packaged, applicationFile.toPath());
      return;
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // The application file is parsed first and is the document written back; the package stream
      // only serves as the model.
      Document kept = factory.newDocumentBuilder().parse(applicationFile);
      mergeDocuments(kept, factory.newDocumentBuilder().parse(packaged));
      WriteOutputFile.WriteXmlFile(applicationFile.getPath(), kept);
    }
    catch (ParserConfigurationException | SAXException e) {
      throw new IOException("Cannot merge " + applicationFile + ": " + e.getMessage(), e);
    }
  }

  protected void mergeDocuments(Document kept, Document model) {
    mergeElements(kept.getDocumentElement(), model.getDocumentElement());
  }

  /**
   * Adds to {@code kept} the child elements (deeply) and attributes of {@code model} it lacks, in the model's order.
   * Children match by namespace, tag and {@code Name} attribute.
   */
  public static void mergeElements(Element kept, Element model) {
    NamedNodeMap attributes = model.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr a = (Attr) attributes.item(i);
      if (!kept.hasAttribute(a.getName())) {
        // Only attributes absent by qualified name are added, so an application value is never
        // overwritten: model Value="5" against kept Value="3" leaves 3.
        kept.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
      }
    }
    // last holds the kept child matched or inserted for the previous model element, so a new
    // element goes right after it, or first when there is none; model a,b,c against kept a,c gives
    // a,b,c.
    Node last = null;
    for (Node m = model.getFirstChild(); m != null; m = m.getNextSibling()) {
      if (m instanceof Element) {
        Element match = find(kept, (Element) m);
        if (match == null) {
          // A deep import copies the whole subtree into the kept document, which insertBefore
          // needs for a node coming from another document.
          match = (Element) kept.getOwnerDocument().importNode(m, true);
          kept.insertBefore(match, last == null ? kept.getFirstChild() : last.getNextSibling());
        }
        else {
          mergeElements(match, (Element) m);
        }
        last = match;
      }
    }
  }

  private static Element find(Element parent, Element like) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // String.valueOf turns a null namespace into "null" on both sides, so elements without a
      // namespace match each other; an absent Name attribute reads as an empty string, so unnamed
      // siblings with the same tag match the first such kept child.
      if (n instanceof Element && like.getLocalName().equals(n.getLocalName())
          && String.valueOf(like.getNamespaceURI()).equals(String.valueOf(n.getNamespaceURI()))
          && like.getAttribute("Name").equals(((Element) n).getAttribute("Name"))) {
        return (Element) n;
      }
    }
    return null;
  }
}
