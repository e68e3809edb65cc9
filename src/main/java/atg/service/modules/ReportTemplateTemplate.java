package atg.service.modules;

//--------------------------------------------------------------------
// ReportTemplateTemplate
//--------------------------------------------------------------------
/**
 *
 * A ReportTemplateTemplate is a special subclass of Template
 * used by Module.
 **/
public class ReportTemplateTemplate extends Template
{

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/modules/ReportTemplateTemplate.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: TemplateFile

  /** The template file **/
  String mTemplateFile;

  /**
   * Set the TemplateFile property.  This is the template file that holds
   * the document template
   **/
  public void setTemplateFile(String pTemplateFile) {
    // Same property as DocumentTemplate.templateFile, but this class does not extend
    // DocumentTemplate, so code typed to that class will not accept it.
    mTemplateFile = pTemplateFile;
  }

  /**
   * Get the TemplateFile property.  This is the template file that holds
   * the document template
   **/
  public String getTemplateFile() {
    // Returns the string exactly as set, or null if it was never set.
    return mTemplateFile;
  }

}
