/*
 * Lists six policies for how a content item's repository id is obtained and whether its path is
 * stored, as atg.core.util.Enum constants with ordinals 0 to 5. A static block registers the
 * nested editor with PropertyEditorManager, so a policy can be given as text wherever bean
 * properties are converted. getIterator and readResolve hand their work to the base class.
 */
package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

/**
 * Is the item property being supplied by content
 *
 */
public class UpdatePropertyConfiguration extends atg.core.util.Enum
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/UpdatePropertyConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------

  //const. declaration
  public static final UpdatePropertyConfiguration CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP = new UpdatePropertyConfiguration("CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP", 0);
  /**
   * Ordinals run from 0 to 5 in declaration order with no gaps, and each name is the same as its
   * field name.
   */
  public static final UpdatePropertyConfiguration CONTENT_DEFINED_ID_AND_NO_PATH_PROP = new UpdatePropertyConfiguration("CONTENT_DEFINED_ID_AND_NO_PATH_PROP", 1);
  public static final UpdatePropertyConfiguration CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP = new UpdatePropertyConfiguration("CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP", 2);
  public static final UpdatePropertyConfiguration GENERATED_ID_AND_NO_PATH_PROP = new UpdatePropertyConfiguration("GENERATED_ID_AND_NO_PATH_PROP", 3);
  public static final UpdatePropertyConfiguration GENERATED_ID_AND_NAMED_PATH_PROP = new UpdatePropertyConfiguration("GENERATED_ID_AND_NAMED_PATH_PROP", 4);
  public static final UpdatePropertyConfiguration ID_EQUALS_FILE_PATH = new UpdatePropertyConfiguration("ID_EQUALS_FILE_PATH", 5);

  //register editor
  static
  { PropertyEditorManager.registerEditor( UpdatePropertyConfiguration.class, 
                                          UpdatePropertyConfigurationEditor.class ); }

  
  /**
   * Unlike the other enums in this package, this constructor is public, so code elsewhere can
   * create instances beyond the six constants.
   */
  public UpdatePropertyConfiguration(String pName, int pOrdinal){
    super(pName, pOrdinal);
    
  }

  /**
   * Return an iterator over all declared instances.
   */
  public static Iterator getIterator()
  { return iterator( UpdatePropertyConfiguration.class ); }

  /**
   * Called by Object.readResolve() method
   */    
  protected Object readResolve() throws ObjectStreamException
  { return super.readResolve(); }
    

 /** 
  * EnumEditor for UpdatePropertyConfiguration
  */
  public static class UpdatePropertyConfigurationEditor extends EnumEditor {

    /**
     * @see atg.core.util.Enum.EnumEditor#getEnumClass()
     */
    public Class getEnumClass() {
      // Ties the editor registered in the static block to this class.
      return UpdatePropertyConfiguration.class;
    }
  }
}
