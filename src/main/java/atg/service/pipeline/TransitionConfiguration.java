package atg.service.pipeline;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <P>
 * Value object that describes a transition between pipeline chains.
 * The transition can either be defined as a mapping between a return
 * value and a target chain or it can be defined as a head transition to
 * dereference a processor's startOver() method.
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
 * <I>returnvalue</I> - value returned by processor in runProcess based
 * on the outcome of its methods.  This value is mapped to
 * a transition to the next chain to be executed as defined by
 * the <I>link</I> attribute.
 * </P>
 *
 * <P>
 * <I>link</I> - name of pipeline chain to run based on the processor's
 * return value.  This is the target of a return value transition.
 * </P>
 *
 * <P>
 * <I>oldheadtransition</I> - boolean value that
 * indicates this transition object describes a direct transition that
 * may be used to dereference the chain's processor startOver() method.
 * </P>
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/TransitionConfiguration.java#2 $$Change: 651448 $
 */
public class TransitionConfiguration {
  //-------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "TransitionConfiguration.java#2 $$Change: 651448 $";

  /**
   * Default constructor.
   */
  public TransitionConfiguration() {
    super();
  } // end TransitionConfiguration()

  //-------------------------------------
  // property: fromLink
  //-------------------------------------

   /**
   * Holds property fromLink.
   **/
    private String mFromLink = null;
   
    /**
     * <p>
     * Get fromLink.  The name of the chain associated with the transition.
     * </p>
     */
    public String getFromLink() {
      // parseAttributes never sets this field. It stays null unless setFromLink is called.
      return mFromLink; 
    }

    /**
     * Set the name of the chain associated with this transition.  Note:
     * this method is made public as an implementation detail and should not
     * be called by external code.
     * @param pFromLink - the name of the chain associated to this transition
     **/
    public void setFromLink(String pFromLink) {
      // The XML build does not fill this value, so the owning code must set it separately.
      mFromLink = pFromLink;
    }
    

  //-------------------------------------
  // property: returnValue
  //-------------------------------------
  /**
   * Holds property returnValue.
   **/
    private String mReturnValue = null;
   
    /**
     * <p>
     * Get transition's return value.  This string is the value returned by
     * the processor's methods.
     * </p>
     */
    public String getReturnValue() {
      return mReturnValue; 
    }

  //-------------------------------------
  // property: toLink
  //-------------------------------------

   /**
    * Holds property toLink.
    **/
    private String mToLink = null;
   
    /**
     * <p>
     * Get transition's toLink value.  This string is the name of the chain
     * to execute next based on the transition's return value mapping.
     * </p>
     */
    public String getToLink() {
      return mToLink; 
    }
    
    /**
     * <p>
     * Set transition's toLink.
     * </p>
     */
    void setToLink(String pToLink) {
      // This setter is package-private, so only code in this package can retarget a transition
      // after parsing.
      mToLink = pToLink; 
    }

  //-------------------------------------
  // property: oldHeadTransition
  //-------------------------------------
   /**
    * Holds property oldHeadTransition.
    **/
    boolean mOldHeadTransition = false;
   
    /**
     * Indicates that the transition represents a direct mapping from
     * processor to a chain.  Typically this is used to call a processor's
     * startOver().
     **/
    public void setOldHeadTransition(boolean pOldHeadTransition) {
      mOldHeadTransition = pOldHeadTransition;
    } // end setOldHeadTransition()
    
    /**
     * Returns boolean value indicating if this is a startOver() style of
     * transition.
     **/
    public boolean isOldHeadTransition() {
      return mOldHeadTransition;
    } // end isOldHeadTransition()
    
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
    // Only returnvalue and link are read here. fromLink and oldHeadTransition are untouched, so
    // values set earlier survive a rebuild. A missing attribute comes back as an empty string
    // under DOM.
    mReturnValue = pElement.getAttribute(XMLConstants.RETURNVALUE);
    mToLink      = pElement.getAttribute(XMLConstants.LINK);
  }
}
