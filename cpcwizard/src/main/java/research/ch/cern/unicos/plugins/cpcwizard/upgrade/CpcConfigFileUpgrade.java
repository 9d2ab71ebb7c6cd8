/*
 * Upgrades a CPC application's XML configuration file from the version it was built with to the
 * version of the installed resources package. The constructor records the starting version, and
 * initialize reads the target version. run applies version-gated steps in a fixed order: 1.3, 1.6,
 * 1.7 and 1.11 on the document as loaded, then the base class run. It then re-parses the output
 * file and applies 1.8 and the copy of leaf-parameter descriptions from the model document. Last,
 * it writes the result and hands it to the technical parameters as the new configuration.
 */
package research.ch.cern.unicos.plugins.cpcwizard.upgrade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.FileUtils;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.upgrade.ConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.exception.ConfigFileUpgradeException;

public final class CpcConfigFileUpgrade extends ConfigFileUpgrade {

	/**
	 * Version the application is upgraded from, fixed at construction; applyUpdate uses only its
	 * major and minor parts as the lower bound.
	 */
	private final DefaultArtifactVersion initialAppVersion;
	/**
	 * Target version, read from the resources package in initialize; it stays null until then, so
	 * no upgrade step can be checked before initialize has run.
	 */
	private DefaultArtifactVersion appVersion;

	private static final Logger LOGGER = Logger.getLogger(CpcConfigFileUpgrade.class.getName());

	public CpcConfigFileUpgrade(final String version) {
		this.initialAppVersion = new DefaultArtifactVersion(version);
	}

	@Override
	protected void initialize(final Resource configTemplate, final String applicationPath)
			throws ConfigFileUpgradeException {
		// The base initialization runs first; a failure to read the resources version is logged
		// and rethrown as ConfigFileUpgradeException carrying only the original message.
		super.initialize(configTemplate, applicationPath);
		try {
			this.appVersion = new DefaultArtifactVersion(
					ResourcesPackageConfig.getInstance(applicationPath).getResourcesVersion());
		} catch (ResourcesPackageConfigException e) {
			CpcConfigFileUpgrade.LOGGER.log(Level.SEVERE, "Exception getting the application version.", e);
			throw new ConfigFileUpgradeException(e.getMessage());
		}
	}

	@Override
	protected void run() throws ConfigFileUpgradeException {
		try {
			// The order matters: these steps edit the document as loaded, and 1.6 also writes it
			// to the output file before the base run.
			this.upgradeTo1dot3();
			this.upgradeTo1dot6();
			this.upgradeTo1dot7();
			this.upgradeTo1dot11();
			super.run();
			// Re-parsing replaces the in-memory document with the file content left by the base
			// run, so the 1.8 step and the description copy edit that content and not an earlier
			// copy.
			this.reloadDocumentToUpgrade();
			this.upgradeTo1dot8();
			this.updatePlcParamatersDescription();
			// The file must be written before applyConfig, which reads the configuration back from
			// the same output location.
			WriteOutputFile.WriteXmlFile(this.outputFileLocation, this.docToUpgrade);
			final Resource configResource = new FileSystemResource(this.outputFileLocation);
			CoreManager.getITechnicalParameters().applyConfig(configResource);
		} catch (XPathExpressionException | IOException | SAXException e) {
			CpcConfigFileUpgrade.LOGGER.log(Level.SEVERE, "Exception running the CPC config file upgrade.", e);
			throw new ConfigFileUpgradeException(e.getMessage());
		}
	}

	/**
	 * For each leaf element under PLCDeclarations in the model document, looks up the element at
	 * the same XPath in the document to upgrade and copies the model's Description onto it,
	 * creating the attribute when absent. Model leaves without a Description, and leaves with no
	 * counterpart, are skipped.
	 */
	protected void updatePlcParamatersDescription() throws XPathExpressionException {
		final NodeList modelVariables = this.getPlcParamatersForDescriptionUpdate();

		for (int i = 0; i < modelVariables.getLength(); i++) {
			final String xPathExpression = this.xPathUtils.getXPathExpression(modelVariables.item(i));
			final Node modelVariableDescription = modelVariables.item(i).getAttributes().getNamedItem("Description");

			if (this.xPathUtils.doesNodeExist(this.docToUpgrade, xPathExpression)
					&& modelVariableDescription != null) {
				final Node variableNode = this.xPathUtils.evaluateNodeExpression(this.docToUpgrade, xPathExpression);
				final Node descriptionAttribute = variableNode.getAttributes().getNamedItem("Description");
				if (descriptionAttribute == null) {
					((Element) variableNode).setAttribute("Description", modelVariableDescription.getNodeValue());
				} else {
					descriptionAttribute.setNodeValue(modelVariableDescription.getNodeValue());
				}
			}
		}
	}

