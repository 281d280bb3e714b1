/*
 * Sends one HTML mail through EmailManager.postEMail to an in-process GreenMail SMTP server, which
 * the elrirel.smtp.host and elrirel.smtp.port system properties point it at. The first send uses a
 * wrong password and must fail to authenticate. The second send reuses the same EmailInfo with the
 * right password and must arrive. The received subject and first body part are then compared with
 * umlauts intact, which checks the UTF-8 path both ways.
 */
package com.elrirel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrirel.portal.mail.EmailInfo;
import com.elrirel.portal.mail.EmailManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.Test;

/** S13 runs on the plain JVM: EmailManager needs no Android, and the mail classes load as one. */
public class EmailJobTest {

    @Test
    public void S13_email_sentThroughTheSmtpSetting() throws Exception {
        // Port 0 asks for any free port, so the port the running server actually bound is read
        // back for the property below.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        try {
            greenMail.setUser("sender@mail.example", "sender", "secret");
            System.setProperty("elrirel.smtp.host", "127.0.0.1");
            System.setProperty("elrirel.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
            EmailInfo mail = new EmailInfo();
            mail.setFrom("sender@mail.example");
            mail.setUserName("sender");
            // The user was registered above with the password secret, so this send must be refused
            // at login.
            mail.setPassword("typo");
            mail.setRecipients(new String[] { "friend@mail.example" });
            mail.setSubject("Rennen über 10 km");
            mail.setContent("<b>10000</b> für Jörg");
            mail.setContentType("html");
            try {
                EmailManager.postEMail(mail);
                fail("a wrong password logs in");
            } catch (javax.mail.AuthenticationFailedException expected) {
                // the next call logs in with its own password
            }
            mail.setPassword("secret");
            EmailManager.postEMail(mail);

            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage received = greenMail.getReceivedMessages()[0];
            assertEquals("Rennen über 10 km", received.getSubject());
            // The received message is read as multipart, and part 0 must hold the HTML text
            // exactly as it was set.
            MimeMultipart parts = new MimeMultipart(received.getDataHandler().getDataSource());
            assertEquals("<b>10000</b> für Jörg", new String(parts.getBodyPart(0).getInputStream().readAllBytes(), "UTF-8"));
        } finally {
            // The properties are process-wide, so they are cleared in finally, even when an
            // assertion fails, to keep later tests in this JVM off this port.
            System.clearProperty("elrirel.smtp.host");
            System.clearProperty("elrirel.smtp.port");
            greenMail.stop();
        }
    }
}
