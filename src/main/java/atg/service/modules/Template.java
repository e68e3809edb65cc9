package atg.service.modules;

import java.io.Serializable;

//--------------------------------------------------------------------
// Template
//--------------------------------------------------------------------
/**
 *
 * A Template is used by Tools classes for a particular module
 * so that different module can have different wizard types
 *
 **/
public class Template implements Serializable
{
  /**
   * Fixed serialization id for the base class. Subclasses that declare their own id only cover
   * their own fields.
   */
  static final long serialVersionUID = 2384076165528130852L;

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/modules/Template.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: WizardClass

  /** The class name for the wizard **/
  String mWizardClass;

  /**
   * Set the wizard class name
   **/
  public void setWizardClass(String pWizardClass) {
    // Only the class name is held. The module's Tools class decides how the wizard class is used.
    mWizardClass = pWizardClass;
  } // setWizardClass()

  /**
   * Get the wizard class name
   **/
  public String getWizardClass() {
    return mWizardClass;
  } // getWizardClass()

  //---------------------------------------------------------------------------
  // property: DefaultName
  //   This is the default name that would be used for this wizard, possibly
  //   with some number to make it unique because some wizard create folders
  //   and you don't want to create or replace existing folders.

  /** The default name **/
  String mDefaultName;

  /**
   * Set the default name
   **/
  public void setDefaultName(String pDefaultName) {
    // Stored unmodified. Any numbering to make the name unique is not done here.
    mDefaultName = pDefaultName;
  } // setDefaultName()

  /**
   * Get the default name
   **/
  public String getDefaultName() {
    return mDefaultName;
  } // getDefaultName()

  //---------------------------------------------------------------------------
  // property: TemplateName

  /** The template name **/
  String mTemplateName;

  /**
   * Set the template name
   **/
  public void setTemplateName(String pTemplateName) {
    // toString returns this value, so it is the text shown when a template is listed. It is null
    // until set.
    mTemplateName = pTemplateName;
  } // setTemplateName()

  /**
   * Get the template name
   **/
  public String getTemplateName() {
    return mTemplateName;
  } // getTemplateName()

  //---------------------------------------------------------------------------
  // property: DefaultDescription
  //   This is the default description that will be used for the wizard's template.
  String mDefaultDescription;

  /**
   * Set the default description
   **/
  public void setDefaultDescription(String pDefaultDescription) {
    mDefaultDescription = pDefaultDescription;
  } // setDefaultDescription()

  /**
   * Get the default description
   **/
  public String getDefaultDescription() {
    return mDefaultDescription;
  } // getDefaultDescription()

  //---------------------------------------------------------------------------
  // property: Expert

  /** The Expert flag **/
  boolean mExpert = false;

  /**
   * Set the Expert property
   **/
  public void setExpert(boolean pExpert) {
    // Defaults to false, the same as Module.expert.
    mExpert = pExpert;
  }

  /**
   * Get the Expert property
   **/
  public boolean isExpert() {
    return mExpert;
  }

  //---------------------------------------------------------------------------
  // property: IconName

  /** The icon name **/
  String mIconName;

  /**
   * Set the Icon Name property
   **/
  public void setIconName(String pIconName) {
   mIconName = pIconName;
  }

  /**
   * Get the Icon Name property
   **/
  public String getIconName() {
   return mIconName;
  }

  //---------------------------------------------------------------------------
  // property: HelpID

  /** The help ID **/
  String mHelpID;

  /**
   * Set the Help ID property
   **/
  public void setHelpID(String pHelpID) {
   mHelpID = pHelpID;
  }

  /**
   * Get the Help ID property
   **/
  public String getHelpID() {
   return mHelpID;
  }

  //---------------------------------------------------------------------------
  // property: TitleIncluded

  /** Boolean indicating whether the wizard title is included in the template. Default is Yes **/
  boolean mTitleIncluded = true;

  /**
   * Set the Title Included property
   **/
  public void setTitleIncluded(boolean pTitleIncluded) {
   // Defaults to true, unlike Expert, so a template must explicitly set false to leave the wizard
   // title out.
   mTitleIncluded = pTitleIncluded;
  }

  /**
   * Get the Title Included property
   **/
  public boolean isTitleIncluded() {
   return mTitleIncluded;
  }

  /**
   * String describing this object
   **/
  public String toString() {
    // Yields null when no template name has been set.
    return getTemplateName();
  }

}