	/**
	 * Deletes every element below PLCDeclarations whose Name attribute is 'Description', at any
	 * depth, removing each through the base removeNode with the model document alongside.
	 */
	protected void upgradeTo1dot11() throws XPathExpressionException {
		if (!this.applyUpdate("1.11")) {
			return;
		}

		final NodeList descriptionNodes = this.xPathUtils.evaluateNodeSetExpression(this.docToUpgrade,
				"/default:ConfigurationRoot/default:Parameters/default:ApplicationData/default:PLCDeclarations//*[@Name='Description']");

		// Each path is computed from the node itself just before it is removed, so removal is by
		// location rather than by node reference.
		for (int count = 0; count < descriptionNodes.getLength(); count++) {
			final String expression = this.xPathUtils.getXPathExpression(descriptionNodes.item(count));
			this.removeNode(this.docToUpgrade, this.modelDoc, expression);
		}

	}

	/**
	 * count(descendant::*) counts only elements, so a leaf here is an element with no child
	 * elements, whatever text or attributes it holds.
	 */
	protected NodeList getPlcParamatersForDescriptionUpdate() throws XPathExpressionException {
		return this.xPathUtils.evaluateNodeSetExpression(this.modelDoc,
				"/default:ConfigurationRoot/default:Parameters/default:ApplicationData/default:PLCDeclarations//*[count(descendant::*) = 0]");
	}

	/*-----------------------------| Auxiliary methods |-------------------------*/

	/**
	 * Reloads the (DOM) {@code Document} object from the XML file to upgrade (so
	 * any previous modification to it is taken into account). This method needs to
	 * be called before upgrading the XML config file for a given version, if the
	 * previous upgrade has modified it.
	 *
	 * @throws SAXException If there is a SAX parser error reloading the document.
	 * @throws IOException  If there is an IO error reloading the document.
	 */
	private void reloadDocumentToUpgrade() throws SAXException, IOException {
		final File fileToUpgrade = new File(this.outputFileLocation);
		// A missing output file is reported as FileNotFoundException, which run turns into a
		// ConfigFileUpgradeException.
		if (!fileToUpgrade.exists()) {
			throw new FileNotFoundException("The config file doesn't exist: " + fileToUpgrade.getAbsolutePath());
		}
		try (InputStream in = new FileSystemResource(fileToUpgrade).getInputStream()) {
			// Replaces the shared document field, so any edit made in memory but not yet written
			// to the file is discarded.
			this.docToUpgrade = this.docBuilder.parse(in);
		}
	}

	/*-----------------------------| Upgrades to apply... |----------------------------*/

	private void upgradeTo1dot3() throws XPathExpressionException {
		final String upgradeToVersion = "1.3";
		if (!this.applyUpdate(upgradeToVersion)) {
			return;
		}

		// Remove the PCOSections parameter list of the S7LogicGenerator plugin
		this.removeNode(this.docToUpgrade, this.modelDoc,
				"/default:ConfigurationRoot/default:Parameters/default:ParameterList[@Name = 'TechnicalData']/default:ParameterList[@Name = 'PluginsList']/default:ParameterList[@Name = 'S7LogicGenerator']/default:ParameterList[@Name = 'PCOSections']");
	}

	/**
	 * The WinCCFlex files are moved before the parameters are removed, because the move reads the
	 * old output folder from the plugin entry that the removal deletes.
	 */
	private void upgradeTo1dot6() throws XPathExpressionException, IOException {
		final String upgradeToVersion = "1.6";
		if (!this.applyUpdate(upgradeToVersion)) {
			return;
		}

		// Move WinCCFlex generated files to the new destination folder
		this.moveWinCCFlexGeneratedFiles();
		this.removeWinCCFlexParameters();

		// The document is written at once, so the output file holds the 1.6 changes even before
		// run writes it at the end.
		WriteOutputFile.WriteXmlFile(this.outputFileLocation, this.docToUpgrade);
	}

