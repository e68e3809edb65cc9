package atg.service.configurationreporter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The <code>Representation</code> class holds a snapshot of the information
 * about an environment in one configuration path. This type of information
 * consists of:
 * 
 *     <p/>
 * 
 *     <ol>
 * 
 * <li>
 * 
 *         A <code>Hashtable</code> of the component -> property mapping that
 * 
 *         represents the entire repository in a single configuration path.
 * 
 *         The components are keys in a table, and the values associated with
 * 
 *         the keys are theirs properties. The properties are instances of
 * 
 *         <code>PropertyContainer</code>.
 * 
 *         </li>
 * 
 * <li>
 * 
 *         The system jvm properties captured for this Snapshot.
 * 
 *         </li>
 * 
 * <li>
 * 
 *         The configuration path that has been represented. If it is required
 * 
 *         that the entire configuration should be mapped then more than one
 * 
 *         table should be generated.
 * 
 *         </li>
 * 
 *     </ol>
 * 
 * @beta 
 */

public class Representation implements Serializable {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/Representation.java#2 $$Change: 651448 $";

	
	/** Version number for serialization */
	static final long serialVersionUID = 2498004588348450256L;
	
	/**
     * System Properties holder.
     */
    public Properties mSystemProperties;
	
    /**
     * Configuration path holder.
     */
    public String mConfigurationPath;

    /**
     * Component property table holder.
     */
    public Hashtable mComponentPropertyTable;

    /**
     * Empty constructor
     */
	  public Representation() {
        // Only the component table is created here. System properties and configuration path stay
        // null until they are set.
        mComponentPropertyTable = new Hashtable();
	  }

    /**
     * Full constructor
     */
    public Representation(Hashtable pComponentPropertyTable,
                            Properties pSystemProperties,
                            String pConfigurationPath)
    {
        // The arguments are stored by reference, so later changes made by the caller show up here.
        mComponentPropertyTable = pComponentPropertyTable;
        mSystemProperties = pSystemProperties;
        mConfigurationPath = pConfigurationPath;
    }

    /**
     * Full set for System Properties
     */
	  public void setSystemProperties(Properties pSystemProperties) {
      mSystemProperties = pSystemProperties;
    }

    /**
     * Full get for System Properties
     */
	  public Properties getSystemProperties() {
      return mSystemProperties;
    }
    /**
     * Full set for configuration path
     */
	  public void setConfigurationPath(String pConfigurationPath) {
      mConfigurationPath = pConfigurationPath;
    }

    /**
     * Full get for configuration path
     */
	  public String getConfigurationPath() {
      return mConfigurationPath;
    }

    /**
     * Full set for Component Property Hashtable
     */
	  public void setComponentPropertyTable(Hashtable pComponentPropertyTable) {
      mComponentPropertyTable = pComponentPropertyTable;
    }

    /**
     * Full get for Components Property Hashtable
     */
	  public Hashtable getComponentPropertyTable() {
      return mComponentPropertyTable;
    }

    /**
     * Exactly three objects are written, in this order: table, properties, path. readObject must
     * read them in the same order. serialVersionUID must stay fixed for existing streams to load.
     */
    private void writeObject(ObjectOutputStream pOut)
      throws IOException, ClassNotFoundException {
      pOut.writeObject(mComponentPropertyTable);
      pOut.writeObject(getSystemProperties());
      pOut.writeObject(getConfigurationPath());
    }

    /**
     * Objects are read back in write order, and a null written is read back as null. A stream with
     * different contents fails the casts with ClassCastException.
     */
    private void readObject(ObjectInputStream pIn)
      throws IOException, ClassNotFoundException {
      setComponentPropertyTable((Hashtable)pIn.readObject());
      setSystemProperties((Properties)pIn.readObject());
      setConfigurationPath((String)pIn.readObject());
    }
}
