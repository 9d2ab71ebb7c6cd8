/*
 * Removes sheets from an XML spec through DOM. It parses the whole file, deletes every sheet
 * element whose name attribute is in the set, and serializes the document back over the same file.
 */
package research.ch.cern.unicos.utilities.upgrade.spec.custom;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.inject.Named;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The upgrade steps for .xml output ({@code <workbook><sheet name="..">}). */
@Named("specificOperationsHandler_xml")
public class XmlSpecificOperationsHandler extends ASpecificOperationsHandler {

  @Override
  protected void removeSheets(File spec, Set<String> sheets) throws IOException {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(spec);
      NodeList list = document.getDocumentElement().getElementsByTagName("sheet");
      // The list from getElementsByTagName is live, so removing item i shifts later items down;
      // walking backwards keeps every index valid.
      for (int i = list.getLength() - 1; i >= 0; i--) {
        Element sheet = (Element) list.item(i);
        if (sheets.contains(sheet.getAttribute("name"))) {
          sheet.getParentNode().removeChild(sheet);
        }
      }
      // A transformer with no stylesheet copies the DOM unchanged into the file.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(spec));
    } catch (Exception e) {
      // Parse, configuration and transform failures all become one IOException that keeps the
      // original cause.
      throw new IOException("Could not remove the sheets " + sheets + " from " + spec + ": " + e.getMessage(), e);
    }
  }
}
