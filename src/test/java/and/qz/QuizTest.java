/*
 * Plays whole rounds through Screens, checking dialog texts, on-screen figures and the static Info
 * fields after each step. Each test launches from the title and starts a round with a chosen mode,
 * difficulty and category. It then advances by answering from the raw question files and touching
 * the dialog that follows each answer and each stage of the round.
 */
package and.qz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private final Screens screens = new Screens();

    @Test
    public void startNeedsCategoryAndDifficulty() {
        // Start with nothing chosen leaves Select on top and shows a dialog; neither choice alone
        // is enough, as the next presses show.
        Activity select = screens.press(screens.launch(), R.id.btnTitleChallenge);
        assertEquals(select, screens.press(select, R.id.btnStart));
        assertEquals("カテゴリー選択と難易度選択が\n必要です", Screens.dialogText());

        screens.press(select, R.id.btnCategory02);
        assertEquals(select, screens.press(select, R.id.btnStart));
        screens.press(select, R.id.btnDifficality02);
        assertTrue(screens.press(select, R.id.btnStart) instanceof Main);
    }

    @Test
    public void challengeRoundScoresAndClearsItsCategory() throws Exception {
        // Difficulty 01 in challenge mode gives five questions, a quota of two and fifteen
        // seconds, all read from the opening dialog.
        Activity main = screens.startRound(screens.launch(), R.id.btnTitleChallenge,
            R.id.btnDifficality01, R.id.btnCategory03);
        assertEquals("問題数：5\nノルマ：2\n制限時間：15秒\n\n<チャレンジ開始>", Screens.dialogText());
        // The timer still reads 15 because Screens pauses frames, so no time passes until a test
        // waits.
        screens.touchDialog();
        assertEquals("15", Screens.text(main, R.id.TxtTimer));

        screens.answer(true);
        assertEquals("○正解!", Screens.dialogText());
        assertEquals(100, Info.iScore);
        screens.touchDialog();
        assertEquals("正解率 100%", Screens.text(main, R.id.txtInfoAccuracyRate));
        assertEquals("Score 100", Screens.text(main, R.id.txtInfoScore));

        screens.answer(true);
        screens.touchDialog();

        int iLife = Info.iLife;
        screens.answer(false);
        assertEquals("×不正解", Screens.dialogText());
        assertEquals(iLife - 1, Info.iLife);
        screens.touchDialog();
        assertEquals("Life " + (iLife - 1), Screens.text(main, R.id.txtInfoLife));
        // Two right of three is 66.66 percent, shown truncated as 66.
        assertEquals("正解率 66%", Screens.text(main, R.id.txtInfoAccuracyRate));

        // Three wrong answers after two right ones still end the five questions with the quota of
        // two met.
        screens.answer(false);
        screens.touchDialog();
        screens.answer(false);
        screens.touchDialog();
        assertTrue(Screens.dialogText().startsWith("ノルマ達成！"));
        Activity select = screens.touchDialog();
        assertTrue(select instanceof Select);
        assertFalse(select.findViewById(R.id.btnCategory03).isEnabled());
        assertTrue(select.findViewById(R.id.btnCategory04).isEnabled());
        // The cleared category is no longer the chosen one, so Start asks for a category.
        assertEquals(select, screens.press(select, R.id.btnStart));
        assertEquals("カテゴリー選択と難易度選択が\n必要です", Screens.dialogText());
        screens.touchDialog();

        // After a scored game, Back on Select asks too, and Yes ends the challenge.
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // settle picks up the confirmation screen that Back opened; Yes then ends on Title.
        assertTrue(screens.press(screens.settle(), R.id.btnBackYes) instanceof Title);
    }

    @Test
    public void studyRoundHasNoCountdownAndEndsAfterAllQuestions() throws Exception {
        Activity main = screens.startRound(screens.launch(), R.id.btnTitleStudy,
            R.id.btnDifficality02, R.id.btnCategory05);
        // Study mode shows only the question count, seven for difficulty 02.
        assertEquals("問題数：7\n\n<学習開始>", Screens.dialogText());
        screens.touchDialog();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ImgTimer).getVisibility());
        // Twenty seconds pass with no time-up dialog, the latest dialog still being the dismissed
        // opening one.
        screens.wait(20);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Seven wrong answers neither end the round early nor keep it from finishing.
        for (int i = 0; i < 7; i++) {
            screens.answer(false);
            screens.touchDialog();
        }
        assertTrue(Screens.dialogText().startsWith("全問終了。"));
        assertTrue(screens.touchDialog() instanceof Select);
    }

    @Test
    public void timeUpShowsAndTheRoundGoesOnToItsEnd() throws Exception {
        Activity main = screens.startRound(screens.launch(), R.id.btnTitleChallenge,
            R.id.btnDifficality03, R.id.btnCategory07);
        screens.touchDialog();
        String sFirst = Screens.text(main, R.id.QText);
        // Seven seconds are enough for the limit of difficulty 03 to run out; touching the time-up
        // dialog moves on to another question.
        screens.wait(7);
        assertEquals("タイムアップ", Screens.dialogText());
        screens.touchDialog();
        assertFalse(sFirst.equals(Screens.text(main, R.id.QText)));

        // Nine more questions make the ten of this difficulty, so the round ends after them.
        for (int i = 0; i < 9; i++) {
            screens.answer(true);
            screens.touchDialog();
        }
        // The first six characters of the dialog are the quota message.
        assertEquals("ノルマ達成！", Screens.dialogText().substring(0, 6));
    }

    @Test
    public void backInMainAsksBeforeEndingTheChallenge() throws Exception {
        Activity main = screens.startRound(screens.launch(), R.id.btnTitleChallenge,
            R.id.btnDifficality01, R.id.btnCategory01);
        screens.touchDialog();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Activity ask = screens.settle();
        assertTrue(ask instanceof BackMsg);
        // No returns to the same Main instance, and the round goes on, as the next answer shows.
        assertEquals(main, screens.press(ask, R.id.btnBackNo));
        screens.answer(true);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screens.press(screens.settle(), R.id.btnBackYes) instanceof Title);
    }
}
