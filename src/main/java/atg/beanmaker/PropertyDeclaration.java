package atg.beanmaker;

import java.util.Vector;

/**
 * Holds one parsed property declaration. Every field is set once by the constructor and only
 * getters are shown, but the fields are package-private, so other classes in atg.beanmaker can
 * still read or assign them directly.
 */
class PropertyDeclaration
  implements FeatureDeclaration
{
  // -------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beanmaker/PropertyDeclaration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // class variables

  // This section defines the attributes that can be in the
  // <property> tag in the beandescriptor file.

  // This section defines the modifiers that can be in the
  // <property> tag in the beandescriptor file.

  // The abstract modifier of the feature
  boolean mAbstract;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the abstract modifier of the feature
   * 
   * @beaninfo expert: true
   *           description: The abstract modifier of the feature
   **/
  public boolean isAbstract()
  {
    return mAbstract;
  }

  // The static class modifier of the feature
  boolean mStatic;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The static class modifier of the feature
   * 
   * @beaninfo expert: true
   *           description: The static class modifier of the feature
   **/
  public boolean isStatic()
  {
    return mStatic;
  }

  // The final modifier of the feature
  boolean mFinal;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the final modifier of the feature
   * 
   * @beaninfo expert: true
   *           description: The final modifier of the feature
   **/
  public boolean isFinal()
  {
    return mFinal;
  }

  // The indexed attribute of the feature
  boolean mIndexed;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The indexed attribute of the feature
   * 
   * @beaninfo expert: true
   *           description: The indexed attribute of the feature
   **/
  public boolean isIndexed()
  {
    return mIndexed;
  }

  // The transient modifier of the feature
  boolean mTransient;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the transient modifier of the feature
   * 
   * @beaninfo expert: true
   *           description: The transient modifier of the feature
   **/
  public boolean isTransient()
  {
    return mTransient;
  }

  // This section defines the types of features to create.

  // The type of the feature
  Type mType;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The type of the feature
   * 
   * @beaninfo description: The type of the feature
   **/
  public Type getType()
  {
    return mType;
  }

  // This section defines the parts of a feature name.

  // The text that the first and second letters of the feature name are
  // based on
  String mPropertyName;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The text that the first and second letters of the feature name are
   * based on
   * 
   * @beaninfo expert: true
   *           description: The text that the first and second letters of the
   *           feature name are based on
   **/
  public String getPropertyName()
  {
    return mPropertyName;
  }

  // The display name of the feature
  String mDisplayName;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The display name of the feature
   * 
   * @beaninfo description: The display name of the feature
   **/
  public String getDisplayName()
  {
    return mDisplayName;
  }

  // The override name of the feature
  String mName;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The override name of the feature
   * 
   * @beaninfo expert: true
   *           description: The override name of the feature
   **/
  public String getName()
  {
    return mName;
  }

  // This section defines the &quot;usage&quot; attributes of the
  // feature.

  // The short description of the feature
  String mShortDescription;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The short description of the feature
   * 
   * @beaninfo description: The short description of the feature
   **/
  public String getShortDescription()
  {
    return mShortDescription;
  }

  // The feature flag for expert
  boolean mExpert;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag for expert
   * 
   * @beaninfo description: The feature flag for expert
   **/
  public boolean isExpert()
  {
    return mExpert;
  }

  // The feature flag for hidden
  boolean mHidden;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag for hidden
   * 
   * @beaninfo description: The feature flag for hidden
   **/
  public boolean isHidden()
  {
    // The flags below (no getter, no setter, no indexed getter, no indexed setter, bound,
    // constrained) are independent booleans. Nothing here rejects a combination such as both
    // noGetter and noSetter.
    return mHidden;
  }

  // Any attribute declarations for the feature
  Vector mAttributeDeclarations;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the Any attribute declarations for the feature
   * 
   * @beaninfo expert: true
   *           description: Any attribute declarations for the feature
   **/
  public int getAttributeDeclarationCount()
  {
    // Throws NullPointerException if the constructor received a null Vector. Callers wanting "no
    // attributes" must pass an empty Vector.
    return mAttributeDeclarations.size();
  }

  /**
   * Get the Any attribute declarations for the feature
   * 
   * @beaninfo expert: true
   *           description: Any attribute declarations for the feature
   **/
  public AttributeDeclaration getAttributeDeclaration(int pIndex)
  {
    // Valid indexes are 0 to getAttributeDeclarationCount() - 1; anything else makes elementAt
    // throw ArrayIndexOutOfBoundsException. An element that is not an AttributeDeclaration makes
    // the cast throw ClassCastException.
    return (AttributeDeclaration)mAttributeDeclarations.elementAt(pIndex);
  }

  // This section defines the special JavaBeans attributes of the
  // feature.

  // The feature flag to create no getter
  boolean mNoGetter;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag to create no getter
   * 
   * @beaninfo description: The feature flag to create no getter
   **/
  public boolean isNoGetter()
  {
    return mNoGetter;
  }

  // The feature flag to create no setter
  boolean mNoSetter;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag to create no setter
   * 
   * @beaninfo description: The feature flag to create no setter
   **/
  public boolean isNoSetter()
  {
    return mNoSetter;
  }

  // The feature flag to create no indexed getter
  boolean mNoIndexedGetter;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag to create no indexed getter
   * 
   * @beaninfo description: The feature flag to create no indexed getter
   **/
  public boolean isNoIndexedGetter()
  {
    return mNoIndexedGetter;
  }

  // The feature flag to create no indexed setter
  boolean mNoIndexedSetter;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag to create no indexed setter
   * 
   * @beaninfo description: The feature flag to create no indexed setter
   **/
  public boolean isNoIndexedSetter()
  {
    return mNoIndexedSetter;
  }

  // The feature property editor class to use
  String mPropertyEditorClass;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature property editor class to use
   * 
   * @beaninfo expert: true
   *           description: The feature property editor class to use
   **/
  public String isPropertyEditorClass()
  {
    // Returns the editor class name as a String, or null when none was declared. The is- prefix
    // does not make this a boolean.
    return mPropertyEditorClass;
  }

  // The feature flag for bound
  boolean mBound;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag for bound
   * 
   * @beaninfo description: The feature flag for bound
   **/
  public boolean isBound()
  {
    return mBound;
  }

  // The feature flag for constrained
  boolean mConstrained;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature flag for constrained
   * 
   * @beaninfo description: The feature flag for constrained
   **/
  public boolean isConstrained()
  {
    return mConstrained;
  }

  // The feature default value for the feature
  String mDefaultValue;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature default value for the feature
   * 
   * @beaninfo expert: true
   *           description: The feature default value for the feature
   **/
  public String getDefaultValue()
  {
    // The default value is kept as source text, not converted to the property's Type.
    return mDefaultValue;
  }

  // The feature exceptions for getter
  String mGetterExceptions;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature exceptions for getter
   * 
   * @beaninfo description: The feature exceptions for getter
   **/
  public String getGetterExceptions()
  {
    return mGetterExceptions;
  }

  // The feature exceptions for setter
  String mSetterExceptions;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature exceptions for setter
   * 
   * @beaninfo description: The feature exceptions for setter
   **/
  public String getSetterExceptions()
  {
    return mSetterExceptions;
  }

  // The feature exceptions for indexed getter
  String mIndexedGetterExceptions;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature exceptions for indexed getter
   * 
   * @beaninfo description: The feature exceptions for indexed getter
   **/
  public String getIndexedGetterExceptions()
  {
    return mIndexedGetterExceptions;
  }

  // The feature exceptions for indexed setter
  String mIndexedSetterExceptions;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The feature exceptions for indexed setter
   * 
   * @beaninfo description: The feature exceptions for indexed setter
   **/
  public String getIndexedSetterExceptions()
  {
    return mIndexedSetterExceptions;
  }

  //-------------------------------------
  // constructors

  //-------------------------------------
  /**
   * Create a PropertyDeclaration object.
   **/
 
  public PropertyDeclaration (boolean pAbstract, boolean pStatic,
			      boolean pFinal, boolean pIndexed,
			      boolean pTransient, Type pType,
			      String pPropertyName, String pDisplayName,
			      String pName, String pShortDescription,
			      boolean pExpert, boolean pHidden,
			      Vector pAttributeDeclarations,
			      boolean pNoGetter, boolean pNoSetter,
			      boolean pNoIndexedGetter,
			      boolean pNoIndexedSetter,
			      String pPropertyEditorClass, boolean pBound,
			      boolean pConstrained, String pDefaultValue, 
			      String pGetterExceptions, 
			      String pSetterExceptions, 
			      String pIndexedGetterExceptions, 
			      String pIndexedSetterExceptions)
  {
    // Arguments are taken by position. Many neighbours share a type (runs of booleans and of
    // Strings), so two swapped arguments still compile and quietly land in the wrong field.
    this.mAbstract = pAbstract;
    this.mStatic = pStatic;
    this.mFinal = pFinal;
    this.mIndexed = pIndexed;
    this.mTransient = pTransient;
    // Stored as given. A null Type is passed through unchanged by getType.
    this.mType = pType;
    // mPropertyName and mName are kept apart. Callers choose between them, so don't merge them
    // here.
    this.mPropertyName = pPropertyName;
    this.mDisplayName = pDisplayName;
    this.mName = pName;
    this.mShortDescription = pShortDescription;
    this.mExpert = pExpert;
    this.mHidden = pHidden;
    // The Vector is kept by reference, not copied. Later changes the caller makes to it show up
    // through getAttributeDeclarationCount and getAttributeDeclaration.
    this.mAttributeDeclarations = pAttributeDeclarations;
    this.mNoGetter = pNoGetter;
    this.mNoSetter = pNoSetter;
    this.mNoIndexedGetter = pNoIndexedGetter;
    this.mNoIndexedSetter = pNoIndexedSetter;
    this.mPropertyEditorClass = pPropertyEditorClass;
    this.mBound = pBound;
    this.mConstrained = pConstrained;
    this.mDefaultValue = pDefaultValue;
    // The four exception strings are stored exactly as passed, with no parsing or splitting. Null
    // means none was given.
    this.mGetterExceptions = pGetterExceptions;
    this.mSetterExceptions = pSetterExceptions;
    this.mIndexedGetterExceptions = pIndexedGetterExceptions;
    this.mIndexedSetterExceptions = pIndexedSetterExceptions;
  }
}
