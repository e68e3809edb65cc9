package atg.ui.component.model;

/**
 * Chooses the components of a type (and the contexts, which may hold
 * some).
 */
public class ComponentTypeFilter
  implements ComponentFilter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/component/model/ComponentTypeFilter.java#2 $$Change: 651448 $";

  Class mType;

  public ComponentTypeFilter(Class pType)
  {
    mType = pType;
  }

  public boolean accept(ComponentTreeObject pComponent)
  {
    return pComponent.isNameContext() ||
      (pComponent.getComponentClass() != null && mType.isAssignableFrom(pComponent.getComponentClass()));
  }
}
