package and.qz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private final Screens screens = new Screens();

    /** mvn starts the ranking stand-in beside the tests; wait until it listens. */
    @BeforeClass
    public static void waitForServer() throws Exception {
        // The same property that routes HttpURLConnection through the proxy gives the port to wait
        // for.
        int iPort = Integer.parseInt(System.getProperty("http.proxyPort"));
        // Up to 201 connection tries 100 ms apart, about twenty seconds, before the last error is
        // rethrown.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", iPort)) {
                return;
            } catch (java.io.IOException e) {
                if (i == 200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Waits for the ranking's post to come back and returns its rows as "rank|name|score|highlight". */
    private List<String> rows(Activity ranking) throws InterruptedException {
        ListView lv = (ListView) ranking.findViewById(R.id.lvRank);
        // The adapter is set only once the post's result is handled on the main looper, so each
        // pass idles that looper; 200 passes of 50 ms give up after about ten seconds.
        for (int i = 0; lv.getAdapter() == null; i++) {
            assertTrue("no answer from the post", i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.txtNumber)).getText() + "|"
                + ((TextView) row.findViewById(R.id.txtName)).getText() + "|"
                + ((TextView) row.findViewById(R.id.txtScore)).getText() + "|"
                + (row.getBackground() != null));
        }
        return rows;
    }

    @SuppressWarnings("deprecation")
    @Test
    public void gameOverPostsTheScoreAndTheTitleShowsIt() throws Exception {
        Title title = screens.launch();
        // A name from the clock's last five digits, so the highlighted row's name shows that it
        // came from this run's post.
        String sName = "Player " + System.nanoTime() % 100000;
        Settings settings = (Settings) screens.press(title, R.id.btnTitleConfig);
        ((EditTextPreference) settings.findPreference("entry_name")).setText(sName);
        // Finishing and settling takes Settings off the stack so Title resumes under the next
        // round.
        settings.finish();
        screens.settle();

        screens.startRound(title, R.id.btnTitleChallenge,
            R.id.btnDifficality01, R.id.btnCategory04);
        screens.touchDialog();
        // One right answer and four wrong ones leave a score of 100 and end in GameOver.
        screens.answer(true);
        for (int i = 0; i < 4; i++) {
            screens.touchDialog();
            screens.answer(false);
        }
        screens.touchDialog();
        assertTrue(Screens.dialogText().startsWith("GameOver"));
        Activity ranking = screens.touchDialog();
        assertTrue(ranking instanceof Ranking);
        assertEquals("100", ranking.getIntent().getStringExtra("Score"));

        List<String> rows = rows(ranking);
        assertEquals("Score 100", Screens.text(ranking, R.id.txtRankScore));
        int iAt = -1;
        // Ranks must run 1, 2, 3 by position and scores must not rise down the list.
        for (int i = 0; i < rows.size(); i++) {
            String[] f = rows.get(i).split("\\|");
            assertEquals(String.valueOf(i + 1), f[0]);
            if (i > 0) {
                assertTrue(Integer.parseInt(rows.get(i - 1).split("\\|")[2]) >= Integer.parseInt(f[2]));
            }
            if (f[3].equals("true")) {
                iAt = i;
            }
        }
        // The last highlighted row must carry this run's name and score; the saved file holds the
        // same row as rank&name&score.
        assertEquals((iAt + 1) + "|" + sName + "|100|true", rows.get(iAt));
        BufferedReader saved = new BufferedReader(new InputStreamReader(ranking.openFileInput("rankdata.txt")));
        for (int i = 0; i < iAt; i++) {
            saved.readLine();
        }
        assertEquals((iAt + 1) + "&" + sName + "&100", saved.readLine());
        saved.close();

        ranking.finish();
        assertEquals(title, screens.settle());

        Activity view = screens.press(title, R.id.btnTitleScore);
        // Opened from the title with no score, the same row shows without a highlight.
        assertTrue(rows(view).contains((iAt + 1) + "|" + sName + "|100|false"));
        assertEquals("HighScore 100", Screens.text(view, R.id.txtRankHighScore));
    }

    @Test
    public void withoutTheServerTheSavedListShows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OutputStream os = app.openFileOutput("rankdata.txt", Context.MODE_PRIVATE);
        os.write("1&Hanako&300\n2&Jiro&200\n".getBytes("UTF-8"));
        os.close();
        String sPort = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so the post fails and the saved rows written above must show.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Activity view = screens.press(screens.launch(), R.id.btnTitleScore);
            List<String> rows = rows(view);
            assertEquals("ネットワークに接続できませんでした", ShadowToast.getTextOfLatestToast());
            assertEquals(List.of("1|Hanako|300|false", "2|Jiro|200|false"), rows);
        } finally {
            // Restores the port so later tests reach the server again.
            System.setProperty("http.proxyPort", sPort);
        }
    }
}
