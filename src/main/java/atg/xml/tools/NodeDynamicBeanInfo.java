package atg.xml.tools;

import atg.beans.BeanClassTyper;
import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;

import java.beans.IntrospectionException;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * NodeDynamicBeanInfo.java -- A class to implement dynamic beans info for DOM node representations
 */
public class NodeDynamicBeanInfo
  implements DynamicBeanInfo
{    
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/NodeDynamicBeanInfo.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Fields
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  private DynamicBeanDescriptor mBeanDescriptor;
  private String[] mPropertyNames;
  private DynamicPropertyDescriptor[] mProperties;
  private HashMap mPropertyMap;
  private static DynamicBeanInfo sBeanInfo;
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Methods
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------

  /**
   * Constructor
   */
   public NodeDynamicBeanInfo
    (Node pNode)
  {
    // The base properties of the Node type fill slots 0 to nProp-1, and the node's attributes fill
    // the slots after them. This keeps names and descriptors at the same index in both arrays.
    DynamicPropertyDescriptor[] props = getStaticBeanInfo().getPropertyDescriptors();
    NamedNodeMap attrs = pNode.getAttributes();
    int nProp = props.length;
    // DOM returns null attributes for nodes that are not elements, so such nodes expose only the
    // base Node properties.
    int nAttr = ((attrs != null) ? attrs.getLength() : 0);
    int nTotal = nProp + nAttr;
    mProperties = new DynamicPropertyDescriptor[nTotal];
    mPropertyNames = new String[nTotal];
    mPropertyMap = new HashMap(nTotal);

    String name;
    DynamicPropertyDescriptor desc;

    for (int j = 0; j < nProp; j++) {
      name = props[j].getName();
      desc = props[j];
      mPropertyNames[j] = name;
      mProperties[j] = desc;
      // An attribute whose name matches a base property later replaces this map entry, but both
      // entries stay in the arrays.
      mPropertyMap.put(name, desc);
    }

    for (int i = 0; i < nAttr; i++) {
      name = attrs.item(i).getNodeName();
      desc = new DynamicPropertyDescriptor(name);
      // Attribute properties are typed as Node because the mapper returns the attribute node
      // itself, not its string value.
      desc.setPropertyType(Node.class);
      desc.setReadable(true);
      desc.setWritable(true);
      mPropertyNames[nProp + i] = name;
      mProperties[nProp + i] = desc;
      mPropertyMap.put(name, desc);
    }
  } // end of constructor
  
  
  /**
   * Return the bean's properties
   * @return the bean's properties
   */
  public DynamicPropertyDescriptor[] getPropertyDescriptors()
  {
    // Returns the internal array itself, so a caller that changes it changes this bean info.
    return (mProperties);
  }


  /**
   * Return the bean's property names
   * @return the bean's property names
   */
  public String[] getPropertyNames()
  {
    return (mPropertyNames);
  }


  public boolean hasProperty
    (String pPropertyName)
  {
    return (mPropertyMap.containsKey(pPropertyName));
  }
  
  public DynamicPropertyDescriptor getPropertyDescriptor
    (String pPropertyName)
  {
    return ((DynamicPropertyDescriptor)mPropertyMap.get(pPropertyName));
  }
  
  
  /**
   * isInstance.
   * @param pObj the object to test
   * @return true if the object is an instance of DOM Node.  False otherewise
   */
  public boolean isInstance(Object pObj)
  {
    return pObj instanceof Node;
  }//---isInstance

  /**
   * areInstances.
   * @param pDBI the incoming dynamic bean info object
   * @return true if the incoming dynamic bean info object is a
   * NodeDynamicBeanInfo.  False otherewise
   */
  public boolean areInstances(DynamicBeanInfo pDBI)
  {
    return pDBI instanceof NodeDynamicBeanInfo;
  }//---areInstances

  /**
   * Get the bean descriptor for this class of DOM Node.
   * @return the dynamic bean descriptor of the DOM Node class
   */
  public DynamicBeanDescriptor getBeanDescriptor()
  {
    // All instances share the descriptor for the Node class, whatever attributes a node has.
    return getStaticBeanInfo().getBeanDescriptor();
  }//---getBeanDescriptor

  /**
   * Returns the properties of the basic DOM Node class
   * @return the properties of the basic DOM Node class
   */
  private static DynamicBeanInfo getStaticBeanInfo()
  {
    // The Node class is introspected once, on first use, and the result is reused by every
    // instance.
    if (sBeanInfo == null){
      try{
        sBeanInfo = new BeanClassTyper().getBeanInfoFromType(Node.class);
      }catch(IntrospectionException ie){
        // The failure is rethrown unchecked, so the constructor can fail without declaring it.
        throw new RuntimeException("Error introspecting DOM Node class\n" + ie.getMessage());
      }
    }//---if

    return sBeanInfo;
  }//---getStaticBeanInfo

} // end of class
