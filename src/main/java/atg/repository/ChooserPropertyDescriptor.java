package atg.repository;

import atg.core.util.StringUtils;

/**
 * This is the abstract parent class of all chooser property descriptors.
 * This class provides a mechanism for deciding which Object to use as a
 * property value from different sources.
 *
 * <p>Subclasses must implement getTypeName and useObject.
 */

public abstract class ChooserPropertyDescriptor
  extends RepositoryPropertyDescriptor 
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ChooserPropertyDescriptor.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Constants
    static final String DEBUG_PARAM = "debug";
    /**
     * Attribute names are matched against these constants ignoring case.
     */
    protected static final String PROPERTIES_PARAM = "properties";

    /** An ordered list of properties of this item.*/
    protected String mPropertyNames[] = null;

    /** Debug switch */
    protected boolean mDebug = false;
    
    //-------------------------------------
    /**
     * Constructor.
     */
    public ChooserPropertyDescriptor() {
        // Because a ChooserPropertyDescriptor can hold references to any kind
        // of Object, we set the property type as Object.
        setPropertyType( Object.class );
    }

    //-------------------------------------
    /**
     *  Constructor that sets the property name.
     */
    public ChooserPropertyDescriptor(String pPropertyName) {
        // Whatever type the superclass sets is overwritten below with Object.
        super(pPropertyName);

        // Because a ChooserPropertyDescriptor can hold references to any kind
        // of Object, we set the property type as Object.
        setPropertyType( Object.class );
    }

    //-------------------------------------
    /**
     *  Constructor that sets the property name, property type, and the brief
     *  description of the property.
     */
    public ChooserPropertyDescriptor( String pPropertyName,
                                      Class  pPropertyType,
                                      String pShortDescription)
    {
        // The pPropertyType argument is passed up but then replaced with Object.
        super(pPropertyName, pPropertyType, pShortDescription);

        // Because a ChooserPropertyDescriptor can hold references to any kind
        // of Object, we set the property type as Object.
        setPropertyType( Object.class );
    }

    //-------------------------------------
    // Overriding abstract methods of our superclass(s).

    public boolean isQueryable() {
        // Values are derived from other properties, so they can be neither queried nor written.
        return false;
    }

    public boolean isWritable() {
        return false;
    }

    //-------------------------------------
    /**
     *     Specifies whether the supplied may be used instead of the next priority value.
     * @param   pValue  the value to test
     * @return  <code>true</code> if it <code>pValue</code> may be used without question. 
     *          <code>false</code> if other values should be investigated first.
     */
    protected abstract boolean useObject( Object pValue );

    //-------------------------------------
    /**
     *     This is the main method of this class.  This method will walk a list of 
     * RepositoryProperty names in priority order (first == highest priority), and
     * return the first value that qualifies to be returned as the result of this
     * property.
     * 
     */
    public Object getPropertyValue( RepositoryItemImpl pItem,
                                    Object             pValue )
    {
        // The list stays null until the "properties" attribute has been set with a non-null value.
        if( mPropertyNames == null ) return null;

        for(int c = 0 ; c < mPropertyNames.length ; c++ )
        {
            // Array order is priority order, and the first value that useObject accepts is
            // returned. The passed pValue is ignored.
            Object  obj          = pItem.getPropertyValue( mPropertyNames[c] );
            boolean useObject    = useObject( obj );

            if( isLoggingDebug( ) )
            {
                logDebug( "mPropertyNames["+c+"]="+mPropertyNames[c]+"; value="+obj+"; useObject="+useObject );
            }
            
            if( useObject )
            {
                return obj;
            }
        }

        // This is reached when no listed property qualifies, or when the list is empty.
        return null;
    }

    //-------------------------------------
    /**
     *     Note: subclasses should override this method before doing any work, but being sure
     * to pass on this message.  Something like:
     * <pre>
     * public void setValue( String pAttributeName , Object pValue )
     * {
     *   super.setValue( pAttributeName , pValue );
     *
     *   ... rest of the interesting stuff here...
     * }
     * </pre>
     */
    public void setValue( String pAttributeName , Object pValue )
    {
        // The superclass sees every attribute first, including the ones handled here.
        super.setValue( pAttributeName , pValue );
        
        if( isLoggingDebug( ) )
        {
            logDebug( "pAttributeName="+pAttributeName+"; pValue="+pValue );
        }
        // A null value leaves the earlier property list and debug setting unchanged.
        if( pValue != null )
        {
            // This unbraced if governs the whole if/else chain below, so a null name skips both
            // branches.
            if( pAttributeName != null )
            // Property name list
            if( pAttributeName.equalsIgnoreCase( PROPERTIES_PARAM ) )
            {
                // The comma-separated value replaces the whole list; it is not merged with an
                // earlier one.
                mPropertyNames = StringUtils.splitStringAtCharacter( pValue.toString( ) , ',');
            }    
            // Debug value
            else if(pAttributeName.equalsIgnoreCase(DEBUG_PARAM)) 
            {
                // Only the string "true", ignoring case, turns this on; any other text turns it
                // off.
                mDebug = 
                    java.lang.Boolean.valueOf(pValue.toString()).booleanValue();
            }
        }
    }

    //-------------------------------------
    /**
     *  Debug method.  Writes the message to standard output.
     */
    protected void logDebug( String pMessage )
    {
        // This prints to standard output unconditionally. The callers above check isLoggingDebug
        // first.
        System.out.println( "### DEBUG(ChooserPropertyDescriptor:"+getName()+")"+pMessage );
    }
    
    //-------------------------------------
    /**
     *     Subclasses must implement this method to return the type of this descriptor.
     */
    public abstract String getTypeName( );
}
