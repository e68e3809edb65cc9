package atg.repository.loader;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An error found while loading, with its message, source path, exception
 * and operation type.
 */
public class ErrorImpl
  implements InternalError, Serializable
{
    //-------------------------------------
    // static members
    //-------------------------------------

    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ErrorImpl.java#2 $$Change: 651448 $";

    /** resources for exceptions */
    static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";

    /** The resource bundle used to format the exceptions */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                                     Locale.getDefault());

    //-------------------------------------
    // members
    //-------------------------------------

    /** The Container field. */
    Batch mContainer;

    /** The Message field. */
    String mMessage;

    /** The Exception field. */
    Exception mException;

    /** The SourcePath field. */
    String mSourcePath;

    /** The OperationType field. */
    OperationType mOperationType;

    //-------------------------------------
    // Constructors
    //-------------------------------------

    /**
     * Constructs an Error with a given message, source path, exception,
     * and OperationType.
     */
    public ErrorImpl(String pMessage, String pSourcePath,
              Exception pException, OperationType pOpType) 
    {
        mMessage = pMessage;
        mSourcePath = pSourcePath;
        mException = pException;
        mOperationType = pOpType;
    } // End: Constructor


    /**
     * Constructs an Error with a given container Batch,
     * message, source path, exception, and OperationType.
     */
    public ErrorImpl(Batch pContainer,
              String pMessage, String pSourcePath,
              Exception pException, OperationType pOpType) 
    {
        // Delegates so all four fields are set the same way as the shorter constructor; only then
        // is the container added on top.
        this(pMessage, pSourcePath, pException, pOpType);
        mContainer = pContainer;
    } // End: Constructor


    /**
     * Constructs an Error with just a message and exception.
     */
    public ErrorImpl(String pMessage, Exception pException) 
    {
        // Source path and operation type stay null, so toString prints "null" for both until the
        // setters are used.
        this(pMessage, null, pException, null);
    } // End: Constructor


    //-------------------------------------
    // Accessor methods
    //-------------------------------------

    /**
     * Sets the owning container
     */
    public void setContainer(Batch pContainer) 
    {
        // The container can be replaced after construction; constructors without a Batch leave it
        // null until this is called.
        mContainer = pContainer;
    } // End: Method


    /** Returns the owning container */
    public Batch getContainer() 
    {
        return mContainer;
    } // End: Method


    /** Sets the Message property.*/
    public void setMessage(String pMessage) 
    {
        mMessage = pMessage;
    } // End: Method


    /**
     * @return the Message property.
     */
    public String getMessage() {
        return mMessage;
    } // End: Method


    /**
     * Sets the Exception property.*/
    public void setException(Exception pException) 
    {
        mException = pException;
    } // End: Method


    /**
     * @return the Exception property.
     */
    public Exception getException()  {
        return mException;
    } // End: Method


    /**
     * Sets the SourcePath property.
     * @param pSourcePath A pSourcePath
     */
    public void setSourcePath(String pSourcePath) 
    {
        mSourcePath = pSourcePath;
    } // End: Method


    /**
     * @return the SourcePath property.
     */
    public String getSourcePath()  {
        return mSourcePath;
    } // End: Method


    /** Sets the OperationType property.*/
    public void setOperationType(OperationType pOperationType)
    {
        mOperationType = pOperationType;
    } // End: Method


    /**
     * @return the OperationType property.
     */
    public OperationType  getOperationType()  {
        return mOperationType;
    } // End: Method


    //-------------------------------------
    // public methods
    //-------------------------------------

    public boolean getElementType(){
        // Fixed at false for every ErrorImpl; no field affects it.
        return false;
    } // End: Method


    /**
     * Summary for logs. For example, with path "a.xml", a FileNotFoundException and no operation
     * type, the result is "Error[path:a.xml, exception class:java.io.FileNotFoundException,
     * operation:null]".
     */
    public String toString ()
    {
        StringBuffer buf = new StringBuffer();
        // The message text is never included, only the path, the exception class name and the
        // operation.
        buf.append("Error[path:");
        buf.append(mSourcePath);
        buf.append(", exception class:");
        buf.append(mException.getClass().getName());
        buf.append(", operation:");
        buf.append(mOperationType);
        buf.append("]");
        return buf.toString();
    } // End: Method

} // Class ErrorImpl
