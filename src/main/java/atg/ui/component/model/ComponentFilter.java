package atg.ui.component.model;

/**
 * Chooses components, for example those offered for selection.
 */
public interface ComponentFilter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/component/model/ComponentFilter.java#2 $$Change: 651448 $";

  /** True if the component is chosen */
  public boolean accept(ComponentTreeObject pComponent);
}
