/*
 * Formats a keyed message by asking SimpleI18NService for each configured bundle path, walking the
 * paths from last to first. The first path whose format call does not throw
 * MissingResourceException supplies the result. When every path fails, or no paths are set, the
 * key itself is returned. The overloads differ only in the arguments passed on and in the locale
 * source: the JVM default, the request's user locale, or an explicit locale.
 */
package atg.core.i18n;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Formats keyed messages using several resource bundles; the last bundle
 * path is tried first, and the key itself is returned if no bundle has it.
 */
public class MultiBundleFormatter extends GenericService {
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/MultiBundleFormatter.java#2 $$Change: 651448 $";

  /**
   * Bundle paths with the highest priority last; the setter stores the caller's array as given.
   */
  String[] mBundlePaths;

  public void setBundlePaths(String[] pBundlePaths)
  {
    mBundlePaths = pBundlePaths;
  }
  
  public String[] getBundlePaths()
  {
    return mBundlePaths;
  }


  public String format(String pKey)
  {
    String paths[] = getBundlePaths();
    // A null or empty path list skips all lookups, so callers get the key back rather than an
    // error.
    if(paths == null || paths.length == 0)
      return pKey;

    // Walking backwards gives later paths precedence: with paths {"a", "b"}, "b" is tried first
    // and "a" only if "b" throws.
    for(int i = paths.length - 1; i >= 0; i--)
    {
      // A missing key in one bundle is swallowed so the loop moves on to the next earlier path.
      try
      {
        return SimpleI18NService.getInstance(paths[i]).format(pKey, Locale.getDefault());
      }
      catch(MissingResourceException ex)
      {
      }
    }
    // Reached only when every path threw MissingResourceException.
    return pKey;
  }

  public String format(String pKey, DynamoHttpServletRequest pRequest)
  {
    String paths[] = getBundlePaths();
    if(paths == null || paths.length == 0)
      return pKey;
    
    for(int i = paths.length - 1; i >= 0; i--)
    {
      try
      {
        // The user locale is read from the request again on each attempt.
        return SimpleI18NService.getInstance(paths[i]).format(pKey, ServletUtil.getUserLocale(pRequest));
      }
      catch(MissingResourceException ex)
      {
      }
    }
    return pKey;
  }

  public String format(String pKey, Locale pLocale)
  {
    String paths[] = getBundlePaths();
    if(paths == null || paths.length == 0)
      return pKey;
    
    for(int i = paths.length - 1; i >= 0; i--)
    {
      try
      {
        return SimpleI18NService.getInstance(paths[i]).format(pKey, pLocale);
      }
      catch(MissingResourceException ex)
      {
      }
    }
    return pKey;
  }

  public String format(String pKey, Object pMsgArgument0)
  {
    String paths[] = getBundlePaths();
    if(paths == null || paths.length == 0)
      return pKey;
    
    for(int i = paths.length - 1; i >= 0; i--)
    {
      try
      {
        return SimpleI18NService.getInstance(paths[i]).format(pKey, pMsgArgument0, Locale.getDefault());
      }
      catch(MissingResourceException ex)
      {
      }
    }
    return pKey;
  }

  public String format(String pKey, Object pMsgArgument0, DynamoHttpServletRequest pRequest)
  {
    String paths[] = getBundlePaths();
    if(paths == null || paths.length == 0)
      return pKey;
    
    for(int i = paths.length - 1; i >= 0; i--)
    {
      try
      {
        return SimpleI18NService.getInstance(paths[i]).format(pKey, pMsgArgument0, ServletUtil.getUserLocale(pRequest));
      }
      catch(MissingResourceException ex)
      {
      }
    }
    return pKey;
  }

  public String format(String pKey, Object[] pArguments)
  {
    String paths[] = getBundlePaths();
    if(paths == null || paths.length == 0)
      return pKey;
    
    for(int i = paths.length - 1; i >= 0; i--)
    {
      try
      {
        return SimpleI18NService.getInstance(paths[i]).format(pKey, pArguments, Locale.getDefault());
      }
      catch(MissingResourceException ex)
      {
      }
    }
    return pKey;
  }

  public String format(String pKey, Object pArguments[], DynamoHttpServletRequest pRequest)
  {
    String paths[] = getBundlePaths();
    if(paths == null || paths.length == 0)
      return pKey;
    
    for(int i = paths.length - 1; i >= 0; i--)
    {
      try
      {
        // Same backwards lookup, passing the whole argument array with the request's user locale.
        return SimpleI18NService.getInstance(paths[i]).format(pKey, pArguments, ServletUtil.getUserLocale(pRequest));
      }
      catch(MissingResourceException ex)
      {
      }
    }
    // The key comes back unchanged when no bundle supplied the message.
    return pKey;
  }

}
