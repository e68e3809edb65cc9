package atg.servlet;

import atg.core.i18n.LocaleUtils;
import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;

import java.util.Dictionary;
import java.util.Locale;

//-------------------------------------
/**
 *
 *
 * <P>RequestLocale contains localization information for the user, and
 * is available by servlet or JHTML file via the Dynamo Platform.  It
 * can be setup by in the Nucleus Repository in the same way as other
 * Nucleus components.  For example, to set Japan as the default locale
 * in the RequestLocale component, use either of:
 *
 * <PRE>
 * $class=atg.servlet.RequestLocale
 * defaultRequestLocaleName=ja_JP
 * </PRE>
 *
 * <PRE>
 * $class=atg.servlet.RequestLocale
 * overrideRequestLocaleName=ja_JP
 * </PRE>
 *
 *  */
public class RequestLocale
{

  //-------------------------------------
  /**
   * Class version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/RequestLocale.java#2 $$Change: 651448 $";


  //-------------------------------------
  // P r o p e r t i e s
  //-------------------------------------

  //-------------------------------------
  // property: OriginatingRequest

  //-------------------------------------
  // member: OriginatingRequest
  DynamoHttpServletRequest mOriginatingRequest;

  //-------------------------------------
  /**
   * Get the value of the OriginatingRequest property.
   * @return (DynamoHttpServletRequest) the OriginatingRequest property
   */
  public DynamoHttpServletRequest getOriginatingRequest() {return mOriginatingRequest;}

  //-------------------------------------
  /**
   * Set the originating request.  If this property is set, the request is
   * an object from which the request locale can be initialized upon service
   * entry.
   */
  public void setOriginatingRequest( DynamoHttpServletRequest pValue ) {mOriginatingRequest = pValue;}

  //-------------------------------------

  // property: DetectHTTPHeaderChanges

  //-------------------------------------
  // member: DetectHTTPHeaderChanges

  boolean mDetectHTTPHeaderChanges = false;

  //-------------------------------------
  /**
   * Get the value of the DetectHTTPHeaderChanges property.
   * @return (boolean) the DetectHTTPHeaderChanges property
   */
  public boolean getDetectHTTPHeaderChanges() {return mDetectHTTPHeaderChanges;}

  //-------------------------------------
  /**
   * Set the value of the DetectHTTPHeaderChanges property.
   * @parameter pValue (boolean) the DetectHTTPHeaderChanges property
   */
  public void setDetectHTTPHeaderChanges( boolean pValue ) {mDetectHTTPHeaderChanges = pValue;}

  //-------------------------------------

  // property: OverrideRequestLocale

  //-------------------------------------
  // member: OverrideRequestLocale
  Locale mOverridingLocale;

  //-------------------------------------
  /**
   * Gets the value of the OverrideRequestLocale property.
   * @return (Locale) the OverrideRequestLocale property
   */
  public Locale getOverrideRequestLocale() {return mOverridingLocale;}

  //-------------------------------------
  /**
   * Set to override the locale associated with the request
   * with an explicit locale.  In general, this property is
   * NOT what you use as it totally override the request-based locale,
   * for example, pages refering to you by a certain locale may experience
   * the language / locale shift in mid-visit.  This can be useful, for
   * example, if a Japanese-speaking system administrator is viewing a site
   * configured for English users.  A simple JHTML page to change a component's
   * overrideRequestLocaleName would suffice.
   */
  // property: OverrideRequestLocaleName

  //-------------------------------------
  // member: OverrideRequestLocaleName
  String mOverridingLocaleName;
  public String getOverrideRequestLocaleName() {return mOverridingLocaleName;}
  public void setOverrideRequestLocaleName( String pValue ) {
    mOverridingLocaleName = pValue;
    // A null or blank name clears the override, so initializeRequestLocale falls back to
    // discernRequestLocale.
    if ((pValue != null) && (pValue.trim().length() > 0)) {
      mOverridingLocale = getCachedLocale(pValue);
    } else {
      mOverridingLocale = null;
    }
  }

