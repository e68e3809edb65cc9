package atg.service.pipeline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parsed form of a pipelinechain element: its attributes and links.
 * A prependpipelinelink becomes the chain's head link; its
 * oldheadtransition leads on to the head link the chain had before.
 */
public class PipelineChainConfiguration {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineChainConfiguration.java#2 $$Change: 651448 $";

  private String mName;
  private String mTransactionMode;
  private String mHeadlinkName;
  private String mChainClassName;
  private String mResultClassName;
  private String mEnabled;
  /** link name -> PipelineLinkConfiguration, in document order */
  private Map mLinks = new LinkedHashMap();

  public String getName() { return mName; }
  public String getTransactionMode() { return mTransactionMode; }
  public String getChainClassName() { return mChainClassName; }
  public String getResultClassName() { return mResultClassName; }
  public String getEnabled() { return mEnabled; }

  /** The configuration of the head link */
  public PipelineLinkConfiguration getHeadlink() {
    return getLink(mHeadlinkName);
  }

  public PipelineLinkConfiguration getLink(String pName) {
    return (PipelineLinkConfiguration) mLinks.get(pName);
  }

  public Collection getLinks() {
    return mLinks.values();
  }

  public void buildFromXML(Node pNode) 
    throws InvalidTagException 
  {
    Element el = (Element) pNode;
    mName = attribute(el, XMLConstants.NAME);
    mTransactionMode = attribute(el, XMLConstants.TRANSACTIONMODE);
    mHeadlinkName = attribute(el, XMLConstants.HEADLINK);
    mChainClassName = attribute(el, XMLConstants.CLASSNAME);
    mResultClassName = attribute(el, XMLConstants.RESULTCLASSNAME);
    mEnabled = attribute(el, XMLConstants.ENABLED);
    NodeList children = el.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String tag = ((Element) child).getTagName();
      PipelineLinkConfiguration link = new PipelineLinkConfiguration();
      link.buildFromXML(child);
      if (XMLConstants.PREPENDPIPELINELINK.equals(tag)) {
        // the prepended link runs first and goes on to the old head
        link.setOldHeadLink(mHeadlinkName);
        mHeadlinkName = link.getName();
      }
      else if (!XMLConstants.PIPELINELINK.equals(tag))
        throw new InvalidTagException(tag);
      mLinks.put(link.getName(), link);
    }
    if (getHeadlink() == null)
      throw new InvalidTagException("no head link " + mHeadlinkName + " in chain " + mName);
  } // end buildFromXML()

  /** The attribute's value, or null if it is absent or empty */
  static String attribute(Element pElement, String pName) {
    String value = pElement.getAttribute(pName);
    return (value == null || value.length() == 0) ? null : value;
  }
}
