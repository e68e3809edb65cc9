package atg.xml.tools;

import atg.beans.BeanPropertyMapper;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The DynamicPropertyMapper extends the base bean property mapper
 * and adds the ability to get values from dynamic objects
 */
public class NodeDynamicPropertyMapper extends BeanPropertyMapper
          implements DynamicPropertyMapper
{
    public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/NodeDynamicPropertyMapper.java#2 $$Change: 651448 $";

  //--------------------------------------------
  //--------------------------------------------
  // Methods
  //--------------------------------------------
  //--------------------------------------------

  public NodeDynamicPropertyMapper()
  {
    // The base mapper handles the ordinary bean properties of the Node type.
    super(Node.class);
  }//---Constructor


  /**
   * getPropertyValue -- First trys to get a property from the map a standard bean,
   * if that does not find it looks in the attributes of the DOM Node
   * representation.
   * @param pBean a bean object
   * @param pName the name of the property to get
   * @return the value associated with the pName in the pBean
   * @exception PropertyNotFoundException if the property cannot be found
   */
  public Object getPropertyValue(Object pBean, String pName)
    throws PropertyNotFoundException
  {
    if (pBean == null){
      throw new PropertyNotFoundException
        (      "Illegal argument: DOM node bean object is null.");
    } // end of if ()

    if (pName == null){
      throw new PropertyNotFoundException
        (      "Illegal argument: DOM node bean property name is null.");
    } // end of if ()

    //Try for a standard bean property first
    if (isBeanProperty(pName)){
      // A real bean property wins over an attribute with the same name, so such an attribute
      // cannot be read through this mapper.
      return super.getPropertyValue(pBean, pName);
    }//---if

    if (pBean instanceof Node){
      Node node = (Node) pBean;

      NamedNodeMap map = node.getAttributes();

      // A null attribute list (a non-element node) and an empty one are both reported as a missing
      // property.
      if ((map == null) || (map.getLength() == 0)){
        throw new PropertyNotFoundException 
          ("Null or empty attribute list, in DOM "
           + pBean.getClass().getName() + " node, "
           + "while looking for property '" + pName + "'.");
      } // end of if ()

      // The result is the attribute node, not its text. Callers that need the value must read it
      // from the node.
      Object result = map.getNamedItem(pName);

      if (result == null){
        throw new PropertyNotFoundException
          ("Attribute list in DOM " + pBean.getClass().getName()
           + " node, " + "does not contain property '" + pName + "'. ");
      } // end of if ()

      return result;
    } // end of if ()
    else {
      // pBean is not a DOM node.
      throw new PropertyNotFoundException
        ("Illegal cast: Bean object "
         + pBean.getClass().getName() + " is not a DOM node, "
         + "while looking for property '" + pName + "'.");
    } // if pBean
  }//---getPropertyValue

  /**
   * Set the attribute.
   * @param pBean a bean object
   * @param pName the name of the property to set
   */
  public void setPropertyValue(Object pBean, String pName, Object pValue)
    throws PropertyNotFoundException
  {
    if (pBean == null){
      throw new PropertyNotFoundException
        (      "Illegal argument: DOM node bean object is null.");
    } // end of if ()

    if (pName == null){
      throw new PropertyNotFoundException
        (      "Illegal argument: DOM node bean property name is null.");
    } // end of if ()

    //Try for a standard bean property first
    if (isBeanProperty(pName)){
      super.setPropertyValue(pBean, pName, pValue);
      return;
    } // end of if ()

    // The attribute is added or replaced under the value node's own name. pName only selects
    // between bean property and attribute and appears in messages.
    if (pBean instanceof Node){
      // pBean is a DOM node.
      if (! (pValue instanceof Node)){
        // pValue is not a DOM node.
        throw new PropertyNotFoundException
          ("Invalid cast: Bean property value "
           + (pValue == null ? "null" : pValue.getClass().getName()) + " is not a DOM node, "
           + "while setting property '" + pName + "'.");
      }  // end of if ()

      Node node = (Node) pBean;

      NamedNodeMap map = node.getAttributes();

      if (map == null)
        {
          throw new PropertyNotFoundException 
            ("Null attribute list, in DOM "
             + pBean.getClass().getName() + " node, "
             + "while setting property '" + pName + "'.");
        }  // end of if ()

      // Every DOM failure, such as a node from another document or an attribute already in use,
      // becomes PropertyNotFoundException, so callers handle one exception type.
      try{
        map.setNamedItem((Node)pValue);
      } // end of try
      catch(DOMException dome){
        // Unexpected DOM error occured.
        throw new PropertyNotFoundException
          ("DOM Exception: '" + dome.toString() + "' "
           + "in DOM " + pBean.getClass().getName()
           + " node, while setting property '" + pName + "'.");
      } // end of catch
      catch(Exception e){
        // Unexpected error occured.
        throw new PropertyNotFoundException
          ("Exception: '" + e.toString() + "' "
           + "in DOM " + pBean.getClass().getName()
           + " node, while setting property '" + pName + "'.");
      } // end of catch
    }  // end of if ()
    else {
      // pBean is not a DOM node.
      throw new PropertyNotFoundException
        ("Invalid cast: Bean object "
         + pBean.getClass().getName() + " is not a DOM node, "
         + "while setting property '" + pName + "'.");
    }  // end of else
  } // end of setPropertyValue

  /**
   * Get the DynamicBeanInfo object for the bean
   * @param pBean a bean object
   * @return The NodeDynamicBeanInfo object for the bean object
   * @exception IntrospectionException if the bean cannot be introspected
   */
  public DynamicBeanInfo getBeanInfo(Object pBean)
    throws IntrospectionException
  {
    // A new info is built on every call because each node has its own attribute set. A non-Node
    // bean fails the cast.
    return new NodeDynamicBeanInfo((Node)pBean);
  }//---getBeanInfo
}