	/**
	 * Checks if the upgrade to apply is necessary taking into account the app
	 * version of the application and the version at which the upgrade should be
	 * applied.
	 *
	 * @param upgradeToVersion The application version to which the upgrade applies.
	 * @return True if the application needs to be upgraded to the version {@code
	 *         upgradeToVersion} or false if otherwise.
	 */
	private boolean applyUpdate(final String upgradeToVersion) {
		// Worked example: upgrading from 1.2.4 to 1.8.0 gives bounds 1.2 and 1.8. For "1.3", 1.2
		// <= 1.3 <= 1.8 holds, so the step applies. For "1.11", the minor parts compare as
		// numbers, 11 > 8, so it does not. Both bounds are inclusive and the patch part is
		// ignored, so going from 1.7.0 to 1.7.5 still applies the "1.7" step.
		final DefaultArtifactVersion initialVersion = new DefaultArtifactVersion(
				this.initialAppVersion.getMajorVersion() + "." + this.initialAppVersion.getMinorVersion());
		final DefaultArtifactVersion finalVersion = new DefaultArtifactVersion(
				this.appVersion.getMajorVersion() + "." + this.appVersion.getMinorVersion());
		final DefaultArtifactVersion testUpgradeVersion = new DefaultArtifactVersion(upgradeToVersion);
		return initialVersion.compareTo(testUpgradeVersion) <= 0
				&& testUpgradeVersion.compareTo(finalVersion) <= 0;
	}

	private void moveWinCCFlexGeneratedFiles() throws XPathExpressionException, IOException {
		final NodeList pluginNodes = this.xPathUtils.evaluateNodeSetExpression(this.docToUpgrade,
				"/default:ConfigurationRoot/default:Parameters/default:ParameterList[@Name = 'TechnicalData']/default:ParameterList[@Name = 'PluginsList']/default:ParameterList[@Name = 'WinCCFlexInstanceGenerator']");
		// With no WinCCFlexInstanceGenerator entry in the document there is nothing to move.
		if (pluginNodes.getLength() == 0) {
			return;
		}
		final Node pluginConfig = pluginNodes.item(0);

		// The old folder path is built from the plugin node's own XPath in the document, while the
		// new folder value comes from the TouchPanelGenerator default in the model document.
		final String oldOutputFolderExpression = this.xPathUtils.getXPathExpression(pluginConfig)
				+ "/default:ParameterList[@Name = 'OutputParameters']/default:PathParameter[@Name = 'OutputFolder']";
		final String newOutputFolderExpression = "/default:ConfigurationRoot/default:Parameters/default:ParameterList[@Name = 'TechnicalData']/default:ParameterList[@Name = 'PluginsList']/default:ParameterList[@Name = 'TouchPanelGenerator']/default:ParameterList[@Name = 'OutputParameters']/default:PathParameter[@Name = 'OutputFolder']";

		final Node newNode = this.xPathUtils.evaluateNodeExpression(this.modelDoc, newOutputFolderExpression);
		final Node oldNode = this.xPathUtils.evaluateNodeExpression(this.docToUpgrade, oldOutputFolderExpression);
		if (newNode == null || oldNode == null) {
			return;
		}
		final Node newLocationValueNode = newNode.getAttributes().getNamedItem("Value");
		final Node oldLocationValueNode = oldNode.getAttributes().getNamedItem("Value");

		if (newLocationValueNode == null || oldLocationValueNode == null) {
			return;
		}

		final String newLocationValue = newLocationValueNode.getNodeValue();
		final String oldLocationValue = oldLocationValueNode.getNodeValue();
		// Files move only when the folder values differ and the old folder exists as a directory.
		// Its top-level entries are copied into applicationPath/newValue/WinCCFlex, and then the
		// old directory is deleted.
		if (oldLocationValue != null && !oldLocationValue.equals(newLocationValue)) {
			final File oldDirectory = new File(this.applicationPath + File.separator + oldLocationValue);
			if (oldDirectory.exists() && oldDirectory.isDirectory()) {
				final File newDirectory = new File(
						this.applicationPath + File.separator + newLocationValue + "/WinCCFlex");
				FileUtils.copyFilesToDirectory(oldDirectory.listFiles(), newDirectory);
				FileUtils.deleteFile(oldDirectory);
			}
		}
	}

