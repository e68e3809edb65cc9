/*
 * Holds the settings that SecureRandomService.initialize reads: an algorithm name, a provider that
 * is used only together with an algorithm, an explicit seed used instead of the accumulated seeds
 * at startup, and a flag that allows partial clock-based seeds. The values are not checked, and
 * unset ones stay null or false.
 */
package atg.service.random;

public class SecureRandomConfiguration
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/random/SecureRandomConfiguration.java#2 $$Change: 651448 $";

  /**
   * algorithm
   **/
  String mAlgorithm;

  public void setAlgorithm(String pAlgorithm)
  {
    mAlgorithm = pAlgorithm;
  }

  public String getAlgorithm()
  {
    return mAlgorithm;
  }

  /**
   * provider
   **/
  String mProvider;

  public void setProvider(String pProvider)
  {
    mProvider = pProvider;
  }

  public String getProvider()
  {
    return mProvider;
  }

  /**
   seed
   **/
  byte[] mSeed;

  /**
   * The array is stored by reference, so changes the caller makes later are seen when initialize
   * reads it.
   */
  public void setSeed(byte[] pSeed)
  {
    mSeed = pSeed;
  }

  public byte[] getSeed()
  {
    return mSeed;
  }

  /**
   * allowFastSeed
   **/
  boolean mAllowFastSeed;

  public void setAllowFastSeed(boolean pAllowFastSeed)
  {
    mAllowFastSeed = pAllowFastSeed;
  }

  public boolean getAllowFastSeed()
  {
    return mAllowFastSeed;
  }

}
