package atg.service.pipeline;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <P>
 * Value object that describes a pipeline processor component.
 * </P>
 *
 * <P>
 * This object is populated when the pipeline registry is bound
 * to its XML configuration file.
 * </P>
 *
 * <P>
 * <B>XML Elements</B>
 * </P>
 *
 * <P>
 * <I>class</I> - class name of the processor.
 * </P>
 *
 * <P>
 * <I>jndi</I> - jndi path to the processor.
 * </P>
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/ProcessorConfiguration.java#2 $$Change: 651448 $
 */
public class ProcessorConfiguration {
  //-------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "ProcessorConfiguration.java#2 $$Change: 651448 $";

  /**
   * Default constructor.
   */
  public ProcessorConfiguration() {
    super();
  } // end ProcessorConfiguration()

  //-------------------------------------
  // property: processorClass
  //-------------------------------------

   /**
   * Holds property processorClass.
   **/
    private String mProcessorClass = null;
   
    /**
     * <p>
     * Get the class name of the processor.
     * </p>
     */
    public String getProcessorClass() {
      // This is null until buildFromXML has run.
      return mProcessorClass; 
    }

  //-------------------------------------
  // property: jndi
  //-------------------------------------
   /**
    * Holds JNDI name of processor.
    **/
    private String mJNDI = null;
   
    /**
     * <p>
     * Get the jndi name of the processor.
     * </p>
     */
    public String getJNDI() {
      return mJNDI; 
    }

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Method made public as an implementation detail -- should
   * not be called by external code.
   **/
  public void buildFromXML(Node pNode) 
    throws InvalidTagException 
  {
    // pNode must be an Element, or the cast throws ClassCastException. The body shown never throws
    // InvalidTagException.
    parseAttributes ( (Element) pNode ) ;
  } // end buildFromXML()

  //-------------------------------------
  private void parseAttributes(Element pElement) {
    // Under DOM, a missing attribute is returned as an empty string, not null. After this runs, an
    // absent attribute therefore cannot be told apart by a null check.
    mProcessorClass = pElement.getAttribute(XMLConstants.CLASS);
    mJNDI           = pElement.getAttribute(XMLConstants.JNDI);
  }
}
