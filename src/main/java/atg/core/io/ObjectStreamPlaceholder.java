package atg.core.io;

import java.io.Serializable;

/** A placeholder for object streams.  Use to replace references in a
 *   java.io.ObjectOutputStream and java.io.ObjectInputStream*/
public class ObjectStreamPlaceholder implements Serializable {
    //-------------------------------------
    /** Generated field(s) ID **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/ObjectStreamPlaceholder.java#2 $$Change: 651448 $";
  //-------------------------------------
      int mPlaceholderValue;

    /**
     * The int is the only instance state this class adds and writes when serialized; what it
     * refers to is left to the streams that substitute this object.
     */
    public int getPlaceholderValue() {
        return mPlaceholderValue;
    }

    public void setPlaceholderValue(int pPlaceholderValue) {
        mPlaceholderValue = pPlaceholderValue;
    }

    public ObjectStreamPlaceholder(int pPlaceholderValue) {
        mPlaceholderValue = pPlaceholderValue;
    }
}
