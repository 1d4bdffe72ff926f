/*
 * This file contains definitions for authentication methods supported by kafka.
 */

package kafka.auth

/**
 * Possible authentication methods.
 */

object AuthenticationMethod {

  /**
   * Codes held by AuthenticationManager, where SIMPLE is the default.
   */
  val SIMPLE: Short = 0
  val KERBEROS: Short = 1
  val IPADDRESS: Short = 2
}
