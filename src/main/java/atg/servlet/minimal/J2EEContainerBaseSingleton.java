package atg.servlet.minimal;

/**
 * Holds the J2EEContainerBase of the container the code runs in, if that
 * container registered one.  In other containers there is none and the
 * callers keep their own per-thread state.
 */
public class J2EEContainerBaseSingleton
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/minimal/J2EEContainerBaseSingleton.java#1 $$Change: 651448 $";

  static volatile J2EEContainerBase sContainerBase;

  /** The registered container base, or null */
  public static J2EEContainerBase getJ2EEContainerBase() {
    return sContainerBase;
  }

  /** Registers the container base */
  public static void setJ2EEContainerBase(J2EEContainerBase pBase) {
    sContainerBase = pBase;
  }
}
