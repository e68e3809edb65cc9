package atg.droplet;

/**
 * Describes one parameter of a droplet (servlet bean): its name, what it is,
 * its type, whether it is optional and whether it is a local (output)
 * parameter, and the parameters it in turn sets while it renders.
 */
public class ParamDescriptor implements java.io.Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/ParamDescriptor.java#1 $$Change: 651448 $";

  String mName;
  String mDescription;
  Class mType;
  boolean mOptional;
  boolean mLocal;
  ParamDescriptor[] mSubParams;

  public ParamDescriptor(String pName, String pDescription, Class pType,
                         boolean pOptional, boolean pLocal) {
    this(pName, pDescription, pType, pOptional, pLocal, null);
  }

  public ParamDescriptor(String pName, String pDescription, Class pType,
                         boolean pOptional, boolean pLocal,
                         ParamDescriptor[] pSubParams) {
    mName = pName;
    mDescription = pDescription;
    mType = pType;
    mOptional = pOptional;
    mLocal = pLocal;
    mSubParams = pSubParams;
  }

  public String getName() { return mName; }
  public String getDescription() { return mDescription; }
  public Class getType() { return mType; }
  public boolean isOptional() { return mOptional; }
  public boolean isLocal() { return mLocal; }
  public ParamDescriptor[] getSubParamDescriptors() { return mSubParams; }

  public String toString() {
    return mName + " (" + (mType == null ? "?" : mType.getName()) + ")";
  }
}
