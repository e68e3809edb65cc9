package atg.nucleus.naming;

import atg.core.util.SoftUnsynchronizedHashtable;
import atg.core.util.StringUtils;

/**
 * An atg.nucleus.naming.ComponentName represents a name of a component.
 * The full name of a component consists of a sequence of names seperated
 * by forward slashes, where each individual name represents a component's
 * simple name.
 *
 **/

public class ComponentName
{
  //-------------------------------------
  //Class members
  //-------------------------------------

  static SoftUnsynchronizedHashtable sComponentNames = new SoftUnsynchronizedHashtable();

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/naming/ComponentName.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * A ComponentName that represents the empty name.
   */
  public static final ComponentName NONE = new ComponentName("", false);
  /**
   * A ComponentName that represents the root.
   */
  final static public ComponentName ROOT = 
            new ComponentName("/", new ComponentName[]{NONE, NONE}, true);
  /**
   * A ComponentName that represents the current component directory.
   */
  public static final ComponentName THIS   = new ComponentName(".", false);
  /**
   * A ComponentName that represents the parent component directory.
   */
  public static final ComponentName BACK   = new ComponentName("..", false);
  /**
   * A ComponentName that represents some component directory in the search path
   */
  public static final ComponentName SEARCH = new ComponentName("...", false);

  static {
    // Seed the cache so these fixed names always resolve to the shared constants instead of being
    // parsed into new instances.
    sComponentNames.put(ROOT.getName(), ROOT);
    sComponentNames.put(THIS.getName(), THIS);
    sComponentNames.put(NONE.getName(), NONE);
    sComponentNames.put(BACK.getName(), BACK);
    sComponentNames.put(SEARCH.getName(), SEARCH);
  }

  /**
   * Returns a component name for the name.
   **/

  public static ComponentName getComponentName(String pName)
  {
    /*
     * get can work from a local cache
     */
    ComponentName name = (ComponentName) 
      sComponentNames.get(pName);
    // Lock-free fast path. On a miss, parseComponentName checks the cache again under the lock, so
    // racing callers for one name get the same cached instance.
    if (name != null) {
      return name;
    }

    /*
     * we'll end up on parse with we don't have
     * anything in the cache
     */
    name = parseComponentName(pName);
    
    return name;
  }

  /**
   * Combines an absolute component name with a relative component
   * name and returns a component name representing the combination.
   * @param pAbsoluteName A ComponentName representing an absolute component name
   * @param pRelativeName A ComponentName representing a relative component name.
   **/

  public static ComponentName combineComponentNames
    (ComponentName pAbsoluteName, ComponentName pRelativeName)
  {
    StringBuffer buf = new StringBuffer();

    String absName = pAbsoluteName.getName();
    String relName = pRelativeName.getName();

    buf.append(absName);
    // Skip the separator when the absolute name already ends in a slash, so "/" + "a" gives "/a"
    // rather than "//a", and "/x" + "y" gives "/x/y".
    if (!absName.endsWith("/")) {
      buf.append('/');
    }
    buf.append(relName);

    String name = buf.toString();

    // The combined text is cached under its own spelling, so every distinct spelling gets its own
    // cache entry.
    ComponentName result = getComponentName(name);

    return result;

  }

  //-------------------------------------
  //Helpers for parsing 
  //-------------------------------------

  static ComponentName parseComponentName(String pName)
  {
    ComponentName result;
    boolean absolute = false;

    synchronized (sComponentNames) {
      if ((result = (ComponentName) sComponentNames.get(pName)) != null)
        return result;

      /*
       * a leading slash marks an absolute name
       */
      if (pName.startsWith("/"))
        absolute = true;
      
      /*
       * This will always return at least one string
       * If the string passed in was a simple name, there
       * will be one string in it, otherwise, more than one
       */
      String[] name = StringUtils.splitStringAtCharacter(pName, '/');
      
      /*
       * There are a number of special cases, in particular
       * eliminating upward traversals such as <simpleName>/..
       * and <simpleName>/./
       */
      name = toCanonicalName(name);
      
      /*
       * Construct the component name, if there is only
       * one simple name, then we make a simple name
       * component out of it, otherwise, we
       * fetch the simple name components.  There are only
       * a small number of these so we can cache them.
       */
      int length = name.length;
      // A lone simple name that canonicalizing left unchanged becomes its own one-element sub-name
      // list. Anything else is built from shared simple-name instances.
      if ((length == 1)&& (name[0].equals(pName))) {
        result = new ComponentName(pName, absolute);
      }
      else {
        ComponentName[] subNames = new ComponentName[length];
        
        for (int i = 0; i < length; i++) {
          subNames[i] = getSimpleComponentName(name[i]);
        }
        
        // mName keeps the caller's text as given, not the canonical form. So "a/./b" and "a/b" are
        // separate cache entries whose sub-names match.
        result = new ComponentName(pName, subNames, absolute);
      }
      
      /*
       * Once we've constructed the fully qualified name,
       * cache it for future reference, we also return
       * the component name we constructed
       */
      sComponentNames.put(pName, result);

      return result;
    }


  }