	private void removeWinCCFlexParameters() throws XPathExpressionException {
		//  Remove previous WinCCFlex parameters as they won't be applied.
		final String expression = "/default:ConfigurationRoot/default:Parameters/default:ParameterList[@Name = 'TechnicalData']/default:ParameterList[@Name = 'PluginsList']/default:ParameterList[@Name = 'WinCCFlexInstanceGenerator']";
		this.removeNode(this.docToUpgrade, this.modelDoc, expression);
	}

	/**
	 * Deletes, for each device type listed under DependentSections, the per-type logic template
	 * files of the S7 and Unity logic generators.
	 */
	private void upgradeTo1dot7() {
		final String upgradeToVersion = "1.7";
		if (!this.applyUpdate(upgradeToVersion)) {
			return;
		}

		this.removeS7LogicFiles1dot7();
		this.removeSchneiderLogicFiles1dot7();
	}

	private void removeS7LogicFiles1dot7() {
		final String pluginId = "S7LogicGenerator";
		// Each value below comes from the S7LogicGenerator plugin entry, or is "" when the
		// parameter is missing.
		final String prefix = this.getPluginNodeValue(pluginId, new String[] { "GeneralData", "TemplatesPrefix" });
		final String templatesFolder = this.getPluginNodeValue(pluginId,
				new String[] { "Templates", "TemplatesFolder" });
		final String standardTemplatesFolder = this.getPluginNodeValue(pluginId,
				new String[] { "Templates", "DependentLogicStandardRulesFolder" });
		final String mainTemplatesFolder = this.getPluginNodeValue(pluginId,
				new String[] { "Templates", "DependentLogicFolder" });
		final List<String> deviceTypes = this.getPluginParameterListChildrenNames(pluginId,
				new String[] { "DependentSections" });

		// Remove standard files
		String folder = AbsolutePathBuilder.getAbsolutePath(templatesFolder) + standardTemplatesFolder;
		// removeFiles inserts no separator, so the standard folder value is joined directly to the
		// prefix. Example: prefix "P" and type "AI" give folder + "PAI_Standard_Template.py".
		this.removeFiles(folder, prefix, "_Standard_Template.py", deviceTypes);

		// Remove files
		folder = AbsolutePathBuilder.getAbsolutePath(templatesFolder) + mainTemplatesFolder;
		this.removeFiles(folder, prefix, "_Template.py", deviceTypes);
	}

	/**
	 * Works like the S7 variant but cleans three Unity folders: ST standard, ST main and FBD main.
	 */
	private void removeSchneiderLogicFiles1dot7() {
		final String pluginId = "UnityLogicGenerator";
		final String prefix = this.getPluginNodeValue(pluginId, new String[] { "GeneralData", "TemplatesPrefix" });
		final String templatesFolder = this.getPluginNodeValue(pluginId,
				new String[] { "Templates", "TemplatesFolder" });
		final String stStandardTemplatesFolder = this.getPluginNodeValue(pluginId,
				new String[] { "Templates", "STTemplatesStandardFolder" });
		final String stMainTemplatesFolder = this.getPluginNodeValue(pluginId,
				new String[] { "Templates", "STTemplatesFolder" });
		final String fbdMainTemplatesFolder = this.getPluginNodeValue(pluginId,
				new String[] { "Templates", "FBDTemplatesFolder" });
		final List<String> deviceTypes = this.getPluginParameterListChildrenNames(pluginId,
				new String[] { "DependentSections" });

		// Remove ST standard files
		String folder = AbsolutePathBuilder.getAbsolutePath(templatesFolder) + stStandardTemplatesFolder;
		this.removeFiles(folder, prefix, "_Standard_Template.py", deviceTypes);

		// Remove ST main files
		folder = AbsolutePathBuilder.getAbsolutePath(templatesFolder) + stMainTemplatesFolder;
		this.removeFiles(folder, prefix, "_Template.py", deviceTypes);

		// Remove FBD main files
		folder = AbsolutePathBuilder.getAbsolutePath(templatesFolder) + fbdMainTemplatesFolder;
		this.removeFiles(folder, prefix, "_Template.py", deviceTypes);
	}

