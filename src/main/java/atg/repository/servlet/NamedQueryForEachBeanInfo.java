/*
 * Publishes the parameter contract of NamedQueryForEach as a BeanDescriptor built once when the
 * class loads. Input parameters, the loop variables available inside output, and the
 * repositoryException value available inside error are each kept in their own static
 * ParamDescriptor array. The nested arrays are attached to the output and error open parameters.
 * Some names reuse NamedQueryForEach constants and others are literals that must match the names
 * the servlet and its ForEach base actually render.
 */
package atg.repository.servlet;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;
import atg.repository.Repository;
import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;

import javax.transaction.TransactionManager;

public class NamedQueryForEachBeanInfo extends DropletBeanInfo
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/NamedQueryForEachBeanInfo.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------
  public static final String FUNCTIONAL_COMPONENT_CATEGORY = "Servlet Beans";
  /**
   * Passed to createBeanDescriptor together with the functional category so the bean can be
   * grouped by both.
   */
  public static final String FEATURE_COMPONENT_CATEGORY = "Repository";
  
  /**
   * Loop variables visible inside output; "index" and "element" are only the defaults, since
   * service takes the names from its index-name and element-name parameters when those are passed.
   * Only "key" has its first flag set to true.
   */
  private static final ParamDescriptor [] sOutputDescriptors = { 
    new ParamDescriptor (
      "index",
      "loop index (0-based)",
      Integer.class, false, false),
    new ParamDescriptor (
      "count",
      "loop count (1-based)",
      Integer.class, false, false ),
    new ParamDescriptor (
      "size",
      "array size",
      Integer.class, false, false ),
    new ParamDescriptor (
      "element",
      "current array element",
      Object.class, false, false  ),
    new ParamDescriptor (
      "key",
      "current key if the array is a Dictionary",
      Object.class, true, false  )
  };

  /**
   * Visible only inside error, which service renders just for a RepositoryException from
   * getResults; a missing repository, item descriptor or query name raises ServletException
   * instead and does not render error.
   */
  private static final ParamDescriptor [] sErrorDescriptors = { 
    new ParamDescriptor (
                         NamedQueryForEach.REPOSITORY_EXCEPTION,
      "repository exception",
      Object.class, true, false  )
  };
    
  /**
   * getResults splits inputParams at commas and trims each value; for "ConfigVersion,
   * :version_number" the first value passes through as is and the second is replaced by the
   * request parameter version_number. The repository entry accepts either a Repository object or a
   * name that getResults resolves to one.
   */
  private static final ParamDescriptor [] sParamDescriptors = {
    new ParamDescriptor (
      NamedQueryForEach.QUERY_NAME.getName(), 
      "The name of a Named Query to execute",
      String.class, false, true ),
    new ParamDescriptor(
      NamedQueryForEach.INPUT_PARAMS.getName(), 
      "A comma-separated array of values for every parameter that is required by the named query being executed. You can provide the value of a request parameter by using the :param_name syntax as one of the comma-separated values",
      String[].class, true, true),
    new ParamDescriptor (
      NamedQueryForEach.REPOSITORY.getName(), 
      "The nucleus component path name of the repository.",
      Repository.class, false, false ),
    new ParamDescriptor (
      NamedQueryForEach.ITEM_DESCRIPTOR.getName(), 
      "The item descriptor naming the item type to query.",
      String.class, false, false ),
    new ParamDescriptor(
      NamedQueryForEach.TRANSACTION_MANAGER.getName(), 
      "The transaction manager component to use if any.",
      TransactionManager.class, true, false),
    new ParamDescriptor (
      "outputStart",
      "Rendered before any output tags, if array is not empty.",
      DynamoServlet.class, true, true ),
    new ParamDescriptor (
      "outputEnd",
      "Rendered after any output tags, if array is not empty.",
      DynamoServlet.class, true, true ),
    new ParamDescriptor (
      "output",
      "Rendered once for each array element",
      DynamoServlet.class, false, true,
      sOutputDescriptors ),
    new ParamDescriptor (
      "empty",
      "Rendered if array is empty",
      DynamoServlet.class, true, true ),
    new ParamDescriptor (
      "error",
      "Rendered if there is an error constructing or executing query.",
      DynamoServlet.class, true, true,
      sErrorDescriptors  )
  };

  //-------------------------------------
  // property: BeanDescriptor
  //-------------------------------------
  private static final BeanDescriptor sBeanDescriptor =
   createBeanDescriptor( 
      NamedQueryForEach.class,
      null, // displayName arg
      "This servlet renders an output parameter once for each " +
      "row returned by a Named Query.",                                    // shortDescription
      sParamDescriptors,
      FUNCTIONAL_COMPONENT_CATEGORY,
      FEATURE_COMPONENT_CATEGORY);

  //-------------------------------------
  public BeanDescriptor getBeanDescriptor() { 
    // Returns the shared static descriptor; nothing is rebuilt per call.
    return sBeanDescriptor; 
  }
} // NamedQueryForEachBeanInfo
