/*
 * Picks JAAS login module and principal class names by whether os.name starts with Windows, using
 * the NT classes there and the Unix ones elsewhere. OS_PRINCIPAL_CLASS is loaded once, through the
 * system class loader, when the object initialises.
 */
package kafka.auth

import java.security.Principal
import kafka.utils.Logging

/**
 * Factory class for loading OS specific classes
 */
object OsSpecific extends Logging {
  final private val windows: Boolean = System.getProperty("os.name").startsWith("Windows")
  
  private def select(windowsProperty: String, linuxProperty: String): String = if(windows) windowsProperty else linuxProperty
  
  final val OS_LOGIN_MODULE:String = select(
    /* Windows */ "com.sun.security.auth.module.NTLoginModule",
    /* Unix    */ "com.sun.security.auth.module.UnixLoginModule")

  final val OS_PRINCIPAL_CLASS:Class[_ <: Principal] = getOsPrincipalClass

  def getOsPrincipalClass:Class[_ <: Principal] = {
    val className = select(
        /* Windows */ "com.sun.security.auth.NTUserPrincipal", 
        /* Unix    */ "com.sun.security.auth.UnixPrincipal")
    try {
      ClassLoader.getSystemClassLoader.loadClass(className).asInstanceOf[Class[_ <: Principal ]]
    } catch {
      case e: ClassNotFoundException =>
        error("Unable to find JAAS classes:" + e.getMessage)
        // A missing class is logged and yields null rather than an exception.
        null
    }
  }
}
