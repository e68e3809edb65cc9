/*
 * Gathers, as interface constants, the default XML rendering flag and the error texts the DSP tags
 * report, one text per rule that a tag's attributes can break. A class that implements the
 * interface reads them unqualified; any other class writes Constants.NAME. Texts holding {0} or
 * {1} are filled in with MessageFormat. None of them contains an apostrophe, so the rest of the
 * text passes through unchanged.
 */
package atg.taglib.dspjsp;

/**
 * The messages and defaults of the DSP tag library.  Messages with {0},
 * {1} are MessageFormat patterns.
 */
public interface Constants
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/Constants.java#1 $$Change: 651448 $";

  /** Whether tags render XHTML when the page does not say */
  public static final boolean DEFAULT_IS_XML = false;

  /**
   * One argument: MessageFormat.format(CANT_FIND_DROPLET, "/a/B") yields dsp:droplet: cannot find
   * the droplet "/a/B".
   */
  public static final String CANT_FIND_DROPLET =
    "dsp:droplet: cannot find the droplet \"{0}\"";
  /**
   * Two arguments: {0} goes inside the quotes and {1} after "is a", so both must be supplied in
   * that order.
   */
  public static final String DROPLET_NOT_SERVLET =
    "dsp:droplet: \"{0}\" is a {1}, not a servlet";
  public static final String BAD_TRANSACTION_DROPLET_TRANS_ATTRIBUTE =
    "Transaction droplet: invalid transAttribute \"{0}\"";
  public static final String ANCHOR_CANNOT_MIX_BEAN_WITH_NESTED_PROPERTIES =
    "dsp:a: the bean attribute cannot be used together with nested form elements";
  /**
   * Its one argument, {0}, sits in the parenthesis after href.
   */
  public static final String A_TAG_BAD_ATTRIBUTES =
    "dsp:a (href {0}): with bean, exactly one of value, beanvalue and paramvalue must be given";
  public static final String A_TAG_HREF_AND_PAGE_SPECIFIED =
    "dsp:a: href and page cannot both be given";
  public static final String A_TAG_HREF_NOT_SPECIFIED =
    "dsp:a: href or page must be given";
  public static final String HREF_REQUIRED_WITH_OTHER_CONTEXT =
    "dsp:a: otherContext requires href, not page";
  public static final String SRC_REQUIRED_WITH_OTHER_CONTEXT =
    "dsp:img: otherContext requires src, not page";
  public static final String IMG_SRC_AND_PAGE_SPECIFIED =
    "dsp:img: src and page cannot both be given";
  public static final String IMG_SRC_NOT_SPECIFIED =
    "dsp:img: src or page must be given";
  /**
   * The placeholder stands in the tag name, so one text serves several tags: {0}="getvalueof"
   * gives "dsp:getvalueof: exactly one of bean, param and value must be given".
   */
  public static final String GETVALUEOF_BAD_ATTRIBUTES =
    "dsp:{0}: exactly one of bean, param and value must be given";
  public static final String PARAM_TAG_BAD_ATTRIBUTES =
    "dsp:param \"{0}\": exactly one of bean, param and value must be given";
  public static final String INCLUDE_EXCEPTION =
    "dsp:include: error including the page";
  public static final String INCLUDE_PAGE_NOT_FOUND =
    "dsp:include: page \"{0}\" not found";
  public static final String INCLUDE_PAGE_NOT_SPECIFIED =
    "dsp:include: page or src must be given";
  public static final String INCLUDE_SRC_AND_PAGE_SPECIFIED =
    "dsp:include: page and src cannot both be given";
  public static final String OTHER_CONTEXT_NOT_FOUND =
    "dsp:include: web application context \"{0}\" not found";
  /**
   * Unlike its neighbours, this text has no dsp: prefix; {0} is placed after "page".
   */
  public static final String NULL_PAGE_FRAGMENT_SUBSTITUTER_ATTRIBUTE =
    "found no page fragment substituter for page {0}";
  public static final String SUBSTITUTER_RETURNED_NULL_PAGE =
    "dsp:include: the page fragment substituter returned no page for {0}";
  public static final String INPUT_SRC_AND_PAGE_SPECIFIED =
    "dsp:input: src and page cannot both be given";
  public static final String INPUT_TAG_NOT_ENCLOSED =
    "dsp:input must be enclosed in a dsp:form";
}
