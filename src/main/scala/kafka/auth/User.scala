/*
 * Principal carrying a Kerberos-style full name, from which a short name is derived once at
 * construction.
 */
package kafka.auth

import javax.security.auth.login.LoginContext
import java.security.Principal
import kafka.utils.Logging

class User(fullName: String,
           authMethod: Short,
           loginCtx: LoginContext,
           lastLogin: Long = 0) extends Principal with Logging {

  final private val shortName = getShortName;

  def this(name: String) = {
    // Sets authMethod to 0, the login context to null, and lastLogin to its default of 0.
    this(name, 0, null)
  }

  // first component of a principal of the form "name", or "name/host@REALM"
  private def getShortName: String = {
    // "kafka/host@REALM" gives 3 parts and the short name "kafka"; "kafka@REALM" gives 2 parts, a
    // warning and null.
    val comps = fullName.split("[/@]")
    if (comps.size == 3 || comps.size == 1)
      comps(0)
    else {
      warn("Illegal principal name" + fullName)
      null
    }
  }

  override def getName(): String = fullName

  override def toString(): String = fullName

  /**
   * The hash depends only on the full name.
   */
  override def hashCode() = fullName.hashCode

}
