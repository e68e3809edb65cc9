package atg.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A service interface for WSCompilerTest to compile. */
public interface HelloService extends Remote
{
  public String hello(String pName) throws RemoteException;
}
