package com.talnefen.popuprate.tools;

import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail over SMTP with the given account. The server is Gmail's unless the
 * system properties popuprate.smtp.host and popuprate.smtp.port name another one.
 */
public class GMailSender {

    private final String user;
    private final String password;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public boolean sendMail(String subject, String body, String sender, String recipients) {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", System.getProperty("popuprate.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("popuprate.smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        // Gmail asks for STARTTLS; a server that does not offer it is spoken to in plain text.
        props.put("mail.smtp.starttls.enable", "true");

        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });

        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(sender));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            message.setSubject(subject, "UTF-8");
            message.setText(body, "UTF-8");
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Log.e("SendingGmail:", e.getMessage(), e);
            return false;
        }
    }
}
