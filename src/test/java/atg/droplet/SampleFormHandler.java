package atg.droplet;

import java.io.IOException;

import javax.servlet.ServletException;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * A form handler for the page tests: name and age are set from the form,
 * save redirects to successURL (or failureURL when a value was bad).
 */
public class SampleFormHandler extends GenericFormHandler
{
  String mName;
  int mAge;
  String mSuccessURL;
  String mFailureURL;

  public String getName() { return mName; }
  public void setName(String p) { mName = p; }
  public int getAge() { return mAge; }
  public void setAge(int p) { mAge = p; }
  public String getSuccessURL() { return mSuccessURL; }
  public void setSuccessURL(String p) { mSuccessURL = p; }
  public String getFailureURL() { return mFailureURL; }
  public void setFailureURL(String p) { mFailureURL = p; }

  public boolean handleSave(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    return checkFormRedirect(mSuccessURL, mFailureURL, pRequest, pResponse);
  }
}
