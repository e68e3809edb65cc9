package atg.xml;

import atg.nucleus.PropertyValueFormatter;
import atg.vfs.VirtualFile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Nucleus Property Value Formatter implementation for XMLFile objects.
 */


/*
 * Formatter for XMLFile objects which have specific customized
 * rendering behavior.
 */
public class XMLFilePropertyValueFormatter  implements PropertyValueFormatter
{
  //-----------------------------------------------------------------
  /**
   * The class Version string.
   */
  //-----------------------------------------------------------------

  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLFilePropertyValueFormatter.java#2 $$Change: 651448 $";


  //-----------------------------------------------------------------
  /**
   * Produce the string short format representation for the specified object
   * @return String representation of object
   * @param pValue the object to print short format
   * @param pRequest the HTTP request
   * @param pFormatter formatter to use when formatting sub-elements
   */
  //-----------------------------------------------------------------

  public String formatPropertyValue (Object pValue,
				     HttpServletRequest pRequest,
				     PropertyValueFormatter pFormatter)
  {
    // A null pValue casts without error, and StringBuffer.append(Object) writes "null", so the
    // short form is null-tolerant. Otherwise it is whatever XMLFile.toString() returns.
    XMLFile obj = (XMLFile)pValue;

    StringBuffer buf = new StringBuffer ();
      
    buf.append (obj);
      
    return buf.toString ();
  }

  //-----------------------------------------------------------------
  /**
   * Produce the string long format representation for the specified object
   * @return String long representation of object
   * @param pValue the object to print long format
   * @param pRequest the HTTP request
   * @param pFormatter formatter to use when formatting sub-elements
   */
  //-----------------------------------------------------------------

  public String formatLongPropertyValue (Object pValue,
					 HttpServletRequest pRequest,
					 PropertyValueFormatter pFormatter)
  {
    XMLFile obj = (XMLFile)pValue;
    StringBuffer buf = new StringBuffer ();

    // The long form needs the object's fields, so null is handled up front and renders as plain
    // "null".
    if (obj==null)
    { 
      buf.append("null");
    }
    else
    { 
      String strval = null;
      try
      {
	strval = obj.getAsString();

	// Safe HTML for XML output
	StringBuffer valbuf = new StringBuffer();
	// Escape markup characters so the XML shows as text inside the <pre> cell rather than being
	// read as HTML. Each character is visited once, so entities made here are never escaped twice.
	// For example, "<a>&" becomes "&lt;a&gt;&amp;".
	for (int i=0; i<strval.length(); i++)
	{
	  char ch = strval.charAt(i);
	  switch (ch)
	  {
	  case '&':
	    valbuf.append("&amp;");
	    break;
	  case '<':
	    valbuf.append("&lt;");
	    break;
	  case '>':
	    valbuf.append("&gt;");
	    break;
	  default:
	    valbuf.append(ch);
	  }
	}
	strval = valbuf.toString();
      }
      catch (XMLFileException exc)
      {
	// If the XML cannot be produced, its stack trace is shown in the value cell instead, so the
	// table still renders.
	ByteArrayOutputStream bout = new ByteArrayOutputStream();
	java.io.PrintStream pout = new java.io.PrintStream(bout);
	exc.printStackTrace(pout);
	pout.flush();
	// This String constructor maps each byte to one char with a zero high byte, with no charset
	// applied.
	strval = new String(bout.toByteArray(), 0);
      }
      
      // The table has four rows: file name, source files, system id and the XML value.
      buf.append("<table border>");
      buf.append("<tr><td valign=top>");
      buf.append(Constants.LONG_FORMAT_FILENAME);
      buf.append("</td><td>");
      buf.append(obj.getXMLFileName());
      buf.append("</td></tr>");
      buf.append("<tr><td valign=top>");
      buf.append(Constants.LONG_FORMAT_FILES);
      buf.append("</td><td>");
      
      VirtualFile vfs[] = obj.getSourceFiles();
      
      // A null source file array gives an empty cell. Each file is rendered as an <li> through its
      // toString().
      for (int i=0; vfs!=null && i<vfs.length; i++)
      {
	buf.append("<li>");
	buf.append(vfs[i]);
      }
      buf.append("</td></tr>");
      buf.append("<tr><td valign=top>");
      buf.append(Constants.LONG_FORMAT_SYSTEM_ID);
      buf.append("</td><td>");
      buf.append(obj.getSystemId());
      buf.append("</td></tr>");
      buf.append("<tr><td valign=top>");
      buf.append(Constants.LONG_FORMAT_XML_VALUE);
      buf.append("</td><td><pre>");
      buf.append(strval);
      buf.append("</pre></td></tr>");
      buf.append("</table>");
    }
      
    return buf.toString ();
  }

}
