package com.dravorio.miniworld;

import android.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does (GameApp, then the manifest's launcher activity) and prints the
 * screen it shows and the messages the game was sent. Not a test: it runs only when named, by the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("== started: " + AppTestSupport.launch().getClass().getName());
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            AlertDialog dialog = AppTestSupport.latestAlert();
            ShadowAlertDialog shown = shadowOf(dialog);
            System.out.println("== dialog: " + shown.getTitle());
            System.out.println(shown.getMessage());
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                System.out.println("[" + button.getText() + "]");
            }
        }
        System.out.println("== messages to the game: " + AppTestSupport.unityMessages());
    }
}
