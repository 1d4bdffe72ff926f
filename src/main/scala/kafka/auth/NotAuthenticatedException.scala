package kafka.auth

class NotAuthenticatedException(message: String) extends RuntimeException(message: String) {
  /**
   * Leaves the message null.
   */
  def this() = this(null)
}
