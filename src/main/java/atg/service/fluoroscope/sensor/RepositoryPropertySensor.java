/*
 * While enabled, the sensor is registered process-wide through RepositoryUtils as a repository
 * property callback. Each property get or set fires an event, unless the sensor is off or the item
 * and property fall within the ignored selection. Each event captures the item's repository, id,
 * item type and URI when it is built. A set event holds the written value only weakly. The ignored
 * item types come from a map keyed by repository path and are verified and expanded against
 * Nucleus when the service starts.
 */
package atg.service.fluoroscope.sensor;

import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.SelectedItemProperties;
import atg.service.fluoroscope.SensorEvent;
import atg.service.fluoroscope.SensorImpl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/***
 * Sensor that fires events when repository item properties are read or written,
 * skipping the configured ignored item types and properties.
 ***/
public class RepositoryPropertySensor extends SensorImpl 
                                      implements RepositoryUtils.RepositoryPropertyCallback
{
  /**
   *  class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/sensor/RepositoryPropertySensor.java#2 $$Change: 651448 $";


  /**
   * Stored in place of a null written value, so the long description of a set event still shows a
   * value.
   */
  protected static final String NULL_STRING = "<null>";

  /**
   * Returned by getEditableObjectPropertyNames; they match the getManagerComponent and
   * getRepositoryItem accessors of the events.
   */
  protected static final String[] EDITABLE_PROPERTY_NAMES = new String[]{
          "managerComponent", "repositoryItem"
  };

  // Item types and properties selected here are ignored by the sensor
  SelectedItemProperties mIgnoredProperties = new SelectedItemProperties (this, Boolean.TRUE);

  /**
   * The raw configured map from repository path to ignored item types; doStartService resolves it
   * through verifyAndExpandIgnoredItemTypes.
   */
  public void setRepositoryPathToIgnoredItemTypes (Map <String, String> pRepositoryPathToIgnoredItemTypes)
  {
    mIgnoredProperties.setRepositoryPathToSelectedItemTypes (pRepositoryPathToIgnoredItemTypes);
  }
  public Map <String, String> getRepositoryPathToIgnoredItemTypes()
  {
    return mIgnoredProperties.getRepositoryPathToSelectedItemTypes ();
  }

  /**
   * The resolved, nested form of the ignored selection that verification produces.
   */
  public Map <String, Map<String, SelectedItemProperties.SelectedItemType>> getRealRepositoryPathToIgnoredItemTypes ()
  {
    return mIgnoredProperties.getRealRepositoryPathToSelectedItemTypes ();
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  protected void enable ()
  {
    // The callback registry is static, so the sensor keeps receiving calls until disable removes
    // it.
    RepositoryUtils.addRepositoryPropertyCallback (this);
  }
  @Override
  protected void disable ()
  {
    RepositoryUtils.removeRepositoryPropertyCallback (this);
  }


  // -----------------------------------------------------------------------------------------------
  // RepositoryUtils.RepositoryPropertyCallback: interface methods
  // -----------------------------------------------------------------------------------------------
  public void setPropertyValue (String pName, MutableRepositoryItem pItem, Object pValue)
  {
    // No point in continuing if we're disabled...
    if (!isCurrentlyEnabled()) return;

    // shouldIgnoreItem checks the enabled state again before it consults the ignored selection.
    if (!shouldIgnoreItem (pItem, pName))
      fireSensorEvent (new SetRepositoryPropertySensorEvent (pName, pItem, pValue));
  }

  // -----------------------------------------------------------------------------------------------
  public void getPropertyValue (String pName, RepositoryItem pItem)
  {
    // No point in continuing if we're disabled...
    if (!isCurrentlyEnabled()) return;

    if (!shouldIgnoreItem (pItem, pName))
      fireSensorEvent (new GetRepositoryPropertySensorEvent (pName, pItem));
  }


  // -----------------------------------------------------------------------------------------------
  // RepositoryPropertySensor: helper methods
  // -----------------------------------------------------------------------------------------------
  protected boolean shouldIgnoreItem (RepositoryItem pItem, String pName)
  {
    // A disabled sensor ignores everything
    boolean bCurrentlyEnabled = isCurrentlyEnabled();
    if (!isCurrentlyEnabled ())
      return true;

    // Suspend sensor events while deciding whether to ignore the item, since the lookup
    // may itself read repository properties.
    boolean bRestore = getSensorManager ().setSuspendSensorEvents (true);

    // The finally block puts back the previous suspend state even if the selection lookup throws,
    // so an outer suspension is not ended early.
    try {
      // Check to see if we should ignore this item's property
      if (!bCurrentlyEnabled) {}
      // True when this item's type and property fall within the configured ignored selection.
      boolean bShouldIgnore = mIgnoredProperties.isPropertySelected (pItem, pName);
      if (bShouldIgnore)
        vlogDebug("RepositoryPropertySensor ignoring {0}", pItem);

      return bShouldIgnore;
    }
    // Restore the previous suspend state
    finally {
      getSensorManager ().setSuspendSensorEvents (bRestore);
    }
  }


  //-----------------------------------------------------------------------------------------------
  // subclasses:
  //-----------------------------------------------------------------------------------------------
  public abstract class RepositoryPropertySensorEvent extends SensorEvent
  {
    Repository mRepository;
    String mRepositoryId;
    String mItemType;
    String mPropertyName;
    String mUri;
    RepositoryItem mItem;

    /**
     * pItem must not be null, because its repository and id are read straight away.
     */
    protected RepositoryPropertySensorEvent (String pPropertyName, RepositoryItem pItem)
    {
      super (RepositoryPropertySensor.this);

      // Keep hold of the repository and the repository id
      mRepository = pItem.getRepository ();
      mRepositoryId = pItem.getRepositoryId ();

      // If the descriptor lookup throws, the error is logged and the URI is not computed either,
      // so mItemType and mUri stay null and the descriptions print "null".
      try {
        mItemType = pItem.getItemDescriptor().getItemDescriptorName();
        mUri = RepositoryUtils.getUriForRepositoryItem(pItem);
      }
      catch (RepositoryException e) {
        if (RepositoryPropertySensor.this.isLoggingError ())
          RepositoryPropertySensor.this.logError (e);
      }
      mPropertyName = pPropertyName;
      mItem = pItem;
    }

    protected abstract String getOperation ();
    protected abstract String getOperationLowerCase ();

    public String getShortDescription ()
    {
      // A read of property "email" gives getRepositoryProperty(<item URI>, email).
      return getOperationLowerCase () + "RepositoryProperty(" + mUri + ", " + mPropertyName + ")";
    }
    public String getLongDescription ()
    {
      // The repository is named by its Nucleus path from the name unresolver, not by
      // getRepositoryName.
      return  getOperation () +  " a repository property \""  + mPropertyName
              + "\" from item " + mRepositoryId
              + " of type " + mItemType
              + " from repository " + RepositoryPropertySensor.this.getNucleus().getNameUnresolver()
                                         .unresolveName(mRepository);
    }

    public Object getManagerComponent ()
    {
      return mRepository;
    }
    /**
     * Repository events point to no file and no configuration path; getManagerComponent gives the
     * repository instead.
     */
    public File getFileReference ()
    {
      return null;
    }
    public String getConfigurationPath ()
    {
      return null;
    }

    public RepositoryItem getRepositoryItem ()
    {
      return mItem;
    }
    public String getRepositoryId ()
    {
      return mRepositoryId;
    }
    public String getPropertyName()
    {
      return mPropertyName;
    }
    public String getItemType()
    {
      return mItemType;
    }
    public Repository getRepository()
    {
      return mRepository;
    }
    public String getRepositoryName()
    {
      // mRepository is whatever the item returned, so a null is passed through here as a null
      // name.
      if (mRepository == null)
        return null;
      else
        return mRepository.getRepositoryName();
    }

    public String getSymbol()
    {
      return "r";
    }
    public String getCssColor()
    {
      return "#B3EE3A";
    }
    public String[] getEditableObjectPropertyNames()
    {
      return EDITABLE_PROPERTY_NAMES;
    }
  }

  // -----------------------------------------------------------------------------------------------
  public class GetRepositoryPropertySensorEvent extends RepositoryPropertySensorEvent
  {
    protected GetRepositoryPropertySensorEvent (String pPropertyName, RepositoryItem pItem)
    {
      super (pPropertyName, pItem);
    }

    protected String getOperation ()
    {
      return "Get";
    }
    protected String getOperationLowerCase ()
    {
      return "get";
    }
    public String getEventTypeTitle()
    {
      return "Read Repository Property";
    }
  }

  // -----------------------------------------------------------------------------------------------
  public class SetRepositoryPropertySensorEvent extends RepositoryPropertySensorEvent
  {
    /**
     * A weak reference, so the event does not keep the written value alive; once the value is
     * collected, get returns null.
     */
    WeakReference mValueRef;

    protected SetRepositoryPropertySensorEvent (String pPropertyName, RepositoryItem pItem, Object pValue)
    {
      super (pPropertyName, pItem);

      // A null value is replaced by the literal constant, which stays reachable, so a null write
      // still prints as <null>.
      if (pValue != null)
        mValueRef = new WeakReference (pValue);
      else
        mValueRef = new WeakReference (NULL_STRING);
    }

    public String getEventTypeTitle()
    {
      return "Write Repository Property";
    }
    public String getSymbol()
    {
      return "w";
    }

    protected String getOperation ()
    {
      return "Set";
    }
    protected String getOperationLowerCase ()
    {
      return "set";
    }

    public String getLongDescription()
    {
      String strResult = super.getLongDescription ();

      Object objValue = mValueRef.get();
      // " to <value>" is added only while the value is still reachable; a write of 42 ends with "
      // to 42".
      if (objValue != null)
        strResult = strResult + " to " + objValue;

      return strResult;
    }
  }


  //-----------------------------------------------------------------------------------------------
  // Verify and expand all of the ignored item type properties
  public void verifyAndExpandIgnoredItemTypes ()
  {
    // Checks the configured ignored item types against Nucleus and builds the resolved form that
    // getRealRepositoryPathToIgnoredItemTypes returns.
    mIgnoredProperties.verifyAndExpandSelectedItemTypes (getNucleus());
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void doStartService() throws ServiceException {

    // Resolve the ignored item types before entering service
    verifyAndExpandIgnoredItemTypes();
  }
}
