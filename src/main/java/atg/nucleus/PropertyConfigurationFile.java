package atg.nucleus;

import atg.core.util.StringUtils;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents what does not have a better name unfortunately. <p>
 *
 * Given a file system containing a tree of property files, a PropertyConfigurationFile
 * is a single property file contained within that structure. <p>
 *
 * The term "property" is an overloaded one in this context. In other <i>ATG </i>interfaces
 * <strong>properties </strong>usually means a bean's properties; that is the value
 * bindings between a bean's setter/getter methods and an arbitrary object's property
 * names. In this class, <strong>properties </strong>means a group of key-value
 * pairs, which may or may not be bound to a bean's properties.
 * <p><strong>properties </strong>are found in <strong>files </strong>in the <i>Nucleus</i>
 * configuration file system; the file system itself is represented by a VirtualFileSystem.
 * <p>
 * PropertyConfigurationFinder aggregates property files from the configuration file
 * system into a Configuration object. This class is used by PropertyConfigurationFinder
 * to represent the raw data of one file, before the data values are processed into the
 * Configuration object.
 *
 * @see PropertyConfigurationFinder
 */
public class PropertyConfigurationFile
{
  /**
   * Static version string.
   */
  @SuppressWarnings ("hiding")
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyConfigurationFile.java#2 $$Change: 651448 $";
    
  /**
   * This variable controls the amount of time we wait before re-checking the cached
   * properties files we've loaded.  Its value is in milliseconds.
   */
  public static final long CACHED_PROPERTIES_TIMEOUT = 30000L; // 30 seconds
  
  /**
   * The property file in the configuration file system.
   */
  transient VirtualFile mFile;

  /**
   * The configuration file system.
   */
  transient VirtualFileSystem mConfigSystem;

  /**
   * The URL string of the property file.
   */
  String mVirtualFileExternalForm;

  /**
   * The contents of the property file.
   */
  String mContents;

  /**
   * The properties.
   */
  Properties mProperties;

  /**
   * Is this property file "specific"?
   */
  boolean mSpecific;

  /** Cache of VirtualFile -> PropertyConfigurationFile. */
  static ConcurrentHashMap<VirtualFile, CachedPropertyConfigurationFile> sVirtualFileToPropertiesCache = 
    new ConcurrentHashMap<VirtualFile, CachedPropertyConfigurationFile>();
  
  //------------------------------------
  /**
   * Construct a PropertyConfigurationFile from a property file
   * in a configuration file system, accessed through a VirtualFileSystem.
   */
  public PropertyConfigurationFile (VirtualFile pFile, VirtualFileSystem pConfigSystem, boolean pSpecific)
    throws IOException
  {
    this(pFile, pConfigSystem, pSpecific, (PropertiesFileLoader)null);
  }

  //------------------------------------
  /**
   * Construct a PropertyConfigurationFile from a property file
   * in a configuration file system, accessed through a VirtualFileSystem.
   * This constructor can accept a PropertiesFileLoader whose exclusive responsibility
   * is to load a properties file.
   */
  public PropertyConfigurationFile (VirtualFile pFile, VirtualFileSystem pConfigSystem, 
                                    boolean pSpecific, PropertiesFileLoader pPropertiesFileLoader)
    throws IOException
  {
    mFile = pFile;
    mConfigSystem = pConfigSystem;
    mSpecific = pSpecific;
    readPropertiesFile(pPropertiesFileLoader);
  }

  //------------------------------------
  /**
   * Uses the PropertiesFileLoader to read the file and if PropertiesFileLoader is null
   * then uses an InputStream to read the file.
   */
  void readPropertiesFile(PropertiesFileLoader pPropertiesFileLoader) throws IOException {
    // For GLOBAL.properties the loader argument goes unused. The content comes from the shared
    // cache entry, which was read with no loader.
    if (!loadFromCached(pPropertiesFileLoader)) {
      // This file is not cached, so read the properties file directly.
      mProperties = new Properties();
      mContents = readPropertiesFileInternal(pPropertiesFileLoader, mFile, mProperties);
    }
  }

