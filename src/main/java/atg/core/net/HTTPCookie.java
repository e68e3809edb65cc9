package atg.core.net;

import atg.core.util.DateDoodads;

import java.util.Date;

/**
 * An instance of this class represents a complete cookie, in all its glory.
 * That is, it has a name, value, expiry date, and all the goodies that
 * provide isolation and security. It knows how to write itself to a string
 * to maintain state variables between visits to the server, or across
 * HTTP requests.
 **/

public class HTTPCookie {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/HTTPCookie.java#2 $$Change: 651448 $";

  private static final String kExpires = "expires=";
  private static final String kPath = "path=";
  private static final String kDomain = "domain=";
  private static final String kSecure = "secure";
  private static final String kDelimiter = "; ";
  private static final String kEquals = "=";

  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  private String   mName = null;
  private String   mValue = null;
  private String   mPath = null;
  private String   mDomain = null;
  private boolean   mSecure = false;
  private Date     mExpiry = null;

  //-----------------------------------
  // METHOD DECLARATIONS
  //-----------------------------------
  //---------------------------------------------------------------------
  /**
   * Construct an HTTPCookie from a piece of text -- it is assumed that
   * this piece of text is of the form "name=value" for example,
   * "credit=card+info" is decoded into a cookie with name "credit", and
   * value "card+info"
   **/

  public HTTPCookie (String pString) {
    // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c"; with no '=' the value
    // stays null.
    int index = pString.indexOf(kEquals);
    if (index != -1) {
      mName = pString.substring(0, index);
      mValue = pString.substring(index+1);
    }
    else {
      mName = pString;
    }
  }

  //---------------------------------------------------------------------
  /**
   * Construct an HTTPCookie from the given name and value
   **/

  public HTTPCookie (String pName, String pValue) {
    mName = pName;
    mValue = pValue;
  }

  //---------------------------------------------------------------------
  /**
   * Construct an HTTPCookie from a parsed string, that is, match name to
   * value.
   **/

  public HTTPCookie (String[] props) {
    // Only the first element is used; a null or empty array throws.
    this(props[0]);
  }

  //---------------------------------------------------------------------
  /**
   * Construct an HTTPCookie from a piece of text, adding the cookie-patron
   * protection variables as well, which provide more complete internet-wide
   * isolation of the cookie.
   **/

  public HTTPCookie (String[] props, long expiry, String path, String domain, boolean secure) {
    // Same split rule as the single-string constructor, applied to props[0].
    int index = props[0].indexOf(kEquals);
    if (index != -1) {
      mName = props[0].substring(0, index);
      mValue = props[0].substring(index+1);
    }
    else {
      mName = props[0];
    }

    // The expiry is always set here, in milliseconds since the epoch, so toString always writes an
    // expires attribute.
    mExpiry = new Date(expiry);
    mDomain = domain;
    mPath = path;
    mSecure = secure;
  }

  //---------------------------------------------------------------------
  /**
   * Set the expiry time for a cookie, given a long representation of the
   * time (what Date().getTime() returns).
   **/

  public void setExpires (long expiry) {
    mExpiry = new Date(expiry);
  }

  //---------------------------------------------------------------------
  /**
   * Set the expiry time of a cookie, given a Date object.
   **/

  public void setExpires (Date pDate) {
    // The Date is stored as given; null removes the expires attribute from toString.
    mExpiry = pDate;
  }

  //---------------------------------------------------------------------
  /**
   * Set the path variable, a member of cookie-ism
   **/

  public void setPath (String path) {
    mPath = path;
  }

  //---------------------------------------------------------------------
  /**
   * Set the domain variable, a member of cookie-ism
   **/

  public void setDomain (String domain) {
    mDomain = domain;
  }

  //---------------------------------------------------------------------
  /**
   * Indicate, unconditionally, that this cookie is destined for use
   * only via secure links (HTTPS, [SHTTP?]
   **/

  public void setSecure () {
    mSecure = true;
  }

  //---------------------------------------------------------------------
  /**
   * Get the name of this cookie.
   **/

  public String getCookieName () {
    return mName;
  }

  //---------------------------------------------------------------------
  /**
   * Get the value of this cookie.
   **/

  public String getValue () {
    return mValue;
  }

  //---------------------------------------------------------------------
  /**
   * Write an array of cookies to a string
   **/

  public static String toString (HTTPCookie[] cookies) {
    StringBuffer sb = new StringBuffer();
    // Cookies are joined with ", "; an empty array gives an empty string.
    for (int i=0; i < cookies.length; i++) {
      sb.append(cookies[i].toString());
      if (i < cookies.length-1)
        sb.append(", ");
    }
    return sb.toString();
  }

  //---------------------------------------------------------------------
  /**
   * This method is used to translate the cookies stored in this
   * object to a string -- useful for communicating with the server.
   **/

  @Override
  public String toString () {
    StringBuffer sb = new StringBuffer();
    // A null value is appended as the text "null", so a cookie parsed from "flag" prints
    // "flag=null".
    sb.append(mName)
      .append(kEquals)
      .append(mValue);
    // Attributes follow in a fixed order, each after "; " and only when set, e.g. "id=7; path=/;
    // secure".
    if (mExpiry != null)
      sb.append(kDelimiter)
        .append(kExpires)
        .append(DateDoodads.internetTimeString(mExpiry));
    if (mPath != null)
      sb.append(kDelimiter)
        .append(kPath)
        .append(mPath);
    if (mDomain != null)
      sb.append(kDelimiter)
        .append(kDomain)
        .append(mDomain);
    if (mSecure)
      sb.append(kDelimiter)
        .append(kSecure);
    return sb.toString();
  }

} // end class HTTPCookie
