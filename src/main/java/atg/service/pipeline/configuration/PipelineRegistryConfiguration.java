package atg.service.pipeline.configuration;

//--------------------------------------------------------------------------------
/**
 *
 *  This class is the top level class for registration metadata and is
 *  the class that will get serialzed.
 *
 */
public class PipelineRegistryConfiguration implements java.io.Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/configuration/PipelineRegistryConfiguration.java#2 $$Change: 651448 $";


  //----------------------------------------
  // Properties
  //----------------------------------------

  //----------------------------------------
  // Property: ProcessorRegistry
  //----------------------------------------
  private ProcessorRegistry mProcessorRegistry;

  /**
   * This property reflects the processor registry that contains the
   * metadata for all the processors for the associated service.
   */
  public ProcessorRegistry getProcessorRegistry() {return mProcessorRegistry;}

  /**
   * Setting the registry also links it back to this configuration. The registry passes the link to
   * each processor, so processors can fall back to resourceBundleName. The registry's processors
   * must already be set for the link to reach them. A null registry is stored without linking.
   */
  public void setProcessorRegistry(ProcessorRegistry pProcessorRegistry) {
    mProcessorRegistry = pProcessorRegistry;

    if(mProcessorRegistry != null) {
      mProcessorRegistry.setPipelineRegistryConfiguration(this);
    }
  }

  //----------------------------------------
  // Property: PipelineManagerRegistry
  //----------------------------------------
  private PipelineManagerRegistry mPipelineManagerRegistry;

  /**
   * This property reflects the pipelineManager registry that contains
   * the metadata for all the pipeline managers for the associated service.
   */
  public PipelineManagerRegistry getPipelineManagerRegistry() {return mPipelineManagerRegistry;}
  public void setPipelineManagerRegistry(PipelineManagerRegistry pPipelineManagerRegistry) {mPipelineManagerRegistry = pPipelineManagerRegistry;}

  //----------------------------------------
  // Property: ResourceBundle
  //----------------------------------------
  private String mResourceBundleName;

  public String getResourceBundleName() {return mResourceBundleName;}
  /**
   * This is the default bundle name for every processor that has none of its own.
   */
  public void setResourceBundleName(String pResourceBundle) {mResourceBundleName = pResourceBundle;}

}
