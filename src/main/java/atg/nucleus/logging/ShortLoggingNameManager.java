package atg.nucleus.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Print an abbreviated form of a long identifier (usually the absolute
 * component name). The abbreviated form is unique within its execution.
 */

public abstract class ShortLoggingNameManager
{
  //----------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ShortLoggingNameManager.java#2 $$Change: 651448 $";

  //"private" maps because access should be restricted.
  private Map mLongToShortName= new ConcurrentHashMap();
  /**
   * The two maps are inverses of each other. Both are concurrent, so the lookup in getShortName
   * can run without the lock.
   */
  private Map mShortToLongName= new ConcurrentHashMap();

  //-------------------------------------
  public Map getShortToLongNames(){
    return mShortToLongName;
  }// getShortToLongNames()

  //-------------------------------------
  public Map getLongToShortNames(){
    return mLongToShortName;
  }// getLongToShortNames()

  //-------------------------------------
  public String getShortName(String pLongName){
    Map mapLongToShort= getLongToShortNames();
    // This is the fast path: a name already assigned is returned without locking.
    String strShortName=(String)mapLongToShort.get(pLongName);
    if (null==strShortName){
      // The lock serializes the assignment of new names, so two threads cannot claim the same
      // short name.
      synchronized(this){
        String strExisting=(String)mapLongToShort.get(pLongName);
        if (null!=strExisting){
          return strExisting;
        }
        Map mapShortToLong= getShortToLongNames();
        // The short name is the text after the last slash, e.g. "/a/b/Foo" gives "Foo". A name
        // with no slash is used whole.
        int idxLastSlash= pLongName.lastIndexOf("/");
        if (idxLastSlash!=-1){ // there was a slash
          strShortName=pLongName.substring(idxLastSlash+1);
        } else {
          strShortName=pLongName;
        }// end if : no slash
          
        //need to disambiguate.
        if (null!=mapShortToLong.get(strShortName)){
          // On a collision a counter starting at 2 is appended and raised until the name is free,
          // e.g. a second "Foo" becomes "Foo(2)".
          int count=2;
          String strNewShortName=strShortName+"("+count+")";
          while (null!=mapShortToLong.get(strNewShortName)){
            count++;
            strNewShortName=strShortName+"("+count+")";
          }//while: must disambiguate
          strShortName=strNewShortName;
        }// end if: must disambiguate
        mapShortToLong.put(strShortName, pLongName);
        mapLongToShort.put(pLongName,strShortName);
      }// synchronized on new map tables
      // This is printed outside the lock, once for each newly assigned name.
      printNewMapping(strShortName, pLongName);
    }//end if: assign a short name
    return strShortName;
  }// getShortName(String pLongName)

  //-------------------------------------
  /**
   *  simply print a new mapping between a short name and a long one.
   * 'pShortName' is the new abbreviated name, 'pLongName' is the full identifier.
   */
  protected abstract void printNewMapping(String pShortName, String pLongName);

}//end class ShortLoggingNameManager
