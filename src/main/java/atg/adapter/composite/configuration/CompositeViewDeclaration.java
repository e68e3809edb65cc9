package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * This class is use to exchange data about the attributes of a composite view descriptor.
 *
 */
public class CompositeViewDeclaration implements Serializable {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/CompositeViewDeclaration.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
     * properties
     */

  String mCompositeViewName;
  /**
   * Starts false, so a declaration is not a default view unless setDefault(true) is called.
   */
  boolean mDefault;
  String mDisplayProperty;
  String mDisplayNameResource;
  String mContributingItemCreationPolicy;
  String mNullContributingItemPolicy;
  String mLinkMethod;
  /**
   * The array setters keep the caller's array itself and the getters return that same array, so
   * later edits to it by either side show up in this declaration.
   */
  AttributeDeclaration[] mAttributes;
  PrimaryViewDeclaration mPrimaryView;
  ContributingViewDeclaration[] mContributingViews;

  //-------------------------------------
  /**
     * Set the CompositeViewName property.
     * @param pCompositeViewName the name of the composite view.
     **/
  public void setCompositeViewName (String pCompositeViewName) {
    mCompositeViewName = pCompositeViewName;
  }
   
  //-------------------------------------
  /**
     * Get the CompositeViewName property.
     * @return the name of the composite view.
     **/
  public String getCompositeViewName () {
    return mCompositeViewName;
  }
    
  //-------------------------------------
  /**
     * Set the default property.
     * @param pDefault value of the default property.
     **/
  public void setDefault (boolean pDefault) {
    mDefault = pDefault;
  }
  
  //-------------------------------------
  /**
     * Is this a default view?
     * @return true if this is a default view.
     **/
  public boolean isDefault () {
    return mDefault;
  }
  //-------------------------------------
  /**
     * Set the displayProperty of a composite view.
     * @param pDisplayProperty the name of the displayProperty.
     **/
  public void setDisplayProperty(String pDisplayProperty)  {
    mDisplayProperty= pDisplayProperty;
  }
  
  //-------------------------------------
  /**
     * Return the displayProperty of a composite view.
     * @return the name of the displayProperty.
     **/
  public String getDisplayProperty()  {
    return  mDisplayProperty;
  }

 
  //-------------------------------------
  /**
     * Set the displayName attribute of this item descriptor.
     * @param pDisplayNameResource the resource file for localization.
     **/
  public void setDisplayNameResource (String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }
  
  //-------------------------------------
  /**
     * Get the displayName attribute of this item descriptor.
     * @return the resource file for localization.
     **/
  public String getDisplayNameResource () {
    return mDisplayNameResource;
  }

  
  //-------------------------------------
  /**
     * Set the contributingItemCreationPolicy.
     * @param pContributingItemCreationPolicy value of the contributingItemCreationPolicy.
     **/
  public void setContributingItemCreationPolicy (String pContributingItemCreationPolicy) {
    mContributingItemCreationPolicy = pContributingItemCreationPolicy;
  }
  
  //-------------------------------------
  /**
     * Get the contributingItemCreationPolicy.
     * @return the value of the contributingItemCreationPolicy.
     **/
  public String getContributingItemCreationPolicy () {
    return mContributingItemCreationPolicy;
  }

  //-------------------------------------
  /**
     * Set the nullContributingItemPolicy.
     * @param pNullContributingItemPolicy value of the nullContributingItemPolicy.
     **/
  public void setNullContributingItemPolicy (String pNullContributingItemPolicy) {
    mNullContributingItemPolicy = pNullContributingItemPolicy;
  }
  
  //-------------------------------------
  /**
     * Get the nullContributingItemPolicy.
     * @return the value of the nullContributingItemPolicy.
     **/
  public String getNullContributingItemPolicy () {
    return mNullContributingItemPolicy;
  }

  
  //-------------------------------------
  /**
     * Set the linkMethod.
     * @param pLinkMethod value of the linkMethod.
     **/
  public void setLinkMethod (String pLinkMethod) {
    mLinkMethod = pLinkMethod;
  }
  
  //-------------------------------------
  /**
     * Get the linkMethod.
     * @return the value of the linkMethod.
     **/
  public String getLinkMethod () {
    return mLinkMethod;
  }

  //-------------------------------------
  /**
     * Set the list of attributes of this item descriptor.
     * @param pAttributes array of attributes.
     **/
  public void  setAttributes (AttributeDeclaration[] pAttributes) {
    mAttributes = pAttributes;
  }
  
