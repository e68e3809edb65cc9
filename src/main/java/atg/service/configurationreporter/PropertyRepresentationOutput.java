package atg.service.configurationreporter;

import atg.core.util.ArraySorter;
import atg.xml.comment.CommentedXMLTreePrinter;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * <p>This class will write the file called &lt;pRepositoryName&gt; with the
 * output of the &lt;pPropertyRepresentation&gt;. This class will write a
 * file with the representation of the component properties of the
 * configuration.</p>
 * @beta 
 */
public class PropertyRepresentationOutput {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/PropertyRepresentationOutput.java#2 $$Change: 651448 $";

  // PUBLIC CONSTANTS
  public static final String REPOSITORY_TAG = "<repository>";
  /**
   * Start and end tags are paired; output(String) wraps the whole document in this pair.
   */
  public static final String REPOSITORY_END_TAG = "</repository>";
  public static final String REPOSITORY_COMPONENT_LIST_TAG = 
                                            "<component_list>";
  public static final String REPOSITORY_COMPONENT_LIST_END_TAG = 
                                            "</component_list>";
  public static final String REPOSITORY_COMPONENT_TAG = "<component>";
  public static final String REPOSITORY_COMPONENT_END_TAG = "</component>";
  public static final String REPOSITORY_PATH_TAG =
                                            "<path>";
  public static final String REPOSITORY_PATH_END_TAG = "</path>";
  public static final String REPOSITORY_SYSTEM_PROPERTIES_TAG =
                                            "<system_properties>";
  public static final String REPOSITORY_SYSTEM_PROPERTIES_END_TAG =
                                            "</system_properties>";
  public static final String REPOSITORY_ITEM_TAG = "<item>";
  public static final String REPOSITORY_ITEM_END_TAG = "</item>";

  public static final String NO_MATCHING_COMPONENT_LIST =
    "<list NAME = \"NO_MATCHING_COMPONENTS\">";
  public static final String MATCHING_COMPONENT_LIST =
    "<list NAME = \"MATCHING_COMPONENTS\">";
  public static final String END_LIST = "</list>";
  public static final String NAMED_COMPONENT_START = "<component NAME=\"";
  public static final String NAMED_COMPONENT_END = "\">";

  // MEMBER VARIABLES
  //
  PropertyRepresentation mPropertyRepresentation;

  // Default OutputPolicy: All true
  OutputPolicy mOutputPolicy = new OutputPolicy(true);

  // CONSTRUCTOR
  //
  /**
   * Constructor
   */
  public PropertyRepresentationOutput(PropertyRepresentation pPropertyRepresentation,
                              OutputPolicy pOutputPolicy)
  {
    // This replaces the all-true default. A null policy passed here makes printComponentList list
    // each component by name only, without its property lines.
    mPropertyRepresentation = pPropertyRepresentation;
    mOutputPolicy = pOutputPolicy;
  }

  // PRIVATE UTILITY METHODS
  //
  Object[] convertHashtableKeysToArray(Hashtable pTable ) {
    // Keys are copied into an array sized from size(), so the table must not change while the copy
    // runs.
    int index = 0;
    Enumeration e = pTable.keys();
    Object[] array = new Object[pTable.size()];

    while (e.hasMoreElements()){
      array[index++] = e.nextElement();
    }

    return array;
  }

  // PRIVATE BODY-PRINTING UTILITY METHODS
  //
  protected void printComponentList(PropertyRepresentation pPropertyRepresentation,
                                    RepresentationType pType,
                                    PrintWriter pOut)
  {
    // This is the component part
    pOut.println(pType.getNameTag());

    // Now we get the component list
    Hashtable componentPropertyTable1 =
      pPropertyRepresentation.getComponentPropertyTable();
    // Keys are sorted with ArraySorter's StringSortOrder, so the order of components does not
    // depend on Hashtable order.
    Object[] componentArray = convertHashtableKeysToArray(componentPropertyTable1);

    componentArray = ArraySorter.sort (componentArray, new ArraySorter.StringSortOrder());

    // If the sorted array is null, only the list's start and end tags are written.
    if(componentArray != null)
    {
      for (int componentIndex  = 0;
           componentIndex  < componentArray.length;
           componentIndex++ )
      {
        Object key = componentArray[componentIndex];
        Object valuePropertyContainer = componentPropertyTable1.get(key);
        pOut.println ("<component NAME=\"" + key + "\">");
        
        // Property lines are written only when a policy exists and asks for them. Otherwise each
        // component is an empty element carrying its name.
        if(mOutputPolicy != null &&
           mOutputPolicy.getOutputComponentProperties() == true)
        {
          // cast to a PropertyContainer
          PropertyContainer p =
            (PropertyContainer) valuePropertyContainer;

          // The value was cast to PropertyContainer above, and any other type throws
          // ClassCastException. Properties inside a component follow Hashtable order and are not
          // sorted.
          Hashtable propertyTable = p.getPropertyTable();
          Enumeration enumProperties = propertyTable.keys();

          while (enumProperties.hasMoreElements()){
            Object keyObject = enumProperties.nextElement();
            Object valueObject = propertyTable.get(keyObject);

            // Each value is quoted inside the element text. For example, name port with value 8080
            // gives <property NAME="port">"8080"</property>.
            pOut.println("<property NAME=\"" + keyObject.toString() + "\">" +
                         "\"" + CommentedXMLTreePrinter.escape(valueObject.toString(), false) + "\"" +
                         "</property>");
          }
        }
        pOut.println("</component>");
      }
    }

    pOut.println(pType.getNameEndTag());
  } // printComponentList()

