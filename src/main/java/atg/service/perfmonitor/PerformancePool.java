package atg.service.perfmonitor;

import java.util.Vector;

/**
 * This class defines a no-loss object pool for frequently allocated objects.
 * The pool initially contains initialSize elements of className. If there are
 * no objects left, new objects are created by the createObject method.
 **/
public class PerformancePool {
  /** $Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerformancePool.java#2 $$Change: 651448 $ */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerformancePool.java#2 $$Change: 651448 $";

  // Initial size
  int mInitialSize = 0;

  // Pool class
  private Class mClass = null;

  // Data vector
  private Vector mObjects = null;

  /**
   * Constructs a performance pool with the given class name and initial size.
   * 
   * @param pClassName
   *        class name.
   * @param pInitialSize
   *        initial size.
   */
  public PerformancePool(final String pClassName, final int pInitialSize) throws ClassNotFoundException {
    mInitialSize = pInitialSize;
    // A bad class name throws ClassNotFoundException, which doStartService turns into a failed
    // start.
    mClass = Class.forName(pClassName);
    mObjects = new Vector(mInitialSize);

    // Instances that cannot be created are skipped, so the pool may start smaller than
    // pInitialSize.
    for (int i = 0; i < mInitialSize; ++i) {
      try {
        mObjects.addElement(createObject());
      } catch (InstantiationException e) {
      } catch (IllegalAccessException e) {
      }
    }
  }

  /**
   * Generates a new object of pooled class.
   * 
   * @return
   *        A new instance of the pooled class.
   */
  public Object createObject() throws InstantiationException, IllegalAccessException {
    return mClass.newInstance();
  }

  /**
   * Ensures that the given object matched the object used by this object pool.
   * 
   * @param pObject
   *        object
   * @return
   *        True if the pObject is an instance of this object's pool object.
   */
  public boolean validateObjectType(final Object pObject) {
    return mClass.isInstance(pObject);
  }

  /**
   * Extracts an object from data Vector.
   * 
   * <p> It first tries to extract an object from the Vector, and failing that,
   * grows the pool by a quarter of its initial size and returns one of the new
   * objects to the caller.
   * 
   * @return
   *        Next object in data Vector or a generated object.
   */
  public Object getObject() {
    Object object = null;

    try {
      synchronized (mObjects) {
        // An empty Vector makes elementAt(0) throw ArrayIndexOutOfBoundsException, which serves as
        // the empty-pool signal.
        object = mObjects.elementAt(0);
        mObjects.removeElementAt(0);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // The number of operations may exceed the size of the initial pool,
      // so the pool grows to have new objects available.

      synchronized (mObjects) {
        // The pool grows by a quarter of its initial size, and by at least one: 100 gives 25, 2
        // gives 1, and 1 gives max(1, 0) = 1. There is no upper bound.
        long allocSize = Math.max(1L, Math.round(mInitialSize * 0.25));
        Exception createError = null;
        for (long i = 0; i < allocSize; i++) {
          try {
            mObjects.addElement(createObject());
          } catch (InstantiationException ex) {
            createError = ex;
          } catch (IllegalAccessException ex) {
            createError = ex;
          }
        }

        if (mObjects.isEmpty() && createError != null) {
          throw new IllegalStateException("Unable to create pooled object of " + mClass.getName(), createError);
        }

        object = mObjects.elementAt(0);
        mObjects.removeElementAt(0);
      }
    }

    return object;
  }

  /**
   * Adds an object to the list of data elements in the Vector, provided the
   * object is of the correct type. Resetable objects are reset first.
   * 
   * @param pObject
   *        object
   */
  public void returnObject(final Object pObject) {
    // Objects of another type are dropped silently. Accepted ones are reset and appended at the
    // end, while getObject takes from the front.
    if (validateObjectType(pObject)) {
      if (pObject instanceof Resetable) {
        ((Resetable) pObject).reset();
      }

      mObjects.addElement(pObject);
    }
  }
}
