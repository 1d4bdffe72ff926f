/*
 * Authorizes SASL clients on the server side: for each AuthorizeCallback, it grants authorization
 * only when the authorization ID equals the authenticated ID, and logs the outcome.
 */
package kafka.auth

import javax.security.auth.callback._
import javax.security.sasl._

import kafka.utils.Logging

/**
 * Kafka Server side CallbackHandler for SASL authentication
 */
class ServerCallbackHandler extends CallbackHandler with Logging {

  override def handle(callbacks: Array[Callback]) {
    for (callback <- callbacks) {
      callback match {
        // There is no default case, so any other callback type throws scala.MatchError.
        case ac: AuthorizeCallback => handleAuthorizeCallback(ac)
      }
    }
  }

  def handleAuthorizeCallback(ac: AuthorizeCallback) {
    val authenticationID = ac.getAuthenticationID()
    val authorizationID = ac.getAuthorizationID()

    // A null authentication ID is rejected even when the authorization ID is also null.
    if (authenticationID != null && authenticationID == authorizationID) {
      info("Successfully authenticated client: authenticationID=%s; authorizationID=%s".format(authenticationID, authorizationID))
      ac.setAuthorized(true)
    } else {
      warn("Authorization ID does not match authentication ID: authenticationID=%s; authorizationID=%s".format(authenticationID, authorizationID))
      ac.setAuthorized(false)
    }
  }

}
