/*
 * Decides whether a Kerberos subject has used up a given fraction of its ticket lifetime, logging
 * when it has.
 */
package kafka.auth

import javax.security.auth.Subject
import javax.security.auth.kerberos.KerberosTicket
import java.util.Date
import kafka.utils.Logging

object SecurityUtils extends Logging {
  def subjectToBeExpired(subject: Subject, fraction: Double): Boolean = {
    val ticket = subject.getPrivateCredentials().iterator().next().asInstanceOf[KerberosTicket]
    val startTime = ticket.getStartTime()
    val endTime = ticket.getEndTime()
    val current = new Date()

    // Example: start 0, end 100 s, fraction 0.8; at 80 s elapsed, 80 ≥ 80 gives true.
    if (current.getTime() - startTime.getTime() >= (endTime.getTime() - startTime.getTime()) * fraction) {
      info("Current subject is to be expired. startTime=%s, endTime=%s, currentTime=%s, fraction=%s".format(startTime, endTime, current, fraction))
      true
    } else {
      false
    }
  }
}
