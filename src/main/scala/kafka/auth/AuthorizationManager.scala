/*
 * Reads and changes per-user, per-topic permissions through the ZkUtils helpers, which keep them
 * under the ACL node in ZooKeeper. When caching is on, a map from user to topic to Permissions
 * mirrors that node. A data listener on the node rebuilds the map whenever the node changes.
 * Mutators and the listener all lock the manager, so a reload cannot interleave with a grant,
 * reset or revoke. Under "simple" authentication every check passes and no ACL path is touched.
 */
package kafka.auth

import org.I0Itec.zkclient.{IZkDataListener, ZkClient}
import kafka.utils.ZkUtils._
import kafka.utils.{ZKStringSerializer, ZKConfig, Logging}
import scala.collection.mutable.HashMap

/**
 *  AuthorizationManager
 *  Keeps per-user, per-topic permissions in ZooKeeper, optionally cached in memory.
 */
class AuthorizationManager(val config: ZKConfig, val client:ZkClient = null) extends Logging {

  /**
   * Assigned by initAuthzManager, either from the constructor argument or a client built here.
   */
  private var zkClient:ZkClient = null
  /**
   * Set only when this instance built the client, so close shuts down only a client it owns.
   */
  private var internalZkClient = false
  /**
   * Caching needs both the cache flag and an authentication mode other than "simple".
   */
  private val aclCached:Boolean = config.cacheAcl && !config.authentication.equals("simple")
  /**
   * Stays null until the cache is loaded, and is read only when aclCached is true.
   */
  private var userPermissions:collection.mutable.Map[String, HashMap[String, Permissions]] = null
  private val aclChangeListener = new ZKAclChangeListener
    
  // Runs in the constructor, after aclChangeListener above is initialized, because the
  // subscription needs it.
  initAuthzManager()

  
  def initAuthzManager() {
    zkClient = if(client == null) {
      internalZkClient = true
      new ZkClient(config.zkConnect, config.zkSessionTimeoutMs, config.zkConnectionTimeoutMs, ZKStringSerializer)
    }  
    else {
      client
    }
    
    if(!config.authentication.equals("simple")) {
      createAclPathIfNotExists(zkClient)
  
      // Subscribing before the load means any later change to the node triggers a reload through
      // the listener.
      if(aclCached) synchronized {
        zkClient.subscribeDataChanges(aclPath, aclChangeListener)
        userPermissions = getAllUserPermissions(zkClient)
      }
    }
  }

  /**
   * A cached user with no entry for the topic gets false without a ZooKeeper read. A user absent
   * from the cache falls back to a direct read.
   */
  def isPermitted(user: String, permission: Permissions, topic: String): Boolean = {

    if(config.authentication.equals("simple"))
      return true

    val permOnTopic =
    if(aclCached) synchronized {
      userPermissions.get(user) match {
        case Some(p) => p.get(topic)
        case None => getUserPermissionOnTopic(zkClient, user, topic)
      }
    }
    else
      getUserPermissionOnTopic(zkClient, user, topic)

    // None, meaning no entry, yields false; otherwise the stored set must contain the permission.
    permOnTopic.exists(x => x.contains(permission))
  }

  /**
   * Replaces the whole permission set for the user on the topic: the cache first, then ZooKeeper.
   */
  def resetPermission(user: String, permission: Permissions, topic: String): Unit = synchronized {
    info("Reset permissions of user %s on topic %s to %s.".format(user, topic, permission))

    if(aclCached) {
          userPermissions.get(user) match {
            case Some(permissionOnTopics) =>
              permissionOnTopics(topic) = permission
            case None =>
              userPermissions(user) = HashMap[String, Permissions](topic->permission)
          }
    }
    setUserPermissionOnTopic(zkClient, user, permission, topic)
  }

