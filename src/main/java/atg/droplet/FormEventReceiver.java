package atg.droplet;

import java.util.Properties;

/**
 * One form element registered with a form: the property path it sets,
 * its name in the submitted form, its type, default, submit value,
 * priority and converter.  The DropletEventServlet delivers the submitted
 * value through it.
 */
public class FormEventReceiver implements EventReceiver
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/FormEventReceiver.java#1 $$Change: 651448 $";

  String mName;
  String mPropertyPath;
  String mType;
  String mDefault;
  int mPriority;
  String mSubmitValue;
  TagConverter mConverter;
  Properties mConverterArgs;
  String[] mPathNames;
  int[][] mPathDims;
  boolean mRequiresSessionConfirmation = true;

  public FormEventReceiver(String pName, String pPropertyPath, String pType, String pDefault,
                           int pPriority, String pSubmitValue, TagConverter pConverter,
                           Properties pConverterArgs) {
    mName = pName;
    mPropertyPath = pPropertyPath;
    mType = pType;
    mDefault = pDefault;
    mPriority = pPriority;
    mSubmitValue = pSubmitValue;
    mConverter = pConverter;
    mConverterArgs = pConverterArgs;
  }

  /** The name the element has in the submitted form (the path when not named) */
  public String getName() { return mName != null ? mName : mPropertyPath; }
  public String getPropertyPath() { return mPropertyPath; }
  public String getType() { return mType; }
  public String getDefault() { return mDefault; }
  public int getPriority() { return mPriority; }
  public String getSubmitValue() { return mSubmitValue; }
  public TagConverter getConverter() { return mConverter; }
  public Properties getConverterArgs() { return mConverterArgs; }
  public String[] getPathNames() { return mPathNames; }
  public void setPathNames(String[] pPathNames) { mPathNames = pPathNames; }
  public int[][] getPathDims() { return mPathDims; }
  public void setPathDims(int[][] pPathDims) { mPathDims = pPathDims; }
  public boolean isImage() { return "image".equals(mType); }
  public boolean isSubmit() { return "submit".equals(mType) || isImage(); }

  /** The component part of the property path */
  public String getComponentPath() {
    return PropertyName.createPropertyName(mPropertyPath).getComponentPath();
  }

  public boolean isRequiresSessionConfirmation() { return mRequiresSessionConfirmation; }
  public void setRequiresSessionConfirmation(boolean pRequires) {
    mRequiresSessionConfirmation = pRequires;
  }

  public String toString() { return getName() + "->" + mPropertyPath; }
}
