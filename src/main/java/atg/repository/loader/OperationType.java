package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

//--------------------------------------------------------------------------

/**
 * An enumerate class that contains static instances that describe
 * the three operation types that the ATG Data Anywhere Loader
 * recognizes.
 */
public class OperationType extends atg.core.util.Enum {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/OperationType.java#2 $$Change: 651448 $";

  // static instances
  public static final OperationType ADD = new OperationType ("ADD", 0);
  /**
   * The int values 0 to 2 are distinct across the three operations.
   */
  public static final OperationType UPDATE = new OperationType ("UPDATE", 1);
  public static final OperationType REMOVE = new OperationType ("REMOVE", 2);

  /**
   * register a property editor for this class so we can set
   * OperationType objects from a string value.
   */
  static {
    // Runs when the class is initialized, so string property values can be converted to
    // OperationType.
    PropertyEditorManager.registerEditor (OperationType.class,
      OperationTypeEditor.class);
  }

  /**
   * Create a new OperationType field value. This constructor is
   * used by this class for static fields.
   * 
   * @param pName
   *          name of this field.
   * @param pValue
   *          value of this field.
   */
  public OperationType (String pName, int pValue) {
    // Unlike JobStatus, the constructor is public, so instances other than ADD, UPDATE and REMOVE
    // can be created.
    super (pName, pValue);
  }

  /**
   * This method returns an iterator which iterates over all of the
   * elements.
   */
  public static Iterator getIterator() {
    // Iterates only over the instances created for OperationType.
    return iterator(OperationType.class);
  }

  /**
   * Allow for serialization without corrupting the static instances.
   */
  @Override
  protected Object readResolve() throws ObjectStreamException {
    return super.readResolve();
  }

  /**
   * Property Editor implementation that handles properties which
   * contain OperationType instances as values.
   */
  public static class OperationTypeEditor extends atg.core.util.Enum.EnumEditor {
    @Override
    public Class getEnumClass() {
      return OperationType.class;
    }
  }

}
