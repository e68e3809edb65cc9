package atg.servlet.param;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;

/**
 * <p/>An interface for a StackedDictionary with special access to the
 *   parameter map
 */


public interface ParamDictionary extends java.util.Map
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/ParamDictionary.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Get some object in the stacked dictionary.
   */
  Object get (Object pKey);

  //-------------------------------------

  /**
   * Get some object in the thread of dictionaries between minFrameNumber and
   * maxFrameNumber.
   * @param pKey  The key to search for.
   * @param pMinFrameNumber The smallest frame to search in, inclusive.
   * @param pMaxFrameNumber The largest frame to search in, inclusive.
   */

  Object getFromFrames (Object pKey, int pMinFrameNumber,
                                               int pMaxFrameNumber);

  //-------------------------------------

  /**
   * Get some object from the parameters of the stacked dictionary.
   * @param pKey  The key to search for.
   * @param pMinParamsNumber The smallest parameters map to search in, inclusive.
   * @param pMaxParamsNumber The largest parameters map to search in, inclusive.
   */

  Object getFromParams (Object pKey, int pMinParamsNumber,
                                               int pMaxParamsNumber);

  //-------------------------------------

  /**
   * Remove this object from the current top frame dictionary.
  */

  Object remove(Object pKey);

  //-------------------------------------
  /**
   * Push a new frame.
   */
  void pushFrame(); 

  //-------------------------------------

  /**
   * Pops the top frame from the stack.
  */
      
  void popFrame();

  //-------------------------------------

  /**
   * Pushes a new parameters map onto the stack.
  */
      
    void  pushParameters();

  //-------------------------------------

  /**
   * Pushes a new parameters map onto the stack.
  */
      
  void  pushParameters(Dictionary pParams);

  //-------------------------------------

  /**
   * Pop the top parameters map on this frame.
  */
      
  void  popParameters();

  //-------------------------------------

  /**
   * Pushes a new default parameters map onto the stack.
  */
      
  void  pushDefaultParameters(Dictionary pParams);

  //-------------------------------------

  /**
   * Pop the top default parameters map on this frame.
  */
      
  void  popDefaultParameters();

  //-------------------------------------

  /**
   * Returns an Enumeration of values in this stacked dictionary.
   */
    Enumeration elements();

  //-------------------------------------
  /**
   * Returns an Enumeration of keys in this stacked dictionary.
    **/
  Enumeration keys();

  //-------------------------------------

  /**
   * Returns an Enumeration of keys in this stacked dictionary, together
   *   with the given base dictionary.
   */
  Enumeration getKeysWithBaseDictionary(Dictionary pDictionary);

  //-------------------------------------

  /**
   * Returns an Enumeration of keys in this stacked dictionary.
   * The base dictionary can be optionally included.
      **/
     public Enumeration getKeysWithBaseDictionary(Dictionary pBaseDictionary,
                                               boolean pIncludeBase);

  //-------------------------------------

  /**
   * Resets the stacked dictionary.
    **/
      void reset();

  //-------------------------------------

  /**
   * Returns the current top of the stack dictionary.
   */

  Dictionary getDictionaryRepresentation();

  //-------------------------------------

  /*  
   * Returns an id associated with the index of the 
   * current top frame on this dictionary.
   *  */
  int getIdForCurrentFrame();

  //-------------------------------------

  /*  
   * Returns an id associated with the index of the 
   * current top params dictionary.
   */
  int getIdForCurrentParams();

  //-----------------------------------
  /**
   * Gets the current map for the top of the stack.
  */
  Map getMapForTopFrame();

  //-----------------------------------
  /**
   * <p/>Gets the current frame count for the stacked dictionary.
   */
  int getCountOfFrames();

  
}
