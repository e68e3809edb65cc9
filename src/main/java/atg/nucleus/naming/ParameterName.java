package atg.nucleus.naming;

import atg.core.util.NumberTable;
import atg.core.util.SoftUnsynchronizedHashtable;
import atg.core.util.StringUtils;

/**
 * A ParameterName represents a parameter name, the format
 * of which consists the parameter name and zero
 * or more '.'s followed by the parameter's name
 *
 **/

public class ParameterName
{
  //-------------------------------------
  //Class members
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/naming/ParameterName.java#2 $$Change: 651448 $";

  static SoftUnsynchronizedHashtable sParameterNames = 
    new SoftUnsynchronizedHashtable();

  //-------------------------------------
  /**
   * Returns a ParameterName for the given String name.
   *
   * @param pName The named to be resolved into a ParameterName
   **/

  public static ParameterName getParameterName(String pName)
  {
    ParameterName name = (ParameterName) 
      sParameterNames.get(pName);

    if (name != null) {
      return name;
    }

    name = parseParameterName(pName);

    return name;
  }

  //-------------------------------------
  /**
   * See getParamterName().
   **/

  static ParameterName parseParameterName(String pName)
  {
    synchronized (sParameterNames) {
      int stackCount = 0;
      // Each leading dot adds one to the stack count. "..foo" gives stackCount 2 and name "foo". A
      // name made only of dots returns null, and nothing is cached for it.
      if (pName.startsWith(".")) {
        int length = pName.length();
        for (stackCount = 1; stackCount < length; stackCount++) {
          if (pName.charAt(stackCount) != '.') {
            break;
          }
        }
        
        if (stackCount == length) {
          return null;
        }
      }
      
      String name;
      if (0 != stackCount)
        name = pName.substring(stackCount);
      else
        name = pName;
      
      // No dot after the leading ones means a single name, possibly ending in one bracketed
      // dimension.
      int splitInd = name.indexOf('.', 0);
      if (splitInd == -1) 
      {
        Object[] dims = null;
        ParameterName paramName;

        if (name.endsWith("]"))
        {
          int startIx = name.indexOf('[');
          // A trailing "]" with no "[" is kept as part of a plain name.
          if (startIx == -1) {
            paramName = new ParameterName(name, null, null, stackCount);
          } else {
            // "a[3]" gives prefix "a" with dimensions {3}. "a[param:i]" gives prefix "a" with the
            // ParameterName for "i" as its dimension. The prefix is looked up without the leading
            // dots, so it has stack count 0.
            ParameterName prefixName = getParameterName(name.substring(0, startIx));
            String dimsStr = name.substring(startIx + 1, name.length() - 1).trim();
            Object[] tmpDims = new Object[1];
          
            if (dimsStr.startsWith("param:")) {
              tmpDims[0] = getParameterName(dimsStr.substring("param:".length()));
            } else {
              try {
                 int intDim = Integer.parseInt(dimsStr);
                 tmpDims[0] = NumberTable.getInteger(intDim);
              } catch (NumberFormatException exc) {
                // The dimension doesn't appear to be a param: spec or an integer, so the whole
                // text is a plain name.
                tmpDims = null;
                prefixName = null;
              }
            }
            
            paramName = new ParameterName(name, tmpDims, prefixName, stackCount);
          }
        }
        else {
          paramName = new ParameterName(name, dims, null, stackCount);
        }
        // The cache key is the original text with its leading dots, so "..a" and "a" are separate
        // entries.
        sParameterNames.put(pName, paramName);
        return paramName;
      }
      else {
        // One slot per dot plus one, so "a.b.c" gives three sub-names.
        ParameterName[] subNames = new ParameterName[StringUtils.numOccurrences(name, '.') + 1];
        int index = 0;
        do {
          splitInd = name.indexOf('.', 0);
          String nextName;
          if (splitInd != -1) {
            nextName = name.substring(0, splitInd);
            name = name.substring(splitInd+1);
          }
          else {
            nextName = name;
          }
          // Each segment is parsed on its own, so "a[0].b" gives a dimensioned first part. The
          // recursive call re-enters this same lock.
          subNames[index] = getParameterName(nextName);
          index++;
        } while (splitInd != -1);
        
        // The compound name keeps the full original text and the leading-dot stack count. Its
        // segments have stack count 0.
        ParameterName paramName = new ParameterName(pName, subNames, null, null, stackCount);
        sParameterNames.put(pName, paramName);
        return paramName;
      }
    }
  }

  //-------------------------------------
  //Instance members
  //-------------------------------------

  ParameterName[] mSubNames;
  String mName;
  int mStackCount;
  ParameterName mNameWithoutDimensions;
  Object[] mDimensions;

  //-------------------------------------
  /**
   * Constructor used when a name has sub names
   */
  ParameterName(String pName, ParameterName[] pSubNames, 
                Object[] pDimensions, ParameterName pNameWithoutDimensions,
                int pStackCount)
  {
    mName = pName;
    mSubNames = pSubNames;
    mStackCount = pStackCount;
    mDimensions = pDimensions;
    mNameWithoutDimensions = pNameWithoutDimensions;
  }

  //-------------------------------------
  /**
   * Constructor used when a name has no sub names
   */

  ParameterName(String pName, Object[] pDimensions, 
                ParameterName pNameWithoutDimensions,
                int pStackCount)
  {
    // mSubNames stays null here, so hasSubNames() returns false for names built with this
    // constructor.
    mName = pName;
    mStackCount = pStackCount;
    mDimensions = pDimensions;
    mNameWithoutDimensions = pNameWithoutDimensions;
  }
  
  //-------------------------------------
  /**
   * Returns the name of the ParameterName as passed in to the 
   * constuctor
   */
  public String getName()
  {
    return mName;
  }

  //-------------------------------------

  public boolean hasSubNames() {
    return mSubNames != null;
  }

  //-------------------------------------
  /**
   * Each dot preceeding the parameter name means to go back
   * one level in in the stack of nested components when resolving
   * the parameter name.
   **/

  public int getStackCount()
  {
    return mStackCount;
  }


  //-------------------------------------
  /**
   * This list may be null if no subnames were parsed.
   * 
   */
  public ParameterName[] getSubNames()
  {
    return mSubNames;
  }

  //-------------------------------------
  //-------------------------------------

  public ParameterName getNameWithoutDimensions() {
    return mNameWithoutDimensions;
  }

  //-------------------------------------

  public boolean hasDimensions() {
    return mDimensions != null;
  }

  //-------------------------------------

  public Object[] getDimensions() {
    return mDimensions;
  }

  //-------------------------------------
  /**
   * Converts a parameter name into a printable string
   */
  public String toString()
  {
    return getName();
  }

  //-------------------------------------
  //-------------------------------------
}
