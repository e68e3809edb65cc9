package atg.service.configurationreporter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *
 * SingleValueProperties are name/value tuples that hold
 * information about properties from the repository repositories
 * that are single-valued properties. All property values are, in
 * fact, stored and transported as string objects. if the property
 * source is a repository, the type is stored as well.
 * @beta 
 */
class SingleValueProperty implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/SingleValueProperty.java#2 $$Change: 651448 $";

	/** Version number for serialization */
	static final long serialVersionUID = 1172868658665124889L;

    /**
     * Fields are public as well as exposed through setters, so nothing constrains their values.
     */
    public
    String mName;

    public
    String mValue;

    public
    String mType;

    public SingleValueProperty(String pName, String pValue, String pType) {
      mName = pName;
      mValue = pValue;
      mType = pType;
    }

    /**
     * All three fields stay null.
     */
    public SingleValueProperty() {
    }

    public void setName(String pName) {
      mName = pName;
    }

    public String getName() {
      return mName;
    }

    public void setValue(String pValue) {
      mValue = pValue;
    }

    public String getValue() {
      return mValue;
    }

    public void setType(String pType) {
      mType = pType;
    }

    public String getType() {
      return mType;
    }

    @Override
    public String toString() {
      // The type is left out. For example, name port with value 8080 prints port 8080, and null
      // parts print as null.
      return getName() + " " + getValue();
    }

    private void writeObject(ObjectOutputStream pOut)
      throws IOException, ClassNotFoundException {
      // Default serialization writes name, value and type, so serialVersionUID must stay fixed for
      // existing streams to load.
      pOut.defaultWriteObject();
    }

    private void readObject(ObjectInputStream pIn)
      throws IOException, ClassNotFoundException {
      // A ClassNotFoundException is swallowed, and any fields not restored stay null.
      try
      {
        pIn.defaultReadObject();
      }
      catch(ClassNotFoundException cnfe)
      {
        // ignored
      }
    }
  }
