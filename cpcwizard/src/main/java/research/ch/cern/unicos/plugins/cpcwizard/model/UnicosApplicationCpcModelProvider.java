package research.ch.cern.unicos.plugins.cpcwizard.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.StringUtils;

import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelException;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelProvider;

/**
 * Model provider for the Cpc wizard.
 */
public class UnicosApplicationCpcModelProvider extends UnicosApplicationModelProvider {

  /** The IO commissioning rules file of the config (the model's is the S7 one). */
  private static final String COMMISSIONING_RULES = "/parameters/applicationData/parameterList[name='IOCommissioning']/*[name='CommissioningRules']";

  private String plcParametersPath;

  private String plcTypeName;

 private static final Logger LOGGER = Logger.getLogger(UnicosApplicationCpcModelProvider.class.getName());

  public void setPlcParameters(String plcParametersPath, String plcTypeName) {
    this.plcParametersPath = plcParametersPath;
    this.plcTypeName = plcTypeName;
  }

  /**
   * {@inheritDoc}
   * <p>
   * Will check that the path to the PLC parameters file has been set before proceeding.
   * </p>
   */
  @Override
  public XMLConfigMapper create(String applicationPath) throws UnicosApplicationModelException {
    // The parameters are checked before super.create, so a missing path or type name fails before
    // any model is built.
    checkRequiredParameters();

    XMLConfigMapper config = super.create(applicationPath);
    if ("Schneider".equals(plcTypeName)) {
      config.setNodeValue(COMMISSIONING_RULES, "Resources/UnityCodeGenerator/IOCommissioning.py");
    }

    try {
      return addPlcDeclarationToConfig(config, this.plcParametersPath, this.plcTypeName);
    } catch (UnicosApplicationModelException e) {
      // A failed create leaves no application behind, so the folder can be created again.
      new File(applicationPath, CONFIG_FILE_NAME).delete();
      throw e;
    }
  }

  private XMLConfigMapper addPlcDeclarationToConfig(XMLConfigMapper config, String parametersPath, String plcName)
      throws UnicosApplicationModelException {
    // try-with-resources closes the parameters stream whether addPlcDeclaration returns or throws.
    try (InputStream is = new FileInputStream(new File(parametersPath))) {
      addPlcDeclaration(config, is, plcName);
    } catch (FileNotFoundException e) {
      // FileNotFoundException is a subclass of IOException, so this catch must stay first to get
      // its specific message.
      throwException("The PLC configuration file does not exist: " + parametersPath, e);
    } catch (IOException e) {
      throwException(e.getMessage(), e);
    }
    return config;
  }

  /**
   * Checks that the required parameters have been set.
   *
   * @throws UnicosApplicationModelException
   *           If any of the required parameters has not been initialized.
   */
  private void checkRequiredParameters() throws UnicosApplicationModelException {
    // isEmpty treats both null and "" as unset; a whitespace-only value passes.
    if (StringUtils.isEmpty(this.plcParametersPath)) {
      throwException("The path to the PLC parameters file has not been set.");
    }

    if (StringUtils.isEmpty(this.plcTypeName)) {
      throwException("The PLC type name has not been set");
    }
  }

  /**
   * Adds a PLC declaration to the config.
   *
   * @param config
   *          The config holding the application information.
   * @param is
   *          The stream containing plc parameters values.
   * @param plcName
   *          The name of the PLC to be added. Should be used as a suffix to build the declaration class.
   * @throws UnicosApplicationModelException
   *           if any exception occurs while getting a PLCDeclaration object.
   */
  private void addPlcDeclaration(XMLConfigMapper config, InputStream is, String plcName) throws UnicosApplicationModelException {
    // Use reflection to create an object containing the PLC parameters
    String plcDeclarationClass = "research.ch.cern.unicos.parametershandling." + plcName + "PLC";
    try {
      // The lookup is case-sensitive: plcName "Tia" resolves to
      // research.ch.cern.unicos.parametershandling.TiaPLC.
      Class<?> clazz = Class.forName(plcDeclarationClass);
      config.addPlcDeclaration(clazz, is);
      // The config is saved only after the declaration has been added; an unknown class leaves the
      // file unsaved.
      config.saveXML();
    } catch (ClassNotFoundException e) {
      throwException("The PLC declaration class does not exist: " + plcDeclarationClass, e);
    }
  }

  /**
   * Method used to retrieve the upgrade model configuration for upgrading the application.
   *
   * @param upgradeResourcesPackage
   *          The upgrade resources for the application.
   * @param projectPath
   *          The project path.
   * @return The Configuration Model (Config).
   * @throws UnicosApplicationModelException
   *           If any exception occurs while retrieving the model.
   */
  public XMLConfigMapper getUpgradeModelConfig(UabResource upgradeResourcesPackage, final String projectPath)
      throws UnicosApplicationModelException {
    XMLConfigMapper config = getConfig(copyModelConfigResource());
    XMLConfigMapper appConfig = getConfig(new FileSystemResource(projectPath + "/UnicosApplication.xml"));

    String plcManufacturer = getPlcManufacturer(appConfig);
    String plcTypeName = plcManufacturer;

    // "tia" in any case is normalized two ways: "TIA" for the parameters file name, "Tia" for the
    // declaration class. Other manufacturers use the same name for both.
    if (plcManufacturer.equalsIgnoreCase("tia")) {
      plcManufacturer = "TIA";
      plcTypeName = "Tia";
    }

    return addPlcDeclarationToConfig(config, projectPath + "/Resources/PlcParams/" + plcManufacturer + ".xml", plcTypeName);
  }

  /**
   * Get the plc manufacturer.
   * 
   * @param config
   *          The config holding the application info.
   * @return The plc manufacturer.
   */
  private String getPlcManufacturer(XMLConfigMapper config) throws UnicosApplicationModelException {
    String plcManufacturer = "";
    try {
      // Only the first declaration is used, with a trailing "PLC" removed, e.g. "TiaPLC" gives
      // "Tia". An empty list is reported as a model exception.
      plcManufacturer = config.getPLCDeclarations().get(0).getClass().getSimpleName().replaceAll("PLC$", "");
    } catch (IndexOutOfBoundsException e) {
      throwException("No PLC declarations found in the UnicosApplication.xml file.", e);
    }
    // This is reached only when a declaration was found, because throwException always throws.
    return plcManufacturer;
  }

  private void throwException(String msg) throws UnicosApplicationModelException {
    LOGGER.log(Level.SEVERE, msg);
    throw new UnicosApplicationModelException(msg);
  }

  /**
   * The cause is written only to the log; the thrown exception carries just the message.
   */
  private void throwException(String msg, Throwable t) throws UnicosApplicationModelException {
    LOGGER.log(Level.SEVERE, msg, t);
    throw new UnicosApplicationModelException(msg);
  }

}
