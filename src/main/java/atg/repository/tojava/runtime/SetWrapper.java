package atg.repository.tojava.runtime;

import java.util.Set;

/**
 * This class adapts the RIDs returned by the repository API into
 * RepositoryItemWrappers.
 */
public class SetWrapper 
  extends CollectionWrapper
  implements Set
{

  /** Class Version string */
  public static String 
    CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/SetWrapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  Set mWrappedSet;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Create a new SetWrapper.
   * @param pWrapped The underlying Set
   * @param pFactory the factory to use for wrapping RIDs
   * @param pElementType The declared type for the Set
   */
  public SetWrapper(Set pWrapped, 
                    RepositoryItemObjectFactory pFactory, 
                    Class pElementType) 
  {
    // The superclass holds the set as its wrapped collection, with the same factory and element
    // type checks.
    super (pWrapped, pFactory, pElementType, "Set");
    // This keeps a Set-typed reference to the same object that was handed to the superclass, so
    // both refer to one underlying set.
    mWrappedSet = pWrapped;
  }

  //-------------------------------------
}
