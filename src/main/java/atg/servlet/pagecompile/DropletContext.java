package atg.servlet.pagecompile;

/**
 * Code the generated service method needs when the page uses droplets.
 */
public class DropletContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/DropletContext.java#1 $$Change: 651448 $";

  /** The tag data key set once the droplet service variables are declared */
  static final String DROPLET_SERVICE_DECLARED = "dropletServiceDeclared";

  /**
   * Declares, once per service method, the variables the droplet calls
   * of the generated code use: the request's parameter frame depth.
   */
  public static void declareDropletService(RenderContext pCtx) {
    if (pCtx.getTagData().get(DROPLET_SERVICE_DECLARED) != null) return;
    pCtx.getTagData().put(DROPLET_SERVICE_DECLARED, Boolean.TRUE);
    pCtx.println("atg.servlet.DynamoHttpServletRequest _dropletRequest = atg.servlet.ServletUtil.getDynamoRequest(request);");
  }
}