  //-------------------------------------
  // property: DefaultRequestLocale

  //-------------------------------------
  // member: DefaultRequestLocale
  Locale mDefaultRequestLocale;
  public Locale getDefaultRequestLocale() {return mDefaultRequestLocale;}

  //-------------------------------------
  // property: DefaultRequestLocaleName

  //-------------------------------------
  // member: DefaultRequestLocaleName
  String mDefaultRequestLocaleName;
  public String getDefaultRequestLocaleName() {return mDefaultRequestLocaleName;}

  //-------------------------------------
  /**
   * Set the name of the default locale (in String form) which is used
   * in the absence of other information, such as an ACCEPT-LANGUAGE
   * HTTP header, specifying the locale explicitly.   An empty string
   * can be set if you do not want to specify a default locale and
   * instead want to leave up to system default.
   */
  public void setDefaultRequestLocaleName( String pValue )
  {
    mDefaultRequestLocaleName = pValue;
    // A null or blank name leaves no default, so discernRequestLocale ends at the JVM default
    // locale.
    if ((pValue != null) && (pValue.trim().length() > 0)) {
      mDefaultRequestLocale = getCachedLocale(pValue);
    } else {
      mDefaultRequestLocale = null;
    }
  }

  //-------------------------------------
  // property: ValidLocales

  //-------------------------------------
  // member: ValidLocales
  Locale[] mValidLocales;
  public Locale[] getValidLocales() {return mValidLocales;}

  //-------------------------------------
  // property: ValidLocaleNames

  //-------------------------------------
  // member: ValidLocaleNames
  String[] mValidLocaleNames;
  public String[] getValidLocaleNames() {return mValidLocaleNames;}

  //-------------------------------------
  /**
   * A string array of valid locales.  Array must not have spaces in
   * the Strings!  Example of an element: ja_JP.  If you want to use
   * the system default, simply include the names of the correct
   * ISO country / langauge combinations in this array.
   */
  public void setValidLocaleNames( String[] pValue )
  {
    mValidLocaleNames = pValue;
    // mValidLocales is kept index for index with the names. A null list clears both, and
    // localeFromHTTPHeader then accepts the first header language unfiltered.
    if (mValidLocaleNames != null) {
      mValidLocales = new Locale[mValidLocaleNames.length];
      for (int i = 0; i < mValidLocaleNames.length; i++) {
        mValidLocales[i] = getCachedLocale(mValidLocaleNames[i]);
      }
    } else {
      mValidLocales = null;
    }
  }


  //-------------------------------------

  // property: AcceptLanguage

  //-------------------------------------
  // member: AcceptLanguage
  String mAcceptLanguage;

  //-------------------------------------
  /**
   * Get the value of AcceptLanguage property.  This property might
   * not be initialized if the HTTP header is not used, in which case
   * it can be initialized when the request' corresponding RequestLocale
   * components are setup.
   * @see #fillInHTTPInfo(DynamoHttpServletRequest, RequestLocale) fillInHTTPInfo
   * @return (String) AcceptLanguage property.
   */
  public String getAcceptLanguage() {return mAcceptLanguage;}

  //-------------------------------------
  /**
   * Set the value of AcceptLanguage property from the
   * AcceptLanguage HTTP header; the language list is then
   * filled out from it.
   */
  void setAcceptLanguage( String pValue ) {
    mAcceptLanguage = pValue;
    // The list is recomputed on every set so it always matches the raw header value.
    mAcceptLanguageList = StringUtils.splitStringAtCharacter( getAcceptLanguage(), ',' );
  }

  //-------------------------------------

  // property: AcceptLanguageList

  //-------------------------------------
  // member: AcceptLanguageList

  String[] mAcceptLanguageList;

  //-------------------------------------
  /**
   * Get the value of the AcceptLanguageList property.
   * @return (String[]) the AcceptLanguageList property.
   */
  public String[] getAcceptLanguageList() {return mAcceptLanguageList;}

  //-------------------------------------
  // property: AcceptCharset

  //-------------------------------------
  // member: AcceptCharset
  String mAcceptCharset;

