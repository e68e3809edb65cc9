package atg.xml.tools;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

///////////////////////////////////////////////////////////////////////////////
// XSLQueryEngine
//
// This interface allows for the invocation of an XPath query and returns an
// enumeration of the result. 
// 
///////////////////////////////////////////////////////////////////////////////


public interface XSLQueryEngine
{
  /**
   * select returns every matching node, and match returns one node or null. In XSLQueryEngineImpl,
   * a null pNamespaceContext makes prefixes resolve against the context node, and select never
   * returns null, though its enumeration may be empty.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XSLQueryEngine.java#2 $$Change: 651448 $";


  /**
   * Uses an XPath query and returns an enumeration of the values which match
   * the query.
   *
   * @param pExpression	      XPath expression.
   * @param pContextNode      Node to use as the location in the XML document
   * 			      to start the lookup using the path expression.
   * @param pNamespaceContext Node to use as the context of the XML document
   *	    		      for resolving namespace prefixes.
   *
   * @return Enumeration	      An enumeration of all values that match the
   *			      XPath query.
   *
   * @throws Exception	      If an error occurs while querying the XML
   *			      document.
   */
  public Enumeration select(String pExpression, 
			    Node pContextNode,
			    Element pNamespaceContext)
    throws Exception;


  /**
   * Uses an XPath query and returns a single value which matches the query.
   *
   * @param pExpression	      XPath expression.
   * @param pContextNode      Node to use as the location in the XML document
   * 			      to start the lookup using the path expression.
   * @param pNamespaceContext Node to use as the context of the XML document
   *	    		      for resolving namespace prefixes.
   *
   * @return Node	      A Node which matched the XPath query, or null if
   *			      no node found.
   *
   * @throws Exception	      If an error occurs while querying the XML
   *			      document.
   */
  public Node match(String pExpression, 
		    Node pContextNode,
		    Element pNamespaceContext)
    throws Exception;
}
