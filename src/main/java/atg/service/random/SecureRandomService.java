/*
 * Wraps a configured java.security.SecureRandom and forwards generateSeed, nextBytes and both
 * setSeed overloads to it. Before startService has built that generator, these calls do nothing,
 * and generateSeed returns null. Each started instance joins a static list that
 * accumulateRandomness feeds. Each call to it adds one parity bit of its argument to a 64-bit
 * seed, and during the first 63 calls it also shifts one byte of the clock into a fast seed. Every
 * 64 calls the bit seed is pushed to all listed instances, and so is the fast seed every 8 calls
 * when fast seeding is allowed. Instances started later take whichever seed is ready.
 */
package atg.service.random;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import java.security.SecureRandom;
import java.util.Vector;

public class SecureRandomService
  extends SecureRandom
  implements ServiceListener
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/random/SecureRandomService.java#2 $$Change: 651448 $";

  /**
   * Bit width of a long: the bit seed is full after 64 calls, and the fast seed holds 64/8 = 8
   * clock bytes.
   */
  static final int BITS_LONG = 64;
  //-------------------------------------
  /**
   * secureRandom
   **/
  SecureRandom mSecureRandom;

  public void setSecureRandom(SecureRandom pSecureRandom)
  {
    mSecureRandom = pSecureRandom;
  }

  public SecureRandom getSecureRandom()
  {
    return mSecureRandom;
  }

  //-------------------------------------
  /**
   * configuration
   **/
  SecureRandomConfiguration mConfiguration;

  public void setConfiguration(SecureRandomConfiguration pConfiguration)
  {
    mConfiguration = pConfiguration;
  }

  public SecureRandomConfiguration getConfiguration()
  {
    return mConfiguration;
  }

  //-------------------------------------
  static long sSeed;
  /**
   * Counts accumulateRandomness calls; it is shared by all instances, together with the seeds
   * below.
   */
  static int sCount;
  static Vector sSecureRandoms = new Vector();
  static long sFastSeed;
  /**
   * Static, so the allowFastSeed value of the most recently initialized instance that has a
   * configuration applies to every instance.
   */
  static boolean sAllowFastSeed;

  //-------------------------------------
  public SecureRandomService()
    throws Exception
  {
    super();
  }

  //-------------------------------------
  protected void initialize()
    throws Exception
  {
    SecureRandom secureRandom;
    SecureRandomConfiguration configuration = null;
    String algorithm = null;
    String provider = null;
    byte[] seed = null;

    secureRandom = null;
    configuration = getConfiguration();

    if(configuration != null)
    {
      algorithm = configuration.getAlgorithm();
      provider = configuration.getProvider();
      seed = configuration.getSeed();
      sAllowFastSeed = configuration.getAllowFastSeed();
    }

    // A provider without an algorithm is ignored; unknown names make getInstance throw, and
    // startService wraps that exception.
    if((algorithm != null) && (provider != null))
      secureRandom = SecureRandom.getInstance(algorithm, provider);
    else if(algorithm != null)
      secureRandom = SecureRandom.getInstance(algorithm);
    else
      secureRandom = new SecureRandom();

    if(seed != null)
    {
      //If user has set seed, use it
      secureRandom.setSeed(seed);
    }
    else
    {
      // Draw once first so the generator seeds itself; the values set below then add to that
      // seed rather than replace it.
      secureRandom.nextBytes(new byte[1]);
      // More than 64 calls means sSeed holds 64 parity bits. Otherwise, with fast seeding on, more
      // than 8 calls means the fast seed holds 8 clock bytes. With 8 or fewer calls no extra seed
      // is added.
      if(sCount > BITS_LONG)
        secureRandom.setSeed(sSeed);
      else if (sAllowFastSeed && (sCount > (BITS_LONG/8)))
        secureRandom.setSeed(sFastSeed);
    }

    // Registers this wrapper, not the inner generator, so pushed seeds pass through setSeed(long)
    // below, which skips them until setSecureRandom has run.
    sSecureRandoms.addElement(this);

    setSecureRandom(secureRandom);
  }

  //-------------------------------------
  public void startService (ServiceEvent pEvent)
    throws ServiceException
  {
    // Configuration is set after construction, so initialize here
    // and report failures as a ServiceException.
    try
    {
      initialize();
    }
    catch (Exception ex)
    {
      throw new ServiceException(ex);
    }
  }

  //-------------------------------------
  public void stopService () throws ServiceException
  {
  }

  /**
   *   generate requested number of bytes of seed.
   */
  public byte[] generateSeed(int pNumBytes)
  {
    SecureRandom secureRandom = getSecureRandom();
    if(secureRandom != null)
      return secureRandom.generateSeed(pNumBytes);
    else
      return null;
  }

  /**
   * generates random bytes
   */
  public void nextBytes(byte[] pBytes)
  {
    SecureRandom secureRandom = getSecureRandom();
    if(secureRandom != null)
      secureRandom.nextBytes(pBytes);
  }

  /**
   * reseeds
   */
  public void setSeed(byte[] pSeed)
  {
    SecureRandom secureRandom = getSecureRandom();
    if(secureRandom != null)
      secureRandom.setSeed(pSeed);
  }

  /**
   * reseeds with the parameter
   */
  public void setSeed(long pSeed)
  {
    SecureRandom secureRandom = getSecureRandom();
    if(secureRandom != null)
      secureRandom.setSeed(pSeed);
  }

  /**
   * Synchronized on the class, so the counter and both seeds change together.
   */
  public static synchronized void accumulateRandomness(long pPartiallyRandomValue)
  {
    sCount++;
    if(sCount < BITS_LONG)
    {
      // << binds tighter than &, and & binds tighter than |, so this is (sFastSeed << 8) | (millis
      // & 0xff); the oldest byte drops off the top once 8 bytes are held.
      sFastSeed = sFastSeed << 8 | System.currentTimeMillis() & 0xff;
      // The fast seed is pushed at sCount 8, 16, ..., 56; from 64 on, this block no longer runs.
      if( (0 == (sCount%(BITS_LONG/8))) && sAllowFastSeed)
      {
        for(int i = 0; i < sSecureRandoms.size(); i++)
        {
          ((SecureRandom)sSecureRandoms.elementAt(i)).setSeed(sFastSeed);
        }
      }
    }

    int bit = parity(pPartiallyRandomValue);

    // sSeed keeps the parity bits of the last 64 calls, with the newest in bit 0.
    sSeed = sSeed << 1;
    sSeed |= (long)bit;

    // At sCount 64, 128, ... every registered instance is reseeded; SecureRandom.setSeed adds to
    // the existing seed rather than replacing it.
    if((sCount % BITS_LONG) == 0)
    {
      for(int i = 0; i < sSecureRandoms.size(); i++)
      {
        ((SecureRandom)sSecureRandoms.elementAt(i)).setSeed(sSeed);
      }
    }
  }

  public static int parity(long pBits)
  {
    int result = 0;
    // The unsigned shift >>> fills with zeros, so negative inputs also reach 0 and the loop stops
    // within 64 steps. Example: 11 (binary 1011) has three set bits, so the result is 1.
    for(; pBits != 0; pBits = pBits >>> 1)
      if((pBits & 0x01) != 0)
        result ^= 0x01;
    return result;
  }

}
