package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * This class is use to exchange data about a link between one property of 
 * the primary view and one property of a contributing view.
 *
 **/
public class PropertyLinkDeclaration implements Serializable{

  
  //-------------------------------------
  /**
     * class version string
     */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/PropertyLinkDeclaration.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
     * properties
     */


  String mPrimary;
  /**
   * Holds the property name on the contributing side, paired with the name in mPrimary.
   */
  String mContributing;
  /**
   * Starts false unless set. The print method does not show it.
   */
  boolean mSortProperty;


  //-------------------------------------
  /**
     * Set the Primary property.
     * @param pPrimary the property name in the primary view.
     **/
  public void setPrimary (String pPrimary) {
    mPrimary = pPrimary;
  }
  //-------------------------------------
  /**
     * Get the Primary property.
     * @return the property name in the primary view.
     **/
  public String getPrimary() {
    return  mPrimary;
  }

  //-------------------------------------
  /**
     * Set the Contributing property.
     * @param pContributing the property name in the contributing view.
     **/
  public void setContributing (String pContributing) {
    mContributing = pContributing;
  }
  //-------------------------------------
  /**
     * Get the Contributing property.
     * @return the property name in the contributing view.
     **/
  public String getContributing() {
    return  mContributing;
  }
   //-------------------------------------
  /**
     * Set the sortProperty.
     * @param pSortProperty true if this is the sortProperty.
     **/
  public void setSortProperty (boolean pSortProperty) {
    mSortProperty = pSortProperty;
  }
  //-------------------------------------
  /**
     * Is this the sortProperty?.
     * @return  boolean value of sortProperty state
     **/
  public boolean  isSortProperty() {
    return  mSortProperty;
  }
  //-------------------------------------
  /**
   * Return a summary of this property link declaration.
   * @return summary of this property link declaration.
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

    // Builds pIndent spaces. At the usual nesting depth of 12, each line starts with twelve
    // spaces.
    for (int i=0; i < pIndent; i++) {
      indentBuffer.append (" ");
    }
    indent = indentBuffer.toString ();




      // Each line opens with a newline and the last one has none after it. A null name prints as
      // the text null.
      pBuf.append ("\n" + indent + "primary: " + getPrimary());
      pBuf.append ("\n" + indent + "contributing: " + getContributing());



  }  // end of print
}  // ------------ end of class  PropertyLinkDeclaration -----------------
