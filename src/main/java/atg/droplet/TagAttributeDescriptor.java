package atg.droplet;

/**
 * Describes a tag attribute that a TagConverter reads: its name, what it
 * does, whether it is optional and whether it selects the converter
 * automatically (an attribute such as date="..." that names the converter
 * by its presence).
 */
public class TagAttributeDescriptor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/TagAttributeDescriptor.java#1 $$Change: 651448 $";

  String mName;
  String mDescription;
  boolean mOptional;
  boolean mAutomatic;

  public TagAttributeDescriptor(String pName, String pDescription,
                                boolean pOptional, boolean pAutomatic) {
    mName = pName;
    mDescription = pDescription;
    mOptional = pOptional;
    mAutomatic = pAutomatic;
  }

  public String getName() { return mName; }
  public String getDescription() { return mDescription; }
  public boolean isOptional() { return mOptional; }
  public boolean isAutomatic() { return mAutomatic; }
}
