/*
 * Reads and writes values in a Java-like literal syntax. The parse overloads hand an optional
 * dictionary factory and function-call handler to a fresh JtypeParser over the stream and return
 * what its inputElement yields. print works the other way: it dispatches on the runtime type to a
 * helper that writes a literal, and goes back through print for array elements, dictionary keys
 * and values, and call arguments. Characters and strings share one escaping path backed by a
 * 256-entry table built once when the class loads.
 */
package atg.core.parse.jtype;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;

/**
 * This class implements a simple, java-like grammar for
 * simple data types.
 **/

public class Jtype
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/parse/jtype/Jtype.java#2 $$Change: 651448 $";

  // Data

  protected static String[] sCharStrings = charStrings();

  protected static char[] sHexDigits =
  {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };


  //---------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------
  
  public static Object parse ( InputStream pIn ) throws ParseError
  {
    // Each shorter overload forwards with null for the arguments it leaves out.
    return parse(pIn, null);
  }


  public static Object parse ( InputStream pIn, DictionaryFactory pDictionaryFactory )
    throws ParseError
  {
    return parse(pIn, pDictionaryFactory, null);
  }


  public static Object parse ( InputStream pIn, 
                               DictionaryFactory pDictionaryFactory,
                               FunctionCallHandler pFunctionCallHandler )
    throws ParseError
  {
    // A new parser is created for each call, and the factory and handler are set on it before
    // inputElement starts reading.
    JtypeParser parser = new JtypeParser(pIn);
    parser.setDictionaryFactory(pDictionaryFactory);
    parser.setFunctionCallHandler(pFunctionCallHandler);
    
    return parser.inputElement();
  }


  public static void print ( Object pObj, OutputStream pOut )
  {
    // Wraps the raw stream in a PrintStream so all output goes through the PrintStream overload.
    print(pObj, new PrintStream(pOut));
  }


  public static void print ( Object pObj, PrintStream pOut )
  {
    // Null is tested first and written as the bare word null; each other case is the first
    // instanceof that matches, and anything unmatched falls back to toString.
    if ( pObj == null ) {
      pOut.print("null");
    }
    else if ( pObj instanceof Integer ) {
      printInteger((Integer)pObj, pOut);
    }
    else if ( pObj instanceof Long ) {
      printLong((Long)pObj, pOut);
    }
    else if ( pObj instanceof Float ) {
      printFloat((Float)pObj, pOut);
    }
    else if ( pObj instanceof Double ) {
      printDouble((Double)pObj, pOut);
    }
    else if ( pObj instanceof Character ) {
      printCharacter((Character)pObj, pOut);
    }
    else if ( pObj instanceof String ) {
      printString((String)pObj, pOut);
    }
    else if ( pObj instanceof Boolean ) {
      printBoolean((Boolean)pObj, pOut);
    }
    else if ( pObj instanceof Object[] ) {
      // Any reference array, such as String[], takes this branch; primitive arrays are not
      // Object[] and reach printObject instead.
      printObjectArray((Object[])pObj, pOut);
    }
    else if ( pObj instanceof Dictionary ) {
      printDictionary((Dictionary)pObj, pOut);
    }
    else if ( pObj instanceof FunctionCall ) {
      printFunctionCall((FunctionCall)pObj, pOut);  
    }
    else {
      printObject(pObj, pOut);
    }
  }
  

  //---------------------------------------------------------------------
  // Static methods
  //---------------------------------------------------------------------
  
  protected static void printInteger ( Integer pObj, PrintStream pOut )
  {
    pOut.print(pObj.intValue());
  }


  protected static void printLong ( Long pObj, PrintStream pOut )
  {
    // A long gets a trailing lowercase l, so 42L prints as 42l, and a float gets f, so 1.5f prints
    // as 1.5f; ints and doubles get no suffix.
    pOut.print(pObj.longValue());
    pOut.print('l');
  }


  protected static void printFloat ( Float pObj, PrintStream pOut )
  {
    pOut.print(pObj.floatValue());
    pOut.print('f');
  }


  protected static void printDouble ( Double pObj, PrintStream pOut )
  {
    pOut.print(pObj.doubleValue());
  }


  protected static void printCharacter ( Character pObj, PrintStream pOut )
  {
    pOut.print('\'');
    printCharValue(pObj.charValue(), pOut);
    pOut.print('\'');
  }


  protected static void printString ( String pObj, PrintStream pOut )
  {
    pOut.print('"');
    // Strings use the same per-character escapes as char literals, so a single quote inside a
    // string is also written with a backslash.
    printStringValue(pObj, pOut);
    pOut.print('"');
  }


  protected static void printBoolean ( Boolean pObj, PrintStream pOut )
  {
    pOut.print(pObj.booleanValue() ? "true" : "false");
  }


  protected static void printDictionary ( Dictionary pObj, PrintStream pOut )
  {
    // Each entry prints as key=value followed by a space, in the order the keys enumeration gives,
    // e.g. { "a"=1 }; an empty dictionary prints as { }.
    pOut.print("{ ");
    Enumeration e = pObj.keys();
    while ( e.hasMoreElements() ) {
      Object key = e.nextElement();
      Object val = pObj.get(key);
      print(key, pOut);
      pOut.print('=');
      print(val, pOut);
      pOut.print(' ');
    }
    pOut.print("}");    
  }


  protected static void printObjectArray ( Object[] pObj, PrintStream pOut )
  {
    pOut.print('[');
    printObjectArrayValue(pObj, pOut);
    pOut.print(']');
  }


  protected static void printFunctionCall ( FunctionCall pObj, PrintStream pOut )
  {
    // The name is escaped but not quoted, so a call named f with arguments 1 and "x" prints as
    // f(1, "x").
    printStringValue(pObj.getName(), pOut);
    pOut.print('(');
    printObjectArrayValue(pObj.getArguments(), pOut);
    pOut.print(')');
  }


  protected static void printObject ( Object pObj, PrintStream pOut )
  {
    pOut.print(pObj.toString());
  }


  protected static void printCharValue ( char pCh, PrintStream pOut )
  {
    /*
       The valid control and escape characters that are printed as two-letter escape sequences are:
       '\b' (b, u+0008), '\t' (t, u+0009), '\n' (n, u+000a), '\f' (f, u+000c),
       '\r' (r, u+000d), '\"' (u+0022), '\'' (u+0027), '\\' (u+005c).
    */

    if ( (pCh >= 0x0000 && pCh <= 0x00ff) ) {
      String s = sCharStrings[pCh];
      if ( s == null ) {
        pOut.print(pCh);
      }
      else {
        pOut.print(s);
      }
    }
    else {
      pOut.print("\\u");
      pOut.print(sHexDigits[(pCh >> 12) & 0x000f]);
      pOut.print(sHexDigits[(pCh >> 8) & 0x000f]);
      pOut.print(sHexDigits[(pCh >> 4) & 0x000f]);
      pOut.print(sHexDigits[(pCh) & 0x000f]);
    }
  }


  protected static void printStringValue ( String pStr, PrintStream pOut )
  {
    int len = pStr.length();
    
    for ( int i = 0; i < len; i++ ) {
      printCharValue(pStr.charAt(i), pOut);
    }
  }


  /**
   * Prints the comma-separated values of the elements in pArr.
   **/

  protected static void printObjectArrayValue ( Object[] pArr, PrintStream pOut )
  {
    // The separator follows every element but the last, so an empty array prints nothing and a
    // single element prints with no comma.
    for ( int i = 0; i < pArr.length; i++ ) {
      print(pArr[i], pOut);
      if ( i < pArr.length - 1 ) {
        pOut.print(", ");
      }
    }
  }

  
  /**
   * Returns array of escape strings for each possible 8-bit character value.
   * In the case of printable ASCII characters other than ' and \ and ",
   * the entry is null and the character is printed as-is.  The common
   * control characters and ' and \ and " get two-letter escape sequences.
   * For all other possible values, the strings are the octal escape
   * sequences of the form "\xyz" where x, y, and z are octal digits 0-7.
   **/
   
  protected static String[] charStrings()
  {
    String[] ret = new String[256];

    for ( int i = 0; i < 256; i++ ) {
      // Printable ASCII from 0x20 to 0x7e gets null, meaning print as-is; every other value gets a
      // three-digit octal escape, e.g. 0xe9 (233) gives digits 3, 5, 1. The top digit needs only
      // two bits because values stay below 256.
      if ( i >= 0x20 && i <= 0x7e ) {
        ret[i] = null;
      }
      else {
        char ch[] = new char[4];
        ch[0] = '\\';
        ch[1] = (char)('0' + ((i >> 6) & 0x03));
        ch[2] = (char)('0' + ((i >> 3) & 0x07));
        ch[3] = (char)('0' + (i & 0x07));
        ret[i] = new String(ch);
      }
    }

    // These run after the loop, so they replace the octal form for the five control characters and
    // give the three printable quote and backslash characters escapes they would otherwise lack.
    ret[0x0a] = "\\n";
    ret[0x09] = "\\t";
    ret[0x08] = "\\b";
    ret[0x0d] = "\\r";
    ret[0x0c] = "\\f";
    ret[0x5c] = "\\\\";
    ret[0x27] = "\\\'";
    ret[0x22] = "\\\"";

    return ret;
  }


  public static void main ( String pArgs[] ) throws ParseError
  {
    // Parses and prints one value per pass from standard input with no separator between outputs;
    // the loop ends only when an exception such as ParseError escapes.
    while ( true ) {
      Object obj = parse(System.in);
      print(obj, System.out);
      System.out.flush();
    }
  }


}
