package com.jalmerex.cloudtrans.view.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import com.jalmerex.cloudtrans.AppHost;
import com.jalmerex.cloudtrans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
    private SpeechActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer(0);
        activity = (SpeechActivity) AppHost.launch();
    }

    @After
    public void tearDown() {
        AppHost.idle();
    }

    @Test
    public void startShowsLanguagesAndVersion() {
        assertEquals("English", ((Button) activity.findViewById(R.id.sourceBtn)).getText().toString());
        assertEquals("Korean", ((Button) activity.findViewById(R.id.targetBtn)).getText().toString());
        assertEquals("Ver 1.0", ((TextView) activity.findViewById(R.id.naviVersion)).getText().toString());
    }
}
