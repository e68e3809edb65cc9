package atg.applauncher.core.net;

/**
 * URL helpers of the launcher.
 */
public class URLUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/core/net/URLUtils.java#2 $$Change: 651448 $";

  /**
   * The character of a %XX escape, from its two hex digits (either
   * case); a digit that is not hex counts as 0.
   */
  public static char hex2Char(char pHigh, char pLow)
  {
    return (char)((hexValue(pHigh) << 4) | hexValue(pLow));
  }

  static int hexValue(char pDigit)
  {
    int v = Character.digit(pDigit, 16);
    return (v < 0) ? 0 : v;
  }
}
