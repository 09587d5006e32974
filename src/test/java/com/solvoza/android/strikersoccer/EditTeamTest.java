/*
 * Edits a team's name and colours through the game's Android dialogs, then reads the teams row
 * straight from the database file. The test walks from the main menu, through the edit menu and
 * the team strip (state 10), to SceneEdit. There it sets the name, changes the first colour and
 * confirms, changes the second and cancels, and then leaves with back. views flattens a dialog's
 * view tree so its seek bars and buttons can be found.
 */
package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A team's name and colour edited through the dialogs are stored when leaving SceneEdit. */
@RunWith(RobolectricTestRunner.class)
public class EditTeamTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    @Test
    public void nameAndColourReachTheTeamsRowAndCancelKeepsTheColour() {
        d = new GameDriver();
        // Once the menu has slid in (turno > 40), a dialog appears; it is dismissed before any
        // tap.
        d.waitUntil(() -> d.scene() instanceof SceneMainMenu && d.scene().turno > 40, 30000); // items slid in
        d.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        d.dismissDialog();
        d.tap(150, 110 + 34 * 4); // Edit teams
        d.waitScene(SceneEditMenu.class, 15000);
        d.tap(GameStates.width / 2, 100); // Edit teams button
        d.waitUntil(() -> d.state() == 10 && d.scene().turno > 0, 15000);
        d.tap(60, 150); // first team of the strip
        SceneEdit edit = d.waitScene(SceneEdit.class, 15000);
        TeamPreferences tp = edit.prefs;
        // Kept to show that the cancelled picker leaves the second colour as it was.
        int[] second = {tp.r2, tp.g2, tp.b2};

        d.tap(288 + 100, 177 + 17); // name box: msg 7
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("  Rovers ");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        d.tap(71 + 22, 214 + 22); // first colour: msg 6
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
        List<View> views = views(picker.getWindow().getDecorView(), new ArrayList<>());
        SeekBar red = null;
        Button ok = null;
        for (View v : views) {
            // The first SeekBar in tree order is taken as red, and ok ends up as the last Button
            // found.
            if (v instanceof SeekBar && red == null) red = (SeekBar) v;
            if (v instanceof Button) ok = (Button) v;
        }
        // 20 or 10, whichever differs from the current r1, so the change shows in the row.
        red.setProgress(tp.r1 == 10 ? 20 : 10);
        int newRed = red.getProgress(), g1 = tp.g1, b1 = tp.b1;
        ok.performClick();
        assertFalse(picker.isShowing());

        d.tap(154 + 22, 214 + 22); // second colour, then cancel
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertTrue(cancelled != picker && cancelled.isShowing());
        ((SeekBar) views(cancelled.getWindow().getDecorView(), new ArrayList<>()).stream()
                .filter(v -> v instanceof SeekBar).findFirst().get()).setProgress(second[0] == 77 ? 78 : 77);
        // The slider was set to 77 or 78, whichever differs from r2, so any change leaking through
        // the cancel would show in the row.
        cancelled.cancel();

        d.key(android.view.KeyEvent.KEYCODE_BACK);
        // Leaving SceneEdit stores the row; a different scene in state 10 shows that it has left.
        d.waitUntil(() -> d.state() == 10 && d.scene() != edit, 15000);

        // Opened read-only at DB_PATH, with the database and the cursor closed by
        // try-with-resources.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBaseHelper.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.query("teams", new String[] {"name", "r1", "g1", "b1", "r2", "g2", "b2"}, "_id=?",
                        new String[] {"" + tp.team_id}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Rovers", c.getString(0));
            assertEquals(newRed, c.getInt(1));
            assertEquals(g1, c.getInt(2));
            assertEquals(b1, c.getInt(3));
            assertEquals(second[0], c.getInt(4));
            assertEquals(second[1], c.getInt(5));
            assertEquals(second[2], c.getInt(6));
        }
    }

    /**
     * Pre-order: the view first, then each child's subtree in child order.
     */
    private static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
