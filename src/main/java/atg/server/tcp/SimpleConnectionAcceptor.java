package atg.server.tcp;

import java.net.Socket;

/**
 * A simple connection acceptor. Simply forwards all requests to the RequestServerSocket and allows no timeout gatekeeping.
 *************************************************************/
public class SimpleConnectionAcceptor implements ConnectionAcceptor {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/tcp/SimpleConnectionAcceptor.java#2 $$Change: 651448 $";

    private boolean mShuttingDown;
    /**
     * Assigned by the RequestServerSocket through setServerSocket. acceptConnection dereferences
     * it, so it must be set before the first accept.
     */
    private RequestServerSocket mServerSocket;

    private int mPriorityDelta;
    public int getPriorityDelta() { return mPriorityDelta; }
    public void setPriorityDelta(int pPriorityDelta) { mPriorityDelta = pPriorityDelta; }


    /**
     * Tetermines whether the ConnectionAcceptor is shutting down.
     * @return true if is shutting down indicated by the connection server.
     *************************************************************/
    public boolean isShuttingDown() { return mShuttingDown; }


    /**
     * Sets the RequestServerSocket to which this CA is associated; called by the RequestServerSocket upon creation.
     * @param pSocket The ServerSocket to associate this CA wtih
     *************************************************************/
    public void setServerSocket(RequestServerSocket pSocket) { mServerSocket = pSocket; }


    /**
     * Sets the SimpleConnectionAcceptor to the shutting down state. Typically called by the connection server when terminating the connection server is requested by an administrator.
     * @param pShuttingDown not used; the state is always set to shutting down
     *************************************************************/
    public void setShuttingDown(boolean pShuttingDown) { mShuttingDown = true; }


    /**
     * Sets the thread group, if we use one. This is a no-op in this ConnectionAcceptor
     * @param pThreadGroup The thread group to set
     *************************************************************/
    public void setThreadGroup(ThreadGroup pThreadGroup) { }


    /**
     * Start accepting connections. This implementation clears the shutting down state.
     *************************************************************/
    public void startAcceptingConnections() { mShuttingDown = false; }


    /**
     * Accept a connection, if we are not shutting down.
     * @return The accepted socket connection. If we are shutting down, returns null to indicate we cannot accept any more connections.
     *************************************************************/
    public Socket acceptConnection() {
        // Once shut down, this returns null without touching the server socket. Only
        // startAcceptingConnections clears the flag again.
        if (mShuttingDown)
            return null;

        // A zero delta skips the priority calls entirely, so the accepting thread's priority is
        // never read or changed.
        if (mPriorityDelta != 0) {
            Thread cur = Thread.currentThread();
            int prio = cur.getPriority();
            try {
                // Thread.setPriority throws IllegalArgumentException outside
                // MIN_PRIORITY..MAX_PRIORITY (1..10). For example, priority 5 with a delta of 6
                // gives 11 and throws before any connection is accepted.
                cur.setPriority(prio + mPriorityDelta);
                return mServerSocket.acceptConnection();
            } finally {
                // Restores the original priority even when accept throws, so the changed priority
                // never outlasts this call.
                cur.setPriority(prio);
            }
        }
        else {
            return mServerSocket.acceptConnection();
        }
    }

}
