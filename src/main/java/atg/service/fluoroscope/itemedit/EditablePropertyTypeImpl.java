package atg.service.fluoroscope.itemedit;

import atg.nucleus.GenericService;
import atg.nucleus.ResolvingMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a DTO class used to hold the details of an editable property of an item
 * within the editable items manager.  The properties in this object define how
 * the information needed to render the tag is collected.
 *
 *
 **/
public class EditablePropertyTypeImpl extends GenericService
  implements EditablePropertyType
{
  //---------------------------------------
  // class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/EditablePropertyTypeImpl.java#2 $$Change: 651448 $";


  //---------------------------------------
  // member variables
  //---------------------------------------

  /**
   * This is a cached copy of the tag properties.  It only gets set when accessing
   * the tagProperties property.
   */
  volatile Map<String,Object> mMergedTagProperties;


  /**
   * @beaninfo
   * description: This property specifies a map used as the set of properties for
   *   the HTML tag.
   */
  private Map<String,Object> mTagProperties;

  /**
   * This property specifies a composite map used as the set of properties for the
   * HTML tag.  Its entries override those of the mTagProperties map.
   *
   * @beaninfo
   * description: This defines a resolving map used as the set of properties for
   *   the HTML tag.
   */
  private ResolvingMap mTagPropertiesResolvingMap;

  /**
   * @beaninfo
   * description: This property determines the type of html input tag to use.
   */
  private String mTagType;

  /**
   * @beaninfo
   * description: This is only used if the <code>tagType</code> is input.  It
   *   determines the type of input field.
   */
  private String mInputTagType;

  /**
   * @beaninfo
   * description: This indicates whether this editable property should just be
   *   used for view purposes.
   */
  private boolean mViewOnly;

  /**
   * @beaninfo
   * description: This property determines the set of values for the select
   *   items.  It will only have data for a select tag.
   */
  private OptionValue[] mOptionValues;

  /**
   * @beaninfo
   * description: This determines the context path of the page that defines the
   *   tag.
   */
  private String mContextPath;

  /**
   * @beaninfo
   * description: The path of the jsp that defines this property, relative to the
   *   context path.
   */
  private String mContextRelativePath;

  /**
   * @beaninfo
   * description: This property reflects the original set of attributes as
   *   defined in the tag element.  It may be different than the resolved tag
   *   property values.
   */
  private ResolvingMap mAttributes;

  //---------------------------------------
  // property: tagProperties
  //---------------------------------------
  public synchronized void setTagProperties(Map<String,Object> pTagProperties)
  {
    // Drop the cached merge so the next getTagProperties call rebuilds it from the new map.
    mTagProperties = pTagProperties;
    mMergedTagProperties = null;
  }

  /**
   * Returns the plain tag properties overlaid with the resolving map, where resolving-map entries
   * win. For example, plain {size=10, class=a} and resolving {size=20} give {size=20, class=a}.
   * The result is cached and returned as is, so a caller's edits to it last until a setter clears
   * the cache. A null plain map is replaced by an empty one first.
   */
  public synchronized Map<String,Object> getTagProperties() {
    if (mTagProperties == null) {
      mTagProperties = new HashMap<String,Object>();
    }

    if (mMergedTagProperties == null) {
      // Start from a copy so that merging never writes into mTagProperties itself.
      mMergedTagProperties = new HashMap<String,Object>(mTagProperties);

      if (mTagPropertiesResolvingMap != null) {
        Iterator iterEntries = mTagPropertiesResolvingMap.entrySet().iterator();
        while (iterEntries.hasNext()) {
          Map.Entry entryCur = (Map.Entry) iterEntries.next();
          // Entries are put after the copy so they override same-named plain properties. A key
          // that is not a String fails here with ClassCastException.
          mMergedTagProperties.put((String) entryCur.getKey(), entryCur.getValue());
        }
      }
    }

    return mMergedTagProperties;
  }

  //---------------------------------------
  // property: tagPropertiesResolvingMap
  //---------------------------------------
  /**
   * @beaninfo
   * description: This defines a resolving map used as the set of properties for
   *   the HTML tag.
   */
  public void setTagPropertiesResolvingMap(ResolvingMap pTagPropertiesResolvingMap)
  {
    mTagPropertiesResolvingMap = pTagPropertiesResolvingMap;
    // Clear the cache because the merged view depends on this map too.
    mMergedTagProperties = null;
  }

  public ResolvingMap getTagPropertiesResolvingMap()
  {
    return mTagPropertiesResolvingMap;
  }

  //---------------------------------------
  // property: tagType
  //---------------------------------------
  public void setTagType(String pTagType)
  {
    mTagType = pTagType;
  }

  public String getTagType() {
    return mTagType;
  }

  //---------------------------------------
  // property: inputTagType
  //---------------------------------------
  public void setInputTagType(String pInputTagType)
  {
    mInputTagType = pInputTagType;
  }

  public String getInputTagType() {
    return mInputTagType;
  }

  //---------------------------------------
  // property: viewOnly
  //---------------------------------------
  public void setViewOnly(boolean pViewOnly)
  {
    mViewOnly = pViewOnly;
  }

  public boolean isViewOnly()
  {
    return mViewOnly;
  }

  //---------------------------------------
  // property: optionValues
  //---------------------------------------
  public void setOptionValues(OptionValue[] pOptionValues)
  {
    mOptionValues = pOptionValues;
  }

  public OptionValue[] getOptionValues() {
    return mOptionValues;
  }

  //---------------------------------------
  // property: ContextPath
  //---------------------------------------
  public void setContextPath(String pContextPath)
  {
    mContextPath = pContextPath;
  }

  public String getContextPath() {
    return mContextPath;
  }

  //---------------------------------------
  // property: contextRelativePath
  //---------------------------------------
  public void setContextRelativePath(String pContextRelativePath)
  {
    mContextRelativePath = pContextRelativePath;
  }

  public String getContextRelativePath()
  {
    return mContextRelativePath;
  }

  //---------------------------------------
  // Utilities
  //---------------------------------------

  /**
   * This copies the local properties from the specified other object to this
   * object.  The other properties are not modified in the other object, merely
   * copied.
   */
  public void copyFrom(EditablePropertyTypeImpl pOther)
  {
    // The setters below also clear the cache. attributes are not touched by this method.
    mMergedTagProperties = null;

    // A null map stays null here, and getTagProperties later replaces it with an empty map.
    if (pOther.mTagProperties == null) {
      setTagProperties(pOther.mTagProperties);
    }
    else {
      // Give this object its own HashMap so later puts into pOther's map do not show up here.
      setTagProperties(new HashMap<String,Object>(pOther.mTagProperties));
    }

    if (pOther.mTagPropertiesResolvingMap == null) {
      setTagPropertiesResolvingMap(pOther.mTagPropertiesResolvingMap);
    }
    else {
      setTagPropertiesResolvingMap(new ResolvingMap(pOther.mTagPropertiesResolvingMap));
    }

    setTagType(pOther.getTagType());
    setInputTagType(pOther.getInputTagType());
    setViewOnly(pOther.isViewOnly());
    // The array reference is shared with pOther, so changing an element affects both objects.
    setOptionValues(pOther.getOptionValues());
    setContextRelativePath(pOther.getContextRelativePath());
    setContextPath(pOther.getContextPath());
  }

    public String getTypeAbsoluteName () {
      // This is the Nucleus absolute name of this component, inherited from GenericService.
      return getAbsoluteName();
    }

    public void setAttributes(ResolvingMap pAttributes) {
      mAttributes = pAttributes;
    }

    public ResolvingMap getAttributes() {
      return mAttributes;
    }

  //---------------------------------------
  // Utility methods
  //---------------------------------------

  /**
   * This is used to get a map of the option labels to the values for those
   * options.
   */
  public LinkedHashMap getOptionValuesAsMap()
  {
    // With no options this returns null rather than an empty map. setOptionValuesAsMap maps null
    // back to null.
    if (mOptionValues == null) {
      return null;
    }

    LinkedHashMap mapResult = new LinkedHashMap();
    for (OptionValue optValCur : mOptionValues) {
      // A repeated label keeps its first position but takes the last value. For example,
      // (A,1),(B,2),(A,3) gives {A=3, B=2}.
      mapResult.put(optValCur.getOptionLabel(), optValCur.getOptionValue());
    }

    return mapResult;
  }

  /**
   * This is used for setting the option values from a map of label value pairs
   */
  public void setOptionValuesAsMap(LinkedHashMap pOptionValuesFromMap)
  {
    if (pOptionValuesFromMap == null) {
      mOptionValues = null;
    }
    else {
      ArrayList<OptionValue> listOptionValues = new ArrayList<OptionValue>(pOptionValuesFromMap.size());

      for (Object objEntryCur : pOptionValuesFromMap.entrySet()) {
        Map.Entry entryCur = (Map.Entry) objEntryCur;
        // Keys and values must be Strings or the cast throws. Array order follows the map's
        // iteration order.
        listOptionValues.add(new OptionValueImpl((String) entryCur.getKey(), (String) entryCur.getValue()));
      }

      // An empty map gives an empty array, not null.
      mOptionValues = listOptionValues.toArray(new OptionValue[0]);
    }
  }

  //---------------------------------------
  // static class: OptionValueImpl
  //---------------------------------------
  public static class OptionValueImpl implements OptionValue
  {
    //---------------------------------------
    // member variables
    //---------------------------------------

    /**
     * @beaninfo
     * description: This defines the option label.
     */
    private String mOptionLabel;

    /**
     * @beaninfo
     * description: This defines the option values part.
     */
    private String mOptionValue;

    //---------------------------------------
    // constructors
    //---------------------------------------
    public OptionValueImpl(String pOptionLabel, String pOptionValue)
    {
      mOptionLabel = pOptionLabel;
      mOptionValue = pOptionValue;
    }


    //---------------------------------------
    // property: optionLabel
    //---------------------------------------
    public void setOptionLabel(String pOptionLabel)
    {
      mOptionLabel = pOptionLabel;
    }

    public String getOptionLabel()
    {
      return mOptionLabel;
    }

    //---------------------------------------
    // property: optionValue
    //---------------------------------------
    public void setOptionValue(String pOptionValue)
    {
      mOptionValue = pOptionValue;
    }

    public String getOptionValue()
    {
      return mOptionValue;
    }


  }
}