  //-------------------------------------
  /**
   * Get the value of the AcceptCharset HTTP Header.  This property
   * might not be set if the AcceptCharset header was not sent.
   * fillInHTTPInfo() initializes the RequestLocale's HTTP header info.
   * @see #fillInHTTPInfo(DynamoHttpServletRequest, RequestLocale) fillInHTTPInfo
   * @return (String) the AcceptCharset property
   */
  public String getAcceptCharset() { return mAcceptCharset; }

  //-------------------------------------
  /**
   * Set the value of the AcceptCharset property.  This property
   * is set from the AcceptCharset HTTP header.  Normally, the header
   * initialization information is set from within the fillInHTTPInfo()
   * method.
   * @see #fillInHTTPInfo(DynamoHttpServletRequest, RequestLocale) fillInHTTPInfo()
   */
  void setAcceptCharset( String pValue ) {
    mAcceptCharset = pValue;
    // Recomputed on every set, like the language list.
    mAcceptCharsetList = StringUtils.splitStringAtCharacter( getAcceptCharset(), ',' );
  }

  //-------------------------------------

  // property: AcceptCharsetList

  //-------------------------------------
  // member: AcceptCharsetList

  String[] mAcceptCharsetList;

  //-------------------------------------
  /**
   * @return the array of strings containing the strings from the
   * AcceptCharset property, each in a separate array element.
   */
  public String[] getAcceptCharsetList() { return mAcceptCharsetList; }


  //-------------------------------------
  // property: Locale


  //-------------------------------------
  // member: Locale

  Locale mLocale;

  //-------------------------------------
  /**
   * Return the locale associated with this request.  This can be used
   * in conjuction with the internationalization components to get
   * a valid resource bundle for this request.
   */
  public Locale getLocale() {
    // An unset locale reads as the JVM default, and that value is then kept.
    if ( mLocale == null ) {
      mLocale = Locale.getDefault();
    }
    return mLocale;
  }

  //-------------------------------------
  /**
   * Set the locale for this request.  In most cases, you want to
   * leave this alone and just trust that the locale will be properly
   * determined during servlet() entry.  This could be good to call
   * during some other service(), say within a droplet when some other
   * operation happens.
   */
  public void setLocale( Locale pValue ) { 
    // Save both forms of the old locale before replacing it; the string cache is cleared so
    // getLocaleString recomputes from the new locale.
    mPreviousLocale = mLocale;
    mPreviousLocaleString = mLocaleString;
    mLocaleString = null;
    mLocale = pValue;
  }

  //-------------------------------------
  // property: LocaleString
  //-------------------------------------

  // member: LocaleString

  String mLocaleString;

  //-------------------------------------

  /**
   * Return the locale in its string form.
   */
  public String getLocaleString( ) {
    if (mLocaleString == null) {
      mLocaleString = getLocale().toString();
    }
    return mLocaleString;
  }
  
  //-------------------------------------
  
  /**
   * Set the locale from its string form.
   */
  public void setLocaleString( String pValue ) { 
      this.setLocale( getCachedLocale( pValue ) ); 
  }

  // property: PreviousLocale

  //-------------------------------------
  // member: PreviousLocale

  Locale   mPreviousLocale;
  String   mPreviousLocaleString;

  public Locale getPreviousLocale( ) {
    // Before any setLocale there is no previous locale, so the JVM default is reported.
    if (mPreviousLocale == null) {
      mPreviousLocale = Locale.getDefault();
    }
    return mPreviousLocale;
  }
  
  //-------------------------------------
  /**
   * Return the previous locale in its string form.
   */
  public String getPreviousLocaleString( ) {
    if (mPreviousLocaleString == null) {
      mPreviousLocaleString = getPreviousLocale().toString();
    }
    return mPreviousLocaleString;
  }

  //-------------------------------------
  // c o n s t r u c t o r s
  //-------------------------------------

  //-------------------------------------
  /**
   * Standard empty constructor.
   */
  public RequestLocale() {}

  //-------------------------------------
  // m e t h o d s
  //-------------------------------------


