package atg.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes JSON text to a Writer, one call per part: object()/key()/value()
 * ... endObject(), array()/value() ... endArray(). The mode is 'i' before
 * anything is written, 'o' inside an object (a key is expected), 'k'
 * after a key (a value is expected), 'a' inside an array, and 'd' when
 * the outermost value is done.
 */
public class JSONWriter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/json/JSONWriter.java#2 $$Change: 651448 $";

  static final int MAXDEPTH = 200;

  /** True when a comma is needed before the next value or key */
  protected boolean comma;
  /** The current mode: 'i', 'o', 'k', 'a' or 'd' */
  protected char mode = 'i';
  /** The modes of the enclosing objects and arrays */
  protected char[] stack = new char[MAXDEPTH];
  protected int top;
  protected Writer writer;

  public JSONWriter(Writer pWriter)
  {
    writer = pWriter;
  }

  //-------------------------------------
  /** Starts an array */
  public JSONWriter array()
  {
    if (mode != 'i' && mode != 'o' && mode != 'a' && mode != 'k')
      throw new IllegalStateException("Misplaced array");
    if (mode == 'o')
      throw new IllegalStateException("A key is expected in an object");
    append("[");
    push('a');
    comma = false;
    return this;
  }

  public JSONWriter endArray() { return end('a', ']'); }

  /** Starts an object */
  public JSONWriter object()
  {
    if (mode == 'o' || mode == 'd')
      throw new IllegalStateException("Misplaced object");
    append("{");
    push('o');
    comma = false;
    return this;
  }

  public JSONWriter endObject() { return end('o', '}'); }

  /** Writes a key of the current object */
  public JSONWriter key(String pKey)
  {
    if (pKey == null)
      throw new IllegalArgumentException("Null key");
    if (mode != 'o')
      throw new IllegalStateException("Misplaced key");
    if (comma) write(",");
    write(quote(pKey));
    write(":");
    comma = false;
    mode = 'k';
    return this;
  }

  public JSONWriter value(boolean pValue) { return append(pValue ? "true" : "false"); }
  public JSONWriter value(long pValue) { return append(Long.toString(pValue)); }
  public JSONWriter value(double pValue) { return value(Double.valueOf(pValue)); }

  /** Writes a value: null, a Boolean, a Number, a Map, a Collection, an array or (as a string) anything else */
  public JSONWriter value(Object pValue)
  {
    return append(valueToString(pValue));
  }

  //-------------------------------------
  JSONWriter append(String pText)
  {
    if (mode == 'o')
      throw new IllegalStateException("A key is expected in an object");
    if (mode == 'd')
      throw new IllegalStateException("The JSON text is complete");
    if (mode == 'a' && comma)
      write(",");
    write(pText);
    if (mode == 'k') {
      mode = 'o';
      comma = true;
    }
    else if (mode == 'a')
      comma = true;
    else if (mode == 'i')
      mode = 'd';
    return this;
  }

  JSONWriter end(char pMode, char pClose)
  {
    if (mode != pMode)
      throw new IllegalStateException(pMode == 'o' ? "Misplaced endObject" : "Misplaced endArray");
    write(String.valueOf(pClose));
    top--;
    mode = (top == 0) ? 'i' : stack[top - 1];
    // the closed object or array is a value of its container
    if (mode == 'i') mode = 'd';
    else if (mode == 'k') { mode = 'o'; comma = true; }
    else comma = true;
    return this;
  }

  void push(char pMode)
  {
    if (top >= MAXDEPTH)
      throw new IllegalStateException("Nesting too deep");
    stack[top++] = pMode;
    mode = pMode;
  }

  void write(String pText)
  {
    try {
      writer.write(pText);
    }
    catch (IOException exc) {
      throw new IllegalStateException(exc.toString(), exc);
    }
  }

  //-------------------------------------
  static String valueToString(Object pValue)
  {
    if (pValue == null)
      return "null";
    if (pValue instanceof Boolean)
      return pValue.toString();
    if (pValue instanceof Number) {
      String s = pValue.toString();
      if (s.equals("NaN") || s.indexOf("Infinity") >= 0)
        throw new IllegalArgumentException("JSON does not allow " + s);
      return s;
    }
    if (pValue instanceof Map) {
      StringBuffer buf = new StringBuffer("{");
      for (Iterator i = ((Map)pValue).entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        buf.append(quote(String.valueOf(e.getKey()))).append(':').append(valueToString(e.getValue()));
        if (i.hasNext()) buf.append(',');
      }
      return buf.append('}').toString();
    }
    if (pValue instanceof Collection || pValue instanceof Object[]) {
      Iterator i = (pValue instanceof Collection) ? ((Collection)pValue).iterator() :
        java.util.Arrays.asList((Object[])pValue).iterator();
      StringBuffer buf = new StringBuffer("[");
      while (i.hasNext()) {
        buf.append(valueToString(i.next()));
        if (i.hasNext()) buf.append(',');
      }
      return buf.append(']').toString();
    }
    return quote(pValue.toString());
  }

  /** The string as a JSON string literal */
  public static String quote(String pString)
  {
    StringBuffer buf = new StringBuffer(pString.length() + 2).append('"');
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      switch (c) {
        case '"': buf.append("\\\""); break;
        case '\\': buf.append("\\\\"); break;
        case '\b': buf.append("\\b"); break;
        case '\f': buf.append("\\f"); break;
        case '\n': buf.append("\\n"); break;
        case '\r': buf.append("\\r"); break;
        case '\t': buf.append("\\t"); break;
        case '/': buf.append((i > 0 && pString.charAt(i - 1) == '<') ? "\\/" : "/"); break;
        default:
          if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100'))
            buf.append(String.format("\\u%04x", (int)c));
          else
            buf.append(c);
      }
    }
    return buf.append('"').toString();
  }
}
