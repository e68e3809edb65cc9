package atg.repository.loader;

import java.io.Reader;
import java.util.Map;

/**
 * This interface is to be implemented by an XML generator that will
 * generate an XML repository file from either an xml template (a repository
 * file with parameters intact) or by using inputs with a SQL statement. This
 * interface defines only one method that will generate the XML file based on the
 * parameters passed to it. You can give it parameters by passing in a Map
 * object to it.
 */
public interface MapToXmlGenerator {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/MapToXmlGenerator.java#2 $$Change: 651448 $";

  /**
   * This method generates an XML Repository definition file based on
   * the parameters given to it in a Map object. This Map object could be
   * created from a SQL statement or from a text file. The
   * Map parameters are used to substitute for the parameters contained
   * within the file.
   * 
   * @param pMap
   *          Map object containing mappings of keys to database value
   * @return Reader object which contains the file in Reader form.
   */
  public Reader generate (Map pMap);

}
