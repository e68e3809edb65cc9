package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * This class is use to exchange data about the primary view of a composite view descriptor.
 *
 */
public class PrimaryViewDeclaration  implements Serializable{


  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/PrimaryViewDeclaration.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
     * properties
     */

  String mPrimaryViewName;
  String mRepositoryNucleusName;
  String mViewName;
  /**
   * Both flags start false unless set.
   */
  boolean mAllPropertiesPropagate;
  boolean mAllPropertiesQueryable;

  /**
   * Stored as passed. The print method lists neither these properties nor the two flags above.
   */
  PropertyDeclaration[] mProperties;

  //-------------------------------------
  /**
     * Set the PrimaryViewName property.
     * @param pPrimaryViewName the name of the primary view.
     **/
  public void setPrimaryViewName (String pPrimaryViewName) {
    mPrimaryViewName = pPrimaryViewName;
  }
  //-------------------------------------
  /**
     * Get the PrimaryViewName property.
     * @return the name of the primary view.
     **/
  public String getPrimaryViewName () {
    return mPrimaryViewName;
  }

  //-------------------------------------
  /**
     * Set the RepositoryNucleusName  property.
     * @param pRepositoryNucleusName  the name of the repository Nucleus
     **/
  public void setRepositoryNucleusName (String pRepositoryNucleusName) {
    mRepositoryNucleusName = pRepositoryNucleusName;
  }
  //-------------------------------------
  /**
     * Get the RepositoryNucleusName property.
     * @return the name of the repository Nucleus.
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
   * Return a summary of this primary view declaration.
   * @return summary of this primary view declaration.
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

    // Builds pIndent spaces. Zero or a negative value gives no prefix, and pIndent 4 gives four.
    for (int i=0; i < pIndent; i++) {
      indentBuffer.append (" ");
    }
    indent = indentBuffer.toString ();

    // Each of the three names is checked so an unset one prints a notice line instead of the text
    // null.
    if (getPrimaryViewName () == null) {
      pBuf.append (indent + "Primary View not configured with" +
                    " a primary view name\n");
    }
    else {
      pBuf.append (indent + "Primary view name: ");
      String pViewName = getPrimaryViewName ();
      // The indent is applied again after the label on the same line, so the value follows the
      // label after pIndent more spaces.
      pBuf.append (indent + pViewName + "\n");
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


  }  // end of print
}  // ------------ end of class  PrimaryViewDeclaration -----------------
