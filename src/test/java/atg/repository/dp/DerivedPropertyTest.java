package atg.repository.dp;

import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * E12: derived properties compute from other properties of the item,
 * with the default method (first non-null, writing through to the origin
 * or the override property) and a registered method (union).
 */
public class DerivedPropertyTest
{
  /** an item keeping its values in a map */
  static class Item extends RepositoryItemImpl {
    Map<String, Object> mValues = new HashMap<String, Object>();
    Item(ItemDescriptorImpl pDesc) { super(pDesc); }
    public Object getPropertyValue(RepositoryPropertyDescriptor pDesc) {
      return pDesc.getPropertyValue(this, mValues.get(pDesc.getName()));
    }
    public void setPropertyValue(RepositoryPropertyDescriptor pDesc, Object pValue) {
      mValues.put(pDesc.getName(), pValue == NULL_OBJECT ? null : pValue);
    }
    public Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc) { return null; }
    public void setPropertyValueInCache(RepositoryPropertyDescriptor pDesc, Object pValue) { }
    public void removePropertyValueFromCache(RepositoryPropertyDescriptor pDesc) { }
    public String getRepositoryId() { return "i1"; }
    public void setRepositoryId(String pId) { }
    public boolean isRemoved() { return false; }
    public boolean isTransient() { return false; }
    protected void setTransient(boolean p) { }
    protected void setRemoved(boolean p) { }
    public java.util.Collection<String> getContextMemberships() { return null; }
  }

  static DerivedPropertyDescriptor derived(ItemDescriptorImpl pDesc, String pName, Class pType,
                                           String pMethod, String... pExpressions) throws Exception {
    DerivedPropertyDescriptor dp = new DerivedPropertyDescriptor(pName, pType, pName);
    Derivation d = new Derivation();
    dp.setDerivation(d);
    if (pMethod != null)
      d.setDerivationMethodName(pMethod);
    dp.setItemDescriptor(pDesc);
    for (String e : pExpressions)
      d.addExpression(e);
    pDesc.addPropertyDescriptor(dp);
    return dp;
  }

  @Test
  public void derivedPropertiesCompute() throws Exception {
    ItemDescriptorImpl desc = new ItemDescriptorImpl();
    desc.setItemDescriptorName("user");
    for (String p : new String[] {"nickName", "firstName"})
      desc.addPropertyDescriptor(new RepositoryPropertyDescriptor(p, String.class, p));
    desc.addPropertyDescriptor(new RepositoryPropertyDescriptor("homeTags", Set.class, "h"));
    desc.addPropertyDescriptor(new RepositoryPropertyDescriptor("workTags", Set.class, "w"));
    derived(desc, "displayName", String.class, null, "nickName", "firstName");
    derived(desc, "tags", Set.class, "union", "homeTags", "workTags");

    Item item = new Item(desc);
    item.setPropertyValue("firstName", "Ada");
    assertEquals("Ada", item.getPropertyValue("displayName"));
    item.setPropertyValue("nickName", "Countess");
    assertEquals("Countess", item.getPropertyValue("displayName"));
    // writing the derived property writes its origin, the first non-empty expression
    item.setPropertyValue("displayName", "Lovelace");
    assertEquals("Lovelace", item.getPropertyValue("nickName"));

    item.setPropertyValue("homeTags", new HashSet<String>(Arrays.asList("a", "b")));
    item.setPropertyValue("workTags", new HashSet<String>(Arrays.asList("b", "c")));
    assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), item.getPropertyValue("tags"));
  }

  @Test
  public void derivationReferringToItselfIsInvalid() throws Exception {
    ItemDescriptorImpl desc = new ItemDescriptorImpl();
    desc.setItemDescriptorName("loop");
    DerivedPropertyDescriptor dp = derived(desc, "x", String.class, null, "x");
    assertFalse(dp.getDerivation().getDerivationMethod().validate().isEmpty());
  }
}
