package atg.service.idgen;

import java.util.Map;

/**
 * Generate numbers and manage namespaces for use in an application.
 *
 * The methods of IdGenerator specifically state that
 * IdGeneratorException's are thrown.
 */
public
interface IdGenerator
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/IdGenerator.java#2 $$Change: 651448 $";

  /**
   * defaultIdSpace
   */
  public IdSpace getDefaultIdSpace();

  /**
   * Generate a Long.
   */
  public long generateLongId() throws IdGeneratorException;
  /**
   * Generate a String.
   */
  public String generateStringId() throws IdGeneratorException;

  /**
   * Generate a Long.
   *
   * @param pIdSpaceName the name of the space in which to generate the Long
   * @return the Long
   * @exception IdGeneratorException thrown if the Long cannot be generated
   */
  public long generateLongId(String pIdSpaceName) throws IdGeneratorException;

  /**
   * Generate a String.
   *
   * @param pIdSpaceName the name of the space in which to generate the String
   * @return the String
   * @exception IdGeneratorException thrown if the String cannot be generated
   */
  public String generateStringId(String pIdSpaceName) throws IdGeneratorException;

  /**
   * Get an IdSpace with a specified name.
   *
   * @param pName name of the space
   * @return the space, or null if the space could not be found
   */
  public IdSpace getIdSpace(String pName);

  /**
   * Get a Map (a copy) containing both the names and the IdSpaces currently
   * used by this IdGenerator.
   *
   * @return a Map from names to IdSpaces.
   */
  public Map getIdSpaces();

  /**
   * Add an IdSpace
   *
   * @param pSpace the space
   * @return true: the space was added.  False: the space was already present
   */
  public boolean addIdSpace(IdSpace pSpace) throws IdGeneratorException;

  /**
   * Specify whether requests for unknown IdSpace names should create
   * that IdSpace. If the AutoCreate flag is false, then any attempt
   * to generate a number with an unknown IdSpace will result in a
   * failed generation.
   */
  public void setAutoCreate(boolean pAutoCreate);
  /**
   * Property: autoCreate
   */
  public boolean getAutoCreate();
  /**
   * Property: autoCreate
   */
  public boolean isAutoCreate();

  /**
   * Remove an IdSpace.
   *
   * @param pSpace the space to be removed
   * @return true: the space was removed.  False: the space did not exist
   */
  public boolean removeIdSpace(IdSpace pSpace) throws IdGeneratorException;
  /**
   * Remove all IdSpaces, including default
   */
  public void removeAllIdSpaces() throws IdGeneratorException;

  /**
   * AbstractSequentialIdGenerator drops all spaces here and re-adds the default one.
   * FileIdGenerator instead reloads the spaces from its data file.
   */
  public void initialize() throws IdGeneratorException;
}
