package atg.nucleus;

/**
 * Components that implement this interface can control whether
 * configuration components will be allowed to actually be created.
 * 
 */
public interface ConfigCreationFilter {
  
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigCreationFilter.java#2 $$Change: 651448 $";
  
  /** 
   * This method allows a filter to enable or disable the creation
   * of components by a Configuration.
   * 
   * @param pConfig - Configuration to be created
   * @return - true if the component should be enabled, 
   *              false if it should be disabled.
   */
  public boolean shouldCreateComponent(Configuration pConfig);
  
  /**
   * Called to give the filter the Nucleus that is being initialized.
   * 
   * @param pNucleus  Nucleus that is being initialized
   */
  public void setNucleus(Nucleus pNucleus);
}
