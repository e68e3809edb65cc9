/*
 * Implements a JMS map message whose body is a table of named primitive, String and byte-array
 * values, created lazily on the first write. Every setter first calls checkReadOnly, which
 * consults the body read-only flag kept by MessageImpl, and then stores the value through
 * getOrCreateMap. Typed getters fetch a value through getAndCheckMapValue, which throws when the
 * name is absent, and then convert it: smaller integer types widen to larger ones, Float widens to
 * double, and a String is parsed into the requested type. initialize copies another map message
 * entry by entry through setObject, and clearBody empties the table and makes it writable again.
 */
package atg.dms.local;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * This class represents a message that contains a
 * Map.
 *
 **/

class MapMessageImpl 
  extends MessageImpl
  implements MapMessage
{
  //-------------------------------------
  /** Class version string */

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/MapMessageImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties

  // Map where message description values are stored
  Hashtable mMap;

  //-------------------------------------
  /**
   * Constructs a new message implementation.
   **/

  public MapMessageImpl (LocalDMSManager pManager)
  {
    // The map stays null here; getOrCreateMap allocates it on the first write.
    super (pManager);
  }
  
  //-------------------------------------
  /**
   * Perform an initialization of this message, copying the map
   * entries of the given message.
   **/

  public void initialize (MapMessage pMessage)
    throws JMSException
  {
    String mapName;
    Object val;

    // The superclass part is copied first; each map entry then goes through setObject, so the same
    // read-only check and type check apply as for a direct write.
    super.initialize (pMessage);

    for (Enumeration e = pMessage.getMapNames();
         e.hasMoreElements();)
      {
        mapName = (String) e.nextElement();
        val = pMessage.getObject (mapName);
        // A source entry whose value setObject does not accept, including null, ends the copy with
        // a MessageFormatException, leaving entries copied so far in place.
        setObject (mapName, val);
      }
  }

  //-------------------------------------
  /**
   * Prepares this message for delivery.
   **/
  
  public void prepareForDelivery()
    throws JMSException
  {
    super.prepareForDelivery();
  }

  //-------------------------------------
  // JMS implementation methods

  //-------------------------------------
  /**
   * Throws an exception if this is read-only.
   **/

  void checkReadOnly ()
    throws JMSException
  {
    // The flag is kept by MessageImpl; while it is set every setter fails here before touching the
    // map.
    if (getBodyReadOnly())
      {
        throw new MessageNotWriteableException 
          (MessageFormat.format (Constants.MAP_MESSAGE_READ_ONLY, 
                                 new Object[] {}));
      }
  }

  //-------------------------------------
  /**
   * Gets a value, and throws a JMSException if it doesn't exist
   **/

  Object getAndCheckMapValue (String pName)
    throws JMSException
  {
    Object val;

    // A null map means nothing has been written yet, so it is treated like an empty one.
    val = ((mMap == null) ? null : mMap.get (pName));

    // Hashtable cannot hold null values, so null here means the name was never set and the typed
    // getters never see a null value. Example: getInt("count") on an empty message throws
    // JMSException.
    if (val == null)
      {
        throw new JMSException (MessageFormat.format (Constants.MAPPING_NOT_FOUND, "" + pName));
      }

    return val;
  }

  //-------------------------------------
  synchronized Hashtable getOrCreateMap ()
  {
    // Synchronized on the message, the same lock the setters hold when they call it, so the null
    // check and the assignment happen as one step.
    if (mMap == null)
      {
        mMap = new Hashtable();
      }
    return mMap;
  }

  //-------------------------------------
  // MapMessage methods

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized boolean getBoolean (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    if (val instanceof Boolean)
      {
        return ((Boolean) val).booleanValue();
      }

    if (val instanceof String)
      {
        // Boolean.valueOf never throws: it yields true only for "true" in any letter case, so
        // "yes" or "1" read as false.
        return (Boolean.valueOf ((String) val)).booleanValue();
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION,
                             "" + val.getClass(),
                             "boolean"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized byte getByte (String pName) 
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    // Only a stored Byte converts directly; a wider stored number such as a Short is refused with
    // MessageFormatException.
    if (val instanceof Byte)
      {
        return ((Number) val).byteValue ();
      }

    if (val instanceof String)
      {
        // Byte.valueOf throws NumberFormatException, which is unchecked and not turned into a
        // JMSException, for text that is not a number or lies outside -128 to 127, such as "300".
        return ((Byte.valueOf ((String) val)).byteValue());
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(),
                             "byte"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized short getShort (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    // Conversion only widens: Byte or Short read as short, while Integer and Long are refused.
    if (val instanceof Byte || 
        val instanceof Short)
      {
        return ((Number) val).shortValue();
      }

    if (val instanceof String)
      {
        return ((Short.valueOf ((String) val)).shortValue());
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(), "short"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized char getChar (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    if (val instanceof Character)
      {
        return ((Character) val).charValue();
      }

    // An empty String has no first character and falls through to the exception; for "xyz" the
    // result is 'x'.
    if (val instanceof String &&
        ((String) val).length() >= 1)
      {
        return ((String) val).charAt (0);
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(), "char"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized int getInt (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    // Byte, Short and Integer widen to int; a Long, Float, Double or Character is refused even
    // when its value would fit.
    if (val instanceof Byte || 
        val instanceof Short ||
        val instanceof Integer)
      {
        return ((Number) val).intValue();
      }

    if (val instanceof String)
      {
        // Integer.valueOf throws NumberFormatException for text such as "12.5" or a number beyond
        // the int range.
        return ((Integer.valueOf ((String) val)).intValue());
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(), 
                             "int"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized long getLong (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    // Every integer type up to Long widens to long; floating-point values are refused.
    if (val instanceof Byte ||
        val instanceof Short ||
        val instanceof Integer ||
        val instanceof Long)
      {
        return ((Number) val).longValue();
      }

    if (val instanceof String)
      {
        return ((Long.valueOf ((String) val)).longValue());
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(), "long"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized float getFloat (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    // Only Float converts; integer types are not turned into float.
    if (val instanceof Float)
      {
        return ((Number) val).floatValue();
      }

    if (val instanceof String)
      {
        return ((Float.valueOf ((String) val)).floatValue());
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(), "float"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized double getDouble (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    // Float widens to double and Double is returned as is; integer types are refused.
    if (val instanceof Float ||
        val instanceof Double)
      {
        return ((Number) val).doubleValue();
      }

    if (val instanceof String)
      {
        // Double.valueOf accepts decimal and exponent forms such as "1.5e3"; unparsable text
        // throws NumberFormatException.
        return ((Double.valueOf ((String) val)).doubleValue());
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(), "double"));
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized String getString (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    // Because any value can be converted with toString, just
    // check for existence.

    val = getAndCheckMapValue (pName);

    // Any stored type is returned through its toString: Integer 42 gives "42" and Boolean true
    // gives "true", while a byte[] gives the array's default Object form rather than its contents.
    if (val != null)
      {
        return val.toString();
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, "null",
                             "String"));
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized byte[] getBytes (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    val = getAndCheckMapValue (pName);

    if (val instanceof byte[])
      {
        // The stored array itself is returned, not a copy, so a caller that changes it changes the
        // message body.
        return (byte[]) val;
      }

    throw new MessageFormatException 
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, 
                             "" + val.getClass(), "byte[]"));
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized Object getObject (String pName)
    throws MessageFormatException, JMSException
  {
    Object val;

    // Unlike the typed getters, a missing name returns null instead of throwing; numeric values
    // come back as their wrapper objects.
    val = ((mMap == null) ? null : mMap.get (pName));

    return val;
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public Enumeration getMapNames ()
  {
    if (mMap == null)
      {
        // Before the first write there is no map, so an empty enumeration is returned; its
        // nextElement returns null.
        return new Enumeration()
          {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/MapMessageImpl.java#2 $$Change: 651448 $";
            public boolean hasMoreElements() { return false; }
            public Object nextElement () { return null; }
          };
      }
    else
      {
        // The keys come straight from the live table, in no set order.
        return mMap.keys();
      }
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setBoolean (String pName, boolean pValue)
    throws JMSException
  {
    checkReadOnly();
    // The value is boxed to Boolean, the type getBoolean and setObject expect; checkReadOnly runs
    // first, so a refused write leaves the map unchanged.
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setByte (String pName, byte pValue)
    throws JMSException
  {
    checkReadOnly();
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setShort (String pName, short pValue)
    throws JMSException
  {
    checkReadOnly();
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setChar (String pName, char pValue)
    throws JMSException
  {
    checkReadOnly();
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setInt (String pName, int pValue)
    throws JMSException
  {
    checkReadOnly();
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setLong (String pName, long pValue)
    throws JMSException
  {
    checkReadOnly();
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setFloat (String pName, float pValue)
    throws JMSException
  {
    checkReadOnly();
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setDouble (String pName, double pValue)
    throws JMSException
  {
    checkReadOnly();
    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setString (String pName, String pValue)
    throws JMSException
  {
    checkReadOnly();
    // Hashtable refuses null values, so a null value here throws NullPointerException rather than
    // storing an entry; a null name does the same in every setter.
    getOrCreateMap().put (pName, pValue);
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setBytes (String pName, byte[] pValue)
    throws JMSException
  {
    checkReadOnly();
    // The caller's array is stored as is, so later changes to it show up in the message; the
    // offset form below makes its own copy.
    getOrCreateMap().put (pName, pValue);
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setBytes (String pName, byte[] pValue, 
				     int pOffset, int pLength)
    throws JMSException
  {
    byte[] bytes;

    checkReadOnly();
    // Example: a 10-byte array with offset 2 and length 3 stores a new 3-byte array holding
    // elements 2, 3 and 4. A negative length fails at this allocation, and a range past the end of
    // pValue makes arraycopy throw IndexOutOfBoundsException.
    bytes = new byte[pLength];
    System.arraycopy (pValue, pOffset, bytes, 0, pLength);
    getOrCreateMap().put (pName, bytes);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public synchronized void setObject (String pName, Object pValue)
    throws JMSException
  {
    String objectType;

    checkReadOnly();

    // Only the wrapper types, String and byte[] pass; anything else, including null, is refused
    // with MessageFormatException naming its class or "null".
    if (!(pValue instanceof Boolean) &&
        !(pValue instanceof Byte) &&
        !(pValue instanceof Character) &&
        !(pValue instanceof Short) &&
        !(pValue instanceof Integer) &&
        !(pValue instanceof Long) &&
        !(pValue instanceof Float) &&
        !(pValue instanceof Double) &&
        !(pValue instanceof String) &&
        !(pValue instanceof byte[]))
      {
        objectType = (pValue == null ? "null" : pValue.getClass().getName());
        throw new MessageFormatException (MessageFormat.format (Constants.INVALID_PROPERTY_TYPE,
                                                                objectType));
      }

    getOrCreateMap().put (pName, pValue);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public boolean itemExists(java.lang.String pName)
  {
    // Not synchronized on the message, but a single Hashtable get is synchronized on the table;
    // the result is false before the first write.
    return (mMap != null && mMap.get (pName) != null);
  }

  //-------------------------------------
  /**
   * {@inheritDoc}
   */
  public void clearBody()
    throws JMSException
  {
    // The map is emptied but kept, so later writes reuse it.
    if (mMap != null)
      {
        mMap.clear();
      }
    // This is the only place in the class that clears the read-only flag, so a read-only body
    // becomes writable only through clearBody.
    setBodyReadOnly (false);
  }
  //-------------------------------------
  /**
   * {@inheritDoc}
   **/

  public String toString()
  {
    StringBuffer buf;

    buf = new StringBuffer();
    buf.append("MapMessage(");
    buf.append(")");

    return buf.toString();
  }
  //-------------------------------------
}  // end class definition