  //-------------------------------------
  /**
     * Return  the list of configured attributes of this item descriptor.
     * @return the list of configured attributes of this item descriptor.
     **/
  public AttributeDeclaration[] getAttributes () {
    return mAttributes;
  }
  
  //-------------------------------------
  /**
     * Set the primaryView property.
     * @param pPrimaryView the primary view declaration.
     **/
  public void setPrimaryView(PrimaryViewDeclaration pPrimaryView) {
    mPrimaryView = pPrimaryView;
  }
  //-------------------------------------
  /**
     * Get the primaryView property.
     * @return the Primary View property.
     **/
  public PrimaryViewDeclaration getPrimaryView() {
    return mPrimaryView;
  }
 //-------------------------------------
  /**
     * Set the contributingViews of this composite view.
     * @param pContributingViews Array of contributing view declarations.
     **/
  public void setContributingViews(ContributingViewDeclaration[] pContributingViews) {
    mContributingViews = pContributingViews;
    }
   //-------------------------------------
  /**
     * get the contributingViews of this composite view.
     * @return the array of contributingView declarations.
     **/
  public ContributingViewDeclaration[] getContributingViews() {
    return mContributingViews;
  }
    
  //-------------------------------------
  /**
   * Return a summary of this composite view declaration.
   * @return summary of this composite view declaration.
   */
  public String toString () {

    // Starts at indent 0. Each nested declaration is printed 4 spaces deeper than its parent.
    StringBuffer buf = new StringBuffer();
    print (buf, 0);
    return buf.toString();
  }  // end of toString

  
  // ---------------------------------------
  /**
   * print this object .
   * @param pBuf the buffer to append to
   * @param pIndent number of spaces to indent each line
   */
  void print (StringBuffer pBuf, int pIndent) {
    // A null buffer is refused before anything is appended, so the buffer is never left half
    // written by this check.
    if (pBuf == null) {
      throw new IllegalArgumentException("pBuf cannot be null");
    }
    String indent = "";
    StringBuffer indentBuffer = new StringBuffer();

    // Builds pIndent spaces. Zero or a negative value gives an empty prefix, and pIndent 4 gives
    // four spaces before every line.
    for (int i=0; i < pIndent; i++) {
      indentBuffer.append (" ");
    }
    indent = indentBuffer.toString ();

    // A missing name prints a notice line instead of the text null.
    if (getCompositeViewName() == null) {
      pBuf.append (indent + "Contributing View not configured " +
                    "with a composite view name\n");
    }
    else {
      //-------------------------------------------------
      pBuf.append (indent + "composite view name:\n");
      String compViewName = getCompositeViewName ();
      pBuf.append (indent + compViewName+ "\n");
    }
    // These three values are appended as they are, so an unset policy or link method shows as the
    // text null.
    pBuf.append (indent + "contributingItemCreation: " + getContributingItemCreationPolicy() + "\n");
    pBuf.append (indent + "nullContributingItemPolicy: " + getNullContributingItemPolicy() + "\n");
    pBuf.append (indent + "linkMethod: " + getLinkMethod() + "\n");

    //------------------------------------------
    pBuf.append (indent + "default:\n");
    boolean def = isDefault ();
    pBuf.append (indent + def + "\n");
    //-----------------------------------------
    //
    //  Print out all the atributes for this descriptor
    //
    if (getAttributes () == null || getAttributes ().length == 0 ) {
      pBuf.append (indent + "Composite view not configured with " +
                   "any attributes\n");
    }
    else {
      pBuf.append (indent + "attributes:\n");
      for (int i=0; i< getAttributes().length; i ++) {
        AttributeDeclaration att = getAttributes()[i];
        // Each attribute is printed 4 spaces deeper than this view. A null element throws
        // NullPointerException here.
        att.print(pBuf, pIndent +4);
      }
    }
      //-----------------------------------------
    pBuf.append (indent + " primary view:");

    // The primary view must be set before print or toString runs. A null one throws
    // NullPointerException.
    PrimaryViewDeclaration primaryDecl = getPrimaryView();
    primaryDecl.print(pBuf, pIndent +4);

    pBuf.append (indent + " contributing views:");

    // Unlike the attributes, this array is not checked for null or empty, so it must be set before
    // printing. With this view at 0, contributing views print at 4, their links at 8 and property
    // links at 12.
    ContributingViewDeclaration[]  contViews = getContributingViews();
    for ( int i =0; i< contViews.length; i++) {
      ContributingViewDeclaration contView = contViews[i];
      contView.print(pBuf, pIndent + 4);
    }
  }  // end of print
}  // ------------ end of class  CompositeViewDeclaration -----------------
