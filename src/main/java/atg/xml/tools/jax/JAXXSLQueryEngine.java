/*
 * Runs XPath queries against DOM nodes through Xalan's XPathAPI, returning either one matching
 * node or an Enumeration of matches. Namespace prefixes resolve against the given element or, when
 * it is null, the context node. A path containing '|' is split into parts whose results are merged
 * into a set, so a node reached by several parts appears once and order is not kept.
 * NodeEnumeration adapts a DOM NodeIterator by reading one node ahead.
 */
package atg.xml.tools.jax;

import org.apache.xpath.XPathAPI;
import atg.core.util.IteratorEnumeration;
import atg.xml.tools.XSLQueryEngine;
import atg.xml.tools.XSLQueryEngineImpl;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class JAXXSLQueryEngine
  implements XSLQueryEngine
{
  public Enumeration select(String xpath,
                            Node pContextNode, Element pNamespaceContext)
    throws Exception
  {
	Node nsctx = pNamespaceContext != null ? pNamespaceContext : pContextNode;
    // Any top-level '|' makes each '|'-separated part run as its own path. For example, "a|b/c"
    // becomes "a" and "b/c", while "a[b|c]" stays one path.
    if (xpath.indexOf('|') != -1) {
      return getUnionEnumeration(xpath, pContextNode, nsctx);
    }
    NodeIterator nodeItr = XPathAPI.selectNodeIterator(pContextNode, xpath, nsctx);
    return new NodeEnumeration(nodeItr);
  }

  public Node match(String xpath, Node pContextNode, Element pNamespaceContext)
    throws Exception
  {
    Node nsctx = pNamespaceContext != null ? pNamespaceContext : pContextNode;
    // Returns the first matching node in document order, or null when nothing matches.
    return XPathAPI.selectSingleNode(pContextNode, xpath, nsctx);
  }

  /** Handle an XPath with unions ("|")
   */
  private Enumeration getUnionEnumeration(String xpath, Node ctx, Node nsctx)
    throws Exception
  {
    // Only a '|' outside brackets, parentheses and string literals splits the path.
    Iterator strtok = XSLQueryEngineImpl.splitUnion(xpath).iterator();
    // A node found by several parts is kept once; for example, "a|a" yields each a element once,
    // in unspecified order.
    Set union = new HashSet();

    while (strtok.hasNext()) {
      Enumeration nodes = new NodeEnumeration(XPathAPI.selectNodeIterator(ctx,
                                                                   (String) strtok.next(),
                                                                   nsctx));
      while (nodes.hasMoreElements()) {
        union.add(nodes.nextElement());
      }
    }

    return new IteratorEnumeration(union.iterator());
  }

  //-------------------------------------

  /**
   * Implements an Enumeration over a NodeIterator.
   */
  public class NodeEnumeration
      implements java.util.Enumeration
  {
    private NodeIterator mItr;
    /**
     * Holds the node that the next call to nextElement returns, read one ahead so hasMoreElements
     * can answer without advancing; null means the iterator is exhausted.
     */
    private Object       mNextNode;

    public NodeEnumeration(NodeIterator itr)
    {
      mItr = itr;
      mNextNode = mItr.nextNode();
    }

    public Object nextElement()
    {
      Object result = mNextNode;
      // Once the iterator is exhausted, nextElement keeps returning null instead of throwing
      // NoSuchElementException.
      if (result != null) {
        mNextNode = mItr.nextNode();
      }
      return result;
    }

    public boolean hasMoreElements()
    {
      return (mNextNode != null);
    }
  }

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/jax/JAXXSLQueryEngine.java#2 $$Change: 651448 $";
}
