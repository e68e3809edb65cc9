package atg.taglib.dspjsp;

import java.util.ArrayList;
import java.util.List;

/**
 * What a sort tag collected: its orderings, in order of precedence.
 */
public class SortTagResult
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/SortTagResult.java#1 $$Change: 651448 $";

  List mOrderings = new ArrayList();

  public List getOrderings() { return mOrderings; }

  public void addOrdering(Ordering pOrdering) { mOrderings.add(pOrdering); }
}