  //-------------------------------------
  // method: doStartService()
  /**
   * Do any initialization needed when the service is started.  If there
   * was an originating request, this method explicitly initializes the request
   * locale.  That is, the source request uses its HTTP headers for
   * information and fills out this RequestLocale's data members currectly.
   * @exception ServiceException
   */
  public void doStartService()
    throws ServiceException
  {
    // Initialize from the originating request only once, then drop the reference so a later start
    // does not read it again.
    if( getOriginatingRequest() != null )
    {
      initializeRequestLocale( getOriginatingRequest(), this );
      setOriginatingRequest( null );
    }
  }

  //-------------------------------------

  // method: handleRefresh()

  //-------------------------------------
  /**
   * Handle a Refresh call for this request.  The method will correctly
   * recompute the locales optimistically (i.e. assuming that HTTP headers
   * have been changed.
   */
  public void handleRefresh( DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse ) {
    // Updates the request's own RequestLocale, using this component's override, default and
    // valid-locale settings.
    RequestLocale reqLocale = pRequest.getRequestLocale();

    // we have to refresh all of the RequestLocales and
    // initilize the locales given whatever new HTTP info has surfaced.
    if( reqLocale != null ) {
      initializeRequestLocale( pRequest, reqLocale );
    }
  }

  //-------------------------------------
  /**
   * The main method called to correctly configure the RequestLocale data
   * members from a DynamoHttpServletRequest and RequestLocale pair.
   */
  public void initializeRequestLocale( DynamoHttpServletRequest pRequest,
                                       RequestLocale pReqLocal )
  {
    RequestLocale sessionLocale = pReqLocal;

    // A null target leaves everything unchanged.
    if( sessionLocale != null ) {
      // Fill out the appropriate HTTP-based info correctly, according
      // to any configuration therein.
      if( getDetectHTTPHeaderChanges() ) {
        // Headers are reread here only when change detection is on; otherwise localeFromHTTPHeader
        // reads them only while no language list exists yet.
        fillInHTTPInfo( pRequest, sessionLocale );
      }

      // Try to discern the locale for this request.
      // make this a method so that others can override this
      Locale requestLocale = getOverrideRequestLocale();
      // An override locale wins over the headers and the default locale.
      if( requestLocale == null ) {
        requestLocale = discernRequestLocale( pRequest, sessionLocale );
      }

      // Take that locale to fill this session's out.
      sessionLocale.setLocale( requestLocale );
    }
  }


  //-------------------------------------

  // method: fillInHTTPInfo

  //-------------------------------------
  /**
   * Initialize the HTTP accept headers for the active request channel.
   * The AcceptLanguage and AcceptCharset values (and their lists) are
   * updated from the request headers when present and changed.
   */
  public void fillInHTTPInfo( DynamoHttpServletRequest pRequest,
                              RequestLocale pReqLocal )
  {
    // Fill in the accept language
    String acceptLanguageValue = pRequest.getHeader("ACCEPT-LANGUAGE");
    // A missing header keeps the earlier value, and an unchanged one is not split again.
    if( acceptLanguageValue != null ) {
      String oldValue = pReqLocal.getAcceptLanguage();
      if( ( oldValue == null ) ||
          ( ! oldValue.equals( acceptLanguageValue ) ) ) {
        pReqLocal.setAcceptLanguage( acceptLanguageValue );
      }
    }

    // Fill in the accept charset
    String acceptCharsetValue = pRequest.getHeader("ACCEPT-CHARSET");
    if( acceptCharsetValue != null ) {
      String oldValue = pReqLocal.getAcceptCharset();
      if( ( oldValue == null ) ||
          ( ! oldValue.equals( acceptCharsetValue ) ) ) {
        pReqLocal.setAcceptCharset( acceptCharsetValue );
      }
    }
  }

  //-------------------------------------

  // method: discernRequestLocale

