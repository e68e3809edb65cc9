package atg.servlet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * <P>Handles cookies for a proxy.
 *
 * 
 *
 */

public class CookieProxy {
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/CookieProxy.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------

  /** Constructor */
  public CookieProxy()
  {} // noargs

  /** Constructor */
  public CookieProxy( String pServer, String pServerCookie, String pBrowserCookie )
  {
    // Each setter clears its cached name, so names are formatted on first use, after all three
    // values are set.
    setRemoteServer( pServer );
    setServerCookieName( pServerCookie );
    setBrowserCookieName( pBrowserCookie );
  }

  //---------------------------------------------------------------------------
  /**
   * Converts a cookie received from the browser to be sent to the server.
   *
   * @param pRequest The request received from the browser.
   * @param pConnection The URLConnection object that will used to communicate 
   * with the server.
   * @return an array of cookie values, or null if no cookie
   * value is present for this proxy.
   */
  public String[] proxyCookieToServer( DynamoHttpServletRequest pRequest, URLConnection pConnection )
  {
    // Look for cookie in browser request.
    String browserCookieName = getBrowserCookieName();

    String[] cookieValues = pRequest.getCookieParameterValues( browserCookieName );

    if( cookieValues != null )
    {
      // All values are sent in a single Cookie header under the server cookie name.
      for( int n = 0; n < cookieValues.length; n++ )
      {
        // All browser values go into one Cookie header under the server name. For example, values
        // "a" and "b" with server name "SID" give "SID=a; SID=b". setRequestProperty replaces any
        // Cookie header already set on the connection.
        pConnection.setRequestProperty( "Cookie", makeCookieHeader( cookieValues ) );
      }
    }

    // Return the cookie value that we sent.

    return cookieValues;
  } // proxyCookieToServer

  //---------------------------------------------------------------------------
  /**
   * Converts a cookie received from the server to be sent to the browser.
   *
   * @param pConnection The connection to the server.
   * @param pResponse The response to the browser.
   * @return an array of cookie values, or null if
   * no cookie value was present
   */
  public String[] proxyCookieToBrowser( URLConnection pConnection, DynamoHttpServletResponse pResponse )
  {
    // List of cookie header values that get returned.

    Vector cookies = new Vector( 5 );

    // For each Set-Cookie* header received from the server,
    // replace the server cookie name with the browser cookie
    // name and pass it on to the browser.

    String headerValue;

    // Stops at the first index with no header value. A field with no key is skipped, such as the
    // status line at index 0 of an HTTP connection.
    for( int n = 0; ( headerValue = pConnection.getHeaderField( n ) ) != null; n++ )
    {
      // Skip null header fields.

      String headerName;

      if( ( headerName = pConnection.getHeaderFieldKey( n ) ) == null )
        continue;

      // Substitute the correct cookie name.

      if( ( headerName.equalsIgnoreCase( "set-cookie" ) ) || ( headerName.equalsIgnoreCase( "set-cookie2" ) ) )
      {
        // The header name is passed on as received. The values collected and returned are the
        // originals, not the rewritten ones.
        pResponse.addHeader( headerName, rewriteSetCookie( headerValue ) );
        cookies.addElement( headerValue );
      }
    } // for each header field

    // Is there any cookie for this proxy?

    if( cookies.size() == 0 )
      return null;

    // Push all of the cookie values into an array.

    String[] names = new String[cookies.size()];
    cookies.copyInto( names );
    return names;
  } // proxyCookieToBrowser

