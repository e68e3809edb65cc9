package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

//--------------------------------------------------------------------------

/**
 * An enumerate class that contains status values for executing jobs.
 */
public class JobStatus extends atg.core.util.Enum {
  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobStatus.java#2 $$Change: 651448 $";

  // static instances
  public static final JobStatus PENDING = new JobStatus ("PENDING", 0);
  /**
   * The int values 0 to 4 are distinct across the five statuses.
   */
  public static final JobStatus RUNNING = new JobStatus ("RUNNING", 1);
  public static final JobStatus FAILED = new JobStatus ("FAILED", 2);
  public static final JobStatus COMPLETE = new JobStatus ("COMPLETE", 3);
  public static final JobStatus CANCELLED = new JobStatus ("CANCELLED", 4);

  /**
   * return the string values of this Status object.
   */
  public String getStatus() {
    return toString();
  }

  /**
   * register a property editor for this class so we can set
   * JobStatus objects from a string value.
   */
  static {
    // Runs when the class is initialized, so string property values can be converted to JobStatus.
    PropertyEditorManager.registerEditor (JobStatus.class,
      JobStatusEditor.class);
  }

  /**
   * Create a new JobStatus field value. This private constructor is
   * used by this class for static fields.
   * 
   * @param pName
   *          name of this field.
   * @param pValue
   *          value of this field.
   */
  private JobStatus (String pName, int pValue) {
    // The constructor is private, so these five instances are the only JobStatus values.
    super (pName, pValue);
  }

  /**
   * This method returns an iterator which iterates over all of the
   * elements.
   */
  public static Iterator getIterator() {
    // Iterates only over the instances created for JobStatus.
    return iterator(JobStatus.class);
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
   * contain JobStatus instances as values.
   */
  public static class JobStatusEditor extends atg.core.util.Enum.EnumEditor {
    @Override
    public Class getEnumClass() {
      return JobStatus.class;
    }
  }

}
