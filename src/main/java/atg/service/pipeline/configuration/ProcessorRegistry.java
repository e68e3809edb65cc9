/*
 * Holds the processor descriptors read from the configuration XML and links each of them back to
 * the owning PipelineRegistryConfiguration, so a processor with no bundle name of its own can use
 * the configuration's bundle.
 */
package atg.service.pipeline.configuration;

//--------------------------------------------------------------------------------
/**
 *
 *  This class allows the Processors that are made available by the
 *  pipeline manager bean to be displayed in a palette.
 *
 */
public class ProcessorRegistry implements java.io.Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/configuration/ProcessorRegistry.java#2 $$Change: 651448 $";

  //----------------------------------------
  // Properties
  //----------------------------------------

  //----------------------------------------
  // Property: Processors
  //----------------------------------------
  private ProcessorDescriptor[] mProcessors;

  public ProcessorDescriptor[] getProcessors() {return mProcessors;}
  public void setProcessors(ProcessorDescriptor[] pProcessors) {mProcessors = pProcessors;}


  //----------------------------------------
  // Property: PipelineRegistryConfiguration
  //----------------------------------------
  private PipelineRegistryConfiguration mPipelineRegistryConfiguration;

  /**
   * Called by PipelineRegistryConfiguration.setProcessorRegistry. Only processors already stored
   * here receive the link, because setProcessors does not pass it on, so processors must be set
   * before this registry is attached.
   */
  public void setPipelineRegistryConfiguration(PipelineRegistryConfiguration pPipelineRegistryConfiguration) {
    mPipelineRegistryConfiguration = pPipelineRegistryConfiguration;
    if(mProcessors!=null) {
      // A null entry in the processors array would throw NullPointerException here.
      for(int i=0;i<mProcessors.length;i++)
        mProcessors[i].setPipelineRegistryConfiguration(mPipelineRegistryConfiguration);
    }
  }
  public PipelineRegistryConfiguration getPipelineRegistryConfiguration() { return mPipelineRegistryConfiguration;}
}
