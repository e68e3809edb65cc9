package atg.servlet.jsp;

import java.io.IOException;

/**
 * A JspException that carries an IOException, so that the IOException
 * can be rethrown as such where a tag handler had to wrap it.
 */
public class IOContainerJspException extends ContainerJspException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/IOContainerJspException.java#1 $$Change: 651448 $";

  IOException mSourceIOException;

  public IOContainerJspException(String pMessage, IOException pSource) {
    super(pMessage, pSource);
    mSourceIOException = pSource;
  }

  /** The IOException wrapped */
  public IOException getSourceIOException() {
    return mSourceIOException;
  }

  /** The exception wrapped */
  public Throwable getSourceException() {
    return mSourceIOException;
  }
}
