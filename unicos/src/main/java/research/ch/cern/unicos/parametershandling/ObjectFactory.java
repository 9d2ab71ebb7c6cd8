/*
 * Provides a JAXB registry of factory methods, one for each element class of this package. Each
 * method returns a new, empty instance built with its no-argument constructor, leaving every field
 * unset for the caller or the unmarshaller to fill in. The nested PLCType classes of SchneiderPLC,
 * SiemensPLC and TiaPLC get their own methods, named by joining the outer and inner class names.
 */
package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The registry annotation lets a JAXB context built on this package find these factory methods.
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * A public no-argument constructor lets JAXB instantiate the factory itself.
   */
  public ObjectFactory() {
  }

  /**
   * The returned list has a null items field until getItems() first creates it.
   */
  public ParameterList createParameterList() {
    return new ParameterList();
  }

  public HexParameter createHexParameter() {
    return new HexParameter();
  }

  public StringParameter createStringParameter() {
    return new StringParameter();
  }

  /**
   * Date resolves to this package's own Date class, since java.util.Date is not imported.
   */
  public Date createDate() {
    return new Date();
  }

  public ClassParameter createClassParameter() {
    return new ClassParameter();
  }

  /**
   * Only the nested type is created here, not its enclosing SchneiderPLC.
   */
  public SchneiderPLC.PLCType createSchneiderPLCPLCType() {
    return new SchneiderPLC.PLCType();
  }

  public OptionalPathParameter createOptionalPathParameter() {
    return new OptionalPathParameter();
  }

  public PathParameter createPathParameter() {
    return new PathParameter();
  }

  public PLCNumber createPLCNumber() {
    return new PLCNumber();
  }

  public SchneiderPLC createSchneiderPLC() {
    return new SchneiderPLC();
  }

  public PLCName createPLCName() {
    return new PLCName();
  }

  public ConfigurationRoot createConfigurationRoot() {
    return new ConfigurationRoot();
  }

  public Parameters createParameters() {
    return new Parameters();
  }

  public ConfigInfo createConfigInfo() {
    return new ConfigInfo();
  }

  public Contact createContact() {
    return new Contact();
  }

  /**
   * As with the Schneider type, only the nested class is built.
   */
  public SiemensPLC.PLCType createSiemensPLCPLCType() {
    return new SiemensPLC.PLCType();
  }

  public BooleanParameter createBooleanParameter() {
    return new BooleanParameter();
  }

  public Parameter createParameter() {
    return new Parameter();
  }

  public PositiveIntegerParameter createPositiveIntegerParameter() {
    return new PositiveIntegerParameter();
  }

  public IPAddress createIPAddress() {
    return new IPAddress();
  }

  public Comment createComment() {
    return new Comment();
  }

  public UniqueID createUniqueID() {
    return new UniqueID();
  }

  /**
   * Only TiaPLC.PLCType is built here, without its enclosing TiaPLC.
   */
  public TiaPLC.PLCType createTiaPLCPLCType() {
    return new TiaPLC.PLCType();
  }

  public SiemensPLC createSiemensPLC() {
    return new SiemensPLC();
  }

  public IntegerParameter createIntegerParameter() {
    return new IntegerParameter();
  }

  public ApplicationNameParameter createApplicationNameParameter() {
    return new ApplicationNameParameter();
  }

  public ApplicationDataType createApplicationDataType() {
    return new ApplicationDataType();
  }

  public Version createVersion() {
    return new Version();
  }

  public DateTimeParameter createDateTimeParameter() {
    return new DateTimeParameter();
  }

  public PLCDeclarations createPLCDeclarations() {
    return new PLCDeclarations();
  }

  public Description createDescription() {
    return new Description();
  }

  public TiaPLC createTiaPLC() {
    return new TiaPLC();
  }

  public Name createName() {
    return new Name();
  }

}
