/*
 * Holds either an ordered list of context-filtering rules or a global context type, and uses them
 * to keep or drop repository items by the context memberships each item reports. filter splits the
 * rules into inclusion and exclusion value sets through getInclusions, getExclusions and
 * getFilterValues, then tests each item's memberships with containsAny. Items whose descriptor
 * does not enable context membership are kept. equals and hashCode follow the rules in list order
 * and the global type.
 */
package atg.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ContextFilteringRules
{
  /**
   * When non-null, this type alone decides filtering and the rule list is not consulted; only the
   * GlobalContextType constructor sets it.
   */
  private GlobalContextType mGlobalContextType;
  private static final String INCONTEXT = "incontext";
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ContextFilteringRules.java#2 $$Change: 651448 $";

  public boolean isGlobal() {
    return this.mGlobalContextType != null;
  }

  public GlobalContextType getGlobalContextType() {
    return this.mGlobalContextType;
  }

  /**
   * A null array gives an empty rule list; otherwise the array order becomes the rule order that
   * equals and hashCode walk.
   */
  public ContextFilteringRules(ContextFilteringRule[] pRules)
  {
    if (pRules != null)
      this.mRules = new Vector(Arrays.asList(pRules));
    else
      this.mRules = new Vector();
  }

  /**
   * A global instance keeps the empty rule list from the field initializer.
   */
  public ContextFilteringRules(GlobalContextType pGlobalContextType)
  {
    this.mGlobalContextType = pGlobalContextType;
  }

  ContextFilteringRules()
  {
  }

  Vector mRules = new Vector();
  int mHashCode = 0;
  boolean mDirty = true;

  /**
   * Each rule is copied into the new list in the same order, so the copy shares no rule objects
   * with this one.
   */
  public ContextFilteringRules copy()
  {
    ContextFilteringRules result = new ContextFilteringRules();

    ContextFilteringRule[] array = new ContextFilteringRule[this.mRules.size()];
    this.mRules.copyInto(array);

    for (int n = 0; n < array.length; n++) {
      result.addRule(array[n].copy());
    }
    result.mHashCode = this.mHashCode;
    result.mDirty = this.mDirty;
    return result;
  }

  public boolean isEmpty() {
    return getNumRules() == 0;
  }

  public int getNumRules() {
    return this.mRules.size();
  }

  public ContextFilteringRule getRule(int pIndex)
  {
    return (ContextFilteringRule)this.mRules.elementAt(pIndex);
  }

  public void addRule(ContextFilteringRule pContextFilteringRule) {
    this.mRules.addElement(pContextFilteringRule);
    this.mDirty = true;
  }

  public void removeRule(ContextFilteringRule pContextFilteringRule) {
    this.mRules.removeElement(pContextFilteringRule);
    this.mDirty = true;
  }

  public String toString(String pIndent) {
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append("<");
    buf.append("incontext");
    buf.append(">\n");

    buf.append("GLOBAL-RULE");
    buf.append("=\"");
    // Prints null when these rules are not global.
    buf.append(this.mGlobalContextType);
    buf.append("\" ");
    buf.append(">\n");

    buf.append(pIndent);

    int numRules = getNumRules();
    if (numRules > 0) {
      for (int i = 0; i < numRules; i++) {
        buf.append(getRule(i).toString(pIndent + "  "));
        buf.append("\n");
      }
    }
    buf.append("</");
    buf.append("incontext");
    buf.append(">");
    return buf.toString();
  }

  public int hashCode()
  {
    return calculateHashCode();
  }

  /**
   * Computed afresh on each call: each rule's hash code is folded in list order with a multiplier
   * of 31, a null counting as 0, and the global type's hash code is folded in last.
   */
  private final int calculateHashCode() {
    int hash = 1;
    Iterator i = this.mRules.iterator();
    while (i.hasNext()) {
      Object o = i.next();
      hash = 31 * hash + (o == null ? 0 : o.hashCode());
    }
    hash = hash * 31 + (this.mGlobalContextType == null ? 0 : this.mGlobalContextType.hashCode());
    return hash;
  }

  /**
   * Equal only when both hold equal rules in the same order, agree on being global, and, when both
   * have a global type, have the same one.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ContextFilteringRules) {
      ContextFilteringRules otherRules = (ContextFilteringRules)obj;
      if (getNumRules() != otherRules.getNumRules()) {
        return false;
      }
      for (int i = 0; i < getNumRules(); i++) {
        if (!getRule(i).equals(otherRules.getRule(i))) {
          return false;
        }
      }

      if (((ContextFilteringRules)obj).isGlobal() != isGlobal()) {
        return false;
      }

      if ((((ContextFilteringRules)obj).getGlobalContextType() != null) && (getGlobalContextType() != null)) {
        return ((ContextFilteringRules)obj).getGlobalContextType().equals(getGlobalContextType());
      }

      return true;
    }
    return false;
  }

  /**
   * Returns a new array holding the items that pass, in their input order; a null input returns
   * null and the input array is left as it is.
   */
  public RepositoryItem[] filter(RepositoryItem[] pItems) throws RepositoryException
  {
    if (pItems == null) {
      return null;
    }
    Collection<RepositoryItem> results = new ArrayList<RepositoryItem>(Arrays.asList(pItems));

    // Built once before the loop, since the value sets depend only on the rules and not on the
    // item.
    Collection<String> inclusions = getFilterValues(getInclusions());

    Collection<String> exclusions = getFilterValues(getExclusions());

    for (int i = 0; (pItems != null) && (i < pItems.length); i++) {
      RepositoryItem element = pItems[i];

      RepositoryItemDescriptor itemDescriptor = element.getItemDescriptor();

      boolean inContext = false;

      // Items whose descriptor has context membership turned off skip every test and are kept.
      if (itemDescriptor.isContextMembershipEnabled())
      {
        Collection<? extends String> itemMemberships = element.getContextMemberships();

        // Global mode ignores the rules: ALL keeps every item, ANY keeps items with at least one
        // membership, NONE keeps items with none.
        if (isGlobal()) {
          switch (getGlobalContextType()) {
          case ALL:
            inContext = true;
            break;
          case ANY:
            inContext = !itemMemberships.isEmpty();
            break;
          case NONE:
            inContext = itemMemberships.isEmpty();
            break;
          default:
            throw new RuntimeException("Unknown global context type: " + getGlobalContextType());
          }

        }
        else
        {
          // In non-global mode with no rules, inContext stays false, so every context-enabled item
          // is dropped.
          int numRules = getNumRules();

          if (numRules > 0)
          {
            if ((!inclusions.isEmpty()) && (exclusions.isEmpty()))
            {
              // Inclusions only: an item is kept when one of its memberships matches an inclusion
              // value, e.g. memberships {us, ca} against inclusions {ca} pass.
              inContext = !itemMemberships.isEmpty() && containsAny(itemMemberships, inclusions);
            }
            else if ((inclusions.isEmpty()) && (!exclusions.isEmpty()))
            {
              // Exclusions only: an item is kept unless one of its memberships matches an
              // exclusion value, so an item with no memberships is kept.
              inContext = !containsAny(itemMemberships, exclusions);
            }
            else if ((!inclusions.isEmpty()) && (!exclusions.isEmpty()))
            {
              // Both kinds: an item needs a matching inclusion and no matching exclusion, e.g.
              // memberships {us, ca} with inclusion us and exclusion ca are dropped.
              inContext = (!itemMemberships.isEmpty()) && (containsAny(itemMemberships, inclusions)) && ((itemMemberships.isEmpty()) || (!containsAny(itemMemberships, exclusions)));
            }
            else {
              inContext = true;
            }
          }
        }
      } else {
        inContext = true;
      }
      if (!inContext) {
        // Removes the first element equal to this item, so the items left stay in input order.
        results.remove(element);
      }
    }
    return results.toArray(new RepositoryItem[0]);
  }

  /**
   * True when the two collections share a value: removeAll on a copied set reports whether
   * anything was removed, e.g. {a, b} against {b, c} removes b and returns true. The caller's
   * collection is not modified.
   */
  boolean containsAny(Collection<? extends String> pItemMemberships, Collection<String> pTarget) {
    Collection<String> intersection = new HashSet<String>(pItemMemberships);
    return intersection.removeAll(pTarget);
  }

  /**
   * The values go into a set, so rules that share a value give one entry.
   */
  Collection<String> getFilterValues(Collection<ContextFilteringRule> pRuleCollection) {
    Iterator<ContextFilteringRule> iter = pRuleCollection.iterator();
    Collection<String> out = new HashSet<String>();

    while (iter.hasNext()) {
      ContextFilteringRule element = iter.next();
      out.add(element.getFilterPropertyValue());
    }
    return out;
  }

  /**
   * Non-exclusion rules, gathered into a set so that equal rules appear once.
   */
  Collection<ContextFilteringRule> getInclusions()
  {
    Set<ContextFilteringRule> inclusions = new HashSet<ContextFilteringRule>(0);

    for (int i = 0; i < getNumRules(); i++) {
      ContextFilteringRule rule = getRule(i);
      if (!rule.isExclusion()) {
        inclusions.add(rule);
      }
    }
    return inclusions;
  }

  /**
   * Same as getInclusions, but for rules flagged as exclusions.
   */
  Collection<ContextFilteringRule> getExclusions()
  {
    Set<ContextFilteringRule> exclusions = new HashSet<ContextFilteringRule>(0);

    for (int i = 0; i < getNumRules(); i++) {
      ContextFilteringRule rule = getRule(i);
      if (rule.isExclusion()) {
        exclusions.add(rule);
      }
    }
    return exclusions;
  }

  public String toString() {
    return toString("");
  }
}
