package atg.service.modules;

import java.io.File;
import java.io.Serializable;

//--------------------------------------------------------------------
// Module
//--------------------------------------------------------------------
/**
 *
 * A module describes all the parameters affiliated with a module
 *
 * A module is also passed to its Tools class so that the Tools class
 * can get the module name and pick the appropriate getInstance method
 * from the set of getInstance method that the Tools class has.
 *
 **/
public class Module implements Serializable
{
  /**
   * Fixed serialization id. Changing it breaks deserialization of Module instances written with
   * this value.
   */
  static final long serialVersionUID = -8493283142834312721L;

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/modules/Module.java#2 $$Change: 651448 $";

  /** The module name **/
  String mModuleName;

  /**
   * Set the Module Name property.  This is the name of the module.
   **/
  public void setModuleName(String pModuleName) {
    // ModuleManager.getModuleByName calls equalsIgnoreCase on this value. It must therefore be
    // non-null for every module held by a manager before any lookup runs.
    mModuleName = pModuleName;
  }

  /**
   * Get the Module Name property.  This is the name of the module.
   **/
  public String getModuleName() {
    return mModuleName;
  }

  /** The module tools class **/
  String mModuleToolsClass;

  /**
   * Set the Module Tools Class property.  This is the tools class
   * for this particular module.
   **/
  public void setModuleToolsClass(String pModuleToolsClass) {
    // Only the class name is kept. Loading or instantiating the tools class is left to whoever
    // reads this property.
    mModuleToolsClass = pModuleToolsClass;
  }

  /**
   * Get the Module Tools Class property.  This is the tools class
   * for this particular module.
   **/
  public String getModuleToolsClass() {
    return mModuleToolsClass;
  }

  //---------------------------------------------------------------------------
  // property: AdminDocumentRoot

  File mAdminDocumentRoot;

  /**
   * Set the AdminDocumentRoot property.
   **/
  public void setAdminDocumentRoot(File pAdminDocumentRoot) {
    // ModuleManager.getAdminDocumentRootPath collects this from each module. Null means this
    // module adds nothing to that path.
    mAdminDocumentRoot = pAdminDocumentRoot;
  }

  /**
   * Get the AdminDocumentRoot property.
   **/
  public File getAdminDocumentRoot() {
    return mAdminDocumentRoot;
  }

  //---------------------------------------------------------------------------
  // property: AdminHomePageFragmentURL

  String mAdminHomePageFragmentURL;

  /**
   * Set the AdminHomePageFragmentURL property.
   * This is the url of the frag fragment that will be included in
   * the page sent down when an admin home page is generated.
   **/
  public void setAdminHomePageFragmentURL(String pAdminHomePageFragmentURL) {
    mAdminHomePageFragmentURL = pAdminHomePageFragmentURL;
  }

  /**
   * Get the AdminHomePageFragmentURL property.
   * This is the url of the frag fragment that will be included in
   * the page sent down when an admin home page is generated.
   **/
  public String getAdminHomePageFragmentURL() {
    return mAdminHomePageFragmentURL;
  }

  //---------------------------------------------------------------------------
  // property: AdminHomePagePrefixURL

  String mAdminHomePagePrefixURL;

  /**
   * Set the AdminHomePagePrefixURL property.
   * This is the url of the prefix fragment that will be included in
   * the page sent down when an admin home page is generated.
   **/
  public void setAdminHomePagePrefixURL(String pAdminHomePagePrefixURL) {
    mAdminHomePagePrefixURL = pAdminHomePagePrefixURL;
  }

  /**
   * Get the AdminHomePagePrefixURL property.
   * This is the url of the prefix fragment that will be included in
   * the page sent down when an admin home page is generated.
   **/
  public String getAdminHomePagePrefixURL() {
    return mAdminHomePagePrefixURL;
  }

  //---------------------------------------------------------------------------
  // property: DocumentTemplates

  DocumentTemplate[] mDocumentTemplates;

  /**
   * Set the DocumentTemplates property.
   * These are the document templates generated for this module
   **/
  public void setDocumentTemplates(DocumentTemplate[] pDocumentTemplates) {
    // The array is kept by reference, not copied. Later writes into the caller's array show up
    // through getDocumentTemplates.
    mDocumentTemplates = pDocumentTemplates;
  }

  /**
   * Get the DocumentTemplates property.
   * These are the document templates generated for this module
   **/
  public DocumentTemplate[] getDocumentTemplates() {
    // Returns the stored array itself, or null if it was never set.
    return mDocumentTemplates;
  }

  //---------------------------------------------------------------------------
  // property: ComponentTemplates

  ComponentTemplate[] mComponentTemplates;

  /**
   * Set the ComponentTemplates property.  These are the component
   * templates generated for this module.
   **/
  public void setComponentTemplates(ComponentTemplate[] pComponentTemplates) {
    // Kept by reference like DocumentTemplates, so the caller's array and this property are the
    // same object.
    mComponentTemplates = pComponentTemplates;
  }

  /**
   * Get the ComponentTemplates property.  These are the component
   * templates generated for this module.
   **/
  public ComponentTemplate[] getComponentTemplates() {
    return mComponentTemplates;
  }

  //---------------------------------------------------------------------------
  // property: Expert

  /** The Expert flag **/
  boolean mExpert = false;

  /**
   * Set the Expert property
   **/
  public void setExpert(boolean pExpert) {
    mExpert = pExpert;
  }

  /**
   * Get the Expert property
   **/
  public boolean isExpert() {
    return mExpert;
  }

  /**
   * String describing this object
   **/
  public String toString() {
    // Returns the module name as is, so this yields null when no name has been set.
    return getModuleName();
  }

}
