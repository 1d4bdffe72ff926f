package kafka.utils

import org.slf4j.{Logger, LoggerFactory}

/**
 * Log methods for the class that mixes this in, on an slf4j logger named after it.
 */
trait Logging {
  lazy val logger: Logger = LoggerFactory.getLogger(getClass.getName)

  def info(msg: => String): Unit = if (logger.isInfoEnabled) logger.info(msg)

  def warn(msg: => String): Unit = if (logger.isWarnEnabled) logger.warn(msg)

  def error(msg: => String): Unit = if (logger.isErrorEnabled) logger.error(msg)
}
