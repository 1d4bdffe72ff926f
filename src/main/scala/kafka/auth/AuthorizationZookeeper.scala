package kafka.auth

import org.I0Itec.zkclient.ZkClient
import kafka.utils.{Logging, Utils, ZKStringSerializer}
import kafka.server.KafkaConfig

class AuthorizationZookeeper(val config: KafkaConfig) extends Logging {
    var zkClient: ZkClient = null
    // If the connection can't be created, the error is logged and rethrown.
    try 
        zkClient = new ZkClient(config.zkConnect, 30000,
      30000, ZKStringSerializer)
  catch {
    case e: Throwable =>
      error("creation failed because of " + e.getMessage)
      error(Utils.stackTrace(e))
      throw e
  }

  def getZookeeperClient: ZkClient = this.zkClient
}
