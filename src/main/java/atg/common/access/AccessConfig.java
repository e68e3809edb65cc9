/*
 * Holds the three resource pool limits (minimum size, maximum size and maximum number of free
 * entries) that AccessManager.init receives. They can be set together through the constructor or
 * init, or one at a time through the with* methods, which return this for chaining.
 */
package atg.common.access;

/**
 * Configuration of the resource pool used for database access.
 */
public class
AccessConfig
{
  //---------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessConfig.java#2 $$Change: 651448 $";

  //-------------------- attributes used in creating the resource pool
  protected int         mPoolMin        = 0;
  /**
   * Defaults that apply when the no-argument constructor is used and no setter is called: minimum
   * 0, maximum 128, at most 8 free.
   */
  protected int         mPoolMax        = 128;
  protected int         mPoolMaxFree    = 8;

  //-----------------
  public AccessConfig () {}

  //-----------------
  public AccessConfig (int iPoolMin, int iPoolMax, int iPoolMaxFree )
  {
    init (iPoolMin, iPoolMax, iPoolMaxFree);
  }

  //-----------------
  public void
  init (int iPoolMin, int iPoolMax, int iPoolMaxFree)
  {
    // Overwrites all three limits, so it also discards values set earlier through the with*
    // methods.
    mPoolMin        = iPoolMin;
    mPoolMax        = iPoolMax;
    mPoolMaxFree    = iPoolMaxFree;
  }

  //-----------------
  public AccessConfig
  withPoolMin (int iMin)
  {
    mPoolMin = iMin;
    return this;
  }

  //-----------------
  public AccessConfig
  withPoolMax (int iMax)
  {
    mPoolMax = iMax;
    return this;
  }

  //-----------------
  public AccessConfig
  withPoolMaxFree (int iMaxFree)
  {
    mPoolMaxFree = iMaxFree;
    return this;
  }

  //------------------
  public int
  getPoolMin ()
  {
    return this.mPoolMin;
  }

  //------------------
  public int
  getPoolMax ()
  {
    return this.mPoolMax;
  }

  //------------------
  public int
  getPoolMaxFree ()
  {
    return this.mPoolMaxFree;
  }
}
