package atg.dms.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageFormatException;

/**
 * This is the SQL subclass of the javax.jms.MapMessage interface.
 **/

public class SqlMapMessage
  extends SqlMessage
  implements MapMessage
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------
  
  /** Class version string
   **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMapMessage.java#2 $$Change: 651448 $";
  
  /** Char type */
  static final int CHAR = 9;
  
  /** Byte array */
  static final int BYTE_ARRAY = 10;
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /** 
   * The object that contains the message map
   **/
  Map mBodyMap;

  //---------------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------------
  
  /**
   * Constructor 
   */
  SqlMapMessage()
  {
  }

  //---------------------------------------------------------------------------
  // MapMessage
  //---------------------------------------------------------------------------
  
  /** 
   * Returns the boolean value with the given name 
   */
  public boolean getBoolean(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      // A missing name is an error for every typed getter except getString, which returns null
      // instead.
      throwNullPointerException(pName);
    }

    // Codes 1 to 8 are passed on to the inherited convert. Only CHAR and BYTE_ARRAY are handled in
    // convertMapValue itself.
    return ((Boolean)convertMapValue(value, 1)).booleanValue();
  }

  /**
   * Returns the byte value with the given name
   **/
  public byte getByte(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return ((Byte)convertMapValue(value, 2)).byteValue();
  }

  /**
   * Returns the short value with the given name
   **/
  public short getShort(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return ((Short)convertMapValue(value, 3)).shortValue();
  }

  /**
   * Returns the char value with the given name
   **/
  public char getChar(String pName)
    throws JMSException
  {
    prepareForRead();

    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return ((Character)convertMapValue(value, CHAR)).charValue();
  }

  /**
   * Returns the int value with the given name
   **/
  public int getInt(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return ((Integer)convertMapValue(value, 4)).intValue();
  }

  /**
   * Returns the long value with the given name
   **/
  public long getLong(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return ((Long)convertMapValue(value, 5)).longValue();
  }

  /**
   * Returns the float value with the given name
   **/
  public float getFloat(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return ((Float)convertMapValue(value, 6)).floatValue();
  }

  /**
   * Returns the double value with the given name
   **/
  public double getDouble(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return ((Double)convertMapValue(value, 7)).doubleValue();
  }

  /**
   * Returns the String value with the given name
   **/
  public String getString(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      // Only getString treats a missing name as a valid result.
      return null;
    }

    return (String)convertMapValue(value, 8);
  }

  /**
   * Returns the byte[] value with the given name
   **/
  public byte[] getBytes(String pName)
    throws JMSException
  {
    prepareForRead();
    Object value = getObject(pName);

    if (value == null) {
      throwNullPointerException(pName);
    }

    return (byte[])convertMapValue(value, BYTE_ARRAY);
  }

  /**
   * Returns the Object value with the given name
   **/
  public Object getObject(String pName)
    throws JMSException
  {
    prepareForRead();
    // This returns null both for an absent name and for a name whose stored value is null.
    return mBodyMap.get(pName);
  }

  /**
   * Returns an Enumeration of all the names in the MapMessage object
   **/
  public Enumeration getMapNames()
    throws JMSException
  {
    prepareForRead();
    // The enumeration walks the live key set. Writing to the map while enumerating makes the
    // HashMap iterator fail with ConcurrentModificationException.
    final Set keys = mBodyMap.keySet();

    return new Enumeration() {
      /**
       * The class version string
       */
      public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMapMessage.java#2 $$Change: 651448 $";
        
      Iterator i = keys.iterator();

      public boolean hasMoreElements() {
        return i.hasNext();
      }

      public Object nextElement() {
        return i.next();
      }
    };
  }

  /**
   * Sets the boolean value with the given name
   **/
  public void setBoolean(String pName, boolean pValue)
    throws JMSException
  {
    prepareForWrite();

    // Each name can be set only once. A second set of any type throws, because a name counts as
    // present when its value is non-null.
    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, (pValue ? Boolean.TRUE : Boolean.FALSE));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the byte value with the given name
   **/
  public void setByte(String pName, byte pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, new Byte(pValue));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the short value with the given name
   **/
  public void setShort(String pName, short pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, new Short(pValue));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the char value with the given name
   **/
  public void setChar(String pName, char pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, new Character(pValue));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the int value with the given name
   **/
  public void setInt(String pName, int pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, new Integer(pValue));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the long value with the given name
   **/
  public void setLong(String pName, long pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, new Long(pValue));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the float value with the given name
   **/
  public void setFloat(String pName, float pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, new Float(pValue));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the double value with the given name
   **/
  public void setDouble(String pName, double pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      mBodyMap.put(pName, new Double(pValue));
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the String value with the given name
   **/
  public void setString(String pName, String pValue)
    throws JMSException
  {
    prepareForWrite();

    // A null value removes the entry instead of storing it. This is the one way to clear a name so
    // it can be set again.
    if (pValue == null) {
      if (mBodyMap.get(pName) != null) {
        mBodyMap.remove(pName);
      }
    } else {
      if (mBodyMap.get(pName) == null) {
        mBodyMap.put(pName, pValue);
      } else {
        throwAlreadyExistsException(pName);
      }
    }
  }

  /**
   * Sets the byte[] value with the given name
   **/
  public void setBytes(String pName, byte[] pValue)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      // The caller's array itself is stored, so later changes to it show up in the message until
      // the body is serialized.
      mBodyMap.put(pName, pValue);
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the byte[] value with the given name
   **/
  public void setBytes(String pName, byte[] pValue, int pOffset, int pLength)
    throws JMSException
  {
    prepareForWrite();

    if (mBodyMap.get(pName) == null) {
      // Only the given range is copied. For example, offset 2 and length 3 store bytes 2 to 4. A
      // range past the end of pValue makes arraycopy throw ArrayIndexOutOfBoundsException, and a
      // negative length throws NegativeArraySizeException.
      byte[] bytes = new byte[pLength];
      System.arraycopy(pValue, pOffset, bytes, 0, pLength);
      mBodyMap.put(pName, bytes);
    } else {
      throwAlreadyExistsException(pName);
    }
  }

  /**
   * Sets the Object value with the given name
   **/
  public void setObject(String pName, Object pValue)
    throws JMSException
  {
    prepareForWrite();

    // Keep this list in step with isMapBodyClass. Any type accepted here but not there can be
    // written but not read back from the database.
    if ((pValue instanceof Boolean) ||
        (pValue instanceof Number) ||
        (pValue instanceof Character) ||
        (pValue instanceof byte[]) ||
        (pValue instanceof String)) {
      if (mBodyMap.get(pName) == null) {
        mBodyMap.put(pName, pValue);
      } else {
        throwAlreadyExistsException(pName);
      }
    } else {
      String msg = ResourceConstants.INVALID_DATATYPE;
      Object[] msgArgs = { (pValue == null) ? "null" : pValue.getClass().getName() };
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new MessageFormatException(msg);
    }
  }

  /**
   * This method indicates if the given item exists
   **/
  public boolean itemExists(String pName)
    throws JMSException
  {
    prepareForRead();
    return (mBodyMap.get(pName) != null);
  }

  /**
   * Clears the message body
   **/
  public void clearBody()
    throws JMSException
  {
    super.clearBody();

    // The next read or write starts again from a fresh empty map.
    mBodyMap = null;
  }

  //---------------------------------------------------------------------------
  // SqlMessage
  //---------------------------------------------------------------------------

  /**
   * This method initializes this object
   */
  void initialize(Message pMessage)
    throws JMSException
  {
    // A null source leaves this message untouched, including the fields set by the base class.
    if (pMessage == null)
      return;

    if (!(pMessage instanceof MapMessage)) {
      String msg = ResourceConstants.INVALID_MAP_MSG_INIT_CLASS;
      Object[] msgArgs = { pMessage.getClass().getName() };
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new JMSException(msg);
    }
      
    MapMessage m = (MapMessage)pMessage;

    // call base class
    super.initialize(m);

    // set items in map
    Enumeration e = m.getMapNames();

    // Entries are copied through setObject, so the type check and the duplicate rule apply here
    // too. A value of an unsupported type raises MessageFormatException.
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      Object val = m.getObject(name);
      setObject(name, val);
    }
  }

  //---------------------------------------------------------------------------
  // helper methods
  //---------------------------------------------------------------------------

  /**
   * This method prepares the message for read operations.
   */
  void prepareForRead()
    throws JMSException
  {
    if (mBodyMap == null) {
      // Reads on a message that was never written see an empty map rather than null.
      mBodyMap = new HashMap(32);
    }
  }

  /**
   * This method prepares the message for write operations.
   */
  void prepareForWrite()
    throws JMSException
  {
    // The read-only check comes before the map is created or changed.
    checkBodyReadOnly();

    if (mBodyMap == null) {
      mBodyMap = new HashMap(32);
    }
  }

  //---------------------------------------------------------------------------
  // SqlMessage methods
  //---------------------------------------------------------------------------

  /**
   * Stores the message body in the message object
   */
  void setDBBody(byte[] pDBBody)
  {
    super.setDBBody(pDBBody);

    // Deserialize mBodyMap
    try {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(pDBBody);
      // Only the map and its value types may be resolved. Any other class, and any proxy, raises
      // InvalidClassException before it is loaded into the result.
      ObjectInputStream objStream = new ObjectInputStream(byteStream) {
          protected Class resolveClass(ObjectStreamClass pDesc)
            throws IOException, ClassNotFoundException
          {
            Class cls = super.resolveClass(pDesc);
            if (!isMapBodyClass(cls)) {
              throw new InvalidClassException(pDesc.getName(),
                                              "unexpected class in map message body");
            }
            return cls;
          }

          protected Class resolveProxyClass(String[] pInterfaces)
            throws IOException, ClassNotFoundException
          {
            throw new InvalidClassException("proxy",
                                            "unexpected class in map message body");
          }
        };
      // The top-level object must be the HashMap written by getDBBody.
      mBodyMap = (HashMap)objStream.readObject();
    } catch (ClassNotFoundException cnfe) {
      // Deserialization failures are logged, not thrown. mBodyMap keeps whatever value it had
      // before.
      if (mManager.isLoggingError()) {
        String msg = ResourceConstants.FAILED_MSG_DESERIALIZATION;
        Object[] msgArgs = { getDBMessageIDLong() };
        msg = ResourceConstants.fillInArgs(msg, msgArgs);
        mManager.logError(msg, cnfe);
      }
    } catch (IOException ioe) {
      if (mManager.isLoggingError()) {
        String msg = ResourceConstants.FAILED_MSG_DESERIALIZATION;
        Object[] msgArgs = { getDBMessageIDLong() };
        msg = ResourceConstants.fillInArgs(msg, msgArgs);
        mManager.logError(msg, ioe);
      }
    }
  }

  /**
   * Returns true if the given class may appear in a serialized map body,
   * i.e. the map itself or one of the value types accepted by setObject
   */
  private static boolean isMapBodyClass(Class pClass)
  {
    // Number subclasses are matched by assignability because setObject accepts any Number. The
    // other types must match exactly.
    return (pClass == HashMap.class) ||
      (pClass == Boolean.class) ||
      (pClass == Character.class) ||
      (pClass == String.class) ||
      (pClass == byte[].class) ||
      Number.class.isAssignableFrom(pClass);
  }

  /**
   * Retrieves the message body from the message object
   */
  byte[] getDBBody()
  {
    // Serialization happens only while mDBBody is null. After that the cached bytes are returned
    // as they are, and later changes to mBodyMap are not serialized again here.
    if ((mDBBody == null) && (mBodyMap != null)) {
      // Serialize mBodyMap
      try {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objStream = new ObjectOutputStream(byteStream);
        objStream.writeObject(mBodyMap);
        mDBBody = byteStream.toByteArray();
      } catch (IOException ioe) {
        // On failure mDBBody stays null, so null is returned, and the next call tries again.
        if (mManager.isLoggingError()) {
          String msg = ResourceConstants.FAILED_MSG_SERIALIZATION;
          Object[] msgArgs = { getDBMessageIDLong() };
          msg = ResourceConstants.fillInArgs(msg, msgArgs);
          mManager.logError(msg, ioe);
        }
      }
    }

    return mDBBody;
  }

  /**
   * This method converts the given value to the specified data type
   */
  Object convertMapValue(Object pValue, int pDataType)
    throws JMSException
  {
    // CHAR and BYTE_ARRAY allow no conversion, so only a stored Character or byte[] is accepted.
    switch (pDataType) {
    case CHAR:
      if (pValue instanceof Character) {
        return pValue;
      } else {
        throwConversionException("Character", pValue);
      }

    case BYTE_ARRAY:
      if (pValue instanceof byte[]) {
        return pValue;
      } else {
        throwConversionException("byte[]", pValue);
      }
    }

    // All other type codes go to the shared conversion rules in the base class.
    return convert(pValue, pDataType);
  }

}
