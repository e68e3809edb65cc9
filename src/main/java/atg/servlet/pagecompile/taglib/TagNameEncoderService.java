package atg.servlet.pagecompile.taglib;

import javax.servlet.jsp.PageContext;

/**
 * An optional service (/atg/dynamo/servlet/pagecompile/TagNameEncoderService)
 * that rewrites the names, actions and form names the DSP tags render,
 * for example to keep them unique within a portal page.
 */
public interface TagNameEncoderService
{
  /** The name to render for a form element named pName */
  public String encodeName(PageContext pPageContext, String pName);

  /** The URL to render for a form action or link */
  public String encodeAction(PageContext pPageContext, String pAction);

  /** Adds a parameter to the action or link being rendered */
  public void addActionParameter(PageContext pPageContext, String pName, String pValue);

  /** A name for a form (pFormId, when given, names it within the page) */
  public String generateFormName(PageContext pPageContext, String pFormId);
}