  //-------------------------------------
  /**
   * Discern the effective locale of this request, combining everything
   * that we know about the request into a single Locale specification.
   * This method may be overrided, but its default operation is to attempt
   * to find the locale in this order:
   * <UL>
   * <LI>If there are valid locales specified, try to correspond the user's
   *     HTTP accept locales (which are in order) with the list of valid
   *     locales.
   * <LI>Failing that, use the default request locale, which is present
   *     if set.
   * <LI>Lastly, if all fails, just grab the system default.
   */
  public Locale discernRequestLocale( DynamoHttpServletRequest pRequest,
                                      RequestLocale pReqLocal )
  {
    // Precedence is headers, then the configured default, then the JVM default, so the result is
    // never null.
    Locale requestLocale = null;

    // consult the http headers if they exist.
    if( requestLocale == null ) {
      requestLocale = localeFromHTTPHeader( pRequest, pReqLocal );
    }

    // override with the default request locale
    if( requestLocale == null ) {
      requestLocale = getDefaultRequestLocale();
    }

    if( requestLocale == null ) {
      requestLocale = Locale.getDefault();
    }

    return requestLocale;
  }

  //-------------------------------------

  // method: localeFromHTTPHeader

  //-------------------------------------
  /**
   * Attempt to interpret the best specification of the user's locale
   * from the HTTP headers.
   */
  public Locale localeFromHTTPHeader( DynamoHttpServletRequest pRequest,
                                      RequestLocale pReqLocal )
  {
    // make sure we have the data.
    if( pReqLocal != null ) {
      // Headers are read lazily on first use. With no ACCEPT-LANGUAGE header there is nothing to
      // match, so return null and let the caller fall back.
      if( pReqLocal.getAcceptLanguageList() == null ) {
        fillInHTTPInfo( pRequest, pReqLocal );
        if( pReqLocal.getAcceptLanguageList() == null ) {
          return null;
        }
      }
    }

    Locale[] validLocales = this.getValidLocales();

    if( validLocales != null )
    {
      String accLangList[] = ( pReqLocal != null ) ? pReqLocal.getAcceptLanguageList()
                                                    : this.getAcceptLanguageList();

      // Try to correspond this array with the list of valid locales.
      // Go through each of the possible accept languages,
      // looking for a valid match.  (The ways we match are language
      // and country first, then language only.)
      for (int i = 0; i < accLangList.length; i++) {
        // Header order wins over match quality. With accepted fr_CA then en_US, and valid locales
        // en_US and fr_FR, fr_CA matches fr_FR by language before en_US is tried, so fr_FR is
        // returned.
        Locale languageLocale = null;
        languageLocale = getCachedLocale(accLangList[i]);
        // Entries that yield no locale are skipped.
        if (languageLocale == null) {
          continue;
        }

        // match just language and country
        for (int j = 0; j < validLocales.length; j++) {
          if (languageLocale.equals(validLocales[j])) {
            // Return the configured instance, not the parsed one.
            return validLocales[j];
          }
        }

        // match just language
        for (int j = 0; j < validLocales.length; j++) {
          if (languageLocale.getLanguage().equals(validLocales[j].getLanguage())) {
            return validLocales[j];
          }
        }
      }

    } else
    {
      // Well, it looks like we don't have a set of valid locales, so let's
      // try a different approach: pick the first HTTP locale given.
      if (pReqLocal != null) {
        // With no valid-locale list, the first header entry is accepted as given.
        String language = pReqLocal.getAcceptLanguageList()[0];
        return getCachedLocale(language);
      }
    }

    // No accepted language matched any valid locale.
    return null;
  }

  //-------------------------------------
  static Dictionary sCachedLocales;

  /**
   * Get a cached locale via LocaleUtils.
   */
  public static Locale getCachedLocale( String pLocaleIDString )
  {
    // Returns shared instances from LocaleUtils; getNewLocale below builds a new one instead.
    return LocaleUtils.getCachedLocale(pLocaleIDString);
  }

  //-------------------------------------
  /**
   * Construct a new locale via LocaleUtils.
   */
  public static Locale getNewLocale( String pLocaleIDString )
  {
    return LocaleUtils.constructLocale(pLocaleIDString);
  }
}
