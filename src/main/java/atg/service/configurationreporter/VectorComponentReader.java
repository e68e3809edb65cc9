package atg.service.configurationreporter;

import atg.nucleus.logging.ApplicationLogging;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class retrieves a set of components from a <CODE>Vector</CODE>
 * and creates a container for each component.
 */

public class VectorComponentReader extends ComponentReader {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/VectorComponentReader.java#2 $$Change: 651448 $";
  
  /**
   * Sets the vector containing names of components for which this
   * class will construct containers.
   *
   * @param pComponentNamesVector A Vector containing the names of all of the components
   */

  public void setComponentNamesVector(Vector pComponentNamesVector) {
    mComponentNamesVector = pComponentNamesVector;
  }

  /**
   * Gets the vector containing names of components for which this
   * class will construct containers.
   *
   * @return A Vector containing the names of all of the components
   */

  public Vector getComponentNamesVector() {
    return mComponentNamesVector;
  }

  /**
   * This is package-visible and may be replaced at any time. construct() reads whichever vector is
   * set when it runs.
   */
  Vector mComponentNamesVector = null;

  /**
   * Creates a <CODE>VectorComponentReader</CODE> object from a
   * <CODE>Vector</CODE> object of component names, a <CODE>ContainerFactory</CODE>
   * object and a <CODE>Builder</CODE> object.
   *
   * @param pComponentNamesVector A <CODE>Vector</CODE> of component names.
   * @param pContainerFactory A <CODE>ContainerFactory</CODE> implementation.
   * @param pBuilder A <CODE>Builder</CODE> implementation used as a
   * 	construction factory.
   */

  public VectorComponentReader(Vector pComponentNamesVector, ContainerFactory pContainerFactory, Builder pBuilder) {
    super(pBuilder, pContainerFactory);
    mComponentNamesVector = pComponentNamesVector;
  }

  /**
   * Creates a <CODE>VectorComponentReader</CODE> object from a
   * <CODE>Vector</CODE> object of component names, a
   * <CODE>ContainerFactory</CODE> object,
   * a <CODE>Builder</CODE> object and a <CODE>ApplicationLogging</CODE> object.
   * <p>
   * Use this constructor to pass in a different entity for application
   * logging.
   *
   * @param pComponentNamesVector A <CODE>Vector</CODE> of component names.
   * @param pContainerFactory A <CODE>ContainerFactory</CODE> implementation.
   * @param pBuilder A <CODE>Builder</CODE> implementation used as a
   * 	construction factory.
   * @param pLogging A <CODE>ApplicationLogging</CODE> implementation
   * that provides message logging facilities.
   */

  public VectorComponentReader(Vector pComponentNamesVector, ContainerFactory pContainerFactory, Builder pBuilder, ApplicationLogging pLogging) {
    super(pBuilder, pContainerFactory, pLogging);
    mComponentNamesVector = pComponentNamesVector;
  }

  /**
   * Constructs a component container for every component name
   * represented in the list of components passed to the class.
   *
   * @exception BadEnvironmentException if the component names vector is null
   */

  @Override
  public void construct() throws BadEnvironmentException {
    // The debug line runs before the null check, so a null vector is logged as null just before
    // the exception.
    if (mLogging.isLoggingDebug())
      mLogging.logDebug("VectorComponentReader attempting to read vector " + mComponentNamesVector);

    // A null vector fails fast. An empty vector is valid and builds no containers.
    if (mComponentNamesVector == null) {
      throw new BadEnvironmentException ("VectorComponentReader cannot read from vector source which is null");
    }

    try {
      PropertyContainer container;
      String token = null;
      Enumeration e = mComponentNamesVector.elements();

      while (e.hasMoreElements()) {
      // Each element is cast to String. A non-String element raises ClassCastException, which the
      // catch below handles.
      token = (String) e.nextElement();
        // This builds one container per name, in vector order. Each container is handed to the
        // builder before the next one is created.
        container = mContainerFactory.create(token);
        mBuilder.createContainer(container);
      }
    }
    catch (Exception ex) {
      // Any exception ends the loop. Later names are skipped, and containers already built stay
      // with the builder. The exception is logged and construct() reports the failure.
      if (mLogging.isLoggingError())
        mLogging.logError("VectorComponentReader Exception reading components ", ex);
      throw new BadEnvironmentException("VectorComponentReader Exception reading components " + ex);
    }

  }
}
