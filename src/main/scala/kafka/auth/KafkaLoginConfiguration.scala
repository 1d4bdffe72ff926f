/*
 * Serves a JAAS login configuration that maps an auth type name to a fixed array of login entries,
 * each a first login (OS module or Kerberos keytab) followed by KafkaLoginModule, all REQUIRED.
 * Every entry is built once, when the object is first initialised.
 */
package kafka.auth

import kafka.utils.Logging
import javax.security.auth.login.{AppConfigurationEntry, Configuration}
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag

object KafkaLoginConfiguration extends Configuration with Logging {
  final val SIMPLE_AUTH = "simple"
  final val KEYTAB_KERBEROS_AUTH = "keytab-kerberos"
  final val DEFAULT_ZK_JAAS_AUTH = "Client"

  final private val OS_LOGIN = new AppConfigurationEntry(
    OsSpecific.OS_LOGIN_MODULE,
    LoginModuleControlFlag.REQUIRED,
    new java.util.HashMap[String, String]())

  final private val KAFKA_LOGIN = new AppConfigurationEntry(
    classOf[KafkaLoginModule].getName,
    LoginModuleControlFlag.REQUIRED,
    new java.util.HashMap[String, String]())

  final private val SIMPLE_CONF = Array(OS_LOGIN, KAFKA_LOGIN)

  final private val KEYTAB_KERBEROS_OPTIONS = new java.util.HashMap[String, String]()
  KEYTAB_KERBEROS_OPTIONS.put("doNotPrompt", "true")
  KEYTAB_KERBEROS_OPTIONS.put("useKeyTab", "true")
  KEYTAB_KERBEROS_OPTIONS.put("storeKey", "true")
  KEYTAB_KERBEROS_OPTIONS.put("refreshKrb5Config", "true")
  // The principal and keytab are read from AuthenticationManager only at object initialisation, so
  // values set after that are never seen here.
  KEYTAB_KERBEROS_OPTIONS.put("principal", AuthenticationManager.getLoginedPrincipal)
  KEYTAB_KERBEROS_OPTIONS.put("keyTab", AuthenticationManager.getLoginedKeytab)

  final private val KEYTAB_KERBEROS_LOGIN = new AppConfigurationEntry(
    AuthenticationManager.KRB5_LOGIN_MODULE,
    LoginModuleControlFlag.REQUIRED,
    KEYTAB_KERBEROS_OPTIONS)

  final private val KEYTAB_KERBEROS_CONF = Array(KEYTAB_KERBEROS_LOGIN, KAFKA_LOGIN)

  // the ZooKeeper client section uses the same keytab login as KEYTAB_KERBEROS_CONF
  final private val DEFAULT_ZKCLIENT_CONF = Array(KEYTAB_KERBEROS_LOGIN, KAFKA_LOGIN)

  override def getAppConfigurationEntry(authType: String): Array[AppConfigurationEntry] = {
    authType match {
      case SIMPLE_AUTH => SIMPLE_CONF
      case KEYTAB_KERBEROS_AUTH => KEYTAB_KERBEROS_CONF
      // "Client" is the section name ZooKeeper clients look up by default.
      case DEFAULT_ZK_JAAS_AUTH => DEFAULT_ZKCLIENT_CONF
      // An unknown name returns null, which the JAAS Configuration contract treats as having no
      // entries for that name.
      case _ => null
    }
  }
}
