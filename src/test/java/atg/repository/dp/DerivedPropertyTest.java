/*
 * These tests check derived and computed property descriptors on an in-memory item that keeps its
 * raw values in a map keyed by property name. They also run queries on derived properties in a SQL
 * repository started through Nucleus. The helper derived builds a DerivedPropertyDescriptor with a
 * Derivation, an optional method name and source expressions, and registers it on the item
 * descriptor. Every read goes through the descriptor's getPropertyValue, so derived values are
 * worked out from the other stored properties. ids runs an RQL query and returns the sorted ids of
 * the items it finds.
 */
package atg.repository.dp;

import atg.repository.DistinguishedNamePropertyDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.ReferencedValuePropertyDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Derived properties compute from other properties of the item,
 * with the default method (first non-null, writing through to the origin
 * or the override property) and a registered method (union).
 */
public class DerivedPropertyTest
{
  /** an item keeping its values in a map */
  public static class Item extends RepositoryItemImpl {
    /**
     * Raw values by property name; a property never written has no entry and reads as null from
     * the map.
     */
    Map<String, Object> mValues = new HashMap<String, Object>();
    public Item(ItemDescriptorImpl pDesc) { super(pDesc); }
    public Object getPropertyValue(RepositoryPropertyDescriptor pDesc) {
      // The descriptor turns the stored raw value into the value read, which lets a derived
      // descriptor compute its value from other properties instead of the map.
      return pDesc.getPropertyValue(this, mValues.get(pDesc.getName()));
    }
    public void setPropertyValue(RepositoryPropertyDescriptor pDesc, Object pValue) {
      // The NULL_OBJECT sentinel is stored as null, so the map never holds the sentinel itself.
      mValues.put(pDesc.getName(), pValue == NULL_OBJECT ? null : pValue);
    }
    /**
     * The item has no old values and no cache, a fixed id of i1, and is never removed or
     * transient.
     */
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

  /**
   * The name is used both as the property name and as the constructor's third argument. The
   * derivation and the item descriptor are set before any expression is added, and the property is
   * registered on the item descriptor last. A null method keeps the derivation's default method.
   */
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
    // With only firstName set, displayName falls through the empty nickName to Ada; once nickName
    // is Countess, the first expression wins.
    item.setPropertyValue("firstName", "Ada");
    assertEquals("Ada", item.getPropertyValue("displayName"));
    item.setPropertyValue("nickName", "Countess");
    assertEquals("Countess", item.getPropertyValue("displayName"));
    // writing the derived property writes its origin, the first non-empty expression
    item.setPropertyValue("displayName", "Lovelace");
    assertEquals("Lovelace", item.getPropertyValue("nickName"));