  //---------------------------------------------------------------------------
  /**
   * Rewrites the Set-Cookie: header value. Replaces the remote server
   * cookie name by the browser cookie name, removes the domain and path
   * components and adds the configured browser cookie path and domain.
   */
  protected String rewriteSetCookie( String setCookieHeader )
  {
    // Get the cookie that we're looking for.

    String serverCookieName = getServerCookieName();
    String browserCookieName = getBrowserCookieName();

    // Break apart the Set-Cookie: header value to get at the
    // elements and rebuild it, replacing the server cookie name when found.

    StringBuffer newCookie = new StringBuffer( setCookieHeader.length() * 2 );

    // Example with server name "SID", browser name "BSID" and browser path "/app": "SID=abc;
    // Path=/; Domain=x.com; HttpOnly" becomes "BSID=abc; HttpOnly; path=/app".
    StringTokenizer tok = new StringTokenizer( setCookieHeader, ";" );

    // The separator stays empty until something is written, so the result never starts with "; ".
    String separator = "";

    while( tok.hasMoreTokens() )
    {
      // Get the next element and trim.

      String token = tok.nextToken().trim();

      // Put back the separator.

      if( separator.length() == 0 && ( newCookie.length() > 0 ) )
        separator = "; ";

      // Split at the = char.

      int index;

      // Attributes without '=', such as HttpOnly, are kept unchanged.
      if( ( index = token.indexOf( '=' ) ) == -1 )
      {
        newCookie.append( separator ).append( token );
        continue;
      }

      // Split at the first '=' only, so a value containing '=' is kept whole.
      String name = token.substring( 0, index ).trim();
      String value = token.substring( index + 1 ).trim();

      // If this is the
      // remote name, add the browser name. Otherwise,
      // save the original value.

      if( name.equals( serverCookieName ) )
      {
        // The cookie name matches case-sensitively. Domain and path attributes match ignoring case
        // and are dropped.
        newCookie.append( separator ).append( browserCookieName ).append( "=" ).append( value );
      }
      else if( ( !name.equalsIgnoreCase( "domain" ) ) && ( !name.equalsIgnoreCase( "path" ) ) )
        newCookie.append( separator ).append( token );

    } // while tokens

    // Now we may update the domain and the path as configured.

    if( separator.length() == 0 && ( newCookie.length() > 0 ) )
      separator = "; ";

    // Path and domain are added only when configured. Otherwise the rewritten cookie carries
    // neither.
    if( ( mBrowserCookiePath != null ) && ( mBrowserCookiePath.length() > 0 ) )
      newCookie.append( separator ).append( "path=" ).append( mBrowserCookiePath );

    if( separator.length() == 0 && ( newCookie.length() > 0 ) )
      separator = "; ";

    if( ( mBrowserCookieDomain != null ) && ( mBrowserCookieDomain.length() > 0 ) )
      newCookie.append( separator ).append( "domain=" ).append( mBrowserCookieDomain );

    // Return the value.

    return newCookie.toString();
  } // rewriteSetCookie

  //---------------------------------------------------------------------------
  protected String makeCookieHeader( String[] cookieValues )
  {
    String serverCookieName = getServerCookieName();

    StringBuffer sb = new StringBuffer();
    int n;
    // An empty array gives an empty string.
    int end = cookieValues.length - 1;

    for( n = 0; n <= end; n++ )
    {
      sb.append( serverCookieName ).append( "=" ).append( cookieValues[n] );
      if( n < end )
        sb.append( "; " );
    }

    return sb.toString();

  } // makeCookieHeader

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------------------------------------------
  // property: RemoteServer

  /**
   * The full remote server name, including port number. For example, "localhost:8000"
   */
  protected String mRemoteServer;

  public void setRemoteServer( String pRemoteServer )
  {
    mRemoteServer = pRemoteServer;

    // Host and port are parsed from the server again, and both names are built from them, so
    // they are cleared to be formatted again.
    mRemoteHost = null;
    mRemotePort = null;
    mBrowserCookieName = null;
    mServerCookieName = null;
  }

  public String getRemoteServer()
  {
    return mRemoteServer;
  }

  // property: RemoteHost

  /**
   * Return the hostname in the RemoteServer string.
   */
  protected String mRemoteHost;

  public String getRemoteHost()
  {
    // Cached after first use, and requires RemoteServer to be set. "localhost:8000" gives host
    // "localhost". With no colon, the whole string is the host.
    if( mRemoteHost == null )
    {
      String server = getRemoteServer();
      int index;

      if( ( index = server.indexOf( ':' ) ) < 0 )
        mRemoteHost = server;
      else
        mRemoteHost = server.substring( 0, index );
    }

    return mRemoteHost;
  } // getRemoteHost

  // property: RemotePort

  /**
   * Returns the port number to be used on the remote server.
   */
  protected String mRemotePort;

  public String getRemotePort()
  {
    if( mRemotePort == null )
    {
      String server = getRemoteServer();
      int index;

      // With no colon the port defaults to "80". "localhost:8000" gives "8000".
      if( ( index = server.indexOf( ':' ) ) < 0 )
        mRemotePort = "80";
      else
        mRemotePort = server.substring( index + 1 );
    }

    return mRemotePort;
  } // getRemotePort

