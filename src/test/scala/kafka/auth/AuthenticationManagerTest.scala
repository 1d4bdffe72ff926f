package kafka.auth

import org.junit.Assert._
import org.junit.Test

class AuthenticationManagerTest {
  @Test def setAuthMethodTakesExactNames(): Unit = {
    AuthenticationManager.setAuthMethod("kerberos")
    assertEquals(AuthenticationMethod.KERBEROS, AuthenticationManager.getAuthMethod)
    assertTrue(AuthenticationManager.isKerberosAuthentication && AuthenticationManager.secure)
    try {
      AuthenticationManager.setAuthMethod("Kerberos")
      fail("unknown method accepted")
    } catch {
      case _: Exception =>
    }
    assertEquals(AuthenticationMethod.KERBEROS, AuthenticationManager.getAuthMethod)
    AuthenticationManager.setAuthMethod("ipaddress")
    assertEquals(AuthenticationMethod.IPADDRESS, AuthenticationManager.getAuthMethod)
    assertTrue(AuthenticationManager.secure && !AuthenticationManager.isKerberosAuthentication)
    AuthenticationManager.setAuthMethod("simple")
    assertEquals(AuthenticationMethod.SIMPLE, AuthenticationManager.getAuthMethod)
    assertFalse(AuthenticationManager.secure || AuthenticationManager.isKerberosAuthentication)
  }
}
