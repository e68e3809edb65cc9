/*
 * String constants naming the elements and attributes of pipeline XML configuration files.
 * Configuration objects pass them to DOM getAttribute: ProcessorConfiguration reads CLASS and
 * JNDI, and TransitionConfiguration reads RETURNVALUE and LINK. Interface fields are implicitly
 * public, static and final.
 */
package atg.service.pipeline;

/**
 * XML DTD constants used by both the pipeline registry and the pipeline manager.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/XMLConstants.java#2 $$Change: 651448 $
 *
 */
public interface XMLConstants {
  //-----------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "XMLConstants.java#2 $$Change: 651448 $";

  //-------------------------------------------------------
  //---- DTD Element strings
  //------------------------------------------------------
  final static String PIPELINEMANAGER           = "pipelinemanager";
  final static String PIPELINECHAIN             = "pipelinechain";
  final static String PIPELINELINK              = "pipelinelink";
  final static String PREPENDPIPELINELINK       = "prependpipelinelink";
  final static String PROCESSOR                 = "processor";
  final static String TRANSITION                = "transition";
  final static String OLDHEADTRANSITION         = "oldheadtransition";

  //------------------------------------------------------
  //---- DTD Attribute Names
  //------------------------------------------------------
  final static String RETURNVALUE          = "returnvalue";
  /**
   * Holds the name of the target chain that a transition moves to for its return value.
   */
  final static String LINK                 = "link";
  final static String TRANSACTIONMODE      = "transaction";
  final static String NAME                 = "name";
  final static String HEADLINK             = "headlink";
  final static String CLASSNAME            = "classname";
  final static String RESULTCLASSNAME      = "resultclassname";
  /**
   * This "class" attribute is distinct from CLASSNAME. ProcessorConfiguration reads it as the
   * processor's class name.
   */
  final static String CLASS                = "class";
  final static String JNDI                 = "jndi";
  final static String ENABLED              = "enabled";
} // end of XMLConstants interface.