  //---------------------------------------------------------------------------
  // property: ServerCookieName

  /**
   * The cookie name that will be received from the server. It may contain
   * two replacement parameters: {0} will be replaced by the remote server
   * hostname and {1} by the port number being used.
   */
  protected String mServerCookieName = null;

  protected String mBrowserCookiePattern;

  public void setServerCookieName( String pServerCookiePattern )
  {
    // Only the pattern is stored here. The name is rebuilt on the next get.
    mServerCookiePattern = pServerCookiePattern;
    mServerCookieName = null;
  }

  public String getServerCookieName()
  {
    if( mServerCookieName == null )
    {
      // Host and port are passed as strings, so the port is not number-formatted: "SID_{0}_{1}"
      // with "localhost:8000" gives "SID_localhost_8000". As in any MessageFormat pattern, a
      // literal single quote must be doubled.
      mServerCookieName = MessageFormat.format( mServerCookiePattern, getRemoteHost(), getRemotePort() );
    }
    return mServerCookieName;
  }

  // property: BrowserCookieName

  /**
   * The final name of the cookie in the browser. It may contain two replacement
   * parameters: {0} will be replaced by the remote server hostname. and {1}
   * by the port number.
   */
  protected String mBrowserCookieName = null;

  protected String mServerCookiePattern;

  public void setBrowserCookieName( String pBrowserCookiePattern )
  {
    mBrowserCookiePattern = pBrowserCookiePattern;
    mBrowserCookieName = null;
  }

  public String getBrowserCookieName()
  {
    if( mBrowserCookieName == null )
    {
      mBrowserCookieName = MessageFormat.format( mBrowserCookiePattern, getRemoteHost(), getRemotePort() );
    }
    return mBrowserCookieName;
  } // getBrowserCookieName

  public void setBrowserCookiePath( String pBrowserCookiePath )
  {
    mBrowserCookiePath = pBrowserCookiePath;
  }

  String mBrowserCookiePath;

  public String getBrowserCookiePath()
  {
    return mBrowserCookiePath;
  }

  public void setBrowserCookieDomain( String pBrowserCookieDomain )
  {
    mBrowserCookieDomain = pBrowserCookieDomain;
  }

  String mBrowserCookieDomain;

  public String getBrowserCookieDomain()
  {
    return mBrowserCookieDomain;
  }

  //---------------------------------------------------------------------------
  /**
   * Here for testing.
   */
  public static void main( String[] args )
  {
    // Two cookie names, plus up to two flag and value pairs.
    if( args.length != 2 && args.length != 4 && args.length != 6 )
    {
      System.err.println( "usage: CookieProxy serverCookie browserCookie [-p path] [-d domain]" );
      System.exit( 1 );
    }

    try
    {

      // Server "www" has no port, so {0} becomes "www" and {1} becomes "80".
      CookieProxy proxy = new CookieProxy( "www", args[0], args[1] );

      // Optional fixed path and domain.
      for( int n = 2; n < args.length; n++ )
      {
        String flag = args[n];

        if( flag.equals( "-p" ) )
        {
          proxy.setBrowserCookiePath( args[++n] );
          System.out.println( "Set cookie path to " + proxy.getBrowserCookiePath() );
        }
        else if( flag.equals( "-d" ) )
        {
          proxy.setBrowserCookieDomain( args[++n] );
          System.out.println( "Set cookie domain to " + proxy.getBrowserCookieDomain() );
        }
        else
          System.err.println( "unknown option " + flag );
      }

      // Read Set-Cookie header values from standard input.

      BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
      PrintWriter out = new PrintWriter( System.out );

      for( ;; )
      {
        out.print( "Header: " );
        out.flush();

        String text = in.readLine();

        // An empty line or "quit" ends the program.
        if( text.length() == 0 || text.equals( "quit" ) )
          System.exit( 0 );

        // Now convert.
        System.out.println( proxy.rewriteSetCookie( text ) );
      } // for
    }
    catch( Exception e )
    {
      System.out.println( e );
      System.exit( 1 );
    }

  } // main

} // CookieProxy
