package atg.rmi;

//-----------------------------------------------------------------------------
public interface RemoteExceptionListener
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/RemoteExceptionListener.java#2 $$Change: 651448 $";

  //-------------------------------------
  public void  handleRemoteException(RemoteExceptionEvent pEvent);
}
