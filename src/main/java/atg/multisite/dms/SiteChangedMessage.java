package atg.multisite.dms;

import atg.multisite.annotation.SiteId;
import atg.nucleus.dms.DASMessage;

public class SiteChangedMessage extends DASMessage {

  //-----------------------------------------------------------
  // class version string
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/dms/SiteChangedMessage.java#2 $$Change: 651448 $";

  // serialization version
  private static final long serialVersionUID = 2860905655033199225L;

  //-----------------------------------------------------------
  // member variables

  /**
   * New site id that a session should be switched to.
   */
  private String mNewSiteId;

  /**
   * Old site id that a session is currently associated with.
   */
  private String mOldSiteId;

  //-----------------------------------------------------------
  // constructors

  /**
   * Empty constructor.
   */
  public SiteChangedMessage() {
    super();
  }

  /**
   * @param pOldSiteId old site id
   * @param pNewSiteId new site id
   */
  public SiteChangedMessage(final String pOldSiteId, final String pNewSiteId) {
    // Runs DASMessage's no-arg constructor before the ids are stored. Either id may be null; it is
    // stored as given.
    this();
    setOldSiteId(pOldSiteId);
    setNewSiteId(pNewSiteId);
  }

  //-----------------------------------------------------------
  // member access

  /**
   * @return newSiteId
   */
  @SiteId
  public String getNewSiteId() {
    return mNewSiteId;
  }

  /**
   * @param pNewSiteId the newSiteId
   */
  public void setNewSiteId(final String pNewSiteId) {
    mNewSiteId = pNewSiteId;
  }

  /**
   * @return oldSiteId
   */
  @SiteId
  public String getOldSiteId() {
    return mOldSiteId;
  }

  /**
   * @param pOldSiteId the oldSiteId
   */
  public void setOldSiteId(final String pOldSiteId) {
    mOldSiteId = pOldSiteId;
  }

  //-----------------------------------------------------------
  // methods

  @Override
  public String toStringProperties() {
    // Appends, for example, "oldSiteId[a]; newSiteId[b]" to the parent's properties. A null id
    // prints as "null".
    return super.toStringProperties()
        + "oldSiteId[" + getOldSiteId()
        + "]; newSiteId[" + getNewSiteId()
        + "]";
  }

}
