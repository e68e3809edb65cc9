/*
 * Describes one registered pipeline manager as a serializable feature descriptor with no members
 * of its own; the tag processor fills in its name from nucleus-path.
 */
package atg.service.pipeline.configuration;

import atg.beans.SerializableFeatureDescriptor;

/**
 *
 *  This class represents a registered Pipeline Manager.
 *
 */
//--------------------------------------------------------------------------------
public class PipelineManagerDescriptor extends SerializableFeatureDescriptor
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/configuration/PipelineManagerDescriptor.java#2 $$Change: 651448 $";

}
