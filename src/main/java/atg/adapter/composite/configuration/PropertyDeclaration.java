package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * This class is use to exchange data about a single property of a view.
 *
 **/
public class PropertyDeclaration implements Serializable{


  /**
   * Unlike the other declarations here, this class has no print or toString of its own, so its
   * toString is the one inherited from Object.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/PropertyDeclaration.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
     * properties
     */
  AttributeDeclaration[] mAttributes;
  String mName;
  String mMappedPropertyName;
  /**
   * All boolean flags start false, so a property is not queryable, required, expert, hidden,
   * readable, writable or excluded unless set.
   */
  boolean mQueryable;
  boolean mRequired;
  boolean mExpert;
  boolean mHidden;
  boolean mReadable;
  boolean mWritable;
  String mCategoryResource;
  String mDisplayNameResource;
  boolean mExclude;

  //-------------------------------------
  /**
     * attributes
     * @param pAttributes attribute of the view
    ***/
  public void  setAttributes (AttributeDeclaration[] pAttributes) {
    // Stored as passed. The caller's array is kept, not a copy.
    mAttributes = pAttributes;
  }

  //-------------------------------------
  /**
     * attributes
     * @return  attribute of the view
     **/
  public AttributeDeclaration[] getAttributes () {
    return mAttributes;
  }

  //-------------------------------------
  /**
     * Name
     * @param pName Name of the property 
    ***/
  public void  setName (String pName) {
    mName = pName;
  }

  //-------------------------------------
  /**
     * Name
     * @return  the name of the property
     **/
  public String getName () {
    return mName;
  }
  //-------------------------------------
  /**
     * MappedPropertyName
     * @param pMappedPropertyName mapped name of the property 
    ***/
  public void  setMappedPropertyName (String pMappedPropertyName) {
    mMappedPropertyName = pMappedPropertyName;
  }

  //-------------------------------------
  /**
     * MappedPropertyName
     * @return  the mapped name of the property
     **/
  public String getMappedPropertyName () {
    return mMappedPropertyName;
  }

  //-------------------------------------
  /**
     * Queryable
     * @param pQueryable boolean value of the property.
     ***/
  public void  setQueryable (boolean pQueryable) {
    mQueryable = pQueryable;
  }

  //-------------------------------------
  /**
     * Queryable
     * @return the state of the property
     **/
  public boolean getQueryable () {
    // The get and is accessors for each flag read the same field, so both names always return the
    // same value.
    return mQueryable;
  }
  //-----------
  public boolean  isQueryable () {
    // Same field as getQueryable. The other flags follow the same get and is pairing.
    return mQueryable;
  }

  //-------------------------------------
  /**
     * Required
     * @param pRequired boolean value of the property.
     ***/
  public void  setRequired (boolean pRequired) {
    mRequired = pRequired;
  }

  //-------------------------------------
  /**
     * Required
     * @return the state of the property
     **/
  public boolean getRequired () {
    return mRequired;
  }
  //-----------
  public boolean isRequired () {
    return mRequired;
  }

  //-------------------------------------
  /**
     * Expert
     * @param pExpert boolean value of the property.
     ***/
  public void  setExpert (boolean pExpert) {
    mExpert= pExpert;
  }

  //-------------------------------------
  /**
     * Expert
     * @return the state of the property
     **/
  public boolean getExpert () {
    return mExpert;
  }
  //-----------
  public boolean isExpert () {
    return mExpert;
  }

  //-------------------------------------
  /**
     * Hidden
     * @param pHidden boolean value of the property.
     ***/
  public void  setHidden (boolean pHidden) {
    mHidden= pHidden;
  }

  //-------------------------------------
  /**
     * Hidden
     * @return the state of the property
     **/
  public boolean getHidden () {
    return mHidden;
  }
  //-----------
  public boolean isHidden () {
    return mHidden;
  }
  //-------------------------------------
  /**
     * Readable
     * @param pReadable boolean value of the property.
     ***/
  public void  setReadable (boolean pReadable) {
    mReadable = pReadable;
  }

  //-------------------------------------
  /**
     * Readable
     * @return the state of the property
     **/
  public boolean getReadable () {
    return mReadable;
  }
  //-----------
  public boolean isReadable () {
    return mReadable;
  }
  //-------------------------------------
  /**
     * Writable
     * @param pWritable boolean value of the property.
     ***/
  public void  setWritable (boolean pWritable) {
    mWritable = pWritable;
  }

  //-------------------------------------
  /**
     * Writable
     * @return the state of the property
     **/
  public boolean getWritable () {
    return mWritable;
  }
  //-----------
  public boolean isWritable () {
    return mWritable;
  }

  //-------------------------------------
  /**
     * CategoryResource
     * @param pCategoryResource name of the resource for category property.
     ***/
  public void  setCategoryResource (String pCategoryResource) {
    mCategoryResource = pCategoryResource;
  }

  //-------------------------------------
  /**
     * getCategoryResource
     * @return the name of the resource string for the category.
     **/
  public String getCategoryResource () {
    return mCategoryResource;
  }

  //-------------------------------------
  /**
     * DisplayNameResource
     * @param pDisplayNameResource raw name of the resource for this property.
     ***/
  public void  setDisplayNameResource (String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }

  //-------------------------------------
  /**
     * DisplayNameResource
     * @return the name of the resource string used for display.
     **/
  public String getDisplayNameResource () {
    return mDisplayNameResource;
  }



  //-------------------------------------
  /**
     * Exclude
     * @param pExclude boolean value of the property.
     ***/
  public void  setExclude (boolean pExclude) {
    mExclude = pExclude;
  }

  //-------------------------------------
  /**
     * Exclude
     * @return the state of the property
     **/
  public boolean getExclude () {
    return mExclude;
  }
  //-----------
  public boolean isExclude () {
    // Same field as getExclude.
    return mExclude;
  }


}  // ------------ end of class  PropertyDeclaration -----------------
