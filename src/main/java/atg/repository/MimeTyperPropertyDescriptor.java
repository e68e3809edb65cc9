package atg.repository;

import atg.nucleus.Nucleus;
import atg.servlet.MimeTyper;

//--------------------------------------------------------------------------
public class MimeTyperPropertyDescriptor extends RepositoryPropertyDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/MimeTyperPropertyDescriptor.java#2 $$Change: 651448 $";

  private static final String TYPE_NAME = "mimeTyper";

  //--------------------------------------------------------------------------
  // statics
  //--------------------------------------------------------------------------

  /** The name of a string configuration parameter specifying the identifier property of this property. */
  static final String IDENTIFIER_PARAMETER_NAME = "identifier";
  /**
   * The name of a string configuration parameter specifying the default MimeTyper service component
   * to use.
   */
  static final String MIME_TYPER_PATH_PARAMETER_NAME = "mimeTyperPath";
  /** The default MimeTyper service component path name. */
  static final String DEFAULT_MIME_TYPER_PATH = "/atg/dynamo/servlet/pipeline/MimeTyper";

  /** The name of the property whose value will be used to look up the MIME type via the MimeTyper
   * service .
   */
  String mIdentifier = null;

  /** The Nucleus path of the MimeTyper to use. */
  String mMimeTyperPath = DEFAULT_MIME_TYPER_PATH;

  /** The MimeTyper service instance referenced by mMimeTyperPath. */
  MimeTyper mMimeTyper;

  static {
    // Registers this class under the type name "mimeTyper" as soon as the class is loaded.
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass(TYPE_NAME,
                                                                 MimeTyperPropertyDescriptor.class);
  }

  public void setMimeTyper(MimeTyper pMimeTyper) { mMimeTyper = pMimeTyper; }

  public MimeTyper getMimeTyper() { return mMimeTyper; }


  //--------------------------------------------------------------------------
  public MimeTyperPropertyDescriptor()
  {
    super();

    // The value is a MIME type string, so the type is fixed to String in every constructor.
    setPropertyType(String.class);
  }

  //--------------------------------------------------------------------------
  public MimeTyperPropertyDescriptor(String pPropertyName)
  {
    super(pPropertyName);

    setPropertyType(String.class);
  }

  //--------------------------------------------------------------------------
  public MimeTyperPropertyDescriptor(String pPropertyName,
                                     Class  pPropertyType,
                                     String pShortDescription)
  {
    super(pPropertyName, pPropertyType, pShortDescription);

    // the property is always a String, whatever type is passed in
    setPropertyType(String.class);
  }

  //--------------------------------------------------------------------------
  public boolean isQueryable() { return(false); }

  //--------------------------------------------------------------------------
  public boolean isWritable() { return(false); }

  //--------------------------------------------------------------------------
  /**
   * initializes the property descriptor
   * @param pItem RepositoryItem associated with this property
   * @param pValue Value associated with this property
   */
  protected void initialize(RepositoryItemImpl pItem, Object pValue){
    // Resolved lazily on first read and then kept, so changing mimeTyperPath afterwards has no
    // effect. If the path resolves to nothing, the lookup repeats on each read; a component that
    // is not a MimeTyper throws ClassCastException.
    if (getMimeTyper() == null && mMimeTyperPath != null)
      setMimeTyper((MimeTyper)Nucleus.getGlobalNucleus().resolveName(mMimeTyperPath));
  }
  
  
  //--------------------------------------------------------------------------
  /**
   * Returns the value of this property.  Uses the value of the property named by the identifier
   * configuration parameter as the file name for a lookup in the MimeTyper component.
   *
   * @param pItem the item that this property is part of.
   * @param pValue the current value of the property which we are calculating.
   * @return the MIME type of the file named by the identifier property, or null if there is no
   * MimeTyper, no identifier, no item or no file name.
   **/
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    initialize(pItem, pValue);
    
    if (getMimeTyper() == null || mIdentifier == null || pItem == null)
      return(null);

    Object obj = pItem.getPropertyValue(mIdentifier);
    if (obj != null) {
      // The identifier property must hold a String; any other type throws ClassCastException. For
      // example, an identifier property holding "report.pdf" is looked up by that file name.
      String fileName = (String)obj;
      return(getMimeTyper().getMimeType(fileName));
    } else {
      return(null);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * @param pAttributeName the attribute to set.
   * @param pValue the value to set the attribute to
   **/
  public void setValue(String pAttributeName, Object pValue)
  {
    // The base class sees every attribute first; a null name or value then leaves the identifier
    // and path unchanged.
    super.setValue(pAttributeName, pValue);
    if (pValue == null  || pAttributeName == null)
      return;

    // Names match case-insensitively, so "Identifier" and "IDENTIFIER" also set it.
    if (pAttributeName.equalsIgnoreCase(IDENTIFIER_PARAMETER_NAME)) {
      mIdentifier = pValue.toString();
    } else if (pAttributeName.equalsIgnoreCase(MIME_TYPER_PATH_PARAMETER_NAME)) {
      mMimeTyperPath = pValue.toString();
    }
  }

  //--------------------------------------------------------------------------
  /**
   * @return "mimeTyper"
   **/
  public String getTypeName() { return(TYPE_NAME); }
}
