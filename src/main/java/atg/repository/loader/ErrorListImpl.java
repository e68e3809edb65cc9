package atg.repository.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * An in memory implementation of ErrorList
 * 
 * @beaninfo description: This is the normal implementation for ErrorLists.
 *           icon:GenericComponentIcon
 */
public class ErrorListImpl
  implements InternalErrorList
{

    //-------------------------------------
    // static members
    //-------------------------------------
    public static String CLASS_VERSION =
   "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ErrorListImpl.java#2 $$Change: 651448 $";

    //-------------------------------------
    // members
    //-------------------------------------

    /** The Parent field. */
    Job mParent;

    /** The Elements field. */
    List mElements;

    /** The Size field. */
    int mSize;

    //-------------------------------------
    // Constructors
    //-------------------------------------

    /** Constructor. @param pParent The Job object of this list. */
    public ErrorListImpl(Job pParent) 
    {
        // mSize stays 0, so the first add creates an ArrayList with default capacity.
        mParent = pParent;
    } // End: Constructor


    /** Constructor. @param pParent The Job object of this list. 
      * @param pSizeHint A hint at what size to set the elements to */
    public ErrorListImpl(Job pParent, int pSizeHint) 
    {
        mParent = pParent;
        // The hint is only an initial capacity. It never limits how many errors are kept, and
        // getSize ignores it.
        mSize = pSizeHint;
    } // End: Constructor


    //-------------------------------------
    // method(s) inherited from superclass or interface
    //-------------------------------------

    /**
     * Returns the Job of this list.
     * @return Job of the list
     */
    public Job getJob(){
        return mParent;
    } // End: Method


    /** Returns the list of Error objects, or null if none were added.
      *  @return List - a List of Error objects.
    */
    public List getElements()
    {
        // This is the live list, not a copy. It is null until the first add, so callers must check
        // for null.
        return mElements;
    } // End: Method


    /** Returns the size of the list. @return int */
    public int getSize()
    {
        // mSize holds the capacity hint, not the count, so the size always comes from the list
        // itself.
        if( mElements == null ) return 0;
        return mElements.size();
    } // End: Method


    //-------------------------------------
    // custom method(s)
    //-------------------------------------

    /** Adds an Error object to the list. @param pError the Error to add */
    public void add( Error pError )
    {
        // Null errors are dropped silently, so this method never puts null into the list.
        if ( pError==null ) return;
        // The list is created lazily on the first add, so a job without errors never allocates
        // one.
        if (mElements==null) mElements = createSizedList();
        mElements.add(pError);
    } // End: Method


    /** Adds a list of Errors to the list. */
    public void add(List pErrors)
    {
        if ( pErrors==null ) return;
        if (mElements==null) mElements = createSizedList();
        // The whole list is appended as given; its elements are not checked for null or type.
        mElements.addAll(pErrors);
    } // End: Method


    /** Creates an ArrayList with the size hint as initial capacity,
      * or a default ArrayList if no hint was given.
      * @return List
    */
    private List createSizedList()
    {
        // A hint of zero or less falls back to default capacity, which also keeps a negative hint
        // away from the ArrayList constructor.
        if( mSize > 0 ) return new ArrayList( mSize );
        else return new ArrayList();
    } // End: Method

} // CLASS ErrorListImpl
