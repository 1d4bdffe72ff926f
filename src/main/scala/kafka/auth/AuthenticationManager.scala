/*
 * This file contains functions to manage authentication mechanisms.
 */

package kafka.auth

import javax.security.auth.Subject
import javax.security.auth.kerberos.KerberosTicket
import javax.security.auth.login.Configuration
import javax.security.auth.login.LoginContext
import kafka.utils.Logging

/**
 * Keeps process-wide authentication state: the chosen method and, for Kerberos, the keytab
 * principal, keytab path and the Subject from a JAAS login. setAuthMethod must run before login,
 * because login does nothing unless the method is Kerberos. getLoginedSubject returns the stored
 * Subject, logs in again from the saved principal and keytab when SecurityUtils judges it near
 * expiry, and throws if no login has happened.
 */
object AuthenticationManager extends Logging {

  private var subject: Subject = null

  private var keytabPrincipal: String = null

  private var keytabFile: String = null

  private var isKrbTkt: Boolean = false

  private var renewThread: Thread = null

  private var serverCallbackHandler: ServerCallbackHandler = null

  /**
   * Defaults to SIMPLE, so secure is false and login does nothing until setAuthMethod picks
   * another method.
   */
  private var authMethod: Short = AuthenticationMethod.SIMPLE

  /**
   * Matching is exact and case-sensitive, so "Kerberos" throws and leaves the previous method in
   * place.
   */
  def setAuthMethod(method: String): Unit = {
    authMethod = method match {
      case "simple" => AuthenticationMethod.SIMPLE
      case "kerberos" => AuthenticationMethod.KERBEROS
      case "ipaddress" => AuthenticationMethod.IPADDRESS
      case _ =>
        throw new Exception("Authentication method should be on of [simple/kerberos/ipaddress]")
    }
  }

  final val KRB5_LOGIN_MODULE = "com.sun.security.auth.module.Krb5LoginModule"

  def getAuthMethod: Short = authMethod

  def isKerberosAuthentication: Boolean = authMethod == AuthenticationMethod.KERBEROS

  def secure: Boolean = authMethod != AuthenticationMethod.SIMPLE

  def getLoginedSubject: Subject = {
    if (subject == null) {
      throw new NotAuthenticatedException("Kafka security is on. Please login with the proper principal and keytab first.")
    }
    if (SecurityUtils.subjectToBeExpired(subject, 0.8)) {
      info("Re-login as %s from keytab %s".format(keytabPrincipal, keytabFile))
      // login replaces subject, so the return below yields the new Subject.
      login(keytabPrincipal, keytabFile)
    }
    subject
  }

  def getLoginedPrincipal: String = keytabPrincipal

  def getLoginedKeytab: String = keytabFile
  /**
   * Created on the first call and reused after that.
   */
  def getServerCallbackHandler: ServerCallbackHandler = {
    if(serverCallbackHandler == null) {
      serverCallbackHandler = new ServerCallbackHandler
    }
    serverCallbackHandler
  }
  def login(principal: String, keytab: String): Unit = this synchronized {
    if (authMethod == AuthenticationMethod.KERBEROS) {
      keytabPrincipal = principal
      keytabFile = keytab
      val sbj = new Subject
      // Installs the Kafka configuration for the whole JVM before the LoginContext looks up its
      // entry by name.
      Configuration.setConfiguration(KafkaLoginConfiguration)
      val login = new LoginContext(KafkaLoginConfiguration.KEYTAB_KERBEROS_AUTH, sbj)
      login.login()
      // subject changes only after login() succeeds; a failed login throws and keeps the previous
      // Subject.
      subject = sbj
      isKrbTkt = !sbj.getPrivateCredentials(classOf[KerberosTicket]).isEmpty
      info("login sucessfully as " + principal)
    }
  }

  def main(args: Array[String]): Unit = {
    setAuthMethod("kerberos")
    login("kafka/node.example", "/usr/lib/kafka/config/kafka.keytab")
  }
}
