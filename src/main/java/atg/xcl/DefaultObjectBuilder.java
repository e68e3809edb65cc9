package atg.xcl;

import org.w3c.dom.Element;

/**
 * This ObjectBuilder is the default object builder used by XclContextBuilder.  It provides no deferred references, and
 * expects an element to contain a <TT>class</TT> attribute.  The value of this attribute will be used as the name of
 * the object's class, and an instance of this class will be created using it's default, no-argument constructor.
 * @see ObjectBuilder
 * @see XclContextBuilder
 * @see DefaultPropertyBuilder
 * 
 **/
public class DefaultObjectBuilder implements ObjectBuilder {
/**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/DefaultObjectBuilder.java#2 $$Change: 651448 $";

  public DefaultObjectBuilder() {
  
  }

  public Object buildObject(ContextBuilder pBuilder, Element pElement)
    throws XclException
  {
    String className =
      pElement.getAttribute("class");

    // A DOM Element returns an empty string for a missing attribute, so this test rejects both a
    // missing and an empty class attribute.
    if (className.length() > 0) {
      Object result;
      
      try {
	// Needs a public no-argument constructor. Any failure, such as a missing class or a
	// constructor that throws, is reported with the class name.
	result =
	  Class.forName(className).newInstance();
      } catch (Exception exc) {
	exc.printStackTrace();
	throw new XclException(className + ": " + exc);
      }

      return result;
    } else {
      throw new XclException("A class attribute must be specified");
    }
  }
}
