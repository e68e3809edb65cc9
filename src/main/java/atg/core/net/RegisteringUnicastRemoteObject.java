package atg.core.net;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A UnicastRemoteObject that registers itself when it is exported, so
 * that {@link #unexportAll} can unexport every such object when the RMI
 * server shuts down.  The registry holds the objects weakly.
 *
 * @version $Id: //product/DAS/Java/atg/core/net/RegisteringUnicastRemoteObject.java $
 */
public class RegisteringUnicastRemoteObject extends UnicastRemoteObject
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/net/RegisteringUnicastRemoteObject.java $";

  static final long serialVersionUID = 1L;

  /** the exported objects */
  static final Set sExported = Collections.newSetFromMap(new WeakHashMap());

  //-------------------------------------
  /** Exports this object on an anonymous port and registers it. */
  protected RegisteringUnicastRemoteObject() throws RemoteException {
    super();
    register();
  }

  //-------------------------------------
  /** Exports this object on the given port and registers it. */
  protected RegisteringUnicastRemoteObject(int pPort) throws RemoteException {
    super(pPort);
    register();
  }

  //-------------------------------------
  void register() {
    synchronized (sExported) {
      sExported.add(this);
    }
  }

  //-------------------------------------
  /**
   * Unexports every registered object (forcibly) and empties the registry.
   */
  public static void unexportAll() {
    List objects;
    synchronized (sExported) {
      objects = new ArrayList(sExported);
      sExported.clear();
    }
    for (Iterator i = objects.iterator(); i.hasNext(); ) {
      try {
        UnicastRemoteObject.unexportObject((RegisteringUnicastRemoteObject) i.next(), true);
      }
      catch (NoSuchObjectException exc) {
        // already unexported
      }
    }
  }
}
