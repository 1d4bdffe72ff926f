/*
 * Wraps a GSSAPI SASL client for the logged-in subject so it can trade Kerberos tokens with the
 * server named serverName. The client is built once at construction, and each token is evaluated
 * inside Subject.doAs so the subject's credentials are in use.
 */
package kafka.auth

import java.security.{Principal, PrivilegedAction}

import javax.security.auth.Subject
import javax.security.sasl.{SaslClient, SaslException, Sasl}
import kafka.producer.SyncProducer
import kafka.utils.Logging
import sun.security.krb5.Config

class KafkaSaslClient (serverName:String, producer:SyncProducer) extends Logging {

  val subject: Subject = AuthenticationManager.getLoginedSubject;
  val defaultRealm: String = Config.getInstance().getDefaultRealm();

  var saslToken = new Array[Byte](0)
  val saslClient: SaslClient = {
    val principals: Array[Object] = subject.getPrincipals().toArray()
    // The first principal in the subject's set becomes the client name; an empty set makes
    // construction throw.
    val clientPrincipal: String = principals(0).asInstanceOf[Principal].getName
    info("creating sasl client for " + serverName)
    Subject.doAs(subject,
      new PrivilegedAction[SaslClient] {
        override def run(): SaslClient = {
           Sasl.createSaslClient(
            Array("GSSAPI"), clientPrincipal, "kafka", serverName, null, null)
      }
    })
  }

  def init() {
  }

  /**
   * The empty default token yields the opening response; a null token throws instead.
   */
  def createSaslToken(token: Array[Byte] = new Array[Byte](0)): Array[Byte] = {
    if (token == null) {
      throw new SaslException("Error in authenticating with Kafka Server %s, whose saslToken is null".format(serverName))
    }

    Subject.doAs(subject, new PrivilegedAction[Array[Byte]] {
      override def run(): Array[Byte] = {
        saslClient.evaluateChallenge(token)
      }
    })
  }

  def respondToServer(serverToken: Array[Byte]) {
    if (saslClient == null) {
      throw new SaslException("saslClient is null, this should never happen.")
    }

    // Server tokens are evaluated only until the handshake completes, each reply replacing
    // saslToken.
    if (!saslClient.isComplete) {
      saslToken = createSaslToken(serverToken)
      if (saslToken != null) {
      }
    }

    if (saslClient.isComplete) {
    }

  }

}
