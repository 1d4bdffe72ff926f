package kafka.auth

import java.security.Principal
import java.util
import javax.security.auth.kerberos.KerberosPrincipal
import javax.security.auth.{Subject}
import javax.security.auth.callback.CallbackHandler
import javax.security.auth.spi.LoginModule
import kafka.utils.Logging

/**
 * login only reports success; commit does the work of adding a User principal.
 */
class KafkaLoginModule extends LoginModule with Logging {
  private var subject:Subject = null

  override def initialize(subject: Subject, callbackHandler: CallbackHandler, sharedState: util.Map[String, _], options: util.Map[String, _]): Unit =  {
      this.subject = subject
  }

  override def logout(): Boolean = {
    info("Kafka logout")
    true
  }

  override def abort(): Boolean = {
    true
  }

  /**
   * Adds a User principal to the subject, taken from its Kerberos principal
   * (with Kerberos authentication) or else from the OS principal, unless the
   * subject already has one.
   *
   * @return false if no user name could be found in the subject, true otherwise.
   */
  override def commit(): Boolean = {
    info("Kafka login commit")

    // Adding only when no User exists keeps repeated commits from adding duplicates.
    if (subject.getPrincipals(classOf[User]).isEmpty) {
      var user: Principal = null
      if (AuthenticationManager.isKerberosAuthentication)
        user = getCanonicalUser(classOf[KerberosPrincipal])
      // Falls back to the OS principal when Kerberos is off or the subject holds no Kerberos
      // principal.
      if (user == null) {
        user = getCanonicalUser(OsSpecific.OS_PRINCIPAL_CLASS)
        // if we only see local user, just log a message.
        info("using local user:" + user)
      }
      if (user != null) {
        subject.getPrincipals().add(new User(user.getName()))
        true
      }
      else {
        info("Can't find user name in " + subject)
        false
      }
    }
    else {
      info("using existing subject:" + subject.getPrincipals(classOf[User]))
      true
    }
  }

  override def login(): Boolean = {
    info("Kafka login")
    true
  }

  /**
   * Returns the first principal of the given class, or null if the subject has none.
   */
  private def getCanonicalUser(cls:Class[_ <: Principal]): Principal = {
    val iter = subject.getPrincipals(cls).iterator()
    if (iter.hasNext)
      return iter.next()
    else
      return null
  }

}