  /**
   * Handles reading the properties file after we've determined what type of property file
   * loader we should attempt to use.
   * 
   * @param pFile the virtual file representing the properties file we want to read
   * @param pProperties properties object we want to load the contents of the file into
   * @return String contents of the properties file we've read
   * @throws IOException
   */
  String readPropertiesFileInternal(PropertiesFileLoader pPropertiesFileLoader, 
                                    VirtualFile pFile, Properties pProperties) 
    throws IOException
  {
    String strContents;
    if (pPropertiesFileLoader == null) {
      // No loader given; read the file the standard way.
      byte[] byteContents = VirtualFileUtils.readBytes(pFile);
      // The same bytes feed both the contents string and the parser, so the file is read once. new
      // String decodes with the platform default charset, while Properties.load(InputStream)
      // decodes ISO 8859-1, so non-ASCII text can differ between the two.
      strContents = new String(byteContents);
      ByteArrayInputStream bin = new ByteArrayInputStream(byteContents);
      pProperties.load(bin);
    }
    else {
      strContents = pPropertiesFileLoader.loadAndRead(pProperties, pFile);
    }
    return strContents;
  }

  //------------------------------------
  /**
   * Return the contents of the property file.
   */
  public String getContents ()
  {
    return mContents;
  }
  
  //------------------------------------
  /**
   * Return the properties.
   */
  public Properties getProperties ()
  {
    return mProperties;
  }
  
  //------------------------------------
  /**
   * Return the property file.
   */
  public VirtualFile getFile ()
  {
    return mFile;
  }

  //------------------------------------
  /**
   * Return the configuration file system that this property file belongs to.
   */
  public VirtualFileSystem getConfigSystem ()
  {
    return mConfigSystem;
  }

  //------------------------------------
  /**
   * Return the ConfigurationSource that identifies this PropertyConfigurationFile.
   */
  public ConfigurationSource getConfigurationSource ()
  {
    return new ConfigurationSource (mConfigSystem.getDescriptor(),
				    mFile.getAbsolutePath(),
				    mSpecific);
  }

  //------------------------------------
  /**
   * Return the value of mSpecific.
   */
  public boolean isSpecific ()
  {
    return mSpecific;
  }

  //------------------------------------
  /**
   * Display the file name.
   */
  public String toString ()
  {
    return mFile.toString();
  }

