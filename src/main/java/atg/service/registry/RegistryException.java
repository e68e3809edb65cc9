package atg.service.registry;

import atg.core.exception.ContainerException;

/**
 *
 *
 * Registry exceptions are thrown by a registry component including the registry itself,
 * registry repository and registry filesystem.
 *
 **/
public class RegistryException
  extends ContainerException
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/RegistryException.java#2 $$Change: 651448 $";

  /**
   * Registry lookups and listings throw this. Adding, removing, renaming and copying report
   * failure through their boolean result instead.
   */
  public RegistryException()
  {
    super();
  }


  public RegistryException(String pStr)
  {
    super(pStr);
  }


  public RegistryException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  public RegistryException(String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
}
