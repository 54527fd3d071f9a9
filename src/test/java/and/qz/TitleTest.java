/*
 * Checks that each title button opens its screen and sets the game mode, that Select's options
 * menu opens Settings, and that the name typed in Settings is what getEntryName returns.
 */
package and.qz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
    private final Screens screens = new Screens();

    @Test
    public void launcherOpensTitleWhoseButtonsOpenTheScreens() {
        Title title = screens.launch();

        Activity select = screens.press(title, R.id.btnTitleChallenge);
        assertTrue(select instanceof Select);
        assertEquals(Info.GM_CHALLENGE, Info.iGameMode);
        // Before any game, Back leaves Select for the title.
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both events are sent, since an Activity's default Back acts on the key up that follows a
        // tracked down.
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(title, screens.settle());

        assertTrue(screens.press(title, R.id.btnTitleStudy) instanceof Select);
        assertEquals(Info.GM_STUDY, Info.iGameMode);
        // Select is finished directly here instead of by Back.
        screens.top().finish();
        screens.settle();

        Activity ranking = screens.press(title, R.id.btnTitleScore);
        assertTrue(ranking instanceof Ranking);
        // Opened from the title, Ranking gets no extras at all.
        assertEquals(null, ranking.getIntent().getExtras());
        ranking.finish();
        screens.settle();

        assertTrue(screens.press(title, R.id.btnTitleConfig) instanceof Settings);
    }

    @Test
    public void menuOnSelectOpensSettings() {
        Activity select = screens.press(screens.launch(), R.id.btnTitleChallenge);
        // Opening the menu alone must start Settings, which settle then returns on top.
        select.openOptionsMenu();
        assertTrue(screens.settle() instanceof Settings);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void nameEnteredInSettingsIsTheEntryName() {
        Settings settings = (Settings) screens.press(screens.launch(), R.id.btnTitleConfig);
        EditTextPreference name = (EditTextPreference) settings.findPreference("entry_name");
        // Before any name is set, the empty default maps to NAME_NONE.
        assertEquals(Info.NAME_NONE, Settings.getEntryName(settings));

        name.setText("Taro");
        assertEquals("Taro", Settings.getEntryName(settings));

        // Clearing the name goes back to NAME_NONE rather than an empty name.
        name.setText("");
        assertEquals(Info.NAME_NONE, Settings.getEntryName(settings));
    }
}
