/*
 * Holds a map-message body in a Hashtable that is created on the first write and stays null until
 * then. initialize runs the superclass setup and then copies each name and value of a source
 * MapMessage through setObject, so only the JMS map value types get in. Each typed getter looks
 * the name up through getAndCheckMapValue, which throws when the name is absent, and then converts
 * by a fixed widening table (a Short reads as short, int or long but not as byte), parsing String
 * values. Every setter calls checkReadOnly first, and clearBody empties the map and makes the body
 * writable again.
 */
package atg.dms.patchbay.redelivery;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

public class RedeliveryMapMessage
    extends RedeliveryMessage
    implements MapMessage
{
    //--------------------------------------
    /** Class version string **/
    public static final String CLASS_VERSION =
                      "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryMapMessage.java#2 $$Change: 651448 $";

    /**
     * Null means no value has been written yet; readers treat that the same as an empty map, and
     * writers create it through getOrCreateMap.
     */
    Hashtable mMap;

    //-------------------------------------
    /**
     * Initialize this redelivery message based on the given map
     */
    public void initialize(MapMessage pMessage)
        throws JMSException
    {
        super.initialize(pMessage);

        // Each value goes through setObject, so an unsupported type throws MessageFormatException
        // partway through the copy, and the entries already copied stay in this message.
        Enumeration e = pMessage.getMapNames();
        while(e.hasMoreElements()) {
            String mapName = (String) e.nextElement();
            Object val = pMessage.getObject(mapName);
            setObject(mapName, val);
        }
    }

    //--------------------------------------
    //-- utility methods
    //--------------------------------------
    void checkReadOnly()
        throws JMSException
    {
        // The read-only flag comes from the superclass and is turned off again by clearBody.
        if(getBodyReadOnly()) 
            throw new MessageNotWriteableException(
                MessageFormat.format(Constants.MAP_MESSAGE_READ_ONLY,
                                    new Object[0]));
    }

    //--------------------------------------
    Object getAndCheckMapValue(String pName)
        throws JMSException
    {
        // Hashtable accepts no null values, so a null here means either that no map exists or that
        // the name is absent. Both cases give the same not-found JMSException.
        Object val = mMap == null ? null : mMap.get(pName);

        if(val == null)
            throw new JMSException(
                    MessageFormat.format(Constants.MAPPING_NOT_FOUND,
                                        ""+pName));

        return val;
    }

    //-------------------------------------
    synchronized Hashtable getOrCreateMap()
    {
        // The getter and the setters that call this are synchronized on the same instance, so two
        // first writes cannot each create a separate map.
        if(mMap == null) mMap = new Hashtable();
        return mMap;
    }

    //--------------------------------------
    //-- read methods
    //--------------------------------------
    public synchronized boolean getBoolean(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        // A String converts without error: "TRUE" or "true" gives true, and any other text, "yes"
        // for example, gives false.
        if(val instanceof Boolean) return ((Boolean)val).booleanValue();
        else if(val instanceof String) return Boolean.valueOf((String)val).booleanValue();

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "boolean" ));
    }

    //--------------------------------------
    public synchronized byte getByte(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        // Only a Byte or a String is accepted. A String out of byte range, such as "300", throws
        // the unchecked NumberFormatException and not a JMSException.
        if(val instanceof Byte) return ((Number)val).byteValue();
        else if(val instanceof String) return Byte.parseByte((String)val);

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "byte" ));
    }

    //--------------------------------------
    public synchronized short getShort(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        // A stored Byte widens to short, but an Integer is refused even when its value would fit,
        // for example 5.
        if(val instanceof Byte || val instanceof Short) return ((Number)val).shortValue();
        if(val instanceof String) return Short.parseShort((String)val);

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "short" ));
    }

    //--------------------------------------
    public synchronized char getChar(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        if(val instanceof Character) return ((Character)val).charValue();
        // An empty String falls through to the format exception; for "abc" the result is 'a'.
        if(val instanceof String && ((String)val).length() >= 1)
            return ((String)val).charAt(0);

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "char" ));
    }

    //--------------------------------------
    public synchronized int getInt(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        // Byte, Short and Integer widen to int. A stored Long or a floating value is refused.
        if(val instanceof Byte || val instanceof Short || val instanceof Integer)
            return ((Number)val).intValue();

        if(val instanceof String)
            return Integer.parseInt((String)val);

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "int" ));
    }

    //--------------------------------------
    public synchronized long getLong(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);
        // Every integral wrapper widens to long; "42" is parsed, and "4.2" throws
        // NumberFormatException.
        if(val instanceof Byte || val instanceof Short ||
           val instanceof Integer || val instanceof Long)
            return ((Number)val).longValue();

        if(val instanceof String)
            return Long.parseLong((String)val);

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "long" ));
    }

    //--------------------------------------
    public synchronized float getFloat(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        // Only a Float is read directly. A stored Double is not narrowed and leads to the
        // exception below.
        if(val instanceof Float) return ((Number)val).floatValue();
        if(val instanceof String) return Float.parseFloat((String)val);

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "float" ));
    }

    //--------------------------------------
    public synchronized double getDouble(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);
        // A Float widens to double; integral types are refused even though they could convert.
        if(val instanceof Float || val instanceof Double)
            return ((Number)val).doubleValue();

        if(val instanceof String)
            return Double.parseDouble((String)val);

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "double" ));
    }

    //--------------------------------------
    public synchronized String getString(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        // Any stored value converts through toString, so an Integer 5 gives "5" and a Boolean
        // gives "true" or "false".
        if(val != null) return val.toString();

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  "null",
                                  "String" ));
    }

    //--------------------------------------
    public synchronized byte[] getBytes(String pName)
        throws JMSException
    {
        Object val = getAndCheckMapValue(pName);

        // The stored array itself is returned, not a copy, so changes the caller makes to it
        // change this message's body.
        if(val instanceof byte[]) return (byte[]) val;

        throw new MessageFormatException(
            MessageFormat.format( Constants.INVALID_MAPPING_TYPE_CONVERSION,
                                  ""+val.getClass(),
                                  "byte[]" ));
    }

    //--------------------------------------
    public synchronized Object getObject(String pName)
        throws JMSException
    {
        // Unlike the typed getters, a missing name or a missing map returns null instead of
        // throwing.
        return mMap == null ? null : mMap.get(pName);
    }

    //--------------------------------------
    public Enumeration getMapNames()
    {
        // With no map yet, an enumeration that is empty from the start is returned, so callers
        // such as initialize's loop need no null check.
        if(mMap == null) {
            return new Enumeration() {
                public static final String CLASS_VERSION =
                        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryMapMessage.java#2 $$Change: 651448 $";

                public boolean hasMoreElements() { return false; }
                public Object nextElement() { return null; }
            };
        }

        // This method is not synchronized, so the keys enumeration can run alongside writers on
        // other threads.
        return mMap.keys();
    }

    //--------------------------------------
    //-- write methods
    //--------------------------------------
    public synchronized void setBoolean(String pName, boolean pValue)
        throws JMSException
    {
        // Each setter checks the read-only flag before touching the map, so a refused write leaves
        // both the map and its lazy creation unchanged.
        checkReadOnly();
        getOrCreateMap().put(pName, Boolean.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setByte(String pName, byte pValue)
        throws JMSException
    {
        checkReadOnly();
        getOrCreateMap().put(pName, Byte.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setShort(String pName, short pValue)
        throws JMSException
    {
        checkReadOnly();
        getOrCreateMap().put(pName, Short.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setChar(String pName, char pValue)
        throws JMSException
    {
        checkReadOnly();
        getOrCreateMap().put(pName, Character.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setInt(String pName, int pValue)
        throws JMSException
    {
        checkReadOnly();
        getOrCreateMap().put(pName, Integer.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setLong(String pName, long pValue)
        throws JMSException
    {
        checkReadOnly();
        getOrCreateMap().put(pName, Long.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setFloat(String pName, float pValue)
        throws JMSException
    {
        checkReadOnly();
        getOrCreateMap().put(pName, Float.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setDouble(String pName, double pValue)
        throws JMSException
    {
        checkReadOnly();
        getOrCreateMap().put(pName, Double.valueOf(pValue));
    }

    //--------------------------------------
    public synchronized void setString(String pName, String pValue)
        throws JMSException
    {
        checkReadOnly();
        // A null value is passed straight to Hashtable.put, which throws NullPointerException
        // rather than a JMSException.
        getOrCreateMap().put(pName, pValue);
    }

    //--------------------------------------
    public synchronized void setBytes(String pName, byte[] pValue)
        throws JMSException
    {
        checkReadOnly();
        // The caller's array is stored without copying, unlike the offset-and-length form below.
        getOrCreateMap().put(pName, pValue);
    }

    //--------------------------------------
    public synchronized void setBytes(String pName, byte[] pValue, int pOffset, int pLength)
        throws JMSException
    {
        checkReadOnly();
        // Copies pLength bytes starting at pOffset into a new array. For example, offset 2 and
        // length 3 on a 6-byte array store elements 2 to 4. A negative length or a range past the
        // end throws from the allocation or from arraycopy.
        byte[] bytes = new byte[pLength];
        System.arraycopy(pValue, pOffset, bytes, 0, pLength);
        getOrCreateMap().put(pName, bytes);
    }

    //--------------------------------------
    public synchronized void setObject(String pName, Object pValue)
        throws JMSException
    {
        checkReadOnly();

        // The accepted types are exactly those the typed setters store. A null fails every
        // instanceof test and is reported with the type name "null".
        if ((pValue instanceof Boolean) || (pValue instanceof Byte)
            || (pValue instanceof Character) || (pValue instanceof Short)
            || (pValue instanceof Integer) || (pValue instanceof Long)
            || (pValue instanceof Float) || (pValue instanceof Double)
            || (pValue instanceof String) || (pValue instanceof byte[]) ) {
            getOrCreateMap().put(pName, pValue);
        }
        else {
            String objectType = pValue == null ? "null" : pValue.getClass().getName();
            throw new MessageFormatException(
                MessageFormat.format( Constants.INVALID_PROPERTY_TYPE, objectType));
        }
    }

    public boolean itemExists(String pName) {
      // Because the Hashtable holds no null values, this is true exactly when the name has been
      // set since the last clearBody.
      return mMap != null && mMap.get(pName) != null;
    }

    //--------------------------------------
    @Override
    public void  clearBody()
        throws JMSException
    {
        // The existing Hashtable is emptied but kept, so later writes reuse it instead of creating
        // a new one.
        if(mMap !=null) mMap.clear();
        setBodyReadOnly(false);
    }
}
