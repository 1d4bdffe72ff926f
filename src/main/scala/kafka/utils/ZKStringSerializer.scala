/*
 * Converts znode data between Strings and UTF-8 bytes for ZkClient.
 */
package kafka.utils

import java.nio.charset.StandardCharsets.UTF_8
import org.I0Itec.zkclient.serialize.ZkSerializer

/**
 * Stores znode data as UTF-8 strings.
 */
object ZKStringSerializer extends ZkSerializer {
  /**
   * Data that is not a String fails with ClassCastException.
   */
  def serialize(data: Object): Array[Byte] = data.asInstanceOf[String].getBytes(UTF_8)

  /**
   * Null bytes come back as null.
   */
  def deserialize(bytes: Array[Byte]): Object = if (bytes == null) null else new String(bytes, UTF_8)
}