  def grant(user: String, permission: Permissions, topic: String): Unit = synchronized {
    info("Grant permissions %s to user %s on topic %s.".format(permission, user, topic))
    // Adds to the existing set with +, or uses the permission alone when nothing is stored yet.
    val newPermission = {
          if (aclCached) {
            userPermissions.get(user) match {
              case Some(permissionOnTopics) =>
                val np = permissionOnTopics.get(topic) match {
                  case None => permission
                  case Some(p) => p + permission
                }
                permissionOnTopics(topic) = np
                np
              case None =>
                userPermissions(user) = HashMap[String, Permissions](topic->permission)
                permission
            }
          }
          else {
            getUserPermissionOnTopic(zkClient, user, topic) match {
              case None => permission
              case Some(p) => p + permission
            }
          }
        }
    setUserPermissionOnTopic(zkClient, user, newPermission, topic)
  }

  def revoke(user: String, permission: Permissions, topic: String): Unit = synchronized {
    info("Revoke permissions %s from user %s on topic %s.".format(permission, user, topic))
    // Stays null when the user or topic has no stored entry, so nothing is written.
    var newPermission: Permissions = null
    if (aclCached) {
      userPermissions.get(user) match {
        case Some(permissionOnTopics) =>
          permissionOnTopics.get(topic) match {
            case Some(prev) =>
              newPermission = prev - permission            
              permissionOnTopics(topic) = newPermission
            case None =>      
          }     
        case None =>
      }
    }
    else {
      newPermission = getUserPermissionOnTopic(zkClient, user, topic) match {
        case None => null
        case Some(p) => p - permission
      } 
    }
    if(newPermission != null) {
      setUserPermissionOnTopic(zkClient, user, newPermission, topic)
    }
  }

  def close() {
    // Unsubscribing is safe to call even when caching was off.
    zkClient.unsubscribeDataChanges(aclPath, aclChangeListener)
    if(internalZkClient) {
      zkClient.close()
      internalZkClient = false
    }
  }

  def commit() {
    info("Commit permission settings to Kafka Server.")
    // Writing the node, even with an empty string, raises a data-change event, so every cached
    // manager reloads.
    zkClient.writeData(aclPath, "")
  }

  class ZKAclChangeListener extends IZkDataListener {
    /**
     * Rebuilds the whole map instead of patching it, under the same lock the mutators use.
     */
    def handleDataChange(dataPath: String, data: Object): Unit = AuthorizationManager.this.synchronized {
      info("ACL has changed on zookeeper, reload it to cache.")
      userPermissions = getAllUserPermissions(zkClient)
      info(Thread.currentThread + ": " + userPermissions)
    }

    @throws(classOf[Exception])
    def handleDataDeleted(dataPath: String): Unit = AuthorizationManager.this.synchronized {
      info("ACL znode has been deleted, will clear the cached ACL.")
      // Keeps the map object and empties it, so later lookups fall through to ZooKeeper.
      userPermissions.clear
    }
  }
}

object AuthorizationManager {
  /**
   * Sets up Kerberos with caching off, logs in, rewrites one user's permissions on one topic, then
   * releases the client.
   */
  def main(args: Array[String]) {
    
    val props = new java.util.Properties()
    
    props.setProperty("authentication", "kerberos")
    props.setProperty("zookeeper.connect", System.getProperty("zookeeper.connect", "172.16.2.116:2181,172.16.2.117:2181,172.16.2.118:2181"))
    props.setProperty("principal", "kafka/node1.example")
    props.setProperty("keytab", "/usr/lib/kafka/config/kafka.keytab")
    props.setProperty("acl.cache", "false")
    
    val config = new ZKConfig(props)
    AuthenticationManager.setAuthMethod(config.authentication)
    AuthenticationManager.login(config.principal, config.keytab)
        
    val authzManager = new AuthorizationManager(config)

    // Overwrites any earlier set with create, read, write and delete.
    authzManager.resetPermission("kafka", new Permissions(Permissions.CREATE, Permissions.READ, Permissions.WRITE, Permissions.DELETE), "qq")
    authzManager.close()
        
    println("Done.")
  }
}
