package atg.core.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  The URLInfo object stores information about a url to be accessed.
 *  Note that the class deliberately does nothing on serialization
 *  and deserialization.
 **/

public class URLInfo implements Serializable
  {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/URLInfo.java#2 $$Change: 651448 $";
  static final long serialVersionUID = -2673585288245996277L;
  //-------------------------------------
  public URL URLobject;
  public String url;
  public int pauseMillis;
  public String postData;
  public String sessionId;
  public String method;

  //-------------------------------------
  URLInfo(String pServerName, String pURL, int pPauseMillis, String pPostData, String pSessionId)
    throws MalformedURLException
    {
    if (pServerName != null)
      if(pURL.startsWith("/"))
        pURL = "http://" + pServerName + pURL;
      else
        pURL = "http://" + pServerName + '/' + pURL;

    // The URL is built before any field is assigned, so a malformed URL throws and leaves no
    // partly filled object.
    URLobject = new URL(pURL);
    url = URLUtils.unescapeUrlString(pURL);
    postData = pPostData;
    // "post" is chosen whenever post data is non-null, even if it is an empty string.
    method = (postData==null)?"get":"post";
    pauseMillis = pPauseMillis;
    sessionId = pSessionId;
    } // end of URLInfo()

  /**
   *  URLInfo object can not be serialized
   **/
  private void writeObject(ObjectOutputStream out) throws IOException
  {}

  /**
   *  URLInfo object can not be deserialized
   **/
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {}
  } // end of class URLInfo()
