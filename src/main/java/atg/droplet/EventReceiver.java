package atg.droplet;

import java.util.Properties;

/**
 * Describes a form element that receives values when a form is submitted:
 * its name, property path, default and submit values, and the converter
 * used for its value.
 */
public interface EventReceiver
{
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/EventReceiver.java#2 $$Change: 651448 $";

  /**
   * @return the default value of the element
   */
  String getDefault();

  /**
   * Gets the value submitted for this element.
   * @return the submit value string
   */
  String getSubmitValue();

  /**
   * @return the name of this element
   */
  String getName();

  /**
   * Gets the property path of this element.
   * @return the property path
   */
  String getPropertyPath();

  /**
   * Names of the elements of the property path, as stored by setPathNames.
   */
  String[] getPathNames();

  /**
   * Sets the names of the elements of the property path.
   * @param pathNames An array of path names.
   */
  void setPathNames(String[] pathNames);

  /**
   * Dimension values for each element of the property path, as stored by setPathDims.
   */
  int[][] getPathDims();

  /**
   * Sets the dimensions of the elements of the property path.
   * @param pathDims Dimension values for each item in the path
   */
  void setPathDims(int[][] pathDims);

  String getComponentPath();
  
  /**
   * @return true if the element is an image
   */
	boolean isImage();
  
  /**
   * The converter applied to this element's value; its arguments come from getConverterArgs.
   */
  TagConverter getConverter();
  
  /** 
   * Gets the Properties object that holds the converter arguments as name, value pairs.
   * @return the converter arguments
   */
  Properties getConverterArgs();
}
