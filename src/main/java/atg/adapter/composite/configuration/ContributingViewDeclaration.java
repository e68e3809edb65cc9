package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * This class is use to exchange data about the contributing view of 
 * a composite view descriptor.
 *
 */ 
public class ContributingViewDeclaration implements Serializable {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/ContributingViewDeclaration.java#2 $$Change: 651448 $";

   
  //-------------------------------------
  /**
     * properties
     */
  String mContributingViewName;
  String mRepositoryNucleusName;
  String mViewName;
  /**
   * Both flags start false unless set.
   */
  boolean mAllPropertiesPropagate;
  boolean mAllPropertiesQueryable;

  /**
   * Stored as passed. The print method does not list these properties.
   */
  PropertyDeclaration[] mProperties;
  /**
   * Must be set before print or toString runs, because print calls it with no null check.
   */
  PrimaryViewLinkDeclaration mPrimaryItemDescriptorLink;
  //-------------------------------------
  /**
     * Set the ContributingViewName property.
     * @param pContributingViewName the name of the contributing view.
     **/
  public void setContributingViewName (String pContributingViewName) {
    mContributingViewName = pContributingViewName;
  }
  //-------------------------------------
  /**
     * Get the ContributingViewName property.
     * @return the name of the contributing view.
     **/
  public String getContributingViewName () {
    return mContributingViewName;
  }

  //-------------------------------------
  /**
     * Set the RepositoryNucleusName property.
     * @param pRepositoryNucleusName the name of the Repository Nucleus.
     **/
  public void setRepositoryNucleusName (String pRepositoryNucleusName) {
    mRepositoryNucleusName = pRepositoryNucleusName;
  }
  //-------------------------------------
  /**
     * Get the RepositoryNucleusName property.
     * @return the the name of the repository Nucleus.
     **/
  public String getRepositoryNucleusName () {
    return mRepositoryNucleusName;
  }

   //-------------------------------------
  /**
     * Set the viewName property.
     * @param pViewName the property that reflects the view name in 
     * the repository definition file.
     **/
  public void setViewName (String pViewName) {
    mViewName = pViewName;
  }
  //-------------------------------------
  /**
     * Get the viewName property.
     * @return the the name of the viewName property.
     **/
  public String getViewName () {
    return mViewName;
  }


  //-------------------------------------
  /**
     * Set the default AllPropertiesPropagate for this view.
     * @param pAllPropertiesPropagate true if all properties propagate.
     **/
  public void setAllPropertiesPropagate (boolean pAllPropertiesPropagate) {
    mAllPropertiesPropagate = pAllPropertiesPropagate;
  }
  //-------------------------------------
  /**
     * Get the allPropertiesPropagate property.
     * @return true if all properties propagate.
     **/
  public boolean getAllPropertiesPropagate () {
    return mAllPropertiesPropagate;
  }

  //-------------------------------------
  /**
     * Set the allProperties Queryable for this view.
     * @param pAllPropertiesQueryable true if all properties are queryable.
     **/
  public void setAllPropertiesQueryable (boolean pAllPropertiesQueryable) {
    mAllPropertiesQueryable = pAllPropertiesQueryable;
  }
  //-------------------------------------
  /**
     * Get allPropertiesQueryable property.
     * @return true if all properties are queryable.
     **/
  public boolean getAllPropertiesQueryable () {
    return mAllPropertiesQueryable;
  }  
  
  //-------------------------------------
  /**
     * Set the properties  for this view.
     * @param pProperties the property declarations of this view.
     **/
  public void setProperties (PropertyDeclaration[] pProperties) {
    mProperties = pProperties;
  }
  //-------------------------------------
  /**
     * Get the Array of properties for this view.
     * @return the Array of property declarations.
     **/
  public PropertyDeclaration[] getProperties () {
    return mProperties;
  }

 
    //-------------------------------------
  /**
     * Set the primaryItemDescriptorLink property.
     * @param pPrimaryItemDescriptorLink the link to the primary item descriptor.
     **/
  public void setPrimaryItemDescriptorLink (PrimaryViewLinkDeclaration pPrimaryItemDescriptorLink) {
    mPrimaryItemDescriptorLink = pPrimaryItemDescriptorLink;
  }
  //-------------------------------------
  /**
     * Get the primaryItemDescriptorLink property.
     * @return the link to the primary item descriptor.
     **/
  public PrimaryViewLinkDeclaration getPrimaryItemDescriptorLink () {
    return mPrimaryItemDescriptorLink;
  }



  //-------------------------------------
  /**
   * Return a summary of this contributing view declaration.
   * @return summary of this contributing view declaration.
   */
  public String toString () {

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
    // A null buffer is refused before anything is appended.
    if (pBuf == null) {
      throw new IllegalArgumentException("pBuf cannot be null");
    }
    String indent = "";
    StringBuffer indentBuffer = new StringBuffer();

    // Builds pIndent spaces. Zero or a negative value gives no prefix.
    for (int i=0; i < pIndent; i++) {
      indentBuffer.append (" ");
    }
    indent = indentBuffer.toString ();

    // Each name is checked so an unset one prints a notice instead of the text null.
    if (getContributingViewName () == null) {
      pBuf.append (indent + "Contributing View not configured with" +
                    " a contributing view name\n");
    }
    else {
      pBuf.append (indent + "contributing view contributing view name: ");
      String contViewName = getContributingViewName ();
      // The indent is applied again after the label on the same line. With pIndent 4 the value
      // follows the label after four more spaces.
      pBuf.append (indent + contViewName + "\n");
    }
   if (getRepositoryNucleusName () == null) {
      pBuf.append (indent + "Primary View not configured with" +
                    " a repository nucleus name\n");
    }
    else {
      pBuf.append (indent + "Primary view repository nucleus name: ");
      String repName = getRepositoryNucleusName ();
      pBuf.append (indent + repName + "\n");
    }
    if (getViewName () == null) {
      pBuf.append (indent + "Primary View not configured with a view name\n");
    }
    else {
      pBuf.append (indent + "Primary view view name: ");
      String viewName = getViewName ();
      pBuf.append (indent + viewName + "\n");
    }

    // The label ends without a newline. The link's own output opens with one, so its entries start
    // on the next line at pIndent + 4.
    pBuf.append (indent + "primary view link: ");                                          

    PrimaryViewLinkDeclaration primaryLink = getPrimaryItemDescriptorLink();
    primaryLink.print (pBuf, pIndent  + 4);

  }  // end of print
}  // ------------ end of class  ContributingViewDeclaration -----------------
