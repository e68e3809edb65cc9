package atg.adapter.ldap;

import java.io.OutputStream;

import javax.naming.ldap.Control;

/**
 * JNDI Environment for LDAP.  See the LDAP JNDI Reference for
 * more details on all of the LDAP-related properties.<BR><BR>
 *
 * ORGANIZATION OF THIS FILE<BR><BR>
 * This class contains the following parts:<OL>
 *   <LI>Top - static variables, contructor, and method declarations
 *   <LI>DAS Property Accessors
 * </OL>
 *
 **/

public class LDAPJNDIEnvironment
  extends atg.service.resourcepool.JNDIEnvironment
{

  //-------------------------------------
  // Class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPJNDIEnvironment.java#2 $$Change: 651448 $";


//-------------------------------------
// Section 1 - Constants
//-------------------------------------

  //-------------------------------------
  // Context Factories, Providers, and Protocols
  //-------------------------------------

  static final String DEFAULT_INITIAL_CONTEXT_FACTORY =
    "com.sun.jndi.ldap.LdapCtxFactory";


  //-------------------------------------
  // LDAP Configuration Properties
  //-------------------------------------

  static final String LDAP_VERSION =
    "java.naming.ldap.version";
  /**
   * Holds one String; by the JNDI LDAP convention it lists attribute names, separated by spaces,
   * whose values come back as byte arrays.
   */
  static final String BINARY_ATTRIBUTES =
    "java.naming.ldap.attributes.binary";
  static final String DELETE_RDN =
    "java.naming.ldap.deleteRDN";
  static final String DEREF_ALIASES =
    "java.naming.ldap.derefAliases";
  static final String TYPES_ONLY =
    "java.naming.ldap.typesOnly";
  static final String REF_SEPARATOR =
    "java.naming.ldap.ref.separator";
  /**
   * The value is a class name as a String, not a factory instance.
   */
  static final String SOCKET_FACTORY =
    "java.naming.ldap.factory.socket";
  static final String REFERRAL_LIMIT =
    "java.naming.ldap.referral.limit";
  /**
   * Unlike the other keys, this entry holds a Control[] array, so getConnectControls casts to that
   * type.
   */
  static final String CONNECT_CONTROLS =
    "java.naming.ldap.control.connect";


  //-------------------------------------
  // Provider-Specific Environment Properties
  //-------------------------------------

  static final String BER_TRACE =
    "com.sun.jndi.ldap.trace.ber";
  /**
   * Both keys are specific to the Sun LDAP provider and have no effect with other context
   * factories.
   */
  static final String SCHEMA_BUGS =
    "com.sun.naming.netscape.schemaBugs";


//-------------------------------------
// Section 2 - Bean Property Accessors
//-------------------------------------

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Creates an environment using the default LDAP
   * initial context factory.
   *
   **/

  public LDAPJNDIEnvironment()
  {
    // The default factory is set at construction and can be replaced later through
    // setInitialContextFactory like any other entry.
    setInitialContextFactory(DEFAULT_INITIAL_CONTEXT_FACTORY);
  }


  //------------------------------------
  // DAS Property Accessors
  //------------------------------------

  /**
   * LDAP Version Setting.
   *
   **/

  public String getLDAPVersion()
  { return (String)get(LDAP_VERSION); }

  /**
   * Each setter in this class follows one rule: null removes the key instead of storing null, so
   * the getter then returns null and the provider uses its own default.
   */
  public void setLDAPVersion(String pLDAPVersion)
  {
    if (pLDAPVersion == null) remove(LDAP_VERSION);
    else put(LDAP_VERSION, pLDAPVersion);
  }


  /**
   * Binary Attributes.
   *
   **/

  public String getBinaryAttributes()
  { return (String)get(BINARY_ATTRIBUTES); }

  public void setBinaryAttributes(String pBinaryAttributes)
  {
    if (pBinaryAttributes == null) remove(BINARY_ATTRIBUTES);
    else put(BINARY_ATTRIBUTES, pBinaryAttributes);
  }


  /**
   * Deleting RDNs.
   *
   **/

  public String getDeleteRDN()
  { return (String)get(DELETE_RDN); }

  public void setDeleteRDN(String pDeleteRDN)
  {
    if (pDeleteRDN == null) remove(DELETE_RDN);
    else put(DELETE_RDN, pDeleteRDN);
  }


  /**
   * Dereferencing Aliases.
   *
   **/

  public String getDerefAliases()
  { return (String)get(DEREF_ALIASES); }

  public void setDerefAliases(String pDerefAliases)
  {
    if (pDerefAliases == null) remove(DEREF_ALIASES);
    else put(DEREF_ALIASES, pDerefAliases);
  }


  /**
   * Returning Types Only.
   *
   **/

  public String getTypesOnly()
  { return (String)get(TYPES_ONLY); }

  public void setTypesOnly(String pTypesOnly)
  {
    if (pTypesOnly == null) remove(TYPES_ONLY);
    else put(TYPES_ONLY, pTypesOnly);
  }


  /**
   * Referral Separator, used to separate multiple
   * addresses in a referral.
   *
   **/

  public String getRefSeparator()
  { return (String)get(REF_SEPARATOR); }

  public void setRefSeparator(String pRefSeparator)
  {
    if (pRefSeparator == null) remove(REF_SEPARATOR);
    else put(REF_SEPARATOR, pRefSeparator);
  }


  /**
   * Socket Factory Class Name.
   *
   **/

  public String getSocketFactory()
  { return (String)get(SOCKET_FACTORY); }

  public void setSocketFactory(String pSocketFactory)
  {
    if (pSocketFactory == null) remove(SOCKET_FACTORY);
    else put(SOCKET_FACTORY, pSocketFactory);
  }


  /**
   * Following Referrals.  A null value removes
   * the limit from the environment.
   *
   **/

  public String getReferralLimit()
  { return (String)get(REFERRAL_LIMIT); }

  /**
   * The limit is kept as a String, for example "5", and is handed to the provider unparsed.
   */
  public void setReferralLimit(String pReferralLimit)
  {
    if (pReferralLimit == null) remove(REFERRAL_LIMIT);
    else put(REFERRAL_LIMIT, pReferralLimit);
  }


  /**
   * Connect Controls.
   *
   **/

  public Control[] getConnectControls()
  { return (Control[])get(CONNECT_CONTROLS); }

  public void setConnectControls(Control[] pConnectControls)
  {
    if (pConnectControls == null) remove(CONNECT_CONTROLS);
    else put(CONNECT_CONTROLS, pConnectControls);
  }


  /**
   * BER Encoding Trace.  If this property is set, ASN.1 bytes
   * encoded per Basic Encoding Rules (BER) are sent to this OutputStream.
   *
   **/

  public OutputStream getBERTrace()
  { return (OutputStream)get(BER_TRACE); }

  /**
   * The stream object itself is stored, not a copy; the caller keeps ownership and must keep it
   * open for as long as contexts built from this environment trace to it.
   */
  public void setBERTrace(OutputStream pBERTrace)
  {
    if (pBERTrace == null) remove(BER_TRACE);
    else put(BER_TRACE, pBERTrace);
  }


  /**
   * LDAP Schema Bugs.
   *
   **/

  public String getSchemaBugs()
  { return (String)get(SCHEMA_BUGS); }

  public void setSchemaBugs(String pSchemaBugs)
  {
    if (pSchemaBugs == null) remove(SCHEMA_BUGS);
    else put(SCHEMA_BUGS, pSchemaBugs);
  }


}



// END LDAPJNDIEnvironment.java