	/**
	 * Reads the application name from GeneralData and derives the S7 and Unity project generator
	 * names from it. A missing name skips the step, and an XPath error is logged at FINE and
	 * swallowed, so the upgrade goes on.
	 */
	private void upgradeTo1dot8() {
		final String upgradeToVersion = "1.8";
		if (!this.applyUpdate(upgradeToVersion)) {
			return;
		}

		try {
			final Node applicationNameNode = this.xPathUtils.evaluateNodeExpression(this.docToUpgrade,
					"/default:ConfigurationRoot/default:Parameters/default:ApplicationData/default:ParameterList[@Name='GeneralData']/default:ApplicationNameParameter/@Value");
			if (applicationNameNode == null) {
				return;
			}
			final String applicationName = applicationNameNode.getNodeValue();
			this.setS7ProjectGeneratorParams(applicationName);
			this.setUnityProjectGeneratorParams(applicationName);
		} catch (final XPathExpressionException e) {
			LOGGER.log(Level.FINE, "Exception evaluating node expression: ", e);
		}
	}

	/** Sets the project name if it is empty, and the export folder from the project name */
	private void setS7ProjectGeneratorParams(final String applicationName) throws XPathExpressionException {

		final String[] pathBases = { "/default:ConfigurationRoot/default:Parameters/",
				"default:ParameterList[@Name='TechnicalData']/", "default:ParameterList[@Name='PluginsList']/",
				"*[@Name='S7ProjectGenerator']" };

		final String projNamePath = pathBases[0] + pathBases[1] + pathBases[2] + pathBases[3]
				+ "/*[@Name='Step7Parameters']/*[@Name='ProjectName']";
		String projectName = this.xPathUtils.getNodeValue(this.docToUpgrade, projNamePath);

		// isBlank already covers the empty case. Example: a blank ProjectName with application
		// "APP" becomes "APP", and ExportFolder becomes "APP_exported". A non-blank name is kept
		// and ExportFolder is derived from it.
		if (StringUtils.isEmpty(projectName) || StringUtils.isBlank(projectName)) {
			projectName = applicationName;
			this.xPathUtils.setNodeValue(this.docToUpgrade, projNamePath, applicationName);
		}

		final String exportFolderName = projectName + "_exported";
		final String exportFolderPath = pathBases[0] + pathBases[1] + pathBases[2] + pathBases[3]
				+ "/*[@Name='OutputParameters']/*[@Name='ExportFolder']";
		this.xPathUtils.setNodeValue(this.docToUpgrade, exportFolderPath, exportFolderName);
	}

	private void setUnityProjectGeneratorParams(final String applicationName) throws XPathExpressionException {

		final String[] pathBases = { "/default:ConfigurationRoot/default:Parameters/",
				"default:ParameterList[@Name='TechnicalData']/", "default:ParameterList[@Name='PluginsList']/",
				"*[@Name='UnityProjectGenerator']" };

		// Set ApplicationName.xef to ExportProjectName
		final String exportProjectNamePath = pathBases[0] + pathBases[1] + pathBases[2] + pathBases[3]
				+ "/*[@Name='OutputParameters']/*[@Name='ExportProjectName']";
		final String exportProjectNamePathStr = applicationName + ".xef";
		// ExportProjectName is overwritten unconditionally, e.g. "APP.xef", whatever value it held
		// before.
		this.xPathUtils.setNodeValue(this.docToUpgrade, exportProjectNamePath, exportProjectNamePathStr);

		// If the parameter is not set, set the same name as the application to .stu
		try {
			final String finalPathPath = pathBases[0] + pathBases[1] + pathBases[2] + pathBases[3]
					+ "/*[@Name='UnityParameters']/*[@Name='FinalProjectPath']";
			final String finalPathPathValue = this.xPathUtils.getNodeValue(this.docToUpgrade, finalPathPath);
			// Only an empty FinalProjectPath is replaced. A whitespace-only value is kept, unlike
			// the blank check used for the S7 project name.
			if (StringUtils.isEmpty(finalPathPathValue)) {
				this.xPathUtils.setNodeValue(this.docToUpgrade, finalPathPath, applicationName + ".stu");
			}
		} catch (final XPathExpressionException e) {
			LOGGER.log(Level.FINE, "Exception evaluating node expression: ", e);
			// An XPath failure here returns early, so SplitProgramSubfolder is left unchanged.
			return;
		}

		// Set SplitProgramSubfolder
		final String splitProgramSubfolderPath = pathBases[0] + pathBases[1] + pathBases[2] + pathBases[3]
				+ "/*[@Name='OutputParameters']/*[@Name='SplitProgramSubfolder']";
		final String splitProgramSubfolderPathStr = applicationName + "_split";
		// Example: application "APP" gives SplitProgramSubfolder "APP_split".
		this.xPathUtils.setNodeValue(this.docToUpgrade, splitProgramSubfolderPath, splitProgramSubfolderPathStr);
	}

