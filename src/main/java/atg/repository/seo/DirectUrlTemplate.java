package atg.repository.seo;

/**
 * The URL template that links straight to the page: its format (see
 * UrlTemplate.parseTemplate) is parsed when the component starts, and
 * formatUrl fills it with the parameter values.
 */
public class DirectUrlTemplate extends UrlTemplate {

  protected void initialize() throws ItemLinkException {
    parseTemplate();
  }
}
