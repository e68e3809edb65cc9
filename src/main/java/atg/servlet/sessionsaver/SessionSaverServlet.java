package atg.servlet.sessionsaver;

public class SessionSaverServlet
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SessionSaverServlet.java#1 $$Change: 651448 $";
}
