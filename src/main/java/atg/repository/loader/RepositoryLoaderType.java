/*
 * Defines a fixed set of loader-type constants, each built from a name and an ordinal through the
 * atg.core.util.Enum base class. The static block registers the nested editor with
 * java.beans.PropertyEditorManager, so bean property code can turn text into these constants.
 * getIterator and readResolve hand their work to the base class.
 */
package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

/**
 *  Specifies the type of a repository loader.
 *
 */
public class RepositoryLoaderType
  extends atg.core.util.Enum
{

  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/RepositoryLoaderType.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // property: PropertyEditor
  static
  { PropertyEditorManager.registerEditor( RepositoryLoaderType.class, RepositoryLoaderTypeEditor.class ); }

  //-------------------------------------
  
  public static final RepositoryLoaderType DATALOADER = new RepositoryLoaderType("DATALOADER", 0);
  /**
   * The two constants use ordinals 0 and 1, and each name is the same as its field name.
   */
  public static final RepositoryLoaderType XML2REPOSITORY = new RepositoryLoaderType("XML2REPOSITORY", 1);
  
  /**
   * The constructor is private, so no code outside this class can create more instances.
   */
  private RepositoryLoaderType(String pName, int pOrdinal)
  {
    super(pName, pOrdinal);
  }

  /**
     * Return an iterator over all declared instances.
     */

    public static Iterator getIterator()
      { return RepositoryLoaderType.iterator(RepositoryLoaderType.class); }

  /**
     * Called by Object.readResolve() method
     */    protected Object readResolve() throws ObjectStreamException
      { return super.readResolve(); }
    
    //-------------------------------------
    // Property Editor --- 
    public static class RepositoryLoaderTypeEditor extends EnumEditor {

      /**
       * @see atg.core.util.Enum.EnumEditor#getEnumClass()
       */
      public Class getEnumClass() {
        // Ties the nested editor, which the static block registers, to this class.
        return RepositoryLoaderType.class;
      }
    }
    
}
