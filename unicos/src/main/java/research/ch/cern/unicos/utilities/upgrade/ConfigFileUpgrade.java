package research.ch.cern.unicos.utilities.upgrade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.merge.ConfigParamsMerger;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.upgrade.exception.ConfigFileUpgradeException;

/**
 * Merges {@code <app>/UnicosApplication.xml} with a newer model config: its nodes and values are kept, the model's
 * nodes it lacks are added with the model's values. The result replaces the file and becomes the current config.
 */
public class ConfigFileUpgrade implements IConfigFileUpgrade {

  protected String applicationPath;
  protected String outputFileLocation;
  protected Document docToUpgrade;
  protected Document modelDoc;
  protected DocumentBuilder docBuilder;
  protected XPathUtils xPathUtils;

  @Override
  public void upgrade(Supplier<Optional<Resource>> configTemplate, String applicationPath) throws ConfigFileUpgradeException {
    Optional<Resource> template = configTemplate.get();
    if (!template.isPresent()) {
      // Without a model the file is left unchanged and no exception is raised.
      UABLogger.getLogger().log(Level.WARNING, "No model config: the config of " + applicationPath + " is not upgraded");
      return;
    }
    initialize(template.get(), applicationPath);
    run();
  }

  /** Reads the model and the application's config. */
  protected void initialize(Resource configTemplate, String applicationPath) throws ConfigFileUpgradeException {
    this.applicationPath = applicationPath;
    this.outputFileLocation = new File(applicationPath, "UnicosApplication.xml").getPath();
    try (InputStream model = configTemplate.getInputStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness lets XPathUtils match nodes in the root element's namespace.
      factory.setNamespaceAware(true);
      docBuilder = factory.newDocumentBuilder();
      modelDoc = docBuilder.parse(model);
      // The model and the config are parsed by the same builder.
      docToUpgrade = docBuilder.parse(new File(outputFileLocation));
      xPathUtils = new XPathUtils(docToUpgrade.getDocumentElement().getNamespaceURI());
    }
    catch (IOException | SAXException | ParserConfigurationException e) {
      throw new ConfigFileUpgradeException("Cannot read the config to upgrade: " + e.getMessage());
    }
  }

  /** Merges, writes the file and makes it the current config. */
  protected void run() throws ConfigFileUpgradeException {
    // Order matters: the merge is written to the file first, and that file is then applied as the
    // current config.
    ConfigParamsMerger.mergeElements(docToUpgrade.getDocumentElement(), modelDoc.getDocumentElement());
    WriteOutputFile.WriteXmlFile(outputFileLocation, docToUpgrade);
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(outputFileLocation));
  }

  /** Removes the nodes the expression matches from the config and from the model, so the merge does not bring them back. */
  protected void removeNode(Document docToUpgrade, Document modelDoc, String xpath) throws XPathExpressionException {
    for (Document doc : new Document[] {docToUpgrade, modelDoc}) {
      NodeList nodes = xPathUtils.evaluateNodeSetExpression(doc, xpath);
      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);
        node.getParentNode().removeChild(node);
      }
    }
  }
}
