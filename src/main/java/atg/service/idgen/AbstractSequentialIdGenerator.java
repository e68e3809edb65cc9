package atg.service.idgen;

import atg.core.util.ResourceUtils;
import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

//------------------------------------------------------------------------------
/**
 * AbstractSequentialIdGenerator includes basic logic for
 * managing and generating sequential numbers in dynamic IdSpaces.
 */

public abstract
class AbstractSequentialIdGenerator extends GenericService
	implements IdGenerator
{

  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/AbstractSequentialIdGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Resource bundle stuff
  //-------------------------------------

  protected static ResourceBundle sResourceBundle = null;
  protected static String RESOURCE_BUNDLE_NAME =
      "atg.service.idgen.IdGenResources";
  protected static String ERR_UNSUPPORTED = "ERR_UNSUPPORTED";
  protected static String ERR_BAD_SPACE = "ERR_BAD_SPACE";
  protected static String ERR_ROLLBACK = "ERR_ROLLBACK";

  //-------------------------------------
  /**
   * Spaces of numbers
   */
  protected Map mSpaces = Collections.synchronizedMap(new HashMap(89));

  //-------------------------------------
  /**
   * Property: defaultIdSpaceName
   * For most applications, especially simple ones, there is only a single
   * domain of IDs.  All IDs are unique to that domain.  Other services
   * can access and use ID numbers in this domain, either in name, or
   * by accessing the default IdSpace object of this IdGenerator.
   */

  String mDefaultIdSpaceName = "__default__";
  /**
   * Once a default IdSpace object is set, its own name wins and the argument is ignored, so the
   * name and the object never disagree.
   */
  public void setDefaultIdSpaceName(String pDefaultIdSpaceName)
  {
    if (getDefaultIdSpace() == null)
      mDefaultIdSpaceName = pDefaultIdSpaceName;
    else
      mDefaultIdSpaceName = getDefaultIdSpace().getName();
  }
  public String getDefaultIdSpaceName()
  {
    return mDefaultIdSpaceName;
  }

  //-------------------------------------
  // Property defaultIdSpace
  //-------------------------------------

  IdSpace mDefaultIdSpace;
  /**
   * The name is taken from the space, so a null argument throws NullPointerException here.
   */
  public void setDefaultIdSpace(IdSpace pDefaultIdSpace)
  {
    mDefaultIdSpace = pDefaultIdSpace;
    mDefaultIdSpaceName = mDefaultIdSpace.getName();
  }
  public IdSpace getDefaultIdSpace()
  {
    return mDefaultIdSpace;
  }

  //-------------------------------------
  // Property autoCreate
  //-------------------------------------

  /**
   * autoCreate
   */
  boolean mAutoCreate = true;

  /**
   * Property: autoCreate
   * Specify whether requests for unknown IdSpace names should create
   * that IdSpace. If the AutoCreate flag is false, then any attempt
   * to generate a number with an unknown IdSpace will result in a
   * failed generation.
   */
  public void setAutoCreate(boolean pAutoCreate)
  {
    mAutoCreate = pAutoCreate;
  }
  /**
   * Property: autoCreate
   */
  public boolean getAutoCreate() { return mAutoCreate; }  
  /**
   * Property: autoCreate
   */
  public boolean isAutoCreate() { return mAutoCreate; }  


  //-------------------------------------
  /**
   * Generate a Long in the default id space.
   *
   * @return the Long
   * @exception IdGeneratorException thrown if the Long cannot be generated
   */
  public long generateLongId()
    throws IdGeneratorException
  {
    return generateLongId(getDefaultIdSpaceName());
  }
  /**
   * Generate a String in the default id space.
   *
   * @return the String
   * @exception IdGeneratorException thrown if the String cannot be generated
   */
  public String generateStringId()
    throws IdGeneratorException
  {
    return generateStringId(getDefaultIdSpaceName());
  }

  /**
   * Generate a Long.
   *
   * @param pIdSpaceName the name of the space in which to generate the Long
   * @return the Long
   * @exception IdGeneratorException thrown if the Long cannot be generated
   */
  public long generateLongId(String pIdSpaceName)
    throws IdGeneratorException
  {
    IdSpace space = findIdSpace(pIdSpaceName);

    // Reached when the name is null and no default is set, or the name is unknown and autoCreate
    // is false.
    if (space == null)
      throw new IdGeneratorException("null id space");
    if (isLoggingDebug())
      logDebug("generateLongId, space before=" + space);

    long answer = getLongId(space);

    if (isLoggingDebug())
      logDebug("generateLongId, id=" + answer + ", space after=" + space);
    
    // The hook receives the name as passed, which may be null for the default space.
    return postGenerateLongId(pIdSpaceName, answer);
  }
  /**
   * Generate a String.
   *
   * @param pIdSpaceName the name of the space in which to generate the String
   * @return the String
   * @exception IdGeneratorException thrown if the String cannot be generated
   */
  public String generateStringId(String pIdSpaceName)
    throws IdGeneratorException
  {
    IdSpace space = findIdSpace(pIdSpaceName);

    if (space == null)
      throw new IdGeneratorException("null id space");

    if (isLoggingDebug())
      logDebug("generateStringId, space before=" + space);
    
    String answer = getStringId(space);

    if (isLoggingDebug())
      logDebug("generateStringId, id=" + answer + "space after=" + space);

    return postGenerateStringId(pIdSpaceName, answer);
  }

  /**
   * The space that ids of the given name are generated in, created if autoCreate is set, or null.
   */
  private IdSpace findIdSpace(String pIdSpaceName)
    throws IdGeneratorException
  {
    // A null name uses the default space object directly, not the map, so it works even after
    // removeAllIdSpaces has dropped the default from the map.
    if (pIdSpaceName == null)
      return getDefaultIdSpace();

    // Lookup, creation and add run under one lock on mSpaces, so two threads asking for the same
    // new name end up sharing one space. addIdSpace takes the same lock again, which Java
    // allows.
    synchronized (mSpaces) {
      IdSpace space = (IdSpace) mSpaces.get(pIdSpaceName);
      if (space == null && isAutoCreate()) {
        // An auto-created space starts at 1, so its first generated id is 1.
        addIdSpace(new IdSpace(pIdSpaceName, 1L));
        // fetch the space as stored by addIdSpace:
        space = (IdSpace) mSpaces.get(pIdSpaceName);
      }
      return space;
    }
  }

  /**
   * Get a copy of the IdSpace with a specified name.
   *
   * @return an IdSpace, or null, if the name is invalid
   */
  public IdSpace getIdSpace(String pName)
  {
    // Callers get the result of clone(), not the stored instance.
    IdSpace original = (IdSpace) mSpaces.get(pName);
    if (original != null)
      return (IdSpace) original.clone();
    else
      return null;
  }


  //-------------------------------------
  /**
   * Get all the id spaces in use in this generator.
   *
   * @return a Map from names to IdSpaces
   */
  public Map getIdSpaces()
  {
    Map answer = new HashMap(11);

    synchronized (mSpaces) {
      Iterator i = mSpaces.values().iterator();
      while (i.hasNext()) {
        IdSpace orig = (IdSpace) i.next();
        IdSpace copy = (IdSpace) orig.clone();
        answer.put(copy.getName(), copy);
      }
    }
    
    return answer;
  }

  //-------------------------------------
  /**
   * add an IdSpace
   */
  public boolean addIdSpace(IdSpace pSpace)
    throws IdGeneratorException
  {
   // Null is rejected before the map lock is taken.
   if (pSpace == null)
     throw new IdGeneratorException("attempt to add null space");

    String name = pSpace.getName();

    // Checking and putting under one lock means an existing space is never replaced; a second
    // space with the same name gets false.
    synchronized (mSpaces) {
      if (mSpaces.containsKey(name))
        return false;
      else
      {
        mSpaces.put(name, pSpace);
        return true;
      }
    }
  }

  //-------------------------------------
  /**
   * remove an IdSpace
   */
  public boolean removeIdSpace(IdSpace pSpace)
    throws IdGeneratorException
  {
   if (pSpace == null)
     throw new IdGeneratorException("attempt to remove null space");

    // Removal is by name only, so whatever space is registered under that name is removed, even if
    // it is a different instance.
    return mSpaces.remove(pSpace.getName()) != null;
  }

  /**
   * remove all IdSpaces, including default
   */
  public void removeAllIdSpaces()
    throws IdGeneratorException
  {
    // Only the map is cleared; the default space object stays in mDefaultIdSpace.
    mSpaces.clear();
  }

  /**
   * initialize
   */
  public void initialize()
    throws IdGeneratorException
  {
    // Clearing and re-adding happen under one lock, so code that locks mSpaces never sees the map
    // without its default. The existing default instance, and its seed, is kept across calls; all
    // other spaces are dropped.
    synchronized (mSpaces) {
      removeAllIdSpaces();
      if (getDefaultIdSpace() == null)
        setDefaultIdSpace(new IdSpace(getDefaultIdSpaceName(), 1L));
      addIdSpace(getDefaultIdSpace());
    }
  }

  //-------------------------------------
  /**
   * Post generation
   */
  protected long postGenerateLongId(String pIdSpaceName, long pCandidateId)
    throws IdGeneratorException
  {
    // Identity by default; subclasses override this hook to check or change the candidate.
    return pCandidateId;
  }
  /**
   * Post generation
   */
  protected String postGenerateStringId(String pIdSpaceName, String pCandidateId)
    throws IdGeneratorException
  {
    return pCandidateId;
  }

  //-------------------------------------
  /**
   * Generate a single number from a space: return the current seed
   * and advance it by one.
   */
  long getLongId(IdSpace pSpace)
    throws IdGeneratorException
  {
    // Allocate a unique value:
    long seed;

    // Read and increment happen under the space's monitor, so two callers never get the same
    // value. A seed of 5 returns 5 and leaves 6.
    synchronized (pSpace) {
      seed = pSpace.getSeed();
      pSpace.setSeed(seed + 1);
    }
    return seed;
  }


  //-------------------------------------
  /**
   * Convert a long to a string.
   */
  String longToString(long pLong)
  {
    return String.valueOf(pLong);
  }

  //-------------------------------------
  /**
   * Return the next number as a string, with the space's prefix
   * and suffix added if they are set.
   */
  String getStringId(IdSpace pSpace)
    throws IdGeneratorException
  {
    long longValue;
    String prefix;
    String suffix;
    // getLongId locks the same space again, which is reentrant. The number, prefix and suffix are
    // therefore read as one consistent snapshot.
    synchronized (pSpace) {
      longValue = getLongId(pSpace);
      prefix = pSpace.getPrefix();
      suffix = pSpace.getSuffix();
    }
    String answer = longToString(longValue);

    // Prefix "A", suffix "x" and value 42 give "A42x"; with neither set the bare number is
    // returned.
    if (prefix != null || suffix != null)
    {
      StringBuffer sb = new StringBuffer(answer.length() + 20);
      if (prefix != null) sb.append(prefix);
      sb.append(answer);
      if (suffix != null) sb.append(suffix);
      answer = sb.toString();
    }
    return answer;
  }

  // ---------------------------------------------------------------------------
  /**
   * doStartService
   */
  public void doStartService()
    throws ServiceException
  {
    // Startup skips initialize entirely in this mode, leaving the spaces as they are.
    if (DynamoEnv.isAvoidingDatabaseAccess())
      return;

    if (isLoggingDebug())
      logDebug("IdGenerator starting up");
    try
    {
      // The error is logged here, then wrapped into a ServiceException below so the start fails.
      try {
        initialize();
      } catch (IdGeneratorException ide) {
        if (isLoggingError()) logError(ide);
        throw ide;
      }
      if (isLoggingDebug())
        logDebug("IdGenerator started up successfully");
      if (isLoggingDebug())
        logDebug("idgen: " + this);
    }
    catch (IdGeneratorException ide)
    {
      throw new ServiceException(ide);
    }
  }

  // ---------------------------------------------------------------------------
  /**
   * toString
   */

  public String toString()
  {
    StringBuffer builder = new StringBuffer();

    String className = getClass().getName();
    // With no package, lastIndexOf gives -1, so start is 0 and the whole name is used.
    int start = className.lastIndexOf('.') + 1;
    if (start < 0) start = 0;
    String name;
    try {
      name = className.substring(start);
    }
    catch (IndexOutOfBoundsException e) {
      name = className;
    }

    builder.append("\n[").append(name);
    builder.append(", autoCreate = ").append(getAutoCreate()).append('\n');

    Set s = mSpaces.entrySet();
    // Iterating a synchronizedMap view requires holding the map's own lock.
    synchronized (mSpaces) {
      Iterator i = s.iterator();
      while (i.hasNext()) {
        Map.Entry e = (Map.Entry) i.next();
        builder.append("  ");
        builder.append(e.getKey());
        builder.append("->");
        builder.append(e.getValue());
        builder.append('\n');
      }
    }
    builder.append(']');

    return builder.toString();
  } // toString


  //-------------------------------------
  /**
   * Set a space's seed to some number.
   * Not supported here: always throws an IdGeneratorException.
   */
  public void setHighWaterMark(String pIdSpaceName,
                               long pHighWaterMark)
    throws IdGeneratorException
  {
    // Always throws here; the message is the key ERR_UNSUPPORTED itself, not formatted text.
    throw new IdGeneratorException(ERR_UNSUPPORTED);
  }

  //---------------------------------------------------------------------------
  /**
   * Format an error message with an array of parameters
   */
  public static String format(String pMsgKey, Object[] pArgs)
  {
    try {
        ResourceBundle bundle = getBundle();
        String msg = ResourceUtils.getMsgResource(
          pMsgKey, getResourceBundleName(), bundle, pArgs);
        return msg;
    } catch (MissingResourceException mre) {
      // A missing bundle or key yields placeholder text instead of an exception.
      return "no text, ERR_CODE=" + pMsgKey;
    }
  }
  /**
   * Format an error message with no parameters
   */
  public static String format(String pMsgKey)
  {
    return format(pMsgKey, (Object[]) null);
  }
  /**
   * Format an error message with one parameter
   */
  public static String format(String pMsgKey, Object pArg)
  {
    Object[] args = new Object[] { pArg };
    System.out.println("format("+pMsgKey+","+pArg);
    return format(pMsgKey, args);
  }
  /**
   * Format an error message with two parameters
   */
  public static String format(String pMsgKey, Object pArg1, Object pArg2)
  {
    Object[] args = new Object[] { pArg1, pArg2 };
    return format(pMsgKey, args);
  }
  public static String getResourceBundleName()
    { return RESOURCE_BUNDLE_NAME; }
  protected static ResourceBundle getBundle()
  {
    // The bundle is loaded on first use and then reused.
    if (sResourceBundle == null)
      sResourceBundle = ResourceUtils.getBundle(getResourceBundleName());
    return sResourceBundle;
  }

} // class AbstractSequentialIdGenerator
