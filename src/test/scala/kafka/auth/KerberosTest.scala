/*
 * Starts a KDC and a SASL-authenticating ZooKeeper through SecureServers and logs in from the
 * exported keytab. Then checks the login's subject, principal and keytab, the sasl owner of a node
 * created with CREATOR_ALL_ACL, and a full KafkaSaslClient/KafkaSaslServer handshake.
 */
package kafka.auth

import java.io.File
import java.nio.file.Files
import kafka.utils.ZKStringSerializer
import org.I0Itec.zkclient.ZkClient
import org.apache.zookeeper.ZooDefs
import org.junit.Assert._
import org.junit.{BeforeClass, Test}
import scala.collection.JavaConverters._

object KerberosTest {
  val principal = "kafka/node.example"
  /**
   * Both are set only by login, which AuthorizationManagerTest also calls, so they are null until
   * it has run.
   */
  var keytab: String = _
  var connect: String = _

  @BeforeClass def login(): Unit = {
    val dir = Files.createTempDirectory("kdc").toFile
    keytab = new File(dir, "kafka.keytab").getPath
    // Port 0 lets ZooKeeper take a free port; the returned connect string carries it.
    connect = stubs.SecureServers.start(dir, new File(keytab), 0)
    AuthenticationManager.setAuthMethod("kerberos")
    AuthenticationManager.login(principal, keytab)
  }
}

class KerberosTest {
  import KerberosTest._

  @Test def keytabLogin(): Unit = {
    val users = AuthenticationManager.getLoginedSubject.getPrincipals(classOf[User]).asScala
    // The subject's User name gets the realm appended, while getLoginedPrincipal returns the name
    // as it was given.
    assertEquals(List(principal + "@EXAMPLE.COM"), users.map(_.getName).toList)
    assertEquals(principal, AuthenticationManager.getLoginedPrincipal)
    assertEquals(keytab, AuthenticationManager.getLoginedKeytab)
  }

  @Test def zooKeeperClientLogsInWithSasl(): Unit = {
    val zkClient = new ZkClient(connect, 10000, 10000, ZKStringSerializer)
    try {
      zkClient.createPersistent("/owned", "x", ZooDefs.Ids.CREATOR_ALL_ACL)
      val id = zkClient.getAcl("/owned").getKey.get(0).getId
      assertEquals(("sasl", principal + "@EXAMPLE.COM"), (id.getScheme, id.getId))
    } finally zkClient.close()
  }

  @Test def saslHandshake(): Unit = {
    val server = new KafkaSaslServer
    val client = new KafkaSaslClient("node.example", null)
    var token = client.createSaslToken()
    // The loop runs at most five rounds and stops once the server is complete.
    for (_ <- 1 to 5 if !server.isComplete) {
      client.respondToServer(server.evaluateResponse(token))
      token = client.saslToken
    }
    assertTrue(server.isComplete && client.saslClient.isComplete)
    assertEquals(principal + "@EXAMPLE.COM", server.getAuthorizationID)
  }
}
