/*
 * Exercises AuthorizationManager against the SASL-secured ZooKeeper started by KerberosTest.login.
 * Covers grant, revoke and reset with and without the ACL cache, and a cached manager that sees
 * another manager's changes only after that one commits. Also covers simple authentication
 * permitting everything, close shutting only a client the manager created itself, and
 * AuthorizationZookeeper rejecting an empty connect string.
 */
package kafka.auth

import java.util.Properties
import kafka.auth.Permissions._
import kafka.server.KafkaConfig
import kafka.utils.{ZKConfig, ZKStringSerializer}
import org.I0Itec.zkclient.ZkClient
import org.junit.Assert._
import org.junit.{BeforeClass, Test}

object AuthorizationManagerTest {
  /**
   * Placed on the companion so JUnit sees a static setup that logs in before any test here.
   */
  @BeforeClass def login(): Unit = KerberosTest.login()

  def props(authentication: String, cache: Boolean): Properties = {
    val props = new Properties
    props.setProperty("zookeeper.connect", KerberosTest.connect)
    props.setProperty("authentication", authentication)
    props.setProperty("acl.cache", cache.toString)
    props
  }

  /**
   * The default is kerberos because simple permits everything, as simpleAuthenticationPermitsAll
   * shows.
   */
  def manager(cache: Boolean, authentication: String = "kerberos") =
    new AuthorizationManager(new ZKConfig(props(authentication, cache)))
}

class AuthorizationManagerTest {
  import AuthorizationManagerTest._

  @Test def grantRevokeAndResetWithoutCache(): Unit = {
    val m = manager(cache = false)
    // Grants add up: READ and then WRITE gives both. READ plus CREATE is still refused, since
    // every requested bit must be held.
    m.grant("alice", new Permissions(READ), "t1")
    m.grant("alice", new Permissions(WRITE), "t1")
    assertTrue(m.isPermitted("alice", new Permissions(READ, WRITE), "t1"))
    assertFalse(m.isPermitted("alice", new Permissions(READ, CREATE), "t1"))
    assertFalse(m.isPermitted("alice", new Permissions(READ), "t2"))
    assertFalse(m.isPermitted("bob", new Permissions(READ), "t1"))

    // DELETE was never granted, so only WRITE is removed and READ stays.
    m.revoke("alice", new Permissions(WRITE, DELETE), "t1")
    assertTrue(m.isPermitted("alice", new Permissions(READ), "t1"))
    assertFalse(m.isPermitted("alice", new Permissions(WRITE), "t1"))
    // Revoking from a user with no entry must not fail, and that user is refused even an empty
    // permission set.
    m.revoke("bob", new Permissions(READ), "t1")
    assertFalse(m.isPermitted("bob", new Permissions(), "t1"))

    // Reset replaces the whole set, so READ is gone and only CREATE remains.
    m.resetPermission("alice", new Permissions(CREATE), "t1")
    assertTrue(m.isPermitted("alice", new Permissions(CREATE), "t1"))
    assertFalse(m.isPermitted("alice", new Permissions(READ), "t1"))
    m.close()
  }

  /**
   * cached sees its own grant at once, but other's reset stays invisible to it until other
   * commits.
   */
  @Test def cacheReloadsOnCommit(): Unit = {
    val cached = manager(cache = true)
    val other = manager(cache = false)
    cached.grant("carol", new Permissions(READ), "t1")
    other.resetPermission("carol", new Permissions(WRITE), "t1")
    assertTrue(cached.isPermitted("carol", new Permissions(READ), "t1"))
    other.commit()
    val deadline = System.currentTimeMillis + 10000
    // The reload arrives asynchronously, so this polls every 50 ms for up to 10 s.
    while (!cached.isPermitted("carol", new Permissions(WRITE), "t1") && System.currentTimeMillis < deadline)
      Thread.sleep(50)
    assertTrue(cached.isPermitted("carol", new Permissions(WRITE), "t1"))
    assertFalse(cached.isPermitted("carol", new Permissions(READ), "t1"))
    // No commit follows this reset, so the cached view keeps WRITE.
    other.resetPermission("carol", new Permissions(READ), "t1")
    assertTrue(cached.isPermitted("carol", new Permissions(WRITE), "t1"))
    cached.close()
    other.close()
  }

  @Test def simpleAuthenticationPermitsAll(): Unit = {
    // Under simple authentication any user holds any bits without a grant, and a grant on a
    // caching manager must not throw.
    assertTrue(manager(cache = false, "simple").isPermitted("nobody", new Permissions(READ, DELETE), "any"))
    manager(cache = true, "simple").grant("nobody", new Permissions(READ), "any")
  }

  /**
   * After close, its own client throws IllegalStateException on use. A client handed in stays
   * open, keeps /acl and has no listeners left behind.
   */
  @Test def closeOnlyOwnClient(): Unit = {
    val own = manager(cache = false)
    own.close()
    try {
      own.isPermitted("alice", new Permissions(READ), "t1")
      fail("own client still open")
    } catch {
      case _: IllegalStateException =>
    }
    val handed = new ZkClient(KerberosTest.connect, 10000, 10000, ZKStringSerializer)
    new AuthorizationManager(new ZKConfig(props("kerberos", cache = true)), handed).close()
    assertTrue(handed.exists("/acl"))
    assertEquals(0, handed.numberOfListeners)
    handed.close()
  }

  @Test def authorizationZookeeper(): Unit = {
    val props = AuthorizationManagerTest.props("kerberos", cache = false)
    // KafkaConfig passes its Properties to ZKConfig, so the kerberos settings reach
    // AuthorizationZookeeper, whose client must already see /acl.
    assertTrue(new AuthorizationZookeeper(new KafkaConfig(props)).getZookeeperClient.exists("/acl"))
    props.setProperty("zookeeper.connect", "")
    try {
      new AuthorizationZookeeper(new KafkaConfig(props))
      fail("constructed without a client")
    } catch {
      case _: IllegalArgumentException =>
    }
  }
}
