package atg.eai.framework;

/**
 * The declaration of a process parameter a route part takes: its name,
 * its type, whether it is required, and a description.
 */
public class EAIParameter {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIParameter.java#1 $";

  String mName;
  Class mType;
  boolean mRequired;
  String mDescription;

  //-------------------------------------
  public EAIParameter(String pName, Class pType, boolean pRequired, String pDescription) {
    mName = pName;
    mType = pType;
    mRequired = pRequired;
    mDescription = pDescription;
  }

  //-------------------------------------
  public String getName() { return mName; }
  public Class getType() { return mType; }
  public boolean isRequired() { return mRequired; }
  public String getDescription() { return mDescription; }

  public String toString() {
    return mName + " (" + mType.getName() + (mRequired ? ", required" : "") + "): " + mDescription;
  }
}
