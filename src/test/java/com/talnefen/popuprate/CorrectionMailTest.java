/*
 * Runs the correction path of the rating prompt against a local GreenMail SMTP server, which is
 * started, pointed to by the popuprate.smtp system properties and stopped around each test. send
 * starts MainActivity with the prompt due, answers the first dialog with no, types a text into the
 * correction dialog, confirms it and waits for a toast. The tests then check the toast text, the
 * messages the server received and the popUpDialogDone preference, once for a text that is mailed
 * and once for a four-character text that is not.
 */
package com.talnefen.popuprate;

import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

import jakarta.mail.internet.MimeMessage;
import ru.velveria.geography_test.MainActivity;
import ru.velveria.geography_test.TestUtil;

import static com.talnefen.popuprate.PopUpTestUtil.click;
import static com.talnefen.popuprate.PopUpTestUtil.prefs;
import static com.talnefen.popuprate.PopUpTestUtil.shown;
import static com.talnefen.popuprate.PopUpTestUtil.startDue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CorrectionMailTest {

    private GreenMail greenMail;

    @Before
    public void startSmtp() {
        // Port 0 lets the server bind any free port, which is read back below for the port
        // property.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser("feedback@mail.example", "YOUR_PASSWORD");
        greenMail.start();
        // These properties must be set before send runs, because the mail only arrives at this
        // server through them.
        System.setProperty("popuprate.smtp.host", "127.0.0.1");
        System.setProperty("popuprate.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
    }

    @After
    public void stopSmtp() {
        // Clearing them keeps later tests from being sent to this stopped server.
        System.clearProperty("popuprate.smtp.host");
        System.clearProperty("popuprate.smtp.port");
        greenMail.stop();
    }

    /** LikeNot "no", the text typed into the correction form and sent; waits for the toast. */
    private static void send(String text) throws Exception {
        MainActivity main = startDue().get();
        click(shown(main), R.id.likeNotNoButton);
        DialogFragment correction = shown(main);
        ((EditText) correction.getDialog().findViewById(R.id.correctionsInputField)).setText(text);
        click(correction, R.id.correctionsOkButton);
        // One idle of the looper may not be enough for the result, so the loop waits until any
        // toast appears; the caller checks which one.
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void correctionIsMailedAndFlowIsDone() throws Exception {
        send("Опечатка в вопросе о Волге");
        assertEquals("Исправления успешно отправлены", ShadowToast.getTextOfLatestToast());
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        // The subject is the app's package name.
        assertEquals("ru.velveria.geography_test", mails[0].getSubject());
        // the decoded body stream: getContent() fails here, as jakarta.activation picks
        // javax.mail's text handler from the class path's mailcap
        String body = new Scanner(mails[0].getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The body opens with a device line built from Build fields; passing the body as the
        // assertion message prints it on failure.
        assertTrue(body, body.startsWith("HardWare: " + Build.HARDWARE + " || MODEL: " + Build.MODEL
                + " || ANDROID VERSION: " + Build.VERSION.RELEASE));
        assertTrue(body, body.contains("Опечатка в вопросе о Волге"));
        // A mailed correction marks the whole flow done.
        assertTrue(prefs().getBoolean("popUpDialogDone", false));
    }

    @Test
    public void fourCharactersAreNotSent() throws Exception {
        send("абвг");
        assertEquals("Ошибка отправки, проверьте интернет соединение", ShadowToast.getTextOfLatestToast());
        assertEquals(0, greenMail.getReceivedMessages().length);
        // A rejected text does not mark the flow done.
        assertFalse(prefs().getBoolean("popUpDialogDone", false));
    }
}
