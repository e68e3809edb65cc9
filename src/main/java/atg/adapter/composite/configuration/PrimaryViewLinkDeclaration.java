package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * This class is use to exchange data about the link from a contributing view
 * to the primary view of a composite view descriptor.
 *
 */
public class PrimaryViewLinkDeclaration implements Serializable {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/PrimaryViewLinkDeclaration.java#2 $$Change: 651448 $";


  /**
   * When the ID link is set, print ignores the property links entirely.
   */
  IdLinkDeclaration mIdLink;
  PropertyLinkDeclaration[] mPropertyLinks;

  //-------------------------------------
  /**
     * Set the IdLink property.
     * @param pIdLink the ID link declaration, if linking by ID.
     **/
  public void setIdLink (IdLinkDeclaration pIdLink) {
    mIdLink = pIdLink;
  }
  //-------------------------------------
  /**
     * Get the IdLink property.
     * @return the ID link declaration, or null if linking by properties.
     **/
  public IdLinkDeclaration getIdLink () {
    return  mIdLink;
  }

  //-------------------------------------
  /**
     * Set the PropertyLinkDeclaration[] property.
     * @param pPropertyLinks Array of property link declarations
     **/
  public void setPropertyLinks (PropertyLinkDeclaration[] pPropertyLinks) {
    mPropertyLinks = pPropertyLinks;
  }
  //-------------------------------------
  /**
     * Get the Array of property Links
     * @return the Array of property links.
     **/
  public PropertyLinkDeclaration[] getPropertyLinks () {
    return mPropertyLinks;
  }





  //-------------------------------------
  /**
   * Return a summary of this primary view link declaration.
   * @return summary of this primary view link declaration.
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

    for (int i=0; i < pIndent; i++) {
      indentBuffer.append (" ");
    }
    indent = indentBuffer.toString ();

    // The ID link is checked first, so a declaration with both kinds set prints only "link by ID".
    if (getIdLink() != null) {
      // printing an ID link
      pBuf.append ("\n" + indent + "link by ID");

    }
    else {
      // Each entry opens with a newline instead of ending with one, so the caller's current line
      // stays open until this output starts.
      pBuf.append ("\n" + indent + "property links:");

      // Without an ID link this array must be non-null. An empty array prints just the label.
      PropertyLinkDeclaration[] propLinks = getPropertyLinks ();

      for ( int i =0; i< propLinks.length; i++) {

        PropertyLinkDeclaration propLink = propLinks[i];
        propLink.print(pBuf, pIndent +4);


      }
    }
  }  // end of print
}  // ------------ end of class  PrimaryViewLinkDeclaration -----------------
