/*
 * Renders a Throwable's printed stack trace, cause chain included, as one string.
 */
package kafka.utils

import java.io.{PrintWriter, StringWriter}

object Utils {
  def stackTrace(e: Throwable): String = {
    val sw = new StringWriter
    e.printStackTrace(new PrintWriter(sw))
    sw.toString
  }
}
