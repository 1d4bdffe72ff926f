/*
 * Checks the bit-set arithmetic of Permissions and its Java wrapper: union, difference,
 * containment, and a letter form always in R, W, C, D order whatever order the arguments come in.
 */
package kafka.auth

import kafka.auth.Permissions._
import org.junit.Assert._
import org.junit.Test

class PermissionsTest {
  private val rwc = new Permissions(READ, WRITE, CREATE)
  private val cd = new Permissions(CREATE, DELETE)

  @Test def unionAndDifference(): Unit = {
    // RWC united with CD covers all four flags, giving 15; RWC minus CD leaves RW.
    assertEquals(15, (rwc + cd).permissions)
    assertEquals("RW", (rwc - cd).toString)
  }

  @Test def containsEveryBitOfTheOther(): Unit = {
    assertTrue(rwc.contains(new Permissions(READ, WRITE)))
    // Containment needs every bit of the other set, so sharing only CREATE is not enough.
    assertFalse(rwc.contains(cd))
    // An empty set requires no bits, so it is contained even in another empty set.
    assertTrue(new Permissions().contains(new Permissions()))
  }

  @Test def toStringInOrderRWCD(): Unit = {
    assertEquals("RWCD", new Permissions(DELETE, CREATE, WRITE, READ).toString)
    assertEquals("", new Permissions().toString)
  }

  @Test def javaWrapper(): Unit = {
    import kafka.javaapi.auth.{Permissions => JPermissions}
    val p = new JPermissions(JPermissions.READ, JPermissions.WRITE, JPermissions.CREATE)
    // READ, WRITE and CREATE in the wrapper give the same value, 7, as in the Scala class.
    assertEquals(7, p.permissions.intValue)
    assertEquals("RWC", p.toString)
    assertTrue(p.contains(new JPermissions(JPermissions.WRITE)))
    assertFalse(p.contains(new JPermissions(JPermissions.DELETE, JPermissions.READ)))
    assertTrue(new JPermissions().contains(new JPermissions()))
  }
}
