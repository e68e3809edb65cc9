package atg.servlet.file;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementations of this interface will generate a file
 * and render the file to the response for the request.
 *
 * This mechanism is useful for sending byte streams to the client.
 **/

public interface FileGenerator {
  /** Class Version */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/file/FileGenerator.java#2 $$Change: 651448 $";

  /**
   * Generate the file.
   *
   * @param pRequest
   * @param pResponse
   * @exception IOException
   * @exception ServletException
   **/

  void generateFile (HttpServletRequest  pRequest,
		     HttpServletResponse pResponse)
                     throws IOException, ServletException;

  /**
   * Get the desired file name.
   *
   * @return name of the file to send
   **/

  String getFileName ();

  /**
   * Get the content type.
   *
   * @return the content type of the data
   **/

  String getContentType ();

  /**
   * Get the desired headers.
   *
   * @return a map of the headers to set or null.
   **/

  Map<String, String> getHeaders();
}