    item.setPropertyValue("homeTags", new HashSet<String>(Arrays.asList("a", "b")));
    item.setPropertyValue("workTags", new HashSet<String>(Arrays.asList("b", "c")));
    // The union of {a, b} and {b, c} is {a, b, c}, with b once.
    assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), item.getPropertyValue("tags"));
  }

  @Test
  public void conditionalUnionFillsAConcreteCollectionType() throws Exception {
    ItemDescriptorImpl desc = new ItemDescriptorImpl();
    desc.setItemDescriptorName("person");
    desc.addPropertyDescriptor(new RepositoryPropertyDescriptor("groups", java.util.List.class, "g"));
    // The result type is the concrete TreeSet, so the union is sorted and free of duplicates.
    DerivedPropertyDescriptor dp = derived(desc, "activeTags", java.util.TreeSet.class, "conditionalCollectiveUnion", "groups");
    // These values name the property collected from each element of groups and the property that
    // decides whether the element counts; here the elements are maps read by key.
    dp.setValue("collectionProperty", "tags");
    dp.setValue("conditionProperty", "active");
    Map<String, Object> chess = new HashMap<String, Object>(), golf = new HashMap<String, Object>();
    chess.put("tags", Arrays.asList("b", "a"));
    chess.put("active", Boolean.TRUE);
    golf.put("tags", Arrays.asList("c"));
    golf.put("active", Boolean.FALSE);
    Item item = new Item(desc);
    item.setPropertyValue("groups", Arrays.asList(chess, golf));
    // Only chess is active, so golf's c is left out, and chess's [b, a] fills the TreeSet as {a,
    // b}.
    assertEquals(new java.util.TreeSet<String>(Arrays.asList("a", "b")), item.getPropertyValue("activeTags"));
  }

  @Test
  public void removingThroughTheIteratorWritesTheOverrideMap() throws Exception {
    atg.repository.nucleus.RepositorySetup.initialize();  // as a started repository does
    ItemDescriptorImpl desc = new ItemDescriptorImpl();
    desc.setItemDescriptorName("shop");
    desc.addPropertyDescriptor(new RepositoryPropertyDescriptor("listPrices", Map.class, "l"));
    desc.addPropertyDescriptor(new RepositoryPropertyDescriptor("myPrices", Map.class, "m"));
    // myPrices is the override property of a derivation over listPrices alone.
    derived(desc, "prices", Map.class, null, "listPrices").getDerivation().setOverridePropertyName("myPrices");
    Map<String, Integer> list = new HashMap<String, Integer>();
    list.put("tea", 3);
    list.put("cake", 5);
    Item item = new Item(desc);
    item.setPropertyValue("listPrices", list);
    // The loop advances the entry iterator until it stands on the tea entry, so that entry is the
    // one removed.
    java.util.Iterator i = ((Map) item.getPropertyValue("prices")).entrySet().iterator();
    while (!"tea".equals(((Map.Entry) i.next()).getKey()));
    i.remove();
    // The origin map keeps both entries, while the removal is written into the override property
    // as {cake=5}.
    assertEquals(2, list.size());
    assertEquals(java.util.Collections.singletonMap("cake", 5), item.getPropertyValue("myPrices"));
  }

  @Test
  public void distinguishedNameReadsAsWritten() throws Exception {
    DistinguishedNamePropertyDescriptor dn = new DistinguishedNamePropertyDescriptor("dn");
    dn.setValue("rdnProperty", "rdn");
    dn.setValue("parentDNProperty", "parent");
    dn.setValue("defaultParentDN", "o=x");
    ItemDescriptorImpl desc = new ItemDescriptorImpl();
    desc.setItemDescriptorName("person");
    for (String p : new String[] {"rdn", "parent"})
      desc.addPropertyDescriptor(new RepositoryPropertyDescriptor(p, String.class, p));
    desc.addPropertyDescriptor(dn);
    Item item = new Item(desc);
    // The full name is written in one piece, with the rdn and parent properties and a default
    // parent of o=x configured.
    item.setPropertyValue("dn", "cn=a,ou=b,o=x");
    assertEquals("cn=a,ou=b,o=x", item.getPropertyValue("dn"));
  }

  @Test
  public void referencedValuesSurviveBeingSetBack() throws Exception {
    RepositoryPropertyDescriptor codes = new RepositoryPropertyDescriptor("codes", List.class, "c");
    codes.setComponentPropertyType(Integer.class);
    ReferencedValuePropertyDescriptor names = new ReferencedValuePropertyDescriptor();
    names.setName("names");
    // names is a referenced-value property over the Integer list in codes, with its values typed
    // as String.
    names.setValue("referenceProperty", "codes");
    names.setValue("referencedValueDataType", "java.lang.String");
    ItemDescriptorImpl desc = new ItemDescriptorImpl();
    desc.setItemDescriptorName("coded");
    desc.addPropertyDescriptor(codes);
    names.setItemDescriptor(desc);
    desc.addPropertyDescriptor(names);
    Item item = new Item(desc);
    item.setPropertyValue("codes", new ArrayList<Integer>(Arrays.asList(1, 2)));
    // Reading names and writing the same value back must leave codes as the Integers [1, 2].
    item.setPropertyValue("names", item.getPropertyValue("names"));
    assertEquals(Arrays.asList(1, 2), item.getPropertyValue("codes"));
  }

  @Test
  public void derivationReferringToItselfIsInvalid() throws Exception {
    ItemDescriptorImpl desc = new ItemDescriptorImpl();
    desc.setItemDescriptorName("loop");
    // The only expression names the property itself, so validate reports at least one problem.
    DerivedPropertyDescriptor dp = derived(desc, "x", String.class, null, "x");
    assertFalse(dp.getDerivation().getDerivationMethod().validate().isEmpty());
  }

  /** the ids of the items an RQL query finds, sorted */
  static java.util.List<String> ids(atg.repository.RepositoryView pView, String pRql) throws Exception {
    java.util.List<String> ids = new java.util.ArrayList<String>();
    atg.repository.RepositoryItem[] found = atg.repository.rql.RqlStatement.parseRqlStatement(pRql).executeQuery(pView, null);
    // A null result counts as no items; sorting makes the expected lists independent of the
    // query's order.
    for (int i = 0; found != null && i < found.length; i++)
      ids.add(found[i].getRepositoryId());
    java.util.Collections.sort(ids);
    return ids;
  }

  @Test
  public void queriesOnDerivedPropertiesInTheSqlRepository() throws Exception {
    // The test layer is the directory that holds Initial.properties on the test classpath.
    String layer = new java.io.File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    // The previous value is kept so the finally block can restore or clear it.
    String old = System.setProperty("atg.license.read", "true");
    atg.nucleus.Nucleus n = atg.nucleus.Nucleus.startNucleus(new String[] {"src/main/config", layer});
    try {
      atg.adapter.gsa.GSARepository repo = (atg.adapter.gsa.GSARepository) n.resolveName("/test/dp/Repository");
      try (java.sql.Connection c = repo.getDataSource().getConnection(); java.sql.Statement st = c.createStatement()) {
        // The generated schema is split on semicolons, and blank and drop statements are skipped.
        for (String sql : repo.generateSQL().split(";"))
          if (sql.trim().length() > 0 && !sql.trim().toLowerCase().startsWith("drop"))
            st.execute(sql.trim());
      }
      // Columns follow names below: id, nick, name, role, title, homeTags, workTags, with null
      // where a value is not set.
      String[][] members = {{"m1", "Cat", "Ann", "Member", null, "tea", null},
                            {"m2", null, "Carl", "Member", "Treasurer", null, "tea"},
                            {"m3", "Bo", "Cid", "Chair", null, "golf", "golf"}};
      atg.dtm.TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
      td.begin(repo.getTransactionManager());
      try {
        for (String[] m : members) {
          atg.repository.MutableRepositoryItem item = repo.createItem(m[0], "member");
          String[] names = {null, "nick", "name", "role", "title", "homeTags", "workTags"};
          for (int i = 1; i < names.length; i++)
            if (m[i] != null)
              item.setPropertyValue(names[i], i < 5 ? m[i] : new HashSet<String>(Arrays.asList(m[i])));
          repo.addItem(item);
        }
      }
      finally {
        td.end();
      }
      atg.repository.RepositoryView view = repo.getView("member");
      assertEquals("Treasurer", repo.getItem("m2", "member").getPropertyValue("label"));
      // m1 has the nick Cat and m2 has only the name Carl, while m3 has the nick Bo, so only m1
      // and m2 are expected.
      assertEquals(Arrays.asList("m1", "m2"), ids(view, "displayName STARTS WITH \"C\""));
      // tea is m1's home tag and m2's work tag; m3 has only golf.
      assertEquals(Arrays.asList("m1", "m2"), ids(view, "allTags INCLUDES \"tea\""));
      assertEquals(Arrays.asList("m2"), ids(view, "label = \"Treasurer\""));
      assertEquals(Arrays.asList("m1"), ids(view, "label = \"Member\""));
      // A query on rank must fail with a RepositoryException.
      try { ids(view, "rank = 1"); fail(); } catch (atg.repository.RepositoryException e) { }
    }
    finally {
      n.stopService();
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }
}