  /**
   * Writes the configuration path, then the JVM system properties, then the sorted component list,
   * all inside pType's tags.
   */
  protected void printRepresentationEnvironment(PropertyRepresentation pPropertyRepresentation,
                                                RepresentationType pType,
                                                PrintWriter pOut)
  {
    // This is the component part
    pOut.println(pType.getNameTag());

    // for each configuration path
    pOut.println(REPOSITORY_PATH_TAG);
    // Only one path item is written, and a null path prints as the text null.
    pOut.println(REPOSITORY_ITEM_TAG + pPropertyRepresentation.getConfigurationPath()
        + REPOSITORY_ITEM_END_TAG);
    pOut.println(REPOSITORY_PATH_END_TAG);

    // for the system JVM properties
    pOut.println(REPOSITORY_SYSTEM_PROPERTIES_TAG); // begins <system_properties>

    // first, list the properties
    Properties systemProperties = pPropertyRepresentation.getSystemProperties();
    // There is no null check here, so system properties must be set before output.
    Enumeration enumProperties = systemProperties.propertyNames();

    while (enumProperties.hasMoreElements()){
      Object keyObject = enumProperties.nextElement();
      // getProperty also resolves defaults, which matches propertyNames(), since that includes
      // default keys.
      Object valueObject = systemProperties.getProperty(keyObject.toString());

      // System property values are written bare, without the quotes used for component properties.
      pOut.println("<property NAME=\"" + keyObject.toString() + "\">" +
        CommentedXMLTreePrinter.escape(valueObject.toString(), false) + "</property>");
    }

    pOut.println(REPOSITORY_SYSTEM_PROPERTIES_END_TAG); // ends <system_properties>

    // The component list always comes after the system properties, inside the outer element.
    printComponentList(pPropertyRepresentation,
      new RepresentationType(REPOSITORY_COMPONENT_LIST_TAG,
                             REPOSITORY_COMPONENT_LIST_END_TAG),
                         pOut);
    pOut.println(pType.getNameEndTag());
  }

  // PUBLIC UTILITY METHODS
  // High-order functions
  /**
   * Print the &lt;pPropertyRepresentation&gt; to a file
   * &lt;pRepositoryName&gt;. This file will have XML structure.
   * Errors while opening the file are ignored.
   */
  public void output(String pFileName) {
    // Opening the file creates or truncates it.
    PrintWriter out = null;

    try {    
      out =  new PrintWriter
               (new BufferedWriter
                 (new FileWriter(pFileName)), true);

      // PrintWriter does not throw IOException on writes, so the catch only covers a failed open.
      output(out, REPOSITORY_TAG, REPOSITORY_END_TAG);
    }
    catch (IOException ioe) {          
    }
    finally {
      // Closing flushes the buffered writer even if printing threw a runtime exception.
      if(out != null)
        out.close();
    }
  }

  /**
   * Print the Repository represented by
   * &lt;pPropertyRepresentation&gt; to a PrintWriter &lt;out&gt;. This file will have XML structure.
   *
   */
  public void output(PrintWriter out, String pElementTag, String pElementEndTag) {
    // write the repository representation
    printRepresentationEnvironment(mPropertyRepresentation,
                                   new RepresentationType(pElementTag, pElementEndTag),
                                   out);
  }

  // INTERNAL CLASSES
  //
  /**
   *
   * <p>A representation type for which the Representation is a member.</p>
   */
  public class RepresentationType
  {
    String mNameTag = null;
    String mNameEndTag = null;

    /**
     * This is a non-static inner class, so it needs an enclosing PropertyRepresentationOutput. Its
     * tags are printed verbatim.
     */
    public RepresentationType(String pNameTag, String pNameEndTag)
    {
      mNameTag = pNameTag;
      mNameEndTag = pNameEndTag;
    }
    public String getNameTag()
    {
      return mNameTag;
    }
    public String getNameEndTag()
    {
      return mNameEndTag;
    }
  }

  // INTERNAL CLASSES
  //
  /**
   *
   * <p>This class dynamically determines the type of document printed by 
   * PropertyRepresentationOutput</p>
   */
  public static class OutputPolicy
  {
    public OutputPolicy(boolean pOutputComponentProperties)
    {
      mOutputComponentProperties = pOutputComponentProperties;
    }

    /**
     * The initializer runs before the constructor body, so the constructor argument always
     * replaces this default.
     */
    boolean mOutputComponentProperties = true;

    public boolean getOutputComponentProperties()
    {
      return mOutputComponentProperties;
    }
  }

}
