package atg.nucleus;

import atg.security.SecuredResource;

/**
 * This sub-interface of ConfigurationState <em>promises</em> to
 * implement the SecuredResource interface and
 * SecuredResource <em>must</em> handle updates to the
 * special "$access" properties. The <em>name</em> of this special
 * property is given by the ACCESS_PROPERTY constant below.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SecuredConfigurationState.java#2 $
 */
public interface SecuredConfigurationState
  extends ConfigurationState, SecuredResource
{
  /** Class version string */
  public static final
  String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SecuredConfigurationState.java#2 $$Change: 651448 $";

  /** Name of special property */
  public static final String ACCESS_PROPERTY = "$access";

  // ------------------------------------
}
