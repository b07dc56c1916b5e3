/*
 * Robolectric tests drive MainActivity, a two-pane browser whose WebViews web1 and web2 sit in
 * frame1 and frame2, through its options menu, pane buttons, back key and a simulated soft
 * keyboard. Each test gets a freshly built, focused activity and records the laid-out height of
 * the view container. The tests then check which URL each WebView last loaded and where each
 * frame's top and bottom edges fall. All helpers work on the shared activity field, so they are
 * only valid after start has run.
 */
package jp.dranezo.browsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "https://www.google.com/";
    private static final String A = "https://a.example/";
    private static final String B = "https://b.example/";

    private MainActivity activity;
    /**
     * Height of R.id.view after first layout; pane bounds are asserted against it, e.g. with h =
     * 1000 a split expects frame1 at 0..500 and frame2 at 500..1000.
     */
    private int h;

    @Before
    public void start() {
        // setup runs the lifecycle through a visible, laid-out window, so the height read next is
        // already measured; the first test asserts it is positive.
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        h = activity.findViewById(R.id.view).getHeight();
    }

    private WebView web(int id) {
        return activity.findViewById(id);
    }

    private String lastLoaded(int id) {
        return shadowOf(web(id)).getLastLoadedUrl();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs anything the click handler posted to the main thread, so visibility and layout
        // changes land before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private void assertPanes(int top1, int bottom1, int top2, int bottom2) {
        View frame1 = activity.findViewById(R.id.frame1);
        View frame2 = activity.findViewById(R.id.frame2);
        assertEquals("frame1 top", top1, frame1.getTop());
        assertEquals("frame1 bottom", bottom1, frame1.getBottom());
        assertEquals("frame2 top", top2, frame2.getTop());
        assertEquals("frame2 bottom", bottom2, frame2.getBottom());
    }

    private boolean back() {
        // A full down/up pair is sent as a real key press would be; only the down result is
        // returned, since that is where the activity reports consuming back.
        boolean consumed = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return consumed;
    }

    private void keyboard(float dp) {
        // Converts the keyboard height to pixels, e.g. 148 dp at density 2 gives 296 px, then
        // shrinks the display by that much.
        int shown = Math.round(dp * activity.getResources().getDisplayMetrics().density);
        int root = activity.getWindow().getDecorView().getHeight();
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(root - shown);
        // Fires a global layout pass so any layout listener the activity registered re-reads the
        // sizes.
        activity.findViewById(R.id.view).getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void startsWithBothPanesHomeAndPaneOneFillingTheView() {
        for (int id : new int[] {R.id.web1, R.id.web2}) {
            assertEquals(HOME, lastLoaded(id));
            assertTrue(web(id).getSettings().getJavaScriptEnabled());
            assertTrue(web(id).getSettings().getDomStorageEnabled());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button1).getVisibility());
        assertTrue(h > 0);
        // Pane one takes the whole view and frame2 collapses to zero height at the bottom edge.
        assertPanes(0, h, h, h);
    }

    @Test
    public void optionsMenuHoldsHomeOneTwoAndCopy() {
        // A PopupMenu is used only to obtain a real Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.view)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(4, menu.size());
        for (int id : new int[] {R.id.home, R.id.one, R.id.two, R.id.copy}) {
            assertNotNull(menu.findItem(id));
            assertFalse(menu.findItem(id).getTitle().toString().isEmpty());
        }
    }

    @Test
    public void homeLoadsTheStartPageInTheCurrentPaneOnly() {
        web(R.id.web1).loadUrl(A);
        web(R.id.web2).loadUrl(B);
        menu(R.id.home);
        assertEquals(HOME, lastLoaded(R.id.web1));
        assertEquals(B, lastLoaded(R.id.web2));

        web(R.id.web1).loadUrl(A);
        click(R.id.button2);
        menu(R.id.home);
        assertEquals(HOME, lastLoaded(R.id.web2));
        assertEquals(A, lastLoaded(R.id.web1));
    }

    @Test
    public void twoSplitsTheViewAndAPaneButtonKeepsTheSplit() {
        menu(R.id.two);
        assertPanes(0, h / 2, h / 2, h);
        click(R.id.button2);
        assertPanes(0, h / 2, h / 2, h);
    }

    @Test
    public void oneGivesTheCurrentPaneTheWholeView() {
        menu(R.id.two);
        menu(R.id.one);
        assertPanes(0, h, h, h);

        menu(R.id.two);
        click(R.id.button2);
        menu(R.id.one);
        // With pane two current, "one" collapses frame1 to zero height at the top instead.
        assertPanes(0, 0, 0, h);
    }

    @Test
    public void copyLoadsTheCurrentPanesUrlIntoTheOther() {
        web(R.id.web1).loadUrl(A);
        menu(R.id.copy);
        assertEquals(A, lastLoaded(R.id.web2));

        click(R.id.button2);
        web(R.id.web2).loadUrl(B);
        menu(R.id.copy);
        assertEquals(B, lastLoaded(R.id.web1));
    }

    @Test
    public void paneButtonsSwitchTheCurrentAndShownPaneAndEachOther() {
        View button1 = activity.findViewById(R.id.button1);
        View button2 = activity.findViewById(R.id.button2);
        click(R.id.button2);
        assertEquals(View.VISIBLE, button1.getVisibility());
        assertEquals(View.GONE, button2.getVisibility());
        assertPanes(0, 0, 0, h);
        click(R.id.button1);
        assertEquals(View.GONE, button1.getVisibility());
        assertEquals(View.VISIBLE, button2.getVisibility());
        assertPanes(0, h, h, h);
    }

    @Test
    public void backGoesBackInTheCurrentPaneThenClosesTheActivity() {
        shadowOf(web(R.id.web1)).pushEntryToHistory(A);
        shadowOf(web(R.id.web1)).pushEntryToHistory(B);
        shadowOf(web(R.id.web2)).pushEntryToHistory(A);
        shadowOf(web(R.id.web2)).pushEntryToHistory(B);
        // Both panes hold A then B, but back only steps the current pane, so web2 stays on B.
        assertTrue(back());
        assertEquals(A, web(R.id.web1).getUrl());
        assertEquals(B, web(R.id.web2).getUrl());

        click(R.id.button2);
        back();
        assertEquals(A, web(R.id.web2).getUrl());

        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // A key other than back is neither consumed nor closes the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertFalse(activity.isFinishing());
        // web2 has no earlier entry left, so this back press finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardGivesTheCurrentPaneTheViewWhileSplit() {
        menu(R.id.two);
        // 147 dp keeps the split and 148 dp hands the view to the current pane, pinning the
        // threshold between them.
        keyboard(147);
        assertPanes(0, h / 2, h / 2, h);
        keyboard(148);
        assertPanes(0, h, h, h);
        keyboard(0);
        assertPanes(0, h / 2, h / 2, h);

        click(R.id.button2);
        menu(R.id.one);
        keyboard(148);
        // When pane two already fills the view, the keyboard leaves the layout unchanged.
        assertPanes(0, 0, 0, h);
    }
}
