/*
 * Reads the ZooKeeper connection, authentication and ACL-cache settings once, at construction,
 * from a Properties object into immutable fields. Keys that are missing fall back to the defaults
 * shown, except connect, principal and keytab, which stay null.
 */
package kafka.utils

import java.util.Properties

class ZKConfig(props: Properties) {
  val zkConnect: String = props.getProperty("zookeeper.connect")

  /**
   * A value that is not an integer makes toInt throw NumberFormatException while the object is
   * built.
   */
  val zkSessionTimeoutMs: Int = props.getProperty("zookeeper.session.timeout.ms", "6000").toInt

  val zkConnectionTimeoutMs: Int = props.getProperty("zookeeper.connection.timeout.ms", "6000").toInt

  /** One of simple, kerberos or ipaddress, as AuthenticationManager.setAuthMethod takes it. */
  val authentication: String = props.getProperty("authentication", "simple")

  /**
   * toBoolean accepts only true or false in any case; any other text throws.
   */
  val cacheAcl: Boolean = props.getProperty("acl.cache", "false").toBoolean

  val principal: String = props.getProperty("principal")

  val keytab: String = props.getProperty("keytab")
}
