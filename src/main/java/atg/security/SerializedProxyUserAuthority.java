package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * This class serves as an implementation of a remote user authority.
 * The user authority is serialized and recreated on the remote side.
 */
public class SerializedProxyUserAuthority extends GenericUserAuthority
                                          implements ProxyUserAuthority, Serializable {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SerializedProxyUserAuthority.java#2 $$Change: 651448 $";

    //-------------------------------------
    // property: UserAuthority
    private transient UserAuthority mBaseAuthority;

    // base authority for lookups
    private RemoteUserAuthority mLookupAuthority;

    /**
     * @return the actual user authority.
     */
    public UserAuthority getUserAuthority() {
      // Returns the unwrapped base, not the proxy that was passed to setUserAuthority.
      return mBaseAuthority;
    }

    /**
     * Sets a new user authority.
     * @param pNewAuthority A new authority or null.
     */
    public void setUserAuthority(UserAuthority pNewAuthority) {
      // The remote lookup proxy is built from the authority as given, while mBaseAuthority stores
      // it unwrapped. If creating the proxy fails, an unchecked exception is thrown.
      try {
        mLookupAuthority = RemoteUserAuthorityImpl.createProxy(pNewAuthority);
      }
      catch (RemoteException e) {
        throw new IllegalStateException("Unable to create remote user authority proxy", e);
      }
      mBaseAuthority = SecurityUtils.baseUserAuthority(pNewAuthority);
    }
    //-------------------------------------


    /**
     * Empty constructor.
     */
    public SerializedProxyUserAuthority() { }

   /**
    * Constructor.
    * @param pAuthority A user authority to remotely used.
    */
    public SerializedProxyUserAuthority(UserAuthority pAuthority) {
        setUserAuthority(pAuthority);
    }

   /** This method returns a persona instance given the id of the persona.
    * @param pId the id of the persona
    * @return a persona with the given id, or null on a remote failure
    */
    public Persona getPersona(Object pId) {
      try {
        // Lookups go through the remote proxy, which is serialized as a normal field. A remote
        // failure yields null rather than an exception.
        return mLookupAuthority.getPersona(pId);
      }
      catch (RemoteException e) {
        return null;
      }
    }

    private void readObject(
      ObjectInputStream in)
      throws
        java.io.IOException,
        ClassNotFoundException
    {
      in.defaultReadObject();
      // mBaseAuthority is transient, so it is read back here through SerializedUserAuthority after
      // the default fields. This matches the order used in writeObject.
      mBaseAuthority = SerializedUserAuthority.read(in);
    }

    private void writeObject(
      ObjectOutputStream out)
      throws IOException
    {
      // Must keep the order readObject expects: default fields first, then the base authority.
      out.defaultWriteObject();
      SerializedUserAuthority.write(out, mBaseAuthority);
    }
}
