/*
 * Renders a java.lang.Class property value as HTML with a link to its API documentation page.
 * formatPropertyValue prints primitives by plain name, arrays as their innermost component type
 * followed by one " [] " per dimension, and other classes as "Class " plus a link built by
 * appendAnchor; formatLongPropertyValue returns the same text.
 */
package atg.nucleus;

import atg.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * This formats a property of type java.lang.class
 * into HTML.  It will include a link to the class definition
 * based on a system directory which contains element documentation.
 *
 */

public class ClassPropertyValueFormatter implements PropertyValueFormatter  {
     public static String CLASS_VERSION =
     "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ClassPropertyValueFormatter.java#2 $$Change: 651448 $";

    String FILE_ACCESS_PREFIX = "/atg/dynamo/docs/apidoc/";
    String FILE_ACCESS_SUFFIX = ".html";

    //-----------------------------------------------
    void appendAnchor(StringBuffer pBuffer, String pName, HttpServletRequest pRequest) {
      pBuffer.append("<a href=\"");
	  StringBuilder strbuf = new StringBuilder();
      // The prefix begins with "/", so the servlet path is prepended only if the prefix is made
      // relative.
      if (!FILE_ACCESS_PREFIX.startsWith("/")) {
      String servletPath = pRequest.getServletPath();
         if (servletPath != null) {
           strbuf.append(servletPath);
           strbuf.append('/');
         }
      }
      strbuf.append(FILE_ACCESS_PREFIX);
      // Example: "java.util.List" yields /atg/dynamo/docs/apidoc/java/util/List.html.
      strbuf.append(pName.replace('.','/'));
      strbuf.append(FILE_ACCESS_SUFFIX);
      // The built path goes through the request's encodeURL before it is written into href.
      pBuffer.append(ServletUtil.getDynamoRequest(pRequest).encodeURL(strbuf.toString()));
      pBuffer.append("\">");
      pBuffer.append(pName);
      pBuffer.append("</a>");
    }

    //-----------------------------------------------
    public String formatPropertyValue(Object pValue,
                                      HttpServletRequest pRequest,
                                      PropertyValueFormatter pFormatter)
    {
        // pValue must be a Class: other types throw ClassCastException, and null throws
        // NullPointerException at isPrimitive.
        Class cl = (Class) pValue;

        if (cl.isPrimitive()) {
            return cl.getName();
        }
        if (cl.isArray()) {
            Class arrayClass = cl.getComponentType();
            // c counts dimensions; for int[][] the component int[] starts c at 1, the loop raises
            // it to 2 and stops at int, giving "Array int [] [] " around the link.
            int c = 1;
            while ((arrayClass != null) && arrayClass.isArray()) {
                c++;
                arrayClass = arrayClass.getComponentType();
            }

            String name = arrayClass.getName();
            StringBuffer buf = new StringBuffer();
            buf.append("Array ");
            appendAnchor(buf, name, pRequest);
            while (c>0) {
                buf.append(" [] ");
                c--;
            }
            return buf.toString();
        }

	String name = cl.getName();
        StringBuffer buf = new StringBuffer();
        buf.append("Class ");
        appendAnchor(buf, name, pRequest);
	return buf.toString();
    }

    //-----------------------------------------------
    public String formatLongPropertyValue(Object pValue,
                                          HttpServletRequest pRequest,
                                          PropertyValueFormatter pFormatter)
    {
	return formatPropertyValue(pValue, pRequest, pFormatter);
    }
};
