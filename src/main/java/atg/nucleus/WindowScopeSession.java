package atg.nucleus;

/**
 * The per-window component at
 * /atg/dynamo/servlet/windowscope/WindowScopeSession: a window-scoped
 * service that holds the state of one browser window of a session.
 */
public class WindowScopeSession extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/WindowScopeSession.java#2 $$Change: 651448 $";
}
