/*
 * Reads the element children of a pipeline manager node into chain configurations, kept in
 * document order and read back by count and index. buildFromXML must run before getNumChains or
 * getChain return anything, and a second call appends to the chains already read.
 */
package atg.service.pipeline;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parsed form of a pipelinemanager element: its chains.
 */
public class PipelineManagerConfiguration {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineManagerConfiguration.java#2 $$Change: 651448 $";

  /**
   * Holds only PipelineChainConfiguration objects, which is why getChain can cast each entry.
   */
  private List mChains = new ArrayList();

  public int getNumChains() {
    return mChains.size();
  }

  public PipelineChainConfiguration getChain(int pIndex) {
    // An index outside 0 to getNumChains() minus one throws IndexOutOfBoundsException from the
    // list.
    return (PipelineChainConfiguration) mChains.get(pIndex);
  }

  /**
   * Reads the pipelinechain children of the pipelinemanager node.
   */
  public void buildFromXML(Node pNode) 
    throws InvalidTagException 
  {
    NodeList children = pNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Text, comments and whitespace between the chain elements are skipped.
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      // Any other element stops the parse, but chains read before it stay in the list.
      if (!XMLConstants.PIPELINECHAIN.equals(((Element) child).getTagName()))
        throw new InvalidTagException(((Element) child).getTagName());
      PipelineChainConfiguration chain = new PipelineChainConfiguration();
      // If the chain's own parse throws, the chain is never added.
      chain.buildFromXML(child);
      mChains.add(chain);
    }
  } // end buildFromXML()
}
