package atg.naming;

import java.util.EventObject;

/**
 * This represents a NameContext binding or unbinding event.
 */
public class NameContextBindingEvent extends EventObject {
  /**
   * A fixed serialVersionUID keeps events serialized before a recompile readable afterward.
   * Changing it breaks deserialization of stored events.
   */
  static final long serialVersionUID = 3357549008242110057L;

  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameContextBindingEvent.java#2 $$Change: 651448 $";
  //---------------------------------------------------------------------------

    String mName;
    Object mElement;


    /**
     * The context becomes the EventObject source, and EventObject throws IllegalArgumentException
     * on a null source, so pNameContext must not be null.
     */
    public NameContextBindingEvent(String pName, Object pElement, NameContext pNameContext) {
        super(pNameContext);
        mName = pName;
        mElement = pElement;
    }

    //---------------------------------------------------------------------------
    /**
     * Returns the name of the NameContext element being bound or unbound.
     */
    public String getName() {
        return mName;
    }

    //---------------------------------------------------------------------------
    /**
     * Returns the object being bound or unbound.
     */
    public Object getElement() {
        return mElement;
    }

    //---------------------------------------------------------------------------
    /**
     * Returns the name context that is raising the event.
     */
    public NameContext getNameContext() {
        // This cast always succeeds, because the constructor accepts only a NameContext as the
        // source.
        return (NameContext)getSource();
    }

} // NameContextBindingEvent