	/**
	 * Removes the files of the specified list
	 */
	private void removeFiles(final String path, final String prefix, final String suffix, final List<String> items) {
		// Each file name is path + prefix + item + suffix. Missing files are skipped silently, and
		// a failed delete is only logged as a warning, never thrown.
		for (final String item : items) {
			final File file = new File(path + prefix + item + suffix);

			if (file.exists() && !file.delete()) {
				final String message = "The file could not be deleted: " + file.getAbsolutePath();
				CpcConfigFileUpgrade.LOGGER.log(Level.WARNING, message);
			}
		}
	}

	/**
	 * Get the node value from an plugin parameter list
	 */
	private String getPluginNodeValue(final String pluginId, final String[] params) {
		try {
			final String path = this.getParameterXpathExpression(params) + "/@Value";
			final Node node = this.xPathUtils.evaluateNodeExpression(this.docToUpgrade,
					"/default:ConfigurationRoot/default:Parameters/default:ParameterList[@Name='TechnicalData']/default:ParameterList[@Name='PluginsList']/*[@Name='"
							+ pluginId + "']" + path);
			if (node == null) {
				return "";
			}
			return node.getNodeValue();
		} catch (final XPathExpressionException e) {
			LOGGER.log(Level.FINE, "Exception getting the plugin node value", e);
			return "";
		}
	}

	private String getParameterXpathExpression(final String[] params) {
		final StringBuilder pathBuilder = new StringBuilder();

		for (final String param : params) {
			pathBuilder.append("/*[@Name='").append(param).append("']");
		}
		return pathBuilder.toString();
	}

	/**
	 * Collects the Name attribute of every child element of the selected parameter list, in
	 * document order; an XPath error yields an empty list.
	 */
	private List<String> getPluginParameterListChildrenNames(final String pluginId, final String[] params) {
		final List<String> list = new ArrayList<>();
		final String path = this.getParameterXpathExpression(params) + "/*";

		final NodeList nodeList;
		try {
			nodeList = this.xPathUtils.evaluateNodeSetExpression(this.docToUpgrade,
					"/default:ConfigurationRoot/default:Parameters/default:ParameterList[@Name='TechnicalData']/default:ParameterList[@Name='PluginsList']/*[@Name='"
							+ pluginId + "']" + path);
		} catch (final XPathExpressionException e) {
			CpcConfigFileUpgrade.LOGGER.log(Level.FINE, "Exception getting the NodeList", e);
			return list;
		}

		for (int i = 0; i < nodeList.getLength(); i++) {
			try {
				final Node node = nodeList.item(i);
				// Non-element nodes have null attributes and elements without Name give a null
				// item; the resulting NullPointerException is caught so such children are skipped.
				final String name = node.getAttributes().getNamedItem("Name").getNodeValue();
				list.add(name);
			} catch (final NullPointerException e) {
				CpcConfigFileUpgrade.LOGGER.log(Level.FINE, "Null pointer exception getting the node name", e);
			}
		}
		return list;
	}
}
