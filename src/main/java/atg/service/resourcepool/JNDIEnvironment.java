package atg.service.resourcepool;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

/** This class holds JNDI environment properties.  Each setting method
    maps to a standard JNDI environment property key; other properties
    can be added through <tt>otherProperties</tt>.
    Started as a Nucleus component, it sets its URL package prefixes as
    the system property, so each plain <tt>new InitialContext()</tt> in the
    server resolves the names of those URL schemes.
  */

public class JNDIEnvironment extends Hashtable implements ServiceListener
{
  /** @beaninfo
   * HIDDEN: true
    */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/JNDIEnvironment.java#2 $$Change: 651448 $";


  ////////////////////////////////////////////////////////////////////////

    // The Initial Context Factory, should be exact name or a wildcard.
    //
    // Will be placed in <tt>java.naming.factory.initial</tt>.

    /** @beaninfo
     * bound: false
     * description: The JNDI Initial Context Factory, an exact or wildcard
     * filter in a comma delimited list, for example; filesystem, ldap
     * attribute: java.naming.factory.initial
     * expert: false
     */
    public String getInitialContextFactory() {
	// The class is itself the Hashtable of environment entries, so an instance can be passed
	// wherever a JNDI environment Hashtable is expected. Each getter returns null when its key is
	// unset. It fails with ClassCastException if a non-String value was put under that key
	// directly.
	return (String)get("java.naming.factory.initial");
    }
    public void setInitialContextFactory(String pInitialContextFactory) {
      // Null removes the key instead of storing it, because Hashtable rejects null values. Every
      // setter below follows the same rule.
      if (pInitialContextFactory==null)
	remove("java.naming.factory.initial");
      else
	put("java.naming.factory.initial", pInitialContextFactory);
    }
    
    
  ////////////////////////////////////////////////////////////////////////

    // The Object Factories to use, should be exact name or a wildcard
    // delimited by commas.
    //
    // Will be placed in <tt>java.naming.factory.object</tt>.

