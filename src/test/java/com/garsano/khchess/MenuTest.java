/*
 * Opens the board's setting menu through Board.menu, which finds the item by id in the popup's
 * list and clicks it, and checks what each item does: the language preference and app locales, the
 * rules PDF copied from assets and opened through the file provider, the rate dialog's three
 * buttons, board rotation, sharing, and which items a one-device game shows. Started activities
 * are read from the activity's shadow, one intent for each getNextStartedActivity call.
 */
package com.garsano.khchess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The board's menu (the setting button) on one device. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void languageSwitchesBetweenEnglishAndKhmerAndIsKept() {
        Board board = new Board();
        // The first switch goes to Khmer and the second back to English; the stored preference and
        // AppCompat's application locales both follow each switch.
        board.menu(R.id.chlang);
        assertEquals("km", LocaleHelper.getPreference(board.activity).getString(LocaleHelper.SELECTED_LANGUAGE, null));
        assertEquals("km", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        board.menu(R.id.chlang);
        assertEquals("en", LocaleHelper.getPreference(board.activity).getString(LocaleHelper.SELECTED_LANGUAGE, null));
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void helpOpensTheRulesPdfThroughTheFileProvider() throws Exception {
        Board board = new Board();
        board.menu(R.id.help);
        // Help copies the asset byte for byte into the app's files directory, which the content
        // URI's files path points at.
        File copy = new File(board.activity.getFilesDir(), "howtoplaychess.pdf");
        try (InputStream asset = board.activity.getAssets().open("howtoplaychess.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent view = shadowOf(board.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.garsano.khchess/files/howtoplaychess.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
        // Without the read grant the app receiving the view intent could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void rateDialogButtonsCloseRateAndWrite() {
        Board board = new Board();
        ShadowActivity shadow = shadowOf(board.activity);
        board.menu(R.id.rateapp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnothank).performClick();
        // "No thanks" only dismisses the dialog: no activity is started.
        assertFalse(dialog.isShowing());
        assertNull(shadow.getNextStartedActivity());

        board.menu(R.id.rateapp);
        // Each menu call opens a new dialog, so getLatestDialog returns the one just shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btok).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.garsano.khchess", store.getDataString());

        board.menu(R.id.rateapp);
        ShadowDialog.getLatestDialog().findViewById(R.id.btdislike).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Suggestion for Ouk Khmer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rotateReversesTheBoard() {
        Board board = new Board();
        board.menu(R.id.rot);
        // Rotation flips the grid's layout to reverse order, so a second rotate turns it back.
        assertTrue(((GridLayoutManager) board.grid.getLayoutManager()).getReverseLayout());
        board.menu(R.id.rot);
        assertFalse(((GridLayoutManager) board.grid.getLayoutManager()).getReverseLayout());
    }

    @Test
    public void shareOpensAChooser() {
        Board board = new Board();
        board.menu(R.id.shareapp);
        Intent chooser = shadowOf(board.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the shared text is checked: it must end with the app's store id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.garsano.khchess"));
    }

    @Test
    public void signOutIsHiddenOnOneDevice() {
        Board board = new Board();
        // openMenu opens the menu afresh on each call; sign out is left out on one device while
        // help stays.
        assertFalse(board.openMenu().contains(R.id.signout));
        assertTrue(board.openMenu().contains(R.id.help));
    }
}