  /**
   * Configure this file's properties into the given final and absolute properties.
   * The processing is as follows:
   * <PRE>
   * Foo+=1   // appends value to prior value
   * Bar-=5   // removes from prior values all matches to new value
   * Baz=7    // replaces any prior value
   * Baz^=5   // removes any prior definition of Baz
   * </PRE>
   *
   * @param pFinalProperties properties with which to update
   * @param pAbsoluteProperties properties with absolute values with which to update
   */
  void configureProperties (Properties pFinalProperties, Properties pAbsoluteProperties)
  {
    // Example: for /atg/foo/Bar.properties the prefix is /atg/foo/.
    String prefix = "/" + mFile.getVirtualPath().getParent().getPath("/");
    // Adds the separator only when it is missing, so a prefix that is already / is not doubled.
    if (!prefix.endsWith("/")) prefix = prefix + "/";

    // Properties iterates in hash order, not file order. Within one file, the relative order of
    // keys such as Baz and Baz^ is not defined.
    for (Enumeration e = mProperties.keys(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      String val = mProperties.getProperty(name);
      String absval = toAbsoluteValue(prefix, val);
      // Example: prior value a,b plus Foo+=c gives a,b,c. The absolute value is appended
      // separately, to the prior absolute value.
      if (name.endsWith("+")) {
        name = name.substring(0, name.length() - 1);
        String curval = pFinalProperties.getProperty(name);
	val = (curval == null) ? val : curval + ',' + val;
        String curabsval = pAbsoluteProperties.getProperty(name);
	absval = (curabsval == null) ? absval : curabsval + ',' + absval;
      }
      // Example: prior value a,b,c with Bar-=b gives a,c.
      if (name.endsWith("-")) {
        name = name.substring(0, name.length() - 1);
        String curval = pFinalProperties.getProperty(name);
	if (curval != null) {
	  val = removeValues(curval, val);
	}
 	String curabsval = pAbsoluteProperties.getProperty(name);
	if (curabsval != null) {
	  absval = removeValues(curabsval, absval);
	}       
      }
      // A ^ key removes the plain name but is itself stored, under its ^ name and with its value.
      // It stays until a later plain definition of that name removes it below.
      if (name.endsWith("^")) {
        pFinalProperties.remove(name.substring(0, name.length() - 1));
        pAbsoluteProperties.remove(name.substring(0, name.length() - 1));
      }
      else {
        pFinalProperties.remove(name + "^");
        pAbsoluteProperties.remove(name + "^");
      }
      pFinalProperties.put(name, val);
      pAbsoluteProperties.put(name, absval);
    }
  }

  /**
   * @param pValues comma separated item list
   * @param pValuesToRemove comma separated item list
   * @return comma separated list of values that are in pValues but not in pValuesToRemove
   */
  String removeValues(String pValues, String pValuesToRemove) {
    // Every occurrence of a matching item is dropped. If all items match, the result is an empty
    // string.
    String[] vals = StringUtils.splitStringAtCharacter(pValues, ',');
    String[] valsToRemove = StringUtils.splitStringAtCharacter(pValuesToRemove, ',');
    
    ArrayList listNew = new ArrayList();
    boolean bModified = false;
    for (int i = 0; i < vals.length; ++i) {
      boolean bRemoveItem = false;
      for (int j = 0; j < valsToRemove.length; ++j) {
        if (vals[i].equals(valsToRemove[j])) {
          bRemoveItem = true;
          break;
        }
      }
      if (bRemoveItem) {
        bModified = true;
      }
      else {
        listNew.add(vals[i]);
      }
    }
    // With nothing removed, the original string is returned as is rather than rebuilt.
    if (!bModified) {
      return pValues;
    }
    StringBuilder buf = new StringBuilder();
    int len = listNew.size();
    for (int i = 0; i < len; ++i) {
      if (i != 0) buf.append(",");
      buf.append((String) listNew.get(i));
    }
    return buf.toString();
  } 
  
  /**
   * @param pPrefix absolute path of directory containing pValue, terminated with '/'
   * @param pValue a value [to be added] from a properties file
   * @return an absolute value of pValue, prepending pPrefix if pValue does not
   * begin with '/'.
   */
  String toAbsoluteValue (String pPrefix, String pValue)
  {
    // Example with prefix /atg/foo/: Bar,/x/Y,k=v becomes /atg/foo/Bar,/x/Y,/atg/foo/k=/atg/foo/v.
    // Only the first = splits an item, and both halves are resolved.
    String[] vals = StringUtils.splitStringAtCharacter (pValue, ',');
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < vals.length; ++i) {
      if (i > 0) {
	buf.append(',');
      }
      String val = vals[i];
      int ix = val.indexOf('=');
      if (ix < 0) { // no '=' sign
	buf.append(simpleStringToAbsoluteValue(pPrefix, val));
      }
      else {
	String key = val.substring(0, ix).trim();
	String value = val.substring(ix+1);
	buf.append(simpleStringToAbsoluteValue(pPrefix, key) + '=' +
		   simpleStringToAbsoluteValue(pPrefix, value));
      }
    }
    return buf.toString();
  }

  String simpleStringToAbsoluteValue(String pPrefix, String pValue)
  {
    // Items are trimmed before the test. An empty item becomes the prefix itself.
    String value = pValue.trim();
    return value.startsWith("/")
      ? value 
      : pPrefix + value;
  }

  /**
   * Identifies whether the specified VirtualFile should be cached.
   * @param pFile file to check
   * @return true if file should be cached; false otherwise
   */
  protected boolean shouldCacheFile(VirtualFile pFile) {
    // Only files named exactly GLOBAL.properties, with case-sensitive matching, go through the
    // cache. The finder reads these at every directory level on each lookup.
    if ("GLOBAL.properties".equals(pFile.getName())) {
      return true;
    }

    return false;
  }
  
