/*
 * Base for the screen tests: every test gets a freshly started MainTabActivity, and the helpers
 * act on it by view id. After acting, they run the main looper so that posted work and fragment
 * transactions finish before the next assertion. The touch helpers build MotionEvents by hand and
 * advance the looper's clock, so timed repeats fire in test time. The reading helpers turn
 * non-breaking spaces into plain ones, so expected amounts can be written with an ordinary space
 * before the euro sign.
 */
package de.galvalio.pkr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts MainTabActivity as the app does and drives its screens by their views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainTabActivity main;

    @Before
    public void startMainWindow() {
        // setup() takes the activity through create, start and resume, so its tabs and first
        // fragment exist before any test body runs.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** The calculation of tab b, as MainTabActivity hands it to BasisAngActivity. */
    protected PSprozKalk kalk() {
        return main.MainPSprozKalk;
    }

    /**
     * Presses the view, keeps it pressed for the given time, then ends the touch with endAction (a
     * release or a cancel) and waits a second more, so a repeat that was not stopped shows.
     */
    protected void hold(int id, long millis, int endAction) {
        View view = main.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // The down and end events share the down time t, and the end event is stamped t plus
        // millis, so the press lasts exactly the held time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper's clock by millis runs every repeat that the press scheduled
        // within that span.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, endAction, 5, 5, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    protected void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected void tab(int index) {
        // Without the idle, the tab's fragment transaction would still be pending and top() would
        // return the previous screen.
        main.setCurrentTab(index);
        idle();
    }

    protected Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    /** The message of the dialog shown last; null when none is showing. */
    protected String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Presses the positive button of the dialog shown last. */
    protected void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Tab b from its first screen to the result: amount typed, Next through the three screens. */
    protected void calculate(String amount) {
        tab(1);
        type(R.id.txStreitwert, amount);
        click(R.id.btBAngNext);
        click(R.id.btKRGNext);
        click(R.id.btZgbNext);
    }
}
