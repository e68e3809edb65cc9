package atg.deployment.file;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Encapsulates the destination of a FileDeploymentData.
 */
public class FileDeploymentDestination {
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentDestination.java#2 $$Change: 651448 $";

    public FileDeploymentDestination() {
    }

    public FileDeploymentDestination(InetAddress pAddr, int pPort) {
        mHostAddr = pAddr;
        mPort = pPort;
    }

    /**
     * Construct from a string representation host_name:port, e.g.
     * deploy.example:8859.
     */
    public FileDeploymentDestination(String pRep) {
        int colon = pRep.lastIndexOf(":");
        if (colon == -1 || colon >= pRep.length() - 1) {
            throw new IllegalArgumentException("destination string " + pRep
                + " should be in the format IP:port");
        }
        String ipAddrString = pRep.substring(0, colon);
        String portString = pRep.substring(colon + 1);
        try {
            // getByName accepts a host name as well as a literal IP; a name may need a lookup.
            mHostAddr = InetAddress.getByName(ipAddrString);
        } catch (UnknownHostException exc) {
            throw new IllegalArgumentException("destination string " + pRep 
                + " should be in the format IP:port");
        }
        try {
            // Any text Integer.valueOf parses becomes the port, so "host:80" gives 80 and
            // "host:80x" is rejected.
            mPort = Integer.valueOf(portString).intValue();
        } catch (NumberFormatException exc) {
            throw new IllegalArgumentException("destination string " + pRep 
                + " should be in the format IP:port");
        }
    }

    ////////////////////////////////////////////////////////////
    // Begin property declarations
    ////////////////////////////////////////////////////////////

    InetAddress mHostAddr = null;
    public void setHostAddr (InetAddress pHostAddr) { mHostAddr = pHostAddr; }
    public InetAddress getHostAddr () { return mHostAddr; }

    int mPort = 0;
    public void setPort (int pPort) { mPort = pPort; }
    public int getPort () { return mPort; }

    ////////////////////////////////////////////////////////////
    // End property declarations
    ////////////////////////////////////////////////////////////

    /**
     * String representation. This is the composite host IP:port, e.g.
     * "192.168.0.24:8859".
     */
    @Override
    public String toString() {
        // Requires a host address. The no-argument constructor leaves it null until setHostAddr is
        // called.
        return mHostAddr.getHostAddress() + ":" + getPort();
    }

    /**
     * Equal if both host addresses (or both null) and the ports are equal.
     */
    @Override
    public boolean equals(Object pCompare) {
        if (pCompare == null || !(pCompare instanceof FileDeploymentDestination)) {
            return false;
        }
        FileDeploymentDestination dest = (FileDeploymentDestination) pCompare;
        boolean hostSame = false;
        if (getHostAddr() == null) {
            if (dest.getHostAddr() == null) {
                hostSame = true;
            }
        } else {
            if (dest.getHostAddr() != null) {
                // InetAddress equality compares the addresses, not the host names.
                hostSame = getHostAddr().equals(dest.getHostAddr());
            }
        }
        boolean portSame = getPort() == dest.getPort();
        return hostSame && portSame;
    }

    /**
     * The hash code of the string representation (i.e. toString()), or the port if no host is set.
     */
    @Override
    public int hashCode() {
        // Equal objects share the same IP and port, hence the same string and hash code. Without
        // a host address, the port alone is used.
        return mHostAddr == null ? getPort() : this.toString().hashCode();
    }

}
