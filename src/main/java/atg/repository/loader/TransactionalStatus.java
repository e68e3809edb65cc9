package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

/**
 * Status of a transaction: committed or rolled back.
 */
public class TransactionalStatus
  extends atg.core.util.Enum
{
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/TransactionalStatus.java#2 $$Change: 651448 $";

  //const. declaration
  public static final TransactionalStatus COMMITTED = new TransactionalStatus("COMMITTED", 0);
  /**
   * Ordinals start at 0 in declaration order and must stay distinct when constants are added.
   */
  public static final TransactionalStatus ROLLED_BACK = new TransactionalStatus("ROLLED_BACK", 1);

  //register editor
  static
  { PropertyEditorManager.registerEditor( TransactionalStatus.class, TransactionalStatusEditor.class ); }

  
  /**
   * Private, so COMMITTED and ROLLED_BACK are the only instances.
   */
  private TransactionalStatus(String pName, int pOrdinal){
    super(pName, pOrdinal);
    
  }

  /**
   * Return an iterator over all declared instances.
   */
  public static Iterator getIterator()
  { return iterator( TransactionalStatus.class ); }

  /**
   * Called by Object.readResolve() method
   */    
  protected Object readResolve() throws ObjectStreamException
  { return super.readResolve(); }
    
  

  /** 
   * EnumEditor for TransactionalStatus
   */
  public static class TransactionalStatusEditor extends atg.core.util.Enum.EnumEditor {

    /**
    * @see atg.core.util.Enum.EnumEditor#getEnumClass()
    */
    public Class getEnumClass() {
      // Binds the registered editor to this class's constants.
      return TransactionalStatus.class;
    }
  }
 
}
