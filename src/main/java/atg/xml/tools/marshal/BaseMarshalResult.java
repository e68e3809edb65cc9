/*
 * Gathers the outcome of a marshal run in two keyed maps, one for errors and one for results, and
 * hands them back as key or value arrays. Adding under a key that is already present replaces the
 * earlier entry. Subclasses decide how a single String or DOM Document result is stored and
 * reported.
 */
package atg.xml.tools.marshal;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;

public abstract class BaseMarshalResult
  implements MarshalResult
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/BaseMarshalResult.java#2 $$Change: 651448 $";

  protected HashMap mErrors = new HashMap(7);
  protected HashMap mResults = new HashMap(7);

  
  public void addError(Object pKey, Object pError)
  {
    this.mErrors.put(pKey, pError);
  }

  
  public Object getError(Object pKey)
  {
    return this.mErrors.get(pKey);
  }

  
  public Object[] getErrorKeys()
  {
    // The array is sized from the map first and filled in the HashMap's iteration order, which is
    // not the order in which entries were added.
    Object[] keys = new Object[this.mErrors.size()];
    int i = 0;
    for (Iterator iter = this.mErrors.keySet().iterator(); iter.hasNext(); i++) {
      keys[i] = iter.next();
    }
    return keys;
  }

  
  public Object[] getErrors()
  {
    Object[] errors = new Object[this.mErrors.size()];
    int i = 0;
    for (Iterator iter = this.mErrors.values().iterator(); iter.hasNext(); i++) {
      errors[i] = iter.next();
    }
    return errors;
  }

  
  public boolean hasErrors()
  {
    // This counts entries, so an error stored with a null value still makes this true, although
    // getError returns null for it.
    return this.mErrors.size() > 0;
  }

  
  public void addResult(Object pKey, Object pResult)
  {
    this.mResults.put(pKey, pResult);
  }

  
  public Object getResult(Object pKey)
  {
    return this.mResults.get(pKey);
  }

  
  public Object[] getResultKeys()
  {
    Object[] keys = new Object[this.mResults.size()];
    int i = 0;
    for (Iterator iter = this.mResults.keySet().iterator(); iter.hasNext(); i++) {
      keys[i] = iter.next();
    }
    return keys;
  }

  
  public Object[] getResults()
  {
    Object[] errors = new Object[this.mResults.size()];
    int i = 0;
    for (Iterator iter = this.mResults.values().iterator(); iter.hasNext(); i++) {
      errors[i] = iter.next();
    }
    return errors;
  }

  
  /**
   * The bean parser's map method reads only getDocumentResult, so a subclass used there must fill
   * the Document form.
   */
  public abstract boolean hasStringResult();

  
  public abstract boolean hasDocumentResult();

  
  public abstract Document getDocumentResult();

  
  public abstract void addDocumentResult(Document pDocument);

  
  public abstract String getStringResult();

  
  public abstract void addStringResult(String pString);
}