  /**
   * Simple names share the cache with full names, so "x" returns the same instance whether it is
   * looked up directly or as part of a path.
   */
  static ComponentName getSimpleComponentName (String pName)
  {
    ComponentName name = (ComponentName) 
      sComponentNames.get(pName);

    if (name != null)
      return name;

    name = parseSimpleComponentName(pName);
    
    return name;
  }

  /**
   * This is also called while parseComponentName holds this lock. Java monitors are reentrant, so
   * the nested synchronized does not block.
   */
  static ComponentName parseSimpleComponentName(String pName)
  {
    synchronized(sComponentNames) {
      ComponentName name = new ComponentName(pName, false);
      sComponentNames.put(pName, name);
      return name;
    }
  }

  /**
   * Eliminates ".." and "." components from an array of simple names.
   * For example:  
   *   toCanonicalName(new String[]{"x", "..", "x"} returns new String[]{"x"}
   *   toCanonicalName(new String[]{"x", ".", "x"} returns new String[]{"x", "x"}
   **/

  static String[] toCanonicalName(String[] pName)
  {
    // Works in place on the caller's array. Only the first len entries are live after each
    // removal.
    int len = pName.length;
    for ( int i = 0; i < len; i++ ) {
      String s = pName[i];
      if ( ".".equals(s) ) {
        // Drop "." by shifting the tail left one place.
        System.arraycopy(pName, i+1, pName, i, len-i-1);
        len--;
        i--;
      }
      else if ("..".equals(s) && i > 0 &&
               !pName[i-1].equals(".") && !pName[i-1].equals("..") && !pName[i-1].equals("...") ) {
        // Drop ".." together with the name before it by shifting the tail left two places. For
        // {"x","..","x"} this copies the last "x" to index 0, and len goes from 3 to 1. A leading
        // ".." is kept, as is a ".." after ".", ".." or "...".
        System.arraycopy(pName, i+1, pName, i-1, len-i-1);
        len -= 2;
        i -= 2;
      }
    }
    // Allocate only when something was removed. Otherwise the same array is returned.
    if ( len < pName.length ) {
      String[] tmp = new String[ len ];
      System.arraycopy( pName, 0, tmp, 0, len );
      pName = tmp;
    }
    return pName;
  }

  //-------------------------------------
  //Instance members
  //-------------------------------------

  ComponentName[] mSubNames;
  String mName;
  boolean mIsAbsolute;

  //-------------------------------------
  /**
   * Constructs a ComponentName for a simple name.
   **/

  ComponentName(String pName, boolean pAbsolute)
  {
    mName = pName;
    mIsAbsolute = pAbsolute;
    // A simple name is its own single sub-name.
    mSubNames = new ComponentName[]{this};
  }

  //-------------------------------------
  /**
   * Constructs a ComponentName for a fully qualified name.
   **/

  ComponentName(String pName, ComponentName[] pSubNames, boolean pAbsolute)
  {
    mName = pName;
    mSubNames = pSubNames;
    mIsAbsolute = pAbsolute;
  }

  //-------------------------------------
  /**
   * Returns the name for this ComponentName.
   **/

  public String getName()
  {
    return mName;
  }

  //-------------------------------------
  /**
   * Returns an array of names for unqualified component names.
   * Intended for internal uses only.
   **/

  public ComponentName[] getSubNames()
  {
    return mSubNames;
  }

  public boolean hasSubNames() {
    return mSubNames != null;
  }

  //-------------------------------------
  /**
   * Returns true if the component name is an
   * absolute name.
   **/

  public boolean isAbsolute() {
    return mIsAbsolute;
  }

  //-------------------------------------
  /**
   * Converts a component name to a string.
   **/

  public String toString()
  {
    return getName();
  }

  //-------------------------------------
  //-------------------------------------

}
