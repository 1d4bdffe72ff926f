/*
 * Unchecked exception carrying a message; the no-argument constructor leaves the message null.
 */
package kafka.auth

class NotAuthenticatedException(message: String) extends RuntimeException(message) {
  def this() = this(null)
}
