package atg.dms.patchbay.redelivery;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * Implements the standard JMS Message interface.  Base class of the typed
 * redelivery messages.
 */
public
abstract class RedeliveryMessage
  implements Message
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryMessage.java#2 $$Change: 651448 $";    

  //---------------------------------------------------------------------------
  // instance member properties
  //---------------------------------------------------------------------------

  /**
   * Table of user defined properties
   */
  Hashtable           mProperties;

  /**
   * The values specified in JMS Message interface. See JMS spec.
   */
  String              mJMSMessageID;

  long                mJMSTimestamp;
  
  String              mJMSCorrelationID; 
  
  Destination         mJMSReplyTo;
  
  Destination         mJMSDestination;
  
  int                 mJMSDeliveryMode; 

  boolean             mJMSRedelivered; 

  String              mJMSType;
  
  long                mJMSExpiration;

  int                 mJMSPriority;

  /**
   * True once the message has been prepared for delivery; cleared by clearProperties().
   */ 
  boolean             mPropertiesReadOnly;
  
  /**
   * True once the message has been prepared for delivery; cleared by clearBody().
   */
   boolean             mBodyReadOnly;

  //---------------------------------------------------------------------------
  // Accessor methods, for JMS message attributes
  //---------------------------------------------------------------------------

  /** 
   * Get the message's JMSMessageID header field.
   */  

  public String
  getJMSMessageID()
  {
    return mJMSMessageID;
  }

  /**
   * Set the message ID for this message.
   *
   * @param pJMSMessageID the message ID of this message.
   */
  public void
  setJMSMessageID( String pJMSMessageID )
  {
    mJMSMessageID = pJMSMessageID;
  }

  /** 
   * Get the message's JMSTimestamp header field.
   */  

  public long
  getJMSTimestamp()
  {
    return mJMSTimestamp;
  }

  /**
   * Set the Timestamp for this message. 
   *
   * @param pJMSTimestamp Timestamp of this message.
   */
  public void
  setJMSTimestamp( long pJMSTimestamp )
  {    
    mJMSTimestamp = pJMSTimestamp;
  }

  /** 
   * Get the message's JMSCorrelationID header field.
   */  

  public String
  getJMSCorrelationID()
  {      
    return mJMSCorrelationID;
  }

  /**
   * Getting the correlation ID as an array of bytes is not supported;
   * always throws a JMSException.
   */
  public byte[]
  getJMSCorrelationIDAsBytes()
    throws JMSException
  {
    throw new JMSException( MessageFormat.format(Constants.CORRELATION_ID_AS_BYTES_NOT_SUPPORTED,  new Object[] {}) );
  }

  /**
   * Set the correlation ID for the message. It is used to link a
   * message with another message's ID.
   *
   * @param pJMSCorrelationID a correleation ID of this message.
   */ 
  public void
  setJMSCorrelationID( String pJMSCorrelationID )
  {      
    mJMSCorrelationID = pJMSCorrelationID;
  }

  /**
   * Setting the correlation ID as an array of bytes is not supported;
   * always throws a JMSException.
   *
   * @param pBytes an array of bytes correleation ID of this message.
   */ 
  public void
  setJMSCorrelationIDAsBytes( byte[] pBytes )
    throws JMSException
  {
    throw new JMSException( MessageFormat.format(Constants.CORRELATION_ID_AS_BYTES_NOT_SUPPORTED,  new Object[] {}) );
  }

  /** 
   * Get the message's JMSReplyTo header field.
   */ 
  public Destination
  getJMSReplyTo()
  {      
    return mJMSReplyTo;
  }

  /**
   * Set this message's JMSReplyTo header field.
   */ 
  public void
  setJMSReplyTo( Destination pJMSReplyTo )
  {      
    mJMSReplyTo = pJMSReplyTo;
  }
  
  /**
   * Gets the destination of the original message.
   */  
  public Destination
  getJMSDestination()
  {
    return mJMSDestination;
  }

  /**
   * Set the destination of original message. 
   * @param pJMSDestination destination of the message
   */
  public void
  setJMSDestination( Destination pJMSDestination )
  {
    mJMSDestination = pJMSDestination;
  }

  /**
   * Gets the delivery mode of the message.
   */  
  public int
  getJMSDeliveryMode()
  {
    return mJMSDeliveryMode;
  }

  /**
   * Sets delivery mode of the message. 
   * @param pJMSDeliveryMode delivery mode
   */
  public void
  setJMSDeliveryMode( int pJMSDeliveryMode )
  {
    mJMSDeliveryMode = pJMSDeliveryMode;
  }

  /**
   * Gets the Redelivered status of  the message.
   */  
  public boolean
  getJMSRedelivered()
  {
    return mJMSRedelivered;
  }

  /**
   * Sets Redelivered status of the message. 
   * @param pJMSRedelivered if the message is Redelivered
   */
  public void
  setJMSRedelivered( boolean pJMSRedelivered )
  {
    mJMSRedelivered = pJMSRedelivered;
  }
  
  /** 
   * Get the message's JMSType header field.
   */  

  public String
  getJMSType()
  {      
    return mJMSType;
  }
  
  /**
   * Set the Type for this message. 
   *
   * @param pJMSType Type of this message.
   */
  public void
  setJMSType( String pJMSType )
  {    
    mJMSType = pJMSType;
  }

  /** 
   * Get the message's JMSExpiration header field.
   */  

  public long
  getJMSExpiration()
  {
    return mJMSExpiration;
  }

  /**
   * Sets expiration of this message. 
   *
   * @param pJMSExpiration expiration of this message.
   */
  public void
  setJMSExpiration( long pJMSExpiration )
  {
    mJMSExpiration = pJMSExpiration;
  }

  /** 
   * Get the message's JMSPriority header field.
   */  

  public int
  getJMSPriority()
  {
    return mJMSPriority;
  }

  /**
   * Sets priority of this message. 
   *
   * @param pJMSPriority priority of this message.
   */
  public void
  setJMSPriority( int pJMSPriority )
  {
    mJMSPriority = pJMSPriority;
  }


  //---------------------------------------------------------------------------
  boolean
  getPropertiesReadOnly()
  {
    return mPropertiesReadOnly;
  }

  //---------------------------------------------------------------------------
  void
  setPropertiesReadOnly( boolean pPropertiesReadOnly )
  {
    mPropertiesReadOnly = pPropertiesReadOnly;
  }

  //---------------------------------------------------------------------------
   boolean
   getBodyReadOnly()
  {
    return mBodyReadOnly;
  }

  //---------------------------------------------------------------------------
  void
  setBodyReadOnly( boolean pBodyReadOnly )
  {
    mBodyReadOnly = pBodyReadOnly;
  }
  
  //---------------------------------------------------------------------------
  /*
   * Initializes this message with a "copy" of the pMessage passed in
   */
  void initialize( Message pMessage ) 
    throws JMSException
  {
    // Copy JMSMessageID
    setJMSMessageID( pMessage.getJMSMessageID() );
    
    // Copy JMSTimeStamp
    setJMSTimestamp( pMessage.getJMSTimestamp() );

    // Copy JMSCOrrelationID
    setJMSCorrelationID( pMessage.getJMSCorrelationID() );

    // Copy JMSReplyTo
    setJMSReplyTo( pMessage.getJMSReplyTo() );

    // Copy JMSDestination
    setJMSDestination( pMessage.getJMSDestination() );

    // Copy JMSDeliveryMode
    setJMSDeliveryMode( pMessage.getJMSDeliveryMode() );

    // Copy JMSRedelivered
    setJMSRedelivered( pMessage.getJMSRedelivered() );

    // Copy JMSType
    setJMSType( pMessage.getJMSType() );

    // Copy JMSExpiration
    setJMSExpiration( pMessage.getJMSExpiration() );
    
    // Copy JMSPriority
    setJMSPriority( pMessage.getJMSPriority() );
    
    // Copy properties
    Enumeration names = pMessage.getPropertyNames();
    
    // Each source property goes through setObjectProperty, so the read-only, name and type checks
    // all apply. A failure stops the copy after all headers and any earlier properties have been
    // set.
    while( names.hasMoreElements() )
    {
      String key = (String) names.nextElement();
      
      Object value = pMessage.getObjectProperty( key );
                
      setObjectProperty( key, value );
    }    
  }
  
  //---------------------------------------------------------------------------
  /*
   * Makes the properties and the body read-only.
   */
  public void prepareForDelivery()
    throws JMSException
  {
    // Marks both properties and body read-only. Subclasses that need work first, such as rewinding
    // a stream, override this and call it last.
    setPropertiesReadOnly( true );
    setBodyReadOnly( true );    
  }           

  //---------------------------------------------------------------------------
  // Helper methods
  //---------------------------------------------------------------------------
  
  void
  checkPropertyName( String pName )
    throws JMSException
  {
    // A null or empty name passes this check because the loop never runs.
    for( int i = 0; ( pName != null ) && ( i < pName.length() ); i++ )
    {
      char ch = pName.charAt( i );
      
      // The first character must be a Java identifier start and the rest identifier parts. For
      // example, "_x1" and "$a" pass, while "2abc" and "a-b" throw.
      if ((( i == 0 ) && !Character.isJavaIdentifierStart( ch )) ||
          (( i > 0 ) && !Character.isJavaIdentifierPart( ch )))
      {
        throw new JMSException( MessageFormat.format(Constants.INVALID_PROPERTY_NAME,  pName) );
      }
    }
  }

  //---------------------------------------------------------------------------

  void
  checkPropertiesReadOnly()
    throws JMSException
  {
    if( getPropertiesReadOnly() )
    {
      // MessageNotWriteableException is a JMSException, so the setters' declared throws clause
      // covers it.
      throw new MessageNotWriteableException( 
        MessageFormat.format(Constants.PROPERTIES_READ_ONLY,  new Object[] {}) );
    }
  }
  
  //---------------------------------------------------------------------------
  /**
   * Gets the property in mProperties. If it is not found then JMSException
   * is thrown.
   */
  Object
  getAndCheckPropertyValue( String pName )
    throws JMSException
  {
    // A Hashtable cannot hold null values, so a null here always means the property is absent or
    // no property was ever set.
    Object val = (mProperties == null) ? null : mProperties.get( pName );
    
    if( val == null )
    {
      throw new JMSException( MessageFormat.format(Constants.PROPERTY_NOT_FOUND,  "" + pName) );
    }
    
    return val;
  }

  //---------------------------------------------------------------------------
  // Returns mProperties, creating it if it is null.
  //---------------------------------------------------------------------------

  synchronized Hashtable
  getOrCreateProperties()
  {
    // The table is created on the first set. Until then mProperties stays null, and every getter
    // treats that as having no properties.
    if( mProperties == null )
    {
      mProperties = new Hashtable();
    }

    return mProperties;
  }

  //---------------------------------------------------------------------------
  // Message interface
  //---------------------------------------------------------------------------
  
  /**
   * Clear out the properties for this message.
   */
  public void
  clearProperties()
    throws JMSException
  {
    if( mProperties != null )
    {
      // Only the entries are removed; the table instance is kept for reuse.
      mProperties.clear();
    }

    // Properties become writable again, but the body flag is left unchanged.
    setPropertiesReadOnly( false );
  }  
  
  //---------------------------------------------------------------------------
  /**
   * Checks to see if a certain property exists.
   */
  public boolean
  propertyExists( String pName )
    throws JMSException
  {
    // Unlike the typed getters, this never throws for a missing name; it returns false.
    return (( mProperties != null ) && ( mProperties.get( pName ) != null ));
  }

  //---------------------------------------------------------------------------
  // JMS Message property Getter methods
  //---------------------------------------------------------------------------
  
  public synchronized boolean
  getBooleanProperty( String pName )
    throws JMSException
  {
    // A missing property throws JMSException instead of returning a default. Text converts with
    // Boolean.valueOf, so only "true" in any case gives true, and "yes" gives false.
    Object val = getAndCheckPropertyValue( pName );
    
    if( val instanceof Boolean )
    {
      return ((Boolean) val).booleanValue();
    }

    if( val instanceof String )
    {
      return Boolean.valueOf((String) val).booleanValue();
    }

    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE_CONVERSION,  "" + val.getClass(), "boolean") );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the byte property with the given name.
   */
  public synchronized byte
  getByteProperty( String pName )
    throws JMSException
  {
    Object val = getAndCheckPropertyValue( pName );

    if( val instanceof Byte )
    {
      return ((Number) val).byteValue();
    }

    if( val instanceof String )
    {
      // Text is parsed with Byte.valueOf. Out-of-range or non-numeric text, such as "300", throws
      // NumberFormatException rather than a JMSException.
      return Byte.valueOf((String) val).byteValue();
    }

    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE_CONVERSION,  "" + val.getClass(), "byte") );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the short property with the given name.
   */
  public synchronized short
  getShortProperty( String pName )
    throws JMSException
  {
    Object val = getAndCheckPropertyValue( pName );

    // Only widening conversions are allowed. An Integer is rejected even when its value fits in a
    // short.
    if( (val instanceof Byte) || (val instanceof Short) )
    {
      return ((Number) val).shortValue();
    }

    if( val instanceof String )
    {
      return Short.valueOf((String) val).shortValue();
    }

    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE_CONVERSION,  "" + val.getClass(), "short") );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the int property with the given name.
   */
  public synchronized int
  getIntProperty( String pName )
    throws JMSException
  {
    Object val = getAndCheckPropertyValue( pName );

    // Byte, Short and Integer widen to int; a stored Long is rejected.
    if( (val instanceof Byte) ||
        (val instanceof Short) ||
        (val instanceof Integer) )
    {
      return ((Number) val).intValue();
    }

    if( val instanceof String )
    {
      return Integer.valueOf((String) val).intValue();
    }

    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE_CONVERSION,  "" + val.getClass(), "int") );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the long property with the given name.
   */
  public synchronized long
  getLongProperty( String pName )
    throws JMSException
  {
    Object val = getAndCheckPropertyValue( pName );

    if( (val instanceof Byte) ||
        (val instanceof Short) ||
        (val instanceof Integer) ||
        (val instanceof Long) )
    {
      return ((Number) val).longValue();
    }

    if( val instanceof String )
    {
      return Long.valueOf((String) val).longValue();
    }

    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE_CONVERSION,  "" + val.getClass(), "long") );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the float property with the given name.
   */
  public synchronized float
  getFloatProperty( String pName )
    throws JMSException
  {
    Object val = getAndCheckPropertyValue( pName );

    // Only a stored Float or text converts; a stored Double is rejected because it would narrow.
    if( val instanceof Float )
    {
      return ((Number) val).floatValue();
    }

    if( val instanceof String )
    {
      return Float.valueOf((String) val).floatValue();
    }

    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE_CONVERSION,  "" + val.getClass(), "float") );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the double property with the given name.
   */
  public synchronized double
  getDoubleProperty( String pName )
    throws JMSException
  {
    Object val = getAndCheckPropertyValue( pName );

    if( (val instanceof Float) || (val instanceof Double) )
    {
      return ((Number) val).doubleValue();
    }

    if( val instanceof String )
    {
      return Double.valueOf((String) val).doubleValue();
    }

    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE_CONVERSION,  "" + val.getClass(), "double") );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the String property with the given name.
   */
  public synchronized String
  getStringProperty( String pName )
    throws JMSException
  {
    // Any stored type converts through toString; for example, Integer 5 gives "5". A missing
    // property returns null, unlike the typed getters, which throw.
    Object val = (mProperties == null) ? null : mProperties.get( pName );
    
    if( val == null )
    {
      return null;
    }
    
    return val.toString();
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the Object property with the given name.
   */
  public synchronized Object
  getObjectProperty( String pName )
    throws JMSException
  {
    // Returns the stored boxed value itself, or null when the property is absent.
    return (mProperties == null) ? null : mProperties.get( pName );
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the property names of this message. 
   */
  public Enumeration
  getPropertyNames()
    throws JMSException
  {
    if( mProperties == null )
    {
      // With no properties, an empty enumeration is returned. Its nextElement returns null rather
      // than throwing, so callers must test hasMoreElements first.
      return new Enumeration()
      {
        public static final String CLASS_VERSION =
          "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryMessage.java#2 $$Change: 651448 $";                

        public boolean
        hasMoreElements()
        {
          return false;
        }
        
        public Object
        nextElement()
        {
          return null;
        }
      };
    }    

    return mProperties.keys();
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the boolean property with the given name.
   */
  public synchronized void
  setBooleanProperty( String pName, boolean pValue )
    throws JMSException
  {
    // The read-only check runs before the name check. On a prepared message, an invalid name is
    // therefore reported as not writeable.
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    getOrCreateProperties().put( pName, pValue ? Boolean.TRUE : Boolean.FALSE );
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the byte property with the given name.
   */
  public synchronized void
  setByteProperty( String pName, byte pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    getOrCreateProperties().put( pName, new Byte( pValue ));
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the short property with the given name.
   */
  public synchronized void
  setShortProperty( String pName, short pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    getOrCreateProperties().put( pName, new Short( pValue ));
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the integer property with the given name.
   */
  public synchronized void
  setIntProperty( String pName, int pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    getOrCreateProperties().put( pName, new Integer( pValue ));
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the long property with the given name.
   */
  public synchronized void
  setLongProperty( String pName, long pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    getOrCreateProperties().put( pName, new Long( pValue ));
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the float property with the given name .
   */
  public synchronized void
  setFloatProperty( String pName, float pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    getOrCreateProperties().put( pName, new Float( pValue ));
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the double property with the given name.
   */
  public synchronized void
  setDoubleProperty( String pName, double pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    getOrCreateProperties().put( pName, new Double( pValue ));
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the String property with the given name.
   */
  public synchronized void
  setStringProperty( String pName, String pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    // A null value makes Hashtable.put throw NullPointerException.
    getOrCreateProperties().put( pName, pValue );
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the Object property with the given name.
   */
  public synchronized void
  setObjectProperty( String pName, Object pValue )
    throws JMSException
  {
    checkPropertiesReadOnly();
    checkPropertyName( pName );

    // Only boxed primitives and String are accepted, and Character is not among them. A null value
    // is rejected here and reported with the type name "null".
    if( !( pValue instanceof Boolean ) &&
        !( pValue instanceof Byte ) &&
        !( pValue instanceof Short ) &&
        !( pValue instanceof Integer ) &&
        !( pValue instanceof Long ) &&
        !( pValue instanceof Float ) &&
        !( pValue instanceof Double ) &&
        !( pValue instanceof String ) )
    {
      String objectType = (pValue ==  null) ?  "null" : pValue.getClass().getName();
      
      throw new MessageFormatException( MessageFormat.format(Constants.INVALID_PROPERTY_TYPE,  objectType) );
    }

    getOrCreateProperties().put( pName, pValue );
  }

  
  /**
   * Acknowledge() does nothing in RedeliveryMessage.
   */
  public void
  acknowledge()
    throws JMSException
  {
    // Do nothing
  }

  //---------------------------------------------------------------------------
  /**
   * Clears out the body of this message
   */
  public void
  clearBody()
    throws JMSException
  {
    // Only the read-only flag is reset here; subclasses also drop their body content.
    setBodyReadOnly( false );
  }
  
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  public String
  toString()
  {
    // Produces text such as "RedeliveryMessage(id=ID:42; class=class
    // atg.dms.patchbay.redelivery.RedeliveryTextMessage)". Class.toString adds the "class "
    // prefix.
    StringBuffer buf = new StringBuffer();

    buf.append( "RedeliveryMessage(" );
    buf.append( "id=" );
    buf.append( getJMSMessageID() );

    buf.append( "; class=" );
    buf.append( getClass() );
    
    buf.append( ")" );
    
    return buf.toString();
  }
}
