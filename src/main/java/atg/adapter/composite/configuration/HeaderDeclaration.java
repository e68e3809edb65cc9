package atg.adapter.composite.configuration;

/**
 * This class is use to exchange data about the header of a composite view descriptor.
 *
 */
public class HeaderDeclaration {


  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/HeaderDeclaration.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * properties
   */

  String mName;
  /**
   * Stored as passed. The caller's array is kept, not a copy.
   */
  String[] mAuthors;
  String mVersion;
  String mDescription;

  //-------------------------------------
  /**
    * Set the header name property.
    * @param pName the name of the header.
    **/
  public void setName(String pName) {
    mName = pName;
  }

  //-------------------------------------
  /**
    * Get the header name property.
    * @return the name of the header.
    **/
  public String getName() {
    return mName;
  }

  //-------------------------------------
  /**
    * Set the List of authors
    * @param pAuthors the list of authors
    **/
  public void setAuthors(String[] pAuthors) {
    mAuthors = pAuthors;
  }
  //-------------------------------------
  /**
    * Get the list of authors.
    * @return the list of authors.
    **/
  public String[] getAuthors() {
    return mAuthors;
  }
  //-------------------------------------
  /**
    * Set the header version property.
    * @param pVersion the version.
    **/
  public void setVersion(String pVersion) {
    mVersion = pVersion;
  }

  //-------------------------------------
  /**
    * Get the header version property.
    * @return the version.
    **/
  public String getVersion() {
    return mVersion;
  }
  //-------------------------------------
  /**
    * Set the header description property.
    * @param pDescription the description.
    **/
  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  //-------------------------------------
  /**
    * Get the header description property.
    * @return the description.
    **/
  public String getDescription() {
    return mDescription;
  }
  //-------------------------------------
  /**
   * Return a summary of this header declaration.
   * @return summary of this header declaration.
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


    //-------------------------------------
    // print the header name

    if (getName() == null) {
      pBuf.append (indent + "no name\n");
    }
    else {
      pBuf.append(indent + "header name:\n");
      pBuf.append(indent + getName() + "\n");
    }
    //-------------------------------------
    // print the authors names


    if (getAuthors() == null || getAuthors().length == 0) {
      pBuf.append (indent + "no authors\n");
    }
    else {
      pBuf.append(indent + "authors :\n");

      for (int i = 0; i< getAuthors().length; i++) {
        pBuf.append(indent + getAuthors()[i] + "\n");
      }
    }
    //-------------------------------------
    // print the version

    if (getVersion() == null) {
      pBuf.append (indent + "no version\n");
    }
    else {
      pBuf.append(indent + "header version:\n");
      pBuf.append(indent + getVersion() + "\n");
    }
    //-------------------------------------
    // print the description

    if (getDescription() == null) {
      pBuf.append (indent + "no description\n");
    }
    else {
      pBuf.append(indent + "header description:\n");
      pBuf.append(indent + getDescription() + "\n");
    }
  }  // end of print
}  // ------------ end of class  HeaderDeclaration -----------------
