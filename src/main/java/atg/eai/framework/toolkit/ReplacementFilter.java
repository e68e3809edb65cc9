package atg.eai.framework.toolkit;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * A byte array filter which "replaces" tokens in the
 * buffer.  It just has a token map in it.
 * It searches the buffer for any
 * matches of the keys.  If it finds one, it replaces it
 * with the corresponding value.
 * 
 * Replacement is not preemptive.  If it has two tokens
 * in the token map - "TOKEN1" and "TOK" - it will actually
 * attempt to do replacement in the order that it encounters
 * the keys in the Enumeration, which isn't normally good
 * practice.  Make sure you don't have replacement conflicts
 * by adhering to a strict token naming convention.
 *
 */

public class ReplacementFilter
  extends ByteArrayFilter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/ReplacementFilter.java#2 $$Change: 651448 $";


  private Properties mTokenMap;



  /**
   * Assigns a list of properties that will do the replacement job on the buffer.
   * The keys become tokens.  If the buffer contains one of these tokens, then
   * we replace it with the value.  See the class description for detailed
   * replacement rules.
   *
   * @param pMap a properties instance with tokens as the keys, and replacement
   *  values as the values.
   *
   *
   */

  public void setTokenMap (Properties pMap)
  {
    mTokenMap = pMap;
  }

  /**
   * Returns the properties inventory of tokens + replacement
   * values.  See the class description for detailed
   * replacement rules.
   *
   * @return a properties instance with tokens as the keys, and replacement
   *  values as the values.
   *
   *
   */
  
  public Properties getTokenMap ()
  {
    return mTokenMap;
  }


  
  public void process (byte[] pBuffer,
                       OutputStream pStream,
                       Map pParams)
    throws IOException
  {


    if (mTokenMap != null && !mTokenMap.isEmpty ()) {
      String content = new String (pBuffer);
      StringBuffer buffer = new StringBuffer (content);
      for ( Enumeration tokens = mTokenMap.keys (); 
	    tokens.hasMoreElements () ; ) {
	// for each match we find, we replace it in the buffer.
	// Searching again after each replacement allows us to process more than
	// one instance; the search resumes after the inserted value so that a
	// value containing its own token is not replaced again.
	String key = (String)tokens.nextElement ();
	int len = key.length ();
	String value = mTokenMap.getProperty (key);
	int index = -1;
	int from = 0;
	while ((index = content.indexOf(key, from)) != -1) {
	  buffer.replace (index,
			  index+len,
			  value);
	  content = buffer.toString ();
	  from = index + value.length ();
	}
      }
      pStream.write (content.getBytes ());
    }
    else
      pStream.write (pBuffer);
  }


}
