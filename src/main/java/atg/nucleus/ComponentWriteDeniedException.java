package atg.nucleus;

/**
 * Thrown when writing to a component is denied.
 * 
 */
public class ComponentWriteDeniedException
  extends ComponentSecurityException
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentWriteDeniedException.java#2 $$Change: 651448 $";

  //---------------------------------------------------------
  // Constructor
  //---------------------------------------------------------
  public ComponentWriteDeniedException(String pPathname) {

    // Only this constructor exists, so every instance carries the path of the component whose
    // write was denied.
    super(pPathname);

  }

}
