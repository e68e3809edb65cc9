package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * This implementation of <code>RepositoryItemDescriptor</code> wraps other
 * <code>RepositoryItemDescriptor</code> objects behind a single interface.
 * This class and the overall <em>Chain</em> classes are designed to provide a
 * way to create multiple repositories that maintain their own physically
 * separate data storage stores (for partitioning or other type of separation
 * reasons), but to provide a single entry point to access all the data
 * associated with one type of item.
 */
public class ChainedItemDescriptor 
  extends ItemDescriptorImpl
  implements RepositoryItemDescriptor, Serializable
{
    //-------------------------------------
    static final long serialVersionUID = 996564341912831353L;
    /** Class version string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ChainedItemDescriptor.java#2 $$Change: 651448 $";
    //-------------------------------------
    /** The array of chained item descriptors    */
    protected RepositoryItemDescriptor mDescriptors[] = null;

    //-------------------------------------
    /**
     *  Construct a <code>ChainedItemDescriptor</code> that wraps a passed
     *  array of <code>RepositoryItemDescriptor</code> objects.  At this time
     *  an internal version of the array is <b>not</b> constructed; modifying
     *  the passed array after construction will likely produce undesirable
     *  results.
     * 
     * @param pItemDescriptors descriptors to be chained  */
    public ChainedItemDescriptor( RepositoryItemDescriptor pItemDescriptors[] )
    {
      // The caller's array is kept by reference. Changes made to it later are seen by every method
      // here.
      mDescriptors = pItemDescriptors;
    }
  
    //-------------------------------------
    /**
     *  Get the list of property descriptors defined for this item type.
     *  <p>This method will concatenate the property descriptors
     *     from all <code>RepositoryItemDescriptor</code> instances
     *        that are part of the chain.
     */
    public DynamicPropertyDescriptor[] getPropertyDescriptors( ) 
    {
      // The result is null when there are no descriptors, when the array is empty, or when every
      // descriptor returns null.
      if( mDescriptors != null )
      {
          int len = mDescriptors.length;
          DynamicPropertyDescriptor returnArray[] = null;

          for( int c = 0; c < len; c++ )
          {
              // Results are appended in chain order with descriptor 0 first, and duplicate names
              // across descriptors are kept.
              DynamicPropertyDescriptor descriptors[] = mDescriptors[c].getPropertyDescriptors( );
              returnArray = (DynamicPropertyDescriptor[])
                  mergeArrayElements( descriptors,
                                      returnArray, 
                                      DynamicPropertyDescriptor.class );
          }

          return returnArray;
      }

      return null;
    }

    //-------------------------------------
    /** 
     * Does this item have a property with the supplied name.
     */
    public boolean hasProperty(String pPropertyName) 
    {
        // A null name is never present, so the descriptors are not asked about it.
        if( pPropertyName == null ) return false;

        if( mDescriptors != null )
        {
            int len = mDescriptors.length;
            for( int c = 0; c < len; c++ )
            {
                // The property counts as present if any descriptor in the chain has it.
                if( mDescriptors[c].hasProperty( pPropertyName ) )
                    return true;
            }
        }
        
        return false;
    }

    //-------------------------------------
    /**
     *  Get the exact set of property names defined for this item type.
     *  <p>
     *     This method will concatenate the property names
     *     from all <code>RepositoryItemDescriptor</code> instances
     *        that are part of the chain.
     *  <p>
     *     This method is more efficient that having to call
     *        <code>getPropertyDescriptors( )</code>.
     * @return  an array containing the exact set of property names defined for this item type.
     */
    public String[] getPropertyNames( ) 
    {
      if( mDescriptors != null )
      {
          int len = mDescriptors.length;
          String returnArray[] = null;

          for( int c = 0; c < len; c++ )
          {
              String names[] = mDescriptors[c].getPropertyNames( );
              returnArray = (String[]) 
                  mergeArrayElements( names,
                                      returnArray, 
                                      String.class );
          }

          return returnArray;
      }

      return null;
    }

    //-------------------------------------
    /**
     *  Get a specific DynamicPropertyDescriptor associated with a property.
     *  <p> This method will return the <b>first</b> property associated with
     *         the specified name (if one is found).  It is up to the caller
     *         to ascertain that the first matching descriptor fits their
     *         requirements.  If the descriptor found is "bad", there is no
     *         way for the caller to automatically descend to the next level
     *         
     * @param   pPropertyName name of property to retrieve a descriptor for
     * @return  the requested property descriptor, or null
     */
    public DynamicPropertyDescriptor getPropertyDescriptor( String pPropertyName ) 
    {
        if( pPropertyName == null )
            return null;

        if( mDescriptors != null )
        {
            int len = mDescriptors.length;
            for( int c = 0; c < len; c++ )
            {
                // The first descriptor in chain order that knows the name wins. Later descriptors
                // with the same name are never consulted.
                DynamicPropertyDescriptor descriptor = mDescriptors[c].getPropertyDescriptor( pPropertyName );
                if( descriptor != null )
                {
                    return descriptor;
                }
            }
        }
        
        return null;
    }

    //-------------------------------------
    /**
     *  Add a property descriptor to this item descriptor.<p>
     *
     *  Add a RepositoryPropertyDescriptor to this RepositoryItemDescriptor.
     *  This causes the property and associated descriptor to be added to the
     *  repository the next time the repository is initialized.  However, this
     *  method cannot be supported to an ChainedItemDescriptor because there
     *  is no way to find which underlying descriptor the property should be
     *  added to.
     *
     *  @param pPropertyDescriptor descriptor to add
     */
    public synchronized void addPropertyDescriptor( RepositoryPropertyDescriptor pPropertyDescriptor )
      throws RepositoryException 
    {
        // Writes are refused because nothing shows which chained descriptor should receive the
        // property.
        throw new UnsupportedFeatureException( );
    }

    //-------------------------------------
    /**
     *  Update the provided property in this item descriptor.  <p>
     *
     *  @param pPropertyDescriptor the property descriptor to update.
     */
    public void
    updatePropertyDescriptor( RepositoryPropertyDescriptor pPropertyDescriptor )
      throws RepositoryException 
    {
        throw new UnsupportedFeatureException( );
    }

    //-------------------------------------
    /**
     *  Remove the named property and associated descriptor from this
     *  RepositoryItemDescriptor.  
     *
     *  This causes the property and associated descriptor to be removed from
     *  the repository the next time the repository is initialized.  However,
     *  this method cannot be supported to an ChainedItemDescriptor because
     *  there is no way to find which underlying descriptor the property
     *  should be removed from.
     *   
     *  @param pPropertyName name of property to remove
     */
    public synchronized void removePropertyDescriptor( String pPropertyName )
      throws RepositoryException
    {
        throw new UnsupportedFeatureException( );
    }

    //-------------------------------------
    // For this class these are no-nops since no data needs updating
    protected synchronized void updateDataStructures( )
    {
    }

    //-------------------------------------
    private void writeObject( ObjectOutputStream pStream )
      throws IOException
    {
      // Only the descriptor array is written, as a single object. readObject must read exactly
      // this.
      pStream.writeObject( mDescriptors );
    }

    //-------------------------------------
    private void readObject( ObjectInputStream pStream )
      throws IOException, ClassNotFoundException
    {
      // This must mirror writeObject: one object, cast back to the descriptor array.
      mDescriptors = (RepositoryItemDescriptor[]) pStream.readObject( );
    }

    //-------------------------------------
    Object[] mergeArrayElements( Object pSourceElements[],
                                 Object pPreviousElements[],
                                 Class  pArrayType )
    {
        // A null source leaves the accumulated result unchanged, and that result may itself still
        // be null.
        if( pSourceElements == null ) return pPreviousElements;

        int len = pSourceElements.length;

        if( pPreviousElements != null )
        {
            int currentSize = pPreviousElements.length;
            // For example, 3 previous elements and 2 new ones give 5, with the previous ones at 0
            // to 2 and the new ones at 3 and 4.
            int newSize = currentSize + len;
            // The array is created with the given component type so the caller's cast to a typed
            // array succeeds; a plain Object array would fail that cast.
            Object returnArray[] = (Object[]) Array.newInstance( pArrayType, newSize );

            // Copy the values over:
            System.arraycopy( pPreviousElements, 0, returnArray, 0, currentSize );
            System.arraycopy( pSourceElements, 0, returnArray, currentSize, len );

            return returnArray;
        }
        else
        {
            // Even the first merge copies, so the result never shares the array that a chained
            // descriptor returned.
            Object returnArray[] = (Object[]) Array.newInstance( pArrayType, len );
            System.arraycopy( pSourceElements, 0, returnArray, 0, len );
            return returnArray;
        }
    }
}
