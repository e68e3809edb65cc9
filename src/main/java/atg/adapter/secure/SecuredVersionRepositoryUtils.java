package atg.adapter.secure;

/**
 * Turns the security checks of secured versioned repositories off and on
 * for the current thread, for work the system does on users' behalf (for
 * instance checking in). Disabling nests: each disable needs an enable.
 */
public class SecuredVersionRepositoryUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredVersionRepositoryUtils.java#2 $$Change: 651448 $";

  static final ThreadLocal<int[]> sDisabled = new ThreadLocal<int[]>() {
    protected int[] initialValue() { return new int[1]; }
  };

  /** True if secured versioned repositories check access on this thread. */
  public static boolean checkSecuredVersionRepositorySecurity() {
    return sDisabled.get()[0] == 0;
  }

  /** Stops the checks on this thread until the matching enable. */
  public static void disableSecuredVersionRepositorySecurityCheck() {
    sDisabled.get()[0]++;
  }

  /** Undoes one disable. */
  public static void enableSecuredVersionRepositorySecurityCheck() {
    int[] d = sDisabled.get();
    if (d[0] > 0)
      d[0]--;
  }
}
