package atg.service.dynamo.admincontext;

/**
 * Implemented by what an admin context must not apply to (an admin page,
 * a component): says which AdminContextProviders are turned off for it.
 */
public interface DisableAdminContext {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/admincontext/DisableAdminContext.java#2 $$Change: 651448 $";

  /**
   * @return true if the provider's contexts are not pushed
   */
  public boolean isDisabled(AdminContextProvider pProvider);
}
