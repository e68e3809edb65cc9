/*
 * Turns one link element into a name, an optional transaction mode string, a single processor and
 * an ordered list of transitions. PipelineChainConfiguration calls buildFromXML on each child
 * element of a chain, and for a prependpipelinelink it then calls setOldHeadLink, so the
 * oldheadtransitions flagged here point at the chain's earlier head link name.
 */
package atg.service.pipeline;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parsed form of a pipelinelink (or prependpipelinelink) element: its
 * processor and its transitions to other links.
 */
public class PipelineLinkConfiguration {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineLinkConfiguration.java#2 $$Change: 651448 $";

  private String mName;
  private String mTransactionMode;
  private ProcessorConfiguration mProcessor;
  /**
   * TransitionConfiguration entries in document order; getTransition takes indexes from 0 to
   * getNumTransitions minus one.
   */
  private List mTransitions = new ArrayList();

  public String getName() { return mName; }
  public String getTransactionMode() { return mTransactionMode; }
  public ProcessorConfiguration getProcessor() { return mProcessor; }

  public int getNumTransitions() { return mTransitions.size(); }

  public TransitionConfiguration getTransition(int pIndex) {
    return (TransitionConfiguration) mTransitions.get(pIndex);
  }

  /** Points this link's oldheadtransitions at the chain's previous head */
  void setOldHeadLink(String pOldHeadLink) {
    // Only transitions flagged as oldheadtransition change; the name passed in is null when the
    // chain had no headlink attribute before this link.
    for (int i = 0; i < mTransitions.size(); i++) {
      TransitionConfiguration t = getTransition(i);
      if (t.isOldHeadTransition())
        t.setToLink(pOldHeadLink);
    }
  }

  public void buildFromXML(Node pNode) 
    throws InvalidTagException 
  {
    Element el = (Element) pNode;
    // The name is read before the children because each transition's from link is set from it.
    mName = PipelineChainConfiguration.attribute(el, XMLConstants.NAME);
    mTransactionMode = PipelineChainConfiguration.attribute(el, XMLConstants.TRANSACTIONMODE);
    NodeList children = el.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String tag = ((Element) child).getTagName();
      // A second processor element replaces the first without an error.
      if (XMLConstants.PROCESSOR.equals(tag)) {
        mProcessor = new ProcessorConfiguration();
        mProcessor.buildFromXML(child);
      }
      else if (XMLConstants.TRANSITION.equals(tag) ||
               XMLConstants.OLDHEADTRANSITION.equals(tag)) {
        TransitionConfiguration t = new TransitionConfiguration();
        t.buildFromXML(child);
        // the builder finds the link a transition leaves from by this name
        t.setFromLink(mName);
        t.setOldHeadTransition(XMLConstants.OLDHEADTRANSITION.equals(tag));
        mTransitions.add(t);
      }
      else
        throw new InvalidTagException(tag);
    }
    // The processor check runs only after all children are read, so a link with no processor
    // element is rejected even if its transitions parsed.
    if (mProcessor == null)
      throw new InvalidTagException("no processor in link " + mName);
  } // end buildFromXML()
}
