/*
 * An IOException that also carries a map of extra details beside its message; the map stays null
 * unless given to the two-argument constructor or to setExceptionInfo.
 */
package atg.service.transfer;

import java.io.IOException;
import java.util.HashMap;

public class TransferException extends IOException
{
  private static final long serialVersionUID = 4122538791081883698L;

  //-------------------------------------
  // class members
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/TransferException.java#2 $$Change: 651448 $";

  // -------------------------------------
  HashMap mExceptionInfo = null;

  public HashMap getExceptionInfo()
  {
    return mExceptionInfo;
  }

  public void setExceptionInfo(HashMap pExceptionInfo)
  {
    mExceptionInfo=pExceptionInfo;
  }

  public TransferException(String msg)
  {
    
    super(msg);
  }

  public TransferException(String msg, HashMap pExceptionInfo)
  {
    super(msg);
    // The map is kept as given, so later changes to it by the caller show through
    // getExceptionInfo.
    setExceptionInfo(pExceptionInfo);
  }
};