  /**
   * If the VirtualFile's content is already cached and
   * up to date, just return it.  If a more recent version
   * of the file exists, then create and cache a new
   * version of the file and return it.  If the file does
   * not exist in the cache, then create and cache a new
   * version of the file, and return it.
   * @throws IOException 
   */
  protected boolean loadFromCached(PropertiesFileLoader pPropertiesFileLoader) throws IOException {
    if (!shouldCacheFile(mFile)) {
      return false;
    }

    // Entries are keyed by VirtualFile and are only ever added or replaced here, never removed.
    CachedPropertyConfigurationFile cachedConfigFile =
      sVirtualFileToPropertiesCache.get(mFile);

    // If two threads miss at once, each builds its own entry and the later put replaces the
    // earlier one. Each thread still reads from the entry it built.
    if (cachedConfigFile == null || cachedConfigFile.needsReload()) {

      cachedConfigFile = new CachedPropertyConfigurationFile(mFile, mConfigSystem, mSpecific);
      sVirtualFileToPropertiesCache.put(mFile, cachedConfigFile);
    }

    mContents = cachedConfigFile.getContents();
    // The Properties object is shared by every instance served from this cache entry, so callers
    // must treat it as read-only. configureProperties only reads it.
    mProperties = cachedConfigFile.getProperties();
    return true;
  }
  
  /**
   * Property cache implementation of a property configuration file.  Before the
   * cached content is used we check whether it needs reloading. If so, a new
   * instance is loaded, else the content already loaded is returned.
   */
  static class CachedPropertyConfigurationFile extends PropertyConfigurationFile
  {
    // The timeout limits how often the file's modification time is checked.
    private volatile long mLastChecked;
    private long mLastModified;
    
    /**
     * Construct a CachedPropertyConfigurationFile from a property file
     * in a configuration file system, accessed through a VirtualFileSystem.
     */
    public CachedPropertyConfigurationFile(VirtualFile pVirtualFile,
                                           VirtualFileSystem pConfigSystem,
                                           boolean pSpecific) throws IOException {
      // Passes no loader, so a cached file is always parsed with Properties.load on its raw bytes.
      super(pVirtualFile, pConfigSystem, pSpecific);
    }
    
    /**
     * We determine whether we should reload the PropertiesFile by checking both
     * its last modified time and how long ago we checked it last to handle frequent
     * access times. If we've reached our timeout threshold and the file has been
     * modified, then it needs to be reloaded.
     * 
     * @return true If the PropertiesFile wrapped in this object needs to be reloaded
     * @throws IOException
     */
    protected boolean needsReload() throws IOException {
      // Example: after a check at t=0, a call at t=20000 returns false without touching the file.
      // A call at t=31000 compares lastModified and reloads only if it changed. Only a call that
      // compares lastModified moves mLastChecked forward.
      long lCurrent = System.currentTimeMillis();
      // If we haven't loaded the properties yet then we definitely want to reload it!
      if (mProperties == null || 
          (lCurrent - mLastChecked) > CACHED_PROPERTIES_TIMEOUT) {
        // Even though we've reached our timeout we still should just re-use the file
        // if it hasn't been modified.
        if (mProperties == null || mLastModified != mFile.lastModified()) {
          return true;
        }
        // We've only checked the file now for stale information.
        mLastChecked = lCurrent;
      }
      return false;
    }

    /**
     * This override keeps a cached instance from consulting the cache. The inherited version would
     * call loadFromCached, which for GLOBAL.properties builds another
     * CachedPropertyConfigurationFile and so recurses without end. It runs from the superclass
     * constructor, before this class's field initializers. mLastChecked and mLastModified must
     * therefore stay without initializers, or the values set here would be overwritten.
     */
    @Override
    void readPropertiesFile(PropertiesFileLoader pPropertiesFileLoader) 
    throws IOException
    {
      // Record when the file was checked and its modification time, then load it.
      mLastChecked = System.currentTimeMillis();
      mLastModified = mFile.lastModified();
      mProperties = new Properties();
      mContents = readPropertiesFileInternal(pPropertiesFileLoader, mFile, mProperties);
    }
  }
}
