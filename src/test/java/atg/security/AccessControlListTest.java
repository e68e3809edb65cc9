/*
 * Parses access control lists from text and checks them against personae from an in-memory account
 * manager. Before each test, setUp creates the group "editors" with members alice and bob and a
 * SecurityConfiguration that ties the standard policy to those accounts. The ACL tests install a
 * parsed list on a GenericSecuredObject and ask a policy, a client wrapper or the static entry
 * check for rights. Several checks take no user and read it from ThreadSecurityManager instead, so
 * each of those tests clears the thread user in a finally block. The last two tests pass a
 * UserSessionProxy through a real RMI call and check that each client thread's session decides the
 * user a remote call runs as.
 */
package atg.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.security.proxy.UserSessionProxy;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Access control lists parsed from text grant and deny rights to personae.
 */
public class AccessControlListTest {

  /**
   * Rebuilt by setUp before every test, so accounts and configuration are never shared between
   * tests.
   */
  GenericAccountManager mAccounts;
  SecurityConfiguration mConfig;

  @Before
  public void setUp() throws Exception {
    mAccounts = new GenericAccountManager("accounts");
    mAccounts.createAccount("editors", AccountTypes.GROUP_ACCOUNT, new HashMap());
    mAccounts.createAccount("alice", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("editors");
    mAccounts.createAccount("bob", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("editors");
    mConfig = new SecurityConfiguration(new StandardSecurityPolicy(), mAccounts, null, StandardAccessRights.MAP);
  }

  /**
   * Fills a fresh User with the personae of the login; the assertion makes the test fail at once
   * on an unknown login instead of letting later access checks run with an empty user.
   */
  User userFor(String pLogin) {
    User user = new User();
    assertTrue(mAccounts.setPersonaeFor(user, pLogin));
    return user;
  }

  @Test
  public void aclTextGrantsToGroupAndDeniesOneMember() throws Exception {
    // Entries are separated by ";" and rights by ","; the deny{...} block lists refusals. Bob
    // inherits write through editors, but the explicit deny overrides it, while his read from the
    // group still holds.
    AccessControlList acl = AccessControlList.parse("editors:read,write;deny{bob:write}", mConfig);
    GenericSecuredObject object = new GenericSecuredObject();
    object.setSecurityContext(new SecurityContext(mConfig, object));
    // The list is installed without an access check, since no thread user exists yet.
    object.unsecuredSetAccessControlList(acl);
    SecurityPolicy policy = mConfig.getSecurityPolicy();

    assertTrue(policy.hasAccess(object, userFor("alice"), StandardAccessRights.WRITE));
    assertTrue(policy.hasAccess(object, userFor("bob"), StandardAccessRights.READ));
    assertFalse(policy.hasAccess(object, userFor("bob"), StandardAccessRights.WRITE));
    // list was granted to nobody, so alice is refused even though her group has other rights.
    assertFalse(policy.hasAccess(object, userFor("alice"), StandardAccessRights.LIST));
  }

  @Test
  public void registryPolicyGrantsOwnerRightsOnlyToTheOwner() throws Exception {
    GenericSecuredObject object = new GenericSecuredObject();
    object.setSecurityContext(new SecurityContext(mConfig, object));
    object.unsecuredSetAccessControlList(AccessControlList.parse("editors:read", mConfig));
    object.unsecuredSetOwner(mAccounts.getPersona("alice"));
    // This policy is separate from the configuration's; the object's list grants editors only
    // read, so any list right must come from ownership.
    SecurityPolicy policy = new atg.service.registry.secure.SimpleSecuredRegistrySecurityPolicy();
    AccessRight list = atg.service.registry.secure.SimpleSecuredRegistryAccessRights.LIST;

    // The check on the next lines passes a null user, so the policy is expected to use this thread
    // user instead.
    ThreadSecurityManager.setThreadUser(userFor("alice"));
    try {
      assertTrue(policy.hasAccess(object, null, list));
      // Bob is an editor but not the owner, so the list right is refused.
      assertFalse("bob does not own the object", policy.hasAccess(object, userFor("bob"), list));
    } finally {
      // Clears the thread user so no later test runs as alice.
      ThreadSecurityManager.clearThreadUser();
    }
  }

  @Test
  public void textFormParsesBackAndDenyWinsInEntryArrays() throws Exception {
    // Spaces around names and separators are accepted, and toString writes the list back in
    // compact form.
    AccessControlList acl = AccessControlList.parse(" editors : read , list ; deny{bob:read}", mConfig);
    String text = acl.toString();
    assertEquals("editors:read,list;deny{bob:read}", text);
    // Parsing the printed text again gives exactly two entries, one grant and one deny, so the
    // text form round-trips.
    AccessControlEntry[] aces = AccessControlList.parse(text, mConfig).getAccessControlEntries();
    assertEquals(2, aces.length);
    assertTrue(AccessControlList.hasAccessRight(userFor("alice"), StandardAccessRights.READ, aces));
    // With the raw entry array, bob's deny on read wins over the read granted to his group.
    assertFalse(AccessControlList.hasAccessRight(userFor("bob"), StandardAccessRights.READ, aces));
  }

  @Test
  public void unknownNamesFailStrictParsingAndAreSkippedInBestEffort() throws Exception {
    try {
      AccessControlList.parse("nobody:read", mConfig);
      fail();
    } catch (InvalidPersonaException e) {
    }
    try {
      AccessControlList.parse("alice:fly", mConfig);
      fail();
    } catch (InvalidAccessRightException e) {
    }
    try {
      AccessControlList.parse("alice read", mConfig);
      fail();
    } catch (InvalidAccessControlListException e) {
    }
    // With best effort on (third argument true), the entry for the unknown persona is dropped
    // entirely and the unknown right "fly" is dropped from alice's entry, leaving only
    // "alice:read".
    assertEquals("alice:read", AccessControlList.parse("nobody:read;alice:read,fly", mConfig, true).toString());
  }

  @Test
  public void clientObjectRecordsAFailedCheckAsDenied() throws Exception {
    // Policy that throws on every WRITE check and defers to the standard policy for all other
    // rights.
    SecurityPolicy failsOnWrite = new StandardSecurityPolicy() {
      public boolean hasAccess(Object pObject, User pUser, AccessRight pRight) throws SecurityException {
        if (pRight == StandardAccessRights.WRITE)
          throw new SecurityException("write cannot be checked");
        return super.hasAccess(pObject, pUser, pRight);
      }
    };
    SecurityConfiguration config = new SecurityConfiguration(failsOnWrite, mAccounts, null, StandardAccessRights.MAP);
    GenericSecuredObject object = new GenericSecuredObject();
    object.setSecurityContext(new SecurityContext(config, object));
    object.unsecuredSetAccessControlList(AccessControlList.parse("editors:read,write", config));

    // ClientSecuredObjectImpl.hasAccess takes no user, so the check runs as this thread user.
    ThreadSecurityManager.setThreadUser(userFor("alice"));
    try {
      ClientSecuredObjectImpl client = new ClientSecuredObjectImpl(object);
      assertTrue(client.hasAccess(StandardAccessRights.READ));
      // The SecurityException thrown by the policy surfaces here as false, not as an exception.
      assertFalse(client.hasAccess(StandardAccessRights.WRITE));
    } finally {
      ThreadSecurityManager.clearThreadUser();
    }
  }

  /** A remote call answering the login of the user it runs as. */
  public interface WhoAmI extends Remote {
    /**
     * Answers with the login of whoever the call runs as; the test implementations decide this
     * from ThreadSecurityManager.currentUser().
     */
    String login() throws RemoteException;
  }

  /** Hands an object through a real RMI call, which turns a proxy's local skeleton into a remote one. */
  public interface Echo extends Remote {
    Object echo(Object pObject) throws RemoteException;
  }

  @Test
  public void eachThreadCallsWithItsOwnSession() throws Exception {
    // Maps session ids to users on the serving side; a client thread later picks a session by id.
    UserSessionProxy.registerServerSession("alice-session", userFor("alice"));
    UserSessionProxy.registerServerSession("bob-session", userFor("bob"));
    final Persona alice = mAccounts.getPersona("alice");
    // The local implementation reports "alice" only when the current thread user holds alice's
    // persona, and "bob" otherwise.
    WhoAmI local = (WhoAmI) UserSessionProxy.createProxy(new WhoAmI() {
      public String login() { return ThreadSecurityManager.currentUser().hasPersona(alice) ? "alice" : "bob"; }
    });
    Echo echoImpl = new Echo() {
      public Object echo(Object pObject) { return pObject; }
    };
    // Port 0 lets RMI export on any free port.
    Echo echo = (Echo) UnicastRemoteObject.exportObject(echoImpl, 0);
    try {
      // The proxy comes back through a real RMI call, so later calls on remote go through RMI and
      // carry the calling thread's session.
      final WhoAmI remote = (WhoAmI) echo.echo(local);
      // A one-element array lets the anonymous thread hand its result back, since it can only
      // capture final locals.
      final String[] bobCalls = new String[1];
      // The main thread selects alice's session; the bob thread selects its own, and neither
      // choice may leak into the other thread.
      UserSessionProxy.setClientSession("alice-session");
      Thread bob = new Thread() {
        public void run() {
          UserSessionProxy.setClientSession("bob-session");
          try {
            bobCalls[0] = remote.login();
          } catch (RemoteException e) {
            bobCalls[0] = e.toString();
          }
        }
      };
      bob.start();
      // Joining before the check makes sure the thread's write to bobCalls is finished and
      // visible.
      bob.join();
      assertArrayEquals(new String[] { "bob" }, bobCalls);
      // After the other thread ran as bob, this thread still calls as alice.
      assertEquals("alice", remote.login());
    } finally {
      // Cleanup resets the client session, drops both registered sessions and force-unexports the
      // echo object, so later tests start without them.
      UserSessionProxy.setClientSession(null);
      UserSessionProxy.unregisterServerSession("alice-session");
      UserSessionProxy.unregisterServerSession("bob-session");
      UnicastRemoteObject.unexportObject(echoImpl, true);
    }
  }

  /**
   * The timeout stops the test if concurrent registration or calls hang.
   */
  @Test(timeout = 60000)
  public void sessionsLoggedInAtOnceAreAllValid() throws Exception {
    final User alice = userFor("alice");
    WhoAmI local = (WhoAmI) UserSessionProxy.createProxy(new WhoAmI() {
      public String login() { return "in"; }
    });
    Echo echoImpl = new Echo() {
      public Object echo(Object pObject) { return pObject; }
    };
    Echo echo = (Echo) UnicastRemoteObject.exportObject(echoImpl, 0);
    try {
      final WhoAmI remote = (WhoAmI) echo.echo(local);
      // Synchronized because all four login threads may add failures at once.
      final List failures = Collections.synchronizedList(new ArrayList());
      Thread[] logins = new Thread[4];
      for (int t = 0; t < logins.length; t++) {
        // The prefixes keep session ids distinct across threads: thread 2 registers "login2-0"
        // through "login2-999", giving 4000 ids in all.
        final String prefix = "login" + t + "-";
        logins[t] = new Thread() {
          public void run() {
            try {
              for (int i = 0; i < 1000; i++)
                UserSessionProxy.registerServerSession(prefix + i, alice);
              // Each session is selected, used for one remote call, and then unregistered, while
              // the other threads keep registering and removing their own.
              for (int i = 0; i < 1000; i++) {
                UserSessionProxy.setClientSession(prefix + i);
                remote.login();
                UserSessionProxy.unregisterServerSession(prefix + i);
              }
            } catch (Throwable e) {
              // Throwable is caught so that errors inside a thread reach the main thread's
              // assertion instead of being lost.
              failures.add(e);
            }
          }
        };
        logins[t].start();
      }
      for (Thread login : logins)
        login.join();
      // Comparing the toString output means any failure message lists the recorded exceptions.
      assertEquals("[]", failures.toString());
    } finally {
      UnicastRemoteObject.unexportObject(echoImpl, true);
    }
  }
}
