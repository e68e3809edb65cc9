/*
 * Checks that two NucleusSecuredWrapper objects sharing one NucleusSecuredObject each pass their
 * own method name to the security policy. The policy records the method name from the
 * MethodSecurityContext of the object it checks and grants access, so the recorded list shows
 * which method each hasAccess call carried.
 */
package atg.webservice;

import static org.junit.Assert.assertEquals;

import atg.security.AccessRight;
import atg.security.SecuredObject;
import atg.security.SecurityContext;
import atg.security.StandardAccessRights;
import atg.security.StandardSecurityPolicy;
import atg.security.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The access checks of two calls on one cached secured object.
 */
public class NucleusSecuredWrapperTest
{
  // Each call is checked with its own method, whichever call's wrapper was made last.
  @Test
  public void eachCallIsCheckedWithItsOwnMethod() throws Exception
  {
    final List methods = new ArrayList();
    NucleusSecuredObject secured = new NucleusSecuredObject(null, new NucleusSecurityManager(), "area", false, false);
    // The cast to MethodSecurityContext assumes the checked object's context carries a method
    // name. Returning true keeps either check from failing, so both calls reach the list.
    secured.setSecurityContext(new SecurityContext(new StandardSecurityPolicy() {
        public boolean hasAccess(Object pObject, User pUser, AccessRight pRight) {
          methods.add(((MethodSecurityContext)((SecuredObject)pObject).getSecurityContext()).getMethodName());
          return true;
        }
      }, null, null, null, secured));
    NucleusSecuredWrapper first = new NucleusSecuredWrapper(secured, "/test/Service", "first", null);
    NucleusSecuredWrapper second = new NucleusSecuredWrapper(secured, "/test/Service", "second", null);
    first.hasAccess(StandardAccessRights.EXECUTE);
    second.hasAccess(StandardAccessRights.EXECUTE);
    // Had both checks seen the context of the last-built wrapper, the list would read [second,
    // second].
    assertEquals(Arrays.asList("first", "second"), methods);
  }
}
