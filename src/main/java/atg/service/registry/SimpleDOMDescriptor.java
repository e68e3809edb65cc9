/*
 * Holds a descriptor's key/value strings in a map, built either from the child elements of a
 * single registry-descriptor element in a DOM document or taken from a caller's map. The ID is
 * fixed at construction. setValue adds or replaces entries, and toString prefers the display-name
 * value over the ID.
 */
package atg.service.registry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 *
 * A SimpleDOMDescriptor is a descriptor implemented as a set of XML/W3C Document nodes.
 *
 **/
public class SimpleDOMDescriptor
  implements MutableDescriptor, Serializable
{
  static final long serialVersionUID = 6910264098157744716L;

  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/SimpleDOMDescriptor.java#2 $$Change: 651448 $";

  public static final String DESCRIPTOR_TAG = "registry-descriptor";

  String mPathID = null;
  /**
   * Null only when the Map constructor receives null; getKeys then returns null until setValue
   * creates a map.
   */
  Map mValueMap = null;

  public SimpleDOMDescriptor (String pID, Document pDocument)
  {
    super();
    mPathID = pID;
    buildMap(pDocument);
  }

  public SimpleDOMDescriptor (String pID, Map pMap)
  {
    super();
    mPathID = pID;
    // The caller's map itself is kept, not a copy, so setValue changes it and changes made from
    // outside show up here.
    mValueMap = pMap;
  }

  //--------------------------------------------------------------------------------
  private void buildMap(Document pDocument)
  {
    // Read keys from source...
    mValueMap = new HashMap();

    if (pDocument != null)
    {
      // The main registry node is found from there:
      NodeList descriptorNodes = pDocument.getElementsByTagName(DESCRIPTOR_TAG);

      // Zero, or more than one, registry-descriptor elements anywhere in the document leave the
      // map empty.
      if (descriptorNodes != null && descriptorNodes.getLength() == 1)
      {
      Node descriptorNode = descriptorNodes.item(0);

      // Iterate over child elements, adding the value of each key
      // the first time it is seen.
      NodeList nodes = descriptorNode.getChildNodes();
      // Only direct children are read; elements nested deeper are skipped.
      for(int index=0; index<nodes.getLength(); index++)
      {
        Node node = nodes.item(index);
        String nodeName = node.getNodeName();
        if (node.getNodeType() == Node.ELEMENT_NODE && !mValueMap.containsKey(nodeName))
        {
          // Try to extract the text data:
          NodeList textnodes = node.getChildNodes();
          // An element with no direct text child maps to "".
          String value = "";
          for(int textIndex=0; textIndex<textnodes.getLength(); textIndex++)
          {
            Node textnode = textnodes.item(textIndex);
            // Each direct text node overwrites value, so the last one wins: <title>A<b/>B</title>
            // gives "B". CDATA sections and text inside nested elements are ignored.
            if (textnode.getNodeType() == Node.TEXT_NODE)
            {
            value = textnode.getNodeValue();
            }
          }
          mValueMap.put(nodeName, value);
        }
      }
      }
    }
  }

  //------------------------------------
  public Iterator getKeys()
  {
    Iterator iterator = null;
    if (mValueMap != null)
    {
      Set set = mValueMap.keySet();
      iterator = set.iterator();
    }
    return iterator;
  }

  //------------------------------------
  public String getValue(String pKey)
  {
    String value = null;
    if (mValueMap != null)
      value = (String) mValueMap.get(pKey);
    return value;
  }

  //------------------------------------
  public void setValue(String pKey, String pValue)
  {
    if (mValueMap == null)
      mValueMap = new HashMap();
    mValueMap.put(pKey, pValue);
  }

  //------------------------------------
  public String getID()
  {
    return mPathID;
  }

  //------------------------------------
  public String toString()
  {
    // Falls back to the ID when no display-name entry exists or it maps to null.
    String name = getValue(Descriptor.DISPLAYNAME_KEY);
    if (name == null)
      name = getID();
    return name;
  }
}
