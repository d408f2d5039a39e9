/*
 * Runs the chat screen. Each tap on send passes the trimmed message to answer(), which returns the
 * answer of the first keyword found in the lowercased text, or the fallback string. send() then
 * appends both lines to the conversation, clears the input and scrolls to the end. When the
 * "aloud" preference is set, it also speaks the answer. The speech engine is created in onCreate,
 * gets the default language only if it starts up successfully, and is shut down in onDestroy.
 */
package us.QuameDor.VirtualGirl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Chat screen: each message sent gets the girl's answer, picked by the first keyword it contains,
 * shown under it and spoken aloud when the "aloud" setting (Optioning) is on.
 */
public class Chating extends Activity
{
    /**
     * Opened by package name in private mode, the same file the settings screen writes "aloud" to,
     * so a change there takes effect on the next send.
     */
    private SharedPreferences prefs;
    private TextToSpeech      tts;
    private ScrollView        scroll;
    private TextView          conversation;
    private EditText          message;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects a feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chat);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        scroll = findViewById(R.id.scroll);
        conversation = findViewById(R.id.conversation);
        message = findViewById(R.id.message);
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                // On a failed init the language is left unset, and speak() later gets whatever the
                // engine does by default.
                if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.getDefault());
            }
        });
        findViewById(R.id.send).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send();
            }
        });
    }

    private void send()
    {
        String text = message.getText().toString().trim();
        // A message of only spaces, such as "   ", trims to empty and leaves both the conversation
        // and the input unchanged.
        if (text.isEmpty()) return;
        String answer = answer(text);
        // Each exchange ends in a newline, so the next "You:" line starts on a line of its own.
        conversation.append("You: " + text + "\nGirl: " + answer + "\n");
        message.setText("");
        // Posting delays the scroll until the appended text has been laid out; scrolling at once
        // would stop above the new lines.
        scroll.post(new Runnable()
        {
            @Override
            public void run()
            {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
        // QUEUE_ADD plays this answer after any answer still being spoken instead of cutting it
        // off; the default false keeps the chat silent until the setting is stored.
        if (prefs.getBoolean("aloud", false)) tts.speak(answer, TextToSpeech.QUEUE_ADD, null, null);
    }

    /** keywords and answers are parallel arrays: the answer of the first keyword the message contains. */
    private String answer(String text)
    {
        // Only the message is lowercased, so "What is your NAME?" can match a lowercase keyword,
        // while a keyword holding capitals never matches.
        String lower = text.toLowerCase(Locale.getDefault());
        String[] keywords = getResources().getStringArray(R.array.keywords);
        String[] answers = getResources().getStringArray(R.array.answers);
        for (int i = 0; i < keywords.length; i++)
        {
            // Array order sets precedence: a message containing two keywords gets the answer of
            // the one listed first.
            if (lower.contains(keywords[i])) return answers[i];
        }
        return getString(R.string.fallback);
    }

    @Override
    protected void onDestroy()
    {
        tts.shutdown();
        super.onDestroy();
    }
}
