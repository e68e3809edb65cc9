/*
 * Checks three fluoroscope pieces. An access manager given an ACL string that does not parse
 * denies viewing. A circular character buffer still flushes every character in order after more
 * characters are put than its first constructor argument. The editable-properties droplet marks an
 * item view-only when its access manager allows viewing but not editing. The stub helper builds
 * dynamic proxies for the repository and specifier interfaces, and a hand-made request keeps
 * parameters and attributes in one map, where the droplet's isViewOnly result is read back.
 */
package atg.service;

import static org.junit.Assert.*;

import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.fluoroscope.itemedit.AccessManager;
import atg.service.fluoroscope.itemedit.EditableItemSpecifier;
import atg.service.fluoroscope.itemedit.EditableItemsManager;
import atg.service.fluoroscope.itemedit.EditablePropertySpecifier;
import atg.service.fluoroscope.itemedit.GetEditablePropertiesDroplet;
import atg.service.fluoroscope.itemedit.SecurityUserAccessManager;
import atg.service.fluoroscope.listener.CircularCharBuffer;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

/**
 * The fluoroscope's item access check and its character buffer.
 */
public class FluoroscopeTest
{
  @Test
  public void aclThatFailsToParseDeniesAccess() throws Exception {
    SecurityUserAccessManager manager = new SecurityUserAccessManager();
    manager.setACL("admin:reed");
    manager.doStartService();
    // Both arguments to canView are null, so no item or request can be what grants access.
    assertFalse(manager.canView(null, null));
  }

  @Test
  public void wrappedCharactersAreAllFlushed() throws Exception {
    final StringBuilder out = new StringBuilder();
    // The anonymous subclass appends every flushed range to out, so the order and count of the
    // flushed characters can be compared with the input.
    CircularCharBuffer buffer = new CircularCharBuffer(4, 2) {
      protected void flush(char[] pChars, int pOffset, int pLength) { out.append(pChars, pOffset, pLength); }
    };
    for (char c : "abcde".toCharArray())
      buffer.put(c);
    // flushAll must emit whatever put left unflushed; out equals abcde only if no character is
    // lost, repeated or reordered.
    buffer.flushAll();
    assertEquals("abcde", out.toString());
  }

  /** An object of the interface whose methods answer from pValues by name, else null or false. */
  static <T> T stub(Class<T> pClass, Object... pValues) {
    // pValues alternates a method name and its return value; an odd count makes pValues[i + 1]
    // throw.
    Map<String, Object> values = new HashMap<String, Object>();
    for (int i = 0; i < pValues.length; i += 2)
      values.put((String) pValues[i], pValues[i + 1]);
    // Every call is answered from the map by method name alone, so overloads share one answer. An
    // unlisted method returns FALSE if it is declared boolean and null otherwise, so a method with
    // another primitive return type must be listed, because a proxy cannot return null for a
    // primitive.
    return pClass.cast(Proxy.newProxyInstance(pClass.getClassLoader(), new Class[] { pClass }, (p, m, a) ->
      values.containsKey(m.getName()) ? values.get(m.getName())
        : m.getReturnType() == boolean.class ? Boolean.FALSE : null));
  }

  @Test
  public void itemTheUserMayViewButNotEditIsViewOnly() throws Exception {
    // Every getPropertyValue call returns x, whatever property name it is given.
    RepositoryItem item = stub(RepositoryItem.class, "getPropertyValue", "x");
    Repository repository = stub(Repository.class, "getItemDescriptor", stub(RepositoryItemDescriptor.class),
                                 "getItem", item);
    final EditableItemSpecifier spec = stub(EditableItemSpecifier.class, "getEditableProperties",
      new EditablePropertySpecifier[] { stub(EditablePropertySpecifier.class, "getPropertyName", "name") });
    // Only canView is listed as TRUE; every other boolean method on this stub answers FALSE
    // through the stub's default.
    final AccessManager viewOnly = stub(AccessManager.class, "canView", Boolean.TRUE);
    GetEditablePropertiesDroplet droplet = new GetEditablePropertiesDroplet();
    // Both lookups return the stubs whatever item or request they are given.
    droplet.setEditableItemsManager(new EditableItemsManager() {
      public EditableItemSpecifier getEditableItemSpecifierWithSecurity(RepositoryItem pItem, DynamoHttpServletRequest pReq) { return spec; }
      public AccessManager getAccessManagerForEditableItemSpecifier(EditableItemSpecifier pSpec) { return viewOnly; }
    });
    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("repositoryPath", "/Repo");
    params.put("itemDescriptorName", "thing");
    params.put("repositoryId", "1");
    // Parameters and attributes share the params map, so a value the droplet sets either way is
    // seen by the final assert. resolveName returns the stub repository only for /Repo, the
    // repositoryPath given above.
    DynamoHttpServletRequest req = new DynamoHttpServletRequest() {
      public String getParameter(String pName) { return (String) params.get(pName); }
      public void setParameter(String pName, Object pValue) { params.put(pName, pValue); }
      public Object resolveName(String pName) { return "/Repo".equals(pName) ? repository : null; }
      public Object getAttribute(String pName) { return params.get(pName); }
      public void setAttribute(String pName, Object pValue) { params.put(pName, pValue); }
      // Only the output parameter reports as serviced; every other name returns false.
      public boolean serviceParameter(String pName, ServletRequest pReq, ServletResponse pRes) { return "output".equals(pName); }
    };
    droplet.service(req, new DynamoHttpServletResponse());
    assertEquals(Boolean.TRUE, params.get("isViewOnly"));
  }
}
