/*
 * Adapts GenerationalHashtable to the ParamDictionary interface. Frames map to eras, parameter
 * levels map to generations within the current era, and default parameters are pushed per era.
 * Most methods delegate directly to the inherited push, pop and get methods. getIdForCurrentParams
 * packs the current era id and generation index into one int, which getFromParams later unpacks
 * into era and generation bounds.
 */
package atg.servlet.param;

import atg.core.util.DictionariesKeysEnumeration;
import atg.core.util.StringValuesDictionariesKeysEnumeration;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;

public class
  ParamGenerationalHashtable
    extends GenerationalHashtable
    implements ParamDictionary
{  
  // Class members
  ////////////////////////////////////////////////////////////////////////////
 
  /** 
   * Class version string
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/ParamGenerationalHashtable.java#2 $$Change: 651448 $";
  
  // Public methods
  ////////////////////////////////////////////////////////////////////////////

  public void pushFrame() {
    pushEra();
  }

  public void popFrame() {
    popEra();
  }

  public void pushDefaultParameters (Dictionary pDict) {
    pushDefaultsForEra(pDict);
  }

  public void popDefaultParameters() {
    popDefaultsForEra();
  }

  public void pushParameters() {
    pushGeneration();
  }

  public void pushParameters(Dictionary pDict) {
    pushDictionary(pDict);
  }

  public void popParameters() {
    popGeneration();
  }

  /**
   *  Enumerates the keys of the given dictionary together with
   *  the keys of this table.
   **/

  public Enumeration getKeysWithBaseDictionary (Dictionary pDict) {
    return getKeysWithBaseDictionary(pDict, false);
  }

  /**
   *  Enumerates the keys of the given dictionary together with
   *  the keys of this table, optionally only those with String
   *  values. With a null or empty dictionary only this table's
   *  keys are returned.
   **/

  public Enumeration getKeysWithBaseDictionary (Dictionary pDictionary,
						boolean pOnlyForStringValues)
  {
    // A null or empty base dictionary short-circuits to the inherited keys. Otherwise pDictionary
    // is listed before this table in the combined enumeration.
    if( pDictionary == null || pDictionary.size() == 0 )
      return super.keys();

    ArrayList alist = new ArrayList(2);
    alist.add (pDictionary);
    alist.add (this);
    if( pOnlyForStringValues )
      return new StringValuesDictionariesKeysEnumeration( alist );
    else
      return new DictionariesKeysEnumeration( alist );
  } 

  //-----------------------------------------------------------------------------------
  
  public Object getFromFrames (Object pName, int pBeginFrame, int pEndFrame) {
    // Frame ids are passed to get unchanged, as the era bounds.
    return get(pName, pBeginFrame, pEndFrame); 
  }

  //-----------------------------------------------------------------------------------
  
  /** 
   * The ids carry the era in bits 16-23 and the generation in bits 0-7.
   **/
  public Object getFromParams (Object pKey, int pBeginGeneration, int pEndGeneration) {
    // Example: id 196609 (0x30001) decodes to era 3, generation 1. Only 8 bits of each part are
    // kept, so eras or generations above 255 do not survive the round trip.
    int eraBegin = (pBeginGeneration >> 16) & 0xff;
    int genBegin = (pBeginGeneration & 0xff);
    int eraEnd  = (pEndGeneration  >> 16) & 0xff;
    int genEnd  = (pEndGeneration  & 0xff);
    return get(pKey, eraBegin, genBegin, eraEnd, genEnd);
  }
  
  //-----------------------------------------------------------------------------------
  
  public Map getMapForTopFrame () { return new EraGenerationalHashtable (this, mEraCount - 1); }
  
  //-----------------------------------------------------------------------------------
  
  public int getIdForCurrentFrame() {
    Era era = peekCurrentEra();
    return era.getEraId();
    
  }
  
  //-----------------------------------------------------------------------------------
  
  public int getIdForCurrentParams() {
    Era era = peekCurrentEra();
    // The generation part is the count minus one, the index of the current generation. For
    // example, era id 3 with two generations gives (3 << 16) | 1.
    int id = ((era.getEraId() & 0xff) << 16) | (era.getGenerationCount() -1);
    return id;
  }
  
  //-----------------------------------------------------------------------------------
  
  public int getCountOfFrames() {
    return mEraCount;
  }
  

  public static void
    main( String[] pArgs )
  {
    ParamDictionaryTests.testPushPopParameters(new ParamGenerationalHashtable());
    ParamDictionaryTests.testPushPopFrames(new ParamGenerationalHashtable());
  }
 
}
