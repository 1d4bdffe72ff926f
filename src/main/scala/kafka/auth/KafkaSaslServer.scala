/*
 * Creates a GSSAPI SASL server for the logged-in JAAS subject and exposes its handshake steps. The
 * companion object reads the subject's first principal once and splits it into a service name and
 * a host. Each instance builds its server inside Subject.doAs with those values. Callers pass each
 * client token to evaluateResponse until isComplete is true, then read getAuthorizationID.
 */
package kafka.auth

import java.security.{Principal, PrivilegedActionException, PrivilegedExceptionAction}
import javax.security.auth.Subject
import javax.security.sasl.{Sasl, SaslException}

import kafka.utils.Logging

object KafkaSaslServer {
  val subject = AuthenticationManager.getLoginedSubject
  val principals: Array[_] = subject.getPrincipals.toArray
  if(principals.length <=0)  throw new Exception("Can not find any principal in subject while creating sasl server")
  val serverPrincipal = principals(0).asInstanceOf[Principal].getName
  // the principal name is expected in the form user/host@REALM
  val comps = serverPrincipal.split("[/@]")
  // Example: kafka/host1@REALM splits into kafka, host1 and REALM, while kafka@REALM gives only
  // two parts and is rejected.
  if(comps.size!=3) throw new Exception("Illegal principal name %s".format(serverPrincipal))
  val username = comps(0)
  val hostname = comps(1)
}

class KafkaSaslServer extends Logging{
  private val saslServer = try {
    // Running under doAs lets GSSAPI use the subject's Kerberos credentials.
    Subject.doAs(KafkaSaslServer.subject, new PrivilegedExceptionAction[javax.security.sasl.SaslServer]() {
      override def run: javax.security.sasl.SaslServer = {
        try {
          Sasl.createSaslServer("GSSAPI", KafkaSaslServer.username, KafkaSaslServer.hostname, null, AuthenticationManager.getServerCallbackHandler)
        } catch {
          case e: SaslException => {
            error(s"Failed to create a SaslServer because $e")
            e.printStackTrace()
            throw e
          }
        }
      }
    })
  }
  catch {
    case e: PrivilegedActionException => error(s"Failed to create a SaslServer because $e")
      e.printStackTrace()
      // Rethrows the SaslException raised inside run.
      throw e.getException
  }

  @throws(classOf[SaslException])
  def evaluateResponse(response: Array[Byte]): Array[Byte] = saslServer.evaluateResponse(response)
  
  
  def isComplete : Boolean = saslServer.isComplete()
  
  def getAuthorizationID : String = saslServer.getAuthorizationID()

}
