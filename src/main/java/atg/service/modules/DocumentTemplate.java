package atg.service.modules;

//--------------------------------------------------------------------
// DocumentTemplate
//--------------------------------------------------------------------
/**
 *
 * A DocumentTemplate is a special subclass of Template
 * used by Module.
 **/
public class DocumentTemplate extends Template
{
  /**
   * Fixed serialization id. Changing it breaks deserialization of DocumentTemplate instances
   * written with this value.
   */
  static final long serialVersionUID = 1815495319023466096L;
  
  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/modules/DocumentTemplate.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: TemplateFile

  /** The template file **/
  String mTemplateFile;

  /**
   * Set the TemplateFile property.  This is the template file that holds
   * the document template
   **/
  public void setTemplateFile(String pTemplateFile) {
    // Stored as a plain string. No path is resolved and no existence check is made here, so null
    // is accepted.
    mTemplateFile = pTemplateFile;
  }

  /**
   * Get the TemplateFile property.  This is the template file that holds
   * the document template
   **/
  public String getTemplateFile() {
    return mTemplateFile;
  }

}
