/*
 * Stores permission bits per user and topic in ZooKeeper under /acl/user/topic as the decimal text
 * of the bit value. Reads them back either for one user and topic or as a map from user to topic
 * to permissions.
 */
package kafka.utils

import kafka.auth.Permissions
import org.I0Itec.zkclient.ZkClient
import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * The ACL store: the permission bits of a user on a topic, as text, at aclPath/user/topic.
 */
object ZkUtils {
  val aclPath = "/acl"

  def createAclPathIfNotExists(zkClient: ZkClient): Unit = zkClient.createPersistent(aclPath, true)

  def setUserPermissionOnTopic(zkClient: ZkClient, user: String, permission: Permissions, topic: String): Unit = {
    val path = aclPath + "/" + user + "/" + topic
    // With createParents true, missing parents such as /acl/user are created and an existing node
    // is not an error.
    zkClient.createPersistent(path, true)
    // This overwrites the stored value, so it replaces earlier bits rather than adding to them.
    zkClient.writeData(path, permission.permissions.toString)
  }

  def getUserPermissionOnTopic(zkClient: ZkClient, user: String, topic: String): Option[Permissions] =
    // With true, a missing node reads as null and becomes None; text that is not a number makes
    // toShort throw.
    Option(zkClient.readData[String](aclPath + "/" + user + "/" + topic, true)).map(p => new Permissions(p.toShort))

  def getAllUserPermissions(zkClient: ZkClient): mutable.Map[String, mutable.HashMap[String, Permissions]] = {
    val all = mutable.Map[String, mutable.HashMap[String, Permissions]]()
    // getChildren fails if /acl is missing, so createAclPathIfNotExists has to run first.
    for (user <- zkClient.getChildren(aclPath).asScala) {
      val topics = zkClient.getChildren(aclPath + "/" + user).asScala
      all(user) = mutable.HashMap(topics.flatMap(t => getUserPermissionOnTopic(zkClient, user, t).map(t -> _)): _*)
    }
    all
  }
}
