/*
 * Servlet bean that runs one rview query per request and renders its result. It takes an rview
 * from the "rview" parameter or looks one up by "rviewName" through the manager, and can narrow it
 * to a named subview with numbered parameters. It then either executes a named function or
 * performs a select operation, stores the result under a request parameter, and renders the
 * "output" open parameter. The manager's commit is always attempted afterwards, and an
 * SQLException renders "errorOutput" with "errorMessage" set.
 */
package atg.rview;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 * A droplet for providing access to select views and functions
 * of multiple rviews.
 */

public class RelationalViewDroplet extends DynamoServlet
{
  //-----------------------------------------------------------------------
  /** Class version string                              */
  public final static String CLASS_VERSION=
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationalViewDroplet.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  RelationalViewManager mRelationalViewManager;

  // get the current RelationalViewManager
  public RelationalViewManager getRelationalViewManager ()
  {
    return mRelationalViewManager;
  }

  // set the current RelationalViewManager. This can be set in Nucleus
  public void setRelationalViewManager (RelationalViewManager pRelationalViewManager)
  {
    mRelationalViewManager = pRelationalViewManager;
  }

  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  public RelationalViewDroplet()
  {
    super();
  }

  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  @Override
  public void service(DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
       throws ServletException, IOException 
  {
    try {
      try {
        // get specified rview or rviewName
        RelationalView rview = (RelationalView)pRequest.getLocalParameter("rview");
        if (rview == null) {
          String rviewName = (String)pRequest.getLocalParameter("rviewName");
          if (rviewName == null)
            throw new SQLException ("Parameter rview or rviewName must be specified");
          // Requires the manager to have been set; a name the manager does not know yields null
          // and is reported as undefined.
          rview = getRelationalViewManager().getRelationalView(rviewName);
          if (rview == null)
            throw new SQLException ("RelationalView " + rviewName + " undefined");
        }

        // handle subview if specified
        String subviewName = (String)pRequest.getLocalParameter("subviewName");
        if (subviewName != null) {
          Vector params = new Vector();
          while (true) {
            // Parameter names are built from the count collected so far, so collection stops at
            // the first gap: with subviewParam0, subviewParam1 and subviewParam3 set, only two
            // values are passed.
            String subviewParamName = "subviewParam" + params.size();
            Object subviewParam = pRequest.getLocalParameter(subviewParamName);
            if (subviewParam == null)
              break;
            params.addElement (subviewParam);
          }
          Object[] paramArray = new Object[params.size()];
          params.copyInto(paramArray);
          // The subview replaces rview, so the function or operation below runs against the
          // subview.
          rview = rview.getSubview(subviewName, paramArray);
        }

        // execute function or operate on rview or subview
        Object result = null;     
        String functionName = (String)pRequest.getLocalParameter("functionName");
        // A function name takes precedence, and "operation" is then ignored; function parameters
        // are collected by the same gap-terminated numbering.
        if (functionName != null) {
          Vector params = new Vector();
          while (true) {
            String functionParamName = "functionParam" + params.size();
            Object functionParam = pRequest.getLocalParameter(functionParamName);
            if (functionParam == null)
              break;
            params.addElement (functionParam);
          }
          Object[] paramArray = new Object[params.size()];
          params.copyInto(paramArray);
          result = rview.executeFunction(functionName, paramArray);
        }
        else {
          String operation = (String)pRequest.getLocalParameter("operation");
          // Calling equals on the constant handles a missing operation, which falls through to the
          // ranged select.
          if ("selectFirst".equals(operation))
            result = rview.selectFirst();
          else if ("selectCount".equals(operation))
            result = rview.selectCount();
          else if ("selectExists".equals(operation))
            result = rview.selectExists();
          else {
            int firstRow = getIntParameter(pRequest, "firstRow", 0);
            // With neither parameter given, the call is select(0, -1); how -1 is treated is left
            // to the RelationalView implementation.
            int rowCount = getIntParameter(pRequest, "rowCount", -1);
            result = rview.select (firstRow, rowCount);
          }
        }
        String resultName = (String)pRequest.getLocalParameter("resultName");
        if (resultName == null)
          resultName = "result";
        // The result is set before "output" is serviced so the rendered output can refer to it
        // under resultName.
        pRequest.setParameter(resultName, result);
        pRequest.serviceLocalParameter("output", pRequest, pResponse);
      }
      finally {
        // Commit runs whether or not the work succeeded; an SQLException from commit itself goes
        // to the same errorOutput handler.
        getRelationalViewManager().commit();
      }
    }
    catch (SQLException exc) {
      // Expose the actual exception message to our client
      pRequest.setParameter("errorMessage", exc.toString());
      // errorMessage is set before servicing so errorOutput can display the exception text.
      pRequest.serviceLocalParameter("errorOutput", pRequest, pResponse);
      // Invoke the normal error-logging mechanism
      if (isLoggingError())
        logError (exc);
    }
  }
  //-----------------------------------------------------------------------
  public int getIntParameter (DynamoHttpServletRequest pRequest, String pParamName, int pDefaultValue)
  {
    Object paramValue = pRequest.getLocalParameter(pParamName);
    // A Number is truncated, so 2.9 gives 2; a String is parsed, and a non-numeric one throws
    // NumberFormatException, which the SQLException handler in service does not catch; anything
    // else, including null, gives the default.
    if (paramValue instanceof Number)
      return ((Number)paramValue).intValue();
    else if (paramValue instanceof String)
      return Integer.valueOf((String)paramValue).intValue();
    else
      return pDefaultValue;
  }
}
