/*
 * Launcher for tests and the README's runs, not part of the module: starts real servers from served
 * packages on localhost, a Kerberos KDC (Apache Kerby's SimpleKdcServer, realm EXAMPLE.COM, TCP
 * only) and a ZooKeeper server that authenticates clients with SASL.
 */
package stubs

import java.io.File
import java.net.InetSocketAddress
import javax.security.auth.login.{AppConfigurationEntry, Configuration}
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag.REQUIRED
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer
import org.apache.kerby.util.NetworkUtil
import org.apache.zookeeper.server.{ServerCnxnFactory, ZooKeeperServer}
import scala.collection.JavaConverters._

object SecureServers {
  val principals = Seq("kafka/node.example", "kafka/node1.example", "zookeeper/localhost")

  /**
   * Starts the KDC on a free port, writes dir/krb5.conf, points java.security.krb5.conf at it and
   * exports the keys of all principals to keytab; then starts ZooKeeper on zkPort (0: a free one).
   * Returns ZooKeeper's connect string.
   */
  def start(dir: File, keytab: File, zkPort: Int): String = {
    dir.mkdirs()
    val kdc = new SimpleKdcServer
    kdc.setWorkDir(dir)
    kdc.setKdcRealm("EXAMPLE.COM")
    kdc.setKdcHost("localhost")
    kdc.setAllowUdp(false)
    kdc.setKdcTcpPort(NetworkUtil.getServerPort)
    kdc.init()
    kdc.start()
    keytab.getParentFile.mkdirs()
    keytab.delete()
    kdc.createAndExportPrincipals(keytab, principals: _*)
    System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath)

    // ZooKeeper's server logs in from the "Server" section when its factory is created.
    val options = Map("useKeyTab" -> "true", "storeKey" -> "true", "isInitiator" -> "false",
      "keyTab" -> keytab.getPath, "principal" -> "zookeeper/localhost").asJava
    Configuration.setConfiguration(new Configuration {
      override def getAppConfigurationEntry(name: String): Array[AppConfigurationEntry] =
        if (name == "Server") Array(new AppConfigurationEntry(kafka.auth.AuthenticationManager.KRB5_LOGIN_MODULE, REQUIRED, options))
        else null
    })
    System.setProperty("zookeeper.authProvider.1", "org.apache.zookeeper.server.auth.SASLAuthenticationProvider")
    val factory = ServerCnxnFactory.createFactory(new InetSocketAddress("localhost", zkPort), 100)
    factory.startup(new ZooKeeperServer(new File(dir, "zookeeper"), new File(dir, "zookeeper"), 2000))
    "localhost:" + factory.getLocalPort
  }

  /** Args: [keytab], default /usr/lib/kafka/config/kafka.keytab. Runs until stopped. */
  def main(args: Array[String]): Unit = {
    val keytab = new File(args.headOption.getOrElse("/usr/lib/kafka/config/kafka.keytab"))
    val connect = start(new File("target/kdc").getAbsoluteFile, keytab, 2181)
    println("KDC: target/kdc/krb5.conf; keytab: " + keytab + "; ZooKeeper: " + connect)
    Thread.sleep(Long.MaxValue)
  }
}
