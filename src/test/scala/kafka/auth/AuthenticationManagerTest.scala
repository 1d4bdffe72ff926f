/*
 * Checks AuthenticationManager's method switch and that no subject exists before a login. Also
 * checks an OS-user login through KafkaLoginConfiguration's simple entry, the relogin threshold of
 * SecurityUtils.subjectToBeExpired, and that ServerCallbackHandler authorizes only matching IDs.
 * setAuthMethod changes state shared by the whole JVM, and the first test leaves it at simple.
 */
package kafka.auth

import java.util.Date
import javax.security.auth.Subject
import javax.security.auth.kerberos.{KerberosPrincipal, KerberosTicket}
import javax.security.auth.login.{Configuration, LoginContext}
import javax.security.sasl.AuthorizeCallback
import org.junit.Assert._
import org.junit.Test

/** Runs in a JVM with no Kerberos login. */
class AuthenticationManagerTest {
  @Test def setAuthMethodTakesExactNames(): Unit = {
    AuthenticationManager.setAuthMethod("kerberos")
    assertEquals(AuthenticationMethod.KERBEROS, AuthenticationManager.getAuthMethod)
    assertTrue(AuthenticationManager.isKerberosAuthentication && AuthenticationManager.secure)
    // Names are case-sensitive: a wrongly cased one must throw and leave the earlier method,
    // kerberos, in place.
    try {
      AuthenticationManager.setAuthMethod("Kerberos")
      fail("unknown method accepted")
    } catch {
      case _: Exception =>
    }
    assertEquals(AuthenticationMethod.KERBEROS, AuthenticationManager.getAuthMethod)
    AuthenticationManager.setAuthMethod("ipaddress")
    assertEquals(AuthenticationMethod.IPADDRESS, AuthenticationManager.getAuthMethod)
    // ipaddress counts as secure but not as Kerberos; simple is neither.
    assertTrue(AuthenticationManager.secure && !AuthenticationManager.isKerberosAuthentication)
    AuthenticationManager.setAuthMethod("simple")
    assertEquals(AuthenticationMethod.SIMPLE, AuthenticationManager.getAuthMethod)
    assertFalse(AuthenticationManager.secure || AuthenticationManager.isKerberosAuthentication)
  }

  @Test(expected = classOf[NotAuthenticatedException])
  def noSubjectBeforeLogin(): Unit = AuthenticationManager.getLoginedSubject

  @Test def osLogin(): Unit = {
    // Once this is installed, LoginContext looks up its simple entry here and not in a JAAS file.
    Configuration.setConfiguration(KafkaLoginConfiguration)
    val subject = new Subject
    new LoginContext("simple", subject).login()
    // The login must add a User principal that carries the OS account name.
    val user = subject.getPrincipals(classOf[User]).iterator.next
    assertEquals(System.getProperty("user.name"), user.getName)
  }

  /**
   * Each ticket lives 10 h, so at 0.8 relogin is due 8 h after the start: a ticket started 8 h
   * minus one minute ago is not yet due, and one started exactly 8 h ago is.
   */
  @Test def reloginFromEightTenthsOfTicketLifetime(): Unit = {
    val hour = 3600 * 1000L
    def subjectWithTicketStarted(msAgo: Long) = {
      val start = System.currentTimeMillis - msAgo
      val p = new KerberosPrincipal("kafka/node.example@EXAMPLE.COM")
      val subject = new Subject
      subject.getPrivateCredentials.add(new KerberosTicket(Array[Byte](0), p, p, Array[Byte](0), 17, null,
        null, new Date(start), new Date(start + 10 * hour), null, null))
      subject
    }
    assertFalse(SecurityUtils.subjectToBeExpired(subjectWithTicketStarted(8 * hour - 60000), 0.8))
    assertTrue(SecurityUtils.subjectToBeExpired(subjectWithTicketStarted(8 * hour), 0.8))
  }

  @Test def serverAuthorizesOnlyMatchingIds(): Unit = {
    // AuthorizeCallback takes the authentication ID and then the authorization ID; only the pair
    // whose IDs match gets authorized.
    val same = new AuthorizeCallback("kafka/node.example@EXAMPLE.COM", "kafka/node.example@EXAMPLE.COM")
    val other = new AuthorizeCallback("kafka/node.example@EXAMPLE.COM", "admin@EXAMPLE.COM")
    // Both callbacks go through one handle call, so each must be judged on its own.
    new ServerCallbackHandler().handle(Array(same, other))
    assertTrue(same.isAuthorized)
    assertFalse(other.isAuthorized)
  }
}
