/*
 * Holds the pipeline manager descriptors read from the configuration XML as one serializable bean;
 * the tag processor fills it through the pipelineManagers property.
 */
package atg.service.pipeline.configuration;

/**
 *  This class represents a registry of Pipeline Manager beans.
 *
 */
//--------------------------------------------------------------------------------
public class PipelineManagerRegistry implements java.io.Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/configuration/PipelineManagerRegistry.java#2 $$Change: 651448 $";

  //----------------------------------------
  //  Property: PipelineManagers
  //----------------------------------------
  private PipelineManagerDescriptor[] mPipelineManagers;
  public PipelineManagerDescriptor[] getPipelineManagers() {return mPipelineManagers;}
  /**
   * Keeps the array reference as given; the property stays null until it is set.
   */
  public void setPipelineManagers(PipelineManagerDescriptor[] pPipelineManagers) {mPipelineManagers = pPipelineManagers;}
}