    /** @beaninfo
     * bound: false
     * description: The JNDI Object Factories, an exact or wildcard path
     * filter in a comma delimited list, for example; LDAP-*Factory
     * attribute: java.naming.factory.object
     * expert: false
     */
    public String getObjectFactories() {
	// Factory lists are stored as one comma-separated string; nothing here splits or checks the
	// entries.
	return (String)get("java.naming.factory.object");
    }
    public void setObjectFactories(String pObjectFactories) {
      if (pObjectFactories==null)
	remove("java.naming.factory.object");
      else
	put("java.naming.factory.object", pObjectFactories);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // The State Factories to use, should be exact name or a wildcard
    // delimited by commas.
    //
    // Will be placed in <tt>java.naming.factory.state</tt>.

    /** @beaninfo
     * bound: false
     * description: The JNDI State Factories, an exact or wildcard path
     * filter in a comma delimited list, for example; LDAP-*Factory
     * attribute: java.naming.factory.state
     * expert: false
     */
    public String getStateFactories() {
	return (String)get("java.naming.factory.state");
    }
    public void setStateFactories(String pStateFactories) {
      if (pStateFactories==null)
	remove("java.naming.factory.state");
      else
	put("java.naming.factory.state", pStateFactories);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // The Control Factories to use, should be exact name or a wildcard
    // delimited by commas.
    //
    // Will be placed in <tt>java.naming.factory.control</tt>.

    /** @beaninfo
     * bound: false
     * description: The JNDI Control Factories, an exact or wildcard path
     * filter in a comma delimited list, for example; *.AuthControlFactory
     * attribute: java.naming.factory.control
     * expert: false
     */
    public String getControlFactories() {
	return (String)get("java.naming.factory.control");
    }
    public void setControlFactories(String pControlFactories) {
      if (pControlFactories==null)
	remove("java.naming.factory.control");
      else
	put("java.naming.factory.control", pControlFactories);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // The URL package prefixes, delimited by ":".
    //
    // Will be placed in <tt>java.naming.factory.url.pkgs</tt>.

    /** @beaninfo
     * bound: false
     * description: The URL package prefixes, delimited by ':'
     * points for the URI, for example; atg.naming
     * attribute: java.naming.factory.url.pkgs
     * expert: false
     */
    public String getURLPkgPrefixes() {
	// The prefixes are one colon-separated string, for example atg.naming alone or several
	// packages joined by ':'. Nothing here splits or checks them.
	return (String)get("java.naming.factory.url.pkgs");
    }
    public void setURLPkgPrefixes(String pURLPkgPrefixes) {
      if (pURLPkgPrefixes==null)
	remove("java.naming.factory.url.pkgs");
      else
	put("java.naming.factory.url.pkgs", pURLPkgPrefixes);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // The provider URL text
    //
    // Will be placed in <tt>java.naming.provider.url</tt>.

    /** @beaninfo
     * bound: false
     * description: The URL to the provider.  This may be either the server
     * or the initial directory, for example; See RFC 1738, 1808, or 
     * jndi.properties
     * attribute: java.naming.provider.url
     * expert: false
     */
    public String getProviderURL() {
	return (String)get("java.naming.provider.url");
    }
    public void setProviderURL(String pProviderURL) {
      if (pProviderURL==null)
	remove("java.naming.provider.url");
      else
	put("java.naming.provider.url", pProviderURL);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // The DNS URL.
    //
    // Will be placed in <tt>java.naming.dns.url</tt>.

    /** @beaninfo
     * bound: false
     * description: The DNS URL
     * attribute: java.naming.dns.url
     * expert: false
     */
    public String getDNSURL() {
	return (String)get("java.naming.dns.url");
    }
    public void setDNSURL(String pDNSURL) {
      if (pDNSURL==null)
	remove("java.naming.dns.url");
      else
	put("java.naming.dns.url", pDNSURL);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // The authoritative nature of the JNDI implementation
    // String values of "true" or "false" can be used
    //
    // Will be placed in <tt>java.naming.authoritative</tt>.

    /** @beaninfo
     * bound: false
     * description: The authoritative nature of the JNDI implementation
     * attribute: java.naming.authoritative
     * expert: false
     */
    public String getAuthoritative() {
	return (String)get("java.naming.authoritative");
    }
    /**
     * Kept as a string; "true" or "false" is stored as given and is not converted to a boolean.
     */
    public void setAuthoritative(String pAuthoritative) {
      if (pAuthoritative==null)
	remove("java.naming.authoritative");
      else
	put("java.naming.authoritative", pAuthoritative);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // Number of entries to return per list or search iteration.
    //
    // Will be placed in <tt>java.naming.batchsize</tt>.

    /** @beaninfo
     * bound: false
     * description: The number of entries to return per list or search
     * iteration
     * attribute: java.naming.batchsize
     * expert: false
     */
    public String getBatchSize() {
	return (String)get("java.naming.batchsize");
    }
    /**
     * The batch size is stored as text and not parsed, so a non-numeric value is accepted here.
     */
    public void setBatchSize(String pBatchSize) {
      if (pBatchSize==null)
	remove("java.naming.batchsize");
      else
	put("java.naming.batchsize", pBatchSize);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // Referral handling from the service provider
    // 'follow', 'ignore', or 'throw'
    //
    // Will be placed in <tt>java.naming.referral</tt>.

    /** @beaninfo
     * bound: false
     * description: The referral handling from the service provider; 
     * 'follow', 'ignore', or 'throw'
     * attribute: java.naming.referral
     * expert: false
     */
    public String getReferral() {
	return (String)get("java.naming.referral");
    }
    /**
     * Any string is stored; only 'follow', 'ignore' and 'throw' are standard referral values.
     */
    public void setReferral(String pReferral) {
      if (pReferral==null)
	remove("java.naming.referral");
      else
	put("java.naming.referral", pReferral);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // Security Protocol
    //
    // Will be placed in <tt>java.naming.security.protocol</tt>.

    /** @beaninfo
     * bound: false
     * description: The security protocol, for example; ssl
     * attribute: java.naming.security.protocol
     * expert: false
     */
    public String getSecurityProtocol() {
	return (String)get("java.naming.security.protocol");
    }
    public void setSecurityProtocol(String pSecurityProtocol) {
      if (pSecurityProtocol==null)
	remove("java.naming.security.protocol");
      else
	put("java.naming.security.protocol", pSecurityProtocol);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // Security Authentication.
    // 'none', 'simple', 'strong', 'external'
    //
    // Will be placed in <tt>java.naming.security.authentication</tt>.

    /** @beaninfo
     * bound: false
     * description: The Security Authentication; 
     * 'none', 'simple', 'strong', 'external'
     * attribute: java.naming.security.authentication
     * expert: false
     */
    public String getSecurityAuthentication() {
	return (String)get("java.naming.security.authentication");
    }
    public void setSecurityAuthentication(String pSecurityAuthentication) {
      if (pSecurityAuthentication==null)
	remove("java.naming.security.authentication");
      else
	put("java.naming.security.authentication", pSecurityAuthentication);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // Security Principal
    //
    // Will be placed in <tt>java.naming.security.principal</tt>.

    /** @beaninfo
     * bound: false
     * description: The Security principal typically an X.500 distinguished 
     * name
     * attribute: java.naming.security.principal
     * expert: false
     */
    public String getSecurityPrincipal() {
	return (String)get("java.naming.security.principal");
    }
    public void setSecurityPrincipal(String pSecurityPrincipal) {
      if (pSecurityPrincipal==null)
	remove("java.naming.security.principal");
      else
	put("java.naming.security.principal", pSecurityPrincipal);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // Security Credentials
    //
    // Will be placed in <tt>java.naming.security.credentials</tt>.

    /** @beaninfo
     * bound: false
     * description: The Security credentials, could be a password, key, 
     * or certificate.
     * attribute: java.naming.security.credentials
     * expert: false
     */
    public String getSecurityCredentials() {
	return (String)get("java.naming.security.credentials");
    }
    public void setSecurityCredentials(String pSecurityCredentials) {
      if (pSecurityCredentials==null)
	remove("java.naming.security.credentials");
      else
	put("java.naming.security.credentials", pSecurityCredentials);
    }
    
  ////////////////////////////////////////////////////////////////////////

    // Language's to use
    //
    // Will be placed in <tt>java.naming.language</tt>.

    /** @beaninfo
     * bound: false
     * description: The language to use in JNDI operations, for example;
     * en-US or fr-FR
     * attribute: java.naming.language
     * expert: false
     */
    public String getLanguage() {
	return (String)get("java.naming.language");
    }
    public void setLanguage(String pLanguage) {
      if (pLanguage==null)
	remove("java.naming.language");
      else
	put("java.naming.language", pLanguage);
    }
    
  ////////////////////////////////////////////////////////////////////////

  // OtherProperties to set
  
    Properties mOtherProperties;
    
    /** @beaninfo
     * bound: false
     * description: Any other property settings to set for JNDI generation
     * attribute: none
     * expert: false
     */
    public Properties getOtherProperties() {
	// Returns the last Properties passed in, not the table contents. Keys set through the named
	// setters are not reflected here.
	return mOtherProperties;
    }
    public void setOtherProperties(Properties pOtherProperties) {
	// Each entry is copied into the table, including defaults of the given Properties, since
	// propertyNames and getProperty both see defaults. Copied keys may overwrite a value set by a
	// named setter, and a later named setter overwrites them in turn, so the last write wins. A
	// later call adds or replaces keys but never removes ones copied earlier. A null argument
	// throws NullPointerException after the field has already been replaced.
	mOtherProperties = pOtherProperties;
	
	Enumeration propertyNames = pOtherProperties.propertyNames();
	while (propertyNames.hasMoreElements()) {
	    String propertyName  = (String)propertyNames.nextElement();
	    String propertyValue = pOtherProperties.getProperty(propertyName);
	    put (propertyName, propertyValue);
	}
    }

    public void startService(ServiceEvent pEvent) throws ServiceException {
      if (getURLPkgPrefixes() != null)
        System.setProperty(Context.URL_PKG_PREFIXES, getURLPkgPrefixes());
    }

    public void stopService() throws ServiceException {
    }

}
