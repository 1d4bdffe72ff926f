package kafka.producer

/**
 * The producer a KafkaSaslClient authenticates for; nothing here calls a member of it yet.
 */
class SyncProducer
