/*
 * Configuration that only hands its Properties to ZKConfig and adds no settings of its own.
 */
package kafka.server

import java.util.Properties
import kafka.utils.ZKConfig

class KafkaConfig(props: Properties) extends ZKConfig(props)
