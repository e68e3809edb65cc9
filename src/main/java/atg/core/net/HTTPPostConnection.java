/*
 * Sends one HTTP/1.0 POST over a plain socket and exposes the response through the URLConnection
 * API. connect runs its steps once, in order: openSocket, writeRequest, readHeaders, then it sets
 * connected. Every header accessor and getInputStream call connect lazily. Post data must be set
 * before connecting. readHeaders consumes lines up to the first blank one, so mIn is left at the
 * start of the body that getInputStream returns.
 */
package atg.core.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A connection that issues a single HTTP/1.0 POST request over a plain
 * socket. This class does not use keep-alive. A more robust
 * implementation would be needed for that (i.e. use keep-alive, and handle
 * chunked responses etc).
 */
public class HTTPPostConnection extends URLConnection {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/HTTPPostConnection.java#2 $$Change: 651448 $";

	//---------------------------------------------
	// Member Variables
	//---------------------------------------------
	protected Socket mSocket;
	protected DataInputStream mIn;
	
	//---------------------------------------------
	protected PrintStream mOut;
	/**
	 * Sent as the request body. Left empty, the request has Content-length: 0.
	 */
	protected String mPostData = "";

	//---------------------------------------------
	protected Hashtable mHeaders = new Hashtable(5);
	/**
	 * Header names in arrival order, lowercased. A repeated name appears here once per occurrence,
	 * while mHeaders keeps only its last value.
	 */
	protected Vector mHeaderKeys = new Vector(5);

	//---------------------------------------------
	// Method Declarations
	//---------------------------------------------	
	public HTTPPostConnection(URL u) {
		super(u);
	}
	
	//---------------------------------------------
	@Override
	public void connect() throws IOException {
		// If a step throws, connected stays false and a later call opens a fresh socket. Once it
		// succeeds, further calls reuse the same response.
		if (!connected) {
			openSocket();
			writeRequest();
			readHeaders();
			
			connected = true;
		}
	}

	//---------------------------------------------
	@Override
	public String getHeaderField(String name) {
		if (name == null) {
			return null;
		}
		try {
			connect();
		} catch (IOException e) {
			return null;
		}

		// Keys are stored lowercased, so a lookup such as "Content-Type" finds nothing, while
		// "content-type" matches.
		return (String) mHeaders.get(name);
	}

	//---------------------------------------------
	@Override
	public String getHeaderFieldKey(int n) {
		try {
			connect();
		} catch (IOException e) {
			return null;
		}

		try {
			// Vector.elementAt throws for a negative n or one at or past the header count; that
			// becomes null here.
			return (String) mHeaderKeys.elementAt(n);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	//---------------------------------------------
	@Override
	public String getHeaderField(int n) {
		try {
			connect();
		} catch (IOException e) {
			return null;
		}

		// An out-of-range n yields a null key, which the null check in getHeaderField(String)
		// turns into null.
		return getHeaderField(getHeaderFieldKey(n));
	}

	//---------------------------------------------
	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		return mIn;
	}

	
	//---------------------------------------------
	public void setPostData(String iPostData) {
		if (connected) {
			throw new IllegalAccessError("Already connected");
		} else {
			mPostData = iPostData;
		}
	}

	//---------------------------------------------
	// Protected
	//---------------------------------------------
	private void openSocket() throws IOException {
		final int port = url.getPort();

		// A URL without an explicit port reports -1, so port 80 is used. A URL naming port 8080
		// connects there.
		mSocket = new Socket(url.getHost(), port >= 0 ? port : 80);
		mIn = new DataInputStream(mSocket.getInputStream());
		mOut = new PrintStream(mSocket.getOutputStream());
	}

	//---------------------------------------------
	protected void readHeaders() throws IOException {
	   for(;;) {
	      final String header = mIn.readLine();

	      // headers end at a blank line or at end of stream
	      if (header == null || header.length() == 0) {
	         break;
	      }

	      final int colonIndex = header.indexOf(':');
   
	      // Lines without a colon, such as the status line, are skipped.
	      if (colonIndex >= 0) {
	         String key   = header.substring(0, colonIndex).trim().toLowerCase();
	         String value = header.substring(colonIndex + 1).trim();

	         mHeaderKeys.addElement(key);
	         mHeaders.put(key, value);
	      }
	   }
	}

	//---------------------------------------------
	protected void writeRequest() throws IOException {
	   mOut.print("POST " + url.getFile() + " HTTP/1.0\n");
	   mOut.print("User-Agent: Java1.0\n");
	   mOut.print("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\n");

	   mOut.print("Content-type: application/x-www-form-urlencoded\n");

	   // The length is the char count of mPostData. The second newline ends the header block
	   // before the body.
	   mOut.print("Content-length: " + mPostData.length() + "\n\n");

	   mOut.print(mPostData);
	}
}
