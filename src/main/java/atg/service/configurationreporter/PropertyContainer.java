package atg.service.configurationreporter;

import atg.nucleus.logging.ApplicationLogging;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * The properties of one component, as a configuration report holds them:
 * the component's name, a table of property name to property (a
 * SingleValueProperty, a MultiValueProperty or a value), and the state of
 * the collection (0 not read, 1 the component could not be resolved, 2
 * read).
 */
public abstract class PropertyContainer implements Serializable {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/PropertyContainer.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 1L;

  String mName;
  Hashtable mPropertyTable = new Hashtable();
  int mState;
  transient ApplicationLogging mLogging;

  public PropertyContainer() {
  }

  public PropertyContainer(ApplicationLogging pLogging) {
    mLogging = pLogging;
  }

  /** The Nucleus name of the component */
  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  /** Property name -> property */
  public Hashtable getPropertyTable() { return mPropertyTable; }
  public void setPropertyTable(Hashtable pPropertyTable) { mPropertyTable = pPropertyTable; }

  public int getState() { return mState; }
  public void setState(int pState) { mState = pState; }

  public ApplicationLogging getLogging() { return mLogging; }
  public void setLogging(ApplicationLogging pLogging) { mLogging = pLogging; }

  /** Logs to the container's logging, if it logs debug messages */
  protected void logDebug(String pMessage) {
    if (mLogging != null && mLogging.isLoggingDebug())
      mLogging.logDebug(pMessage);
  }

  /** Reads the component's properties into the table */
  public abstract void populate();

  /**
   * @return property name -> difference, for the properties whose values
   *  differ in the other container
   */
  public abstract Hashtable compareTo(PropertyContainer pOtherPropertyContainer);

  /** Writes the container in the report format */
  public abstract void output(PrintWriter pPrintWriter);
}
