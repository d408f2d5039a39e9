/*
 * Robolectric tests of the chat screen as a user reaches it. Each test starts the entry activity
 * through Host, taps its brvr view and builds the activity that tap started. send() types a
 * message, taps send and returns the whole conversation so far, and lastSpoken() reads the text
 * passed to the newest speech engine.
 */
package us.QuameDor.VirtualGirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ChatingTest
{
    private First first;

    @Before
    public void startFirst() throws Exception
    {
        first = Host.startFirst().get();
    }

    private Chating openChat()
    {
        first.findViewById(R.id.brvr).performClick();
        // Host.follow fails unless the started intent names Chating, so a tap that went elsewhere
        // is caught here.
        return Host.follow(first, Chating.class).get();
    }

    private static String send(Chating chat, String message)
    {
        ((EditText) chat.findViewById(R.id.message)).setText(message);
        chat.findViewById(R.id.send).performClick();
        return ((TextView) chat.findViewById(R.id.conversation)).getText().toString();
    }

    private static String lastSpoken()
    {
        // The newest engine is the chat's, because the chat is opened after the settings screen in
        // the spoken test.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void eachMessageGetsItsAnswerUnderIt()
    {
        Chating chat = openChat();
        assertEquals("You: Hello!\nGirl: Hello there! I missed you.\n", send(chat, "Hello!"));
        assertEquals("", ((EditText) chat.findViewById(R.id.message)).getText().toString());
        String both = send(chat, "What is your NAME?");
        assertEquals("You: Hello!\nGirl: Hello there! I missed you.\nYou: What is your NAME?\nGirl: My name is Virtual Girl.\n", both);
        // Whitespace alone adds nothing, so the conversation still equals the two exchanges before
        // it.
        assertEquals(both, send(chat, "   "));
        assertEquals(both + "You: Nice weather\nGirl: Tell me more about it.\n", send(chat, "Nice weather"));
        // No aloud setting has been stored in this test, so no answer is spoken.
        assertNull(lastSpoken());
    }

    @Test
    public void answersAreSpokenWhenTheSettingIsOn()
    {
        // With the voice available, tapping gtdgdd1 stores "aloud" as true before the chat is
        // opened.
        OptioningTest.openSettings(first, true).get().findViewById(R.id.gtdgdd1).performClick();
        send(openChat(), "bye");
        assertEquals("Bye! Come back soon.", lastSpoken());
    }
}
