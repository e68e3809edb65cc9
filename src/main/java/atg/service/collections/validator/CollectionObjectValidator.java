package atg.service.collections.validator;

/**
 * Returning false marks the object for removal from the collection being validated. Any object
 * type the collection holds may be passed.
 */
public interface CollectionObjectValidator
{
        // class version string
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/validator/CollectionObjectValidator.java#2 $$Change: 651448 $";


      //-------------------------------------
      /**
       *  Should return true to indicate that the passed-in object is "valid";
       *  should return false if the passed-in object is to be
       *  removed from the collection when the validation is performed.
       *
       * @param pObject - the object instance that is being validated
       * @return true to indicate that object is valid
       *         false to indicate that object is invalid, and therefore
       *         to be removed from collection.
       */
      public boolean validateObject (Object pObject);
}
