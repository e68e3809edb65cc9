package atg.service.license.provider;

import java.util.Properties;

/**
 * This interface contains method calls to get licenses which provides
 * additional data and without which an application under licensee 
 * cannot operate.
 * 
 */

public interface LicenseProvider {
  /**
   * Implementing classes declare their own CLASS_VERSION, which hides this interface constant.
   */
  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/service/license/provider/LicenseProvider.java#2 $$Change: 651448 $";

  /****************************************************************************
   * Get the license data. Returns null if a failure happened.
   *
   * @param pLicenseProperties some properties which might be used
   * to get the license.
   *
   * @return a byte[] representation of the license. Returns null in
   * the case of a failure.
   */
  public byte[] getLicense(Properties pLicenseProperties) 
    throws LicenseProviderException;
}
