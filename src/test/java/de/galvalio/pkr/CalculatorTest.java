/*
 * Drives tab b of the running app through its screens and checks both what the views show and what
 * the shared PSprozKalk holds afterwards. Most tests enter an amount, press Next or fling, and
 * then compare the screen on top and the values stored in kalk(). Expected euro amounts are the
 * ones PSprozKalkTest derives for the same inputs, so a change to the fee tables shows up in both
 * classes.
 */
package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import java.math.BigDecimal;

/** J4 to J7 and J16: tab b from the amount in dispute to the result, and navigation. */
public class CalculatorTest extends AppTest {

    @Test
    public void amountTypedAndNextStoresItAndOpensFeeLaw() {
        tab(1);
        type(R.id.txStreitwert, "12,500");
        ((EditText) main.findViewById(R.id.txStreitwert)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing Done formats the field and reads the comma as the decimal separator, so 12,500
        // becomes 12,50.
        assertEquals("12,50 €", text(R.id.txStreitwert));
        type(R.id.txStreitwert, "10000");
        // Leaving the field by clicking the VAT box also formats it, with thousands dots and two
        // decimals.
        click(R.id.ckKlaegerVst);
        assertEquals("10.000,00 €", text(R.id.txStreitwert));
        click(R.id.btBAngNext);
        assertEquals(0, new BigDecimal(10000).compareTo(kalk().getStreitWert()));
        assertTrue(kalk().getbKlagerMwSt());
        assertTrue(top() instanceof KostRMoGActivity);
    }

    @Test
    public void emptyFieldsAndAmountAboveCapShowTheirDialogs() {
        tab(1);
        click(R.id.btBAngNext);
        assertEquals("Bitte geben sie den Streitwert ein", dialogMessage());
        assertTrue(top() instanceof BasisAngActivity);
        // Now both fields are empty and the count's message wins, so the count is checked before
        // the amount.
        type(R.id.etBeklagterAnz, "");
        click(R.id.btBAngNext);
        assertEquals("Bitte geben sie die Anzahl der Beklagten ein", dialogMessage());
        type(R.id.etBeklagterAnz, "1");

        // An amount above the cap shows a notice but does not stop the step: 45 million is stored
        // as 30 million and the next screen opens.
        type(R.id.txStreitwert, "45.000.000,00");
        click(R.id.btBAngNext);
        assertTrue(dialogMessage().startsWith("Der Steitwert ist auf\n30 Mio. €"));
        assertEquals(0, new BigDecimal(30000000).compareTo(kalk().getStreitWert()));
        assertTrue(top() instanceof KostRMoGActivity);
    }

    @Test
    public void countsStepWithinOneToNineAndWrapAndRepeatWhileHeld() {
        tab(1);
        click(R.id.btKlaegerAnzPlus);
        assertEquals("2", text(R.id.etKlaegerAnz));
        // Counts stay within 1 to 9: minus from 1 wraps to 9, and plus from 9 wraps to 1.
        click(R.id.btBeklagterAnzMinus);
        assertEquals("9", text(R.id.etBeklagterAnz));
        click(R.id.btBeklagterAnzPlus);
        assertEquals("1", text(R.id.etBeklagterAnz));
        // a press that ends in a cancel instead of a release takes one step and does not repeat
        hold(R.id.btBeklagterAnzPlus, 0, MotionEvent.ACTION_CANCEL);
        assertEquals("2", text(R.id.etBeklagterAnz));

        // one step at once, one more after 500 ms, none after letting go
        hold(R.id.btKlaegerAnzPlus, 700, MotionEvent.ACTION_UP);
        // From 2, the press makes 3 and the repeat at 500 ms makes 4; the extra second that hold
        // waits after release adds nothing.
        assertEquals("4", text(R.id.etKlaegerAnz));

        // Next with no amount only shows the amount dialog; the counts survive it and are stored
        // together with the amount on the second Next.
        click(R.id.btBAngNext);
        type(R.id.txStreitwert, "1000");
        click(R.id.btBAngNext);
        assertEquals(4, kalk().getnKlager());
        assertEquals(2, kalk().getnBeklagte());
    }

    @Test
    public void deleteResetsTheFieldsAndTheCalculation() {
        tab(1);
        type(R.id.txStreitwert, "5000");
        click(R.id.btKlaegerAnzPlus);
        click(R.id.ckBeklagterVst);
        // This is set on the calculation directly, so the test also sees delete reset model state
        // that the screen does not show.
        kalk().setVergleichKZ(2);
        click(R.id.btBAngDel);
        assertEquals("", text(R.id.txStreitwert));
        assertEquals("1", text(R.id.etKlaegerAnz));
        assertFalse(((CheckBox) main.findViewById(R.id.ckBeklagterVst)).isChecked());
        assertEquals(0, kalk().getVergleichKZ());
        // Delete puts the first instance back on table 21, the value it holds after setup.
        assertEquals(21, kalk().getnRechweg1());
    }

    @Test
    public void feeLawBoxesAreChained() {
        toFeeLaw();
        // Checking Revision also checks both lower boxes, and a checked box sets its instance to
        // table 1.
        click(R.id.ckRev);
        assertTrue(((CheckBox) main.findViewById(R.id.ckErsIns)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.ckBeru)).isChecked());
        assertEquals(1, kalk().getnRechweg1());
        assertEquals(1, kalk().getnRechweg3());
        // Unchecking the first instance also clears Revision and puts the later instances back on
        // table 21.
        click(R.id.ckErsIns);
        assertFalse(((CheckBox) main.findViewById(R.id.ckRev)).isChecked());
        assertEquals(21, kalk().getnRechweg2());
        assertEquals(21, kalk().getnRechweg3());
        click(R.id.btKRGNext);
        assertTrue(top() instanceof ZusatzGebActivity);
    }

    @Test
    public void additionalFeesEnterTheResult() {
        toFeeLaw();
        click(R.id.btKRGNext);
        click(R.id.ckIntz);
        click(R.id.ckBer);
        click(R.id.btZgbNext);
        assertEquals(1, kalk().getZusatzgeb1());
        assertEquals(1, kalk().getZusatzgeb2());
        // each lawyer 0,3 of 614 more in the first two instances: (1.555 + 184,20) * 1,19 = 2.069,65
        assertEquals("4.937,30 €", text(R.id.txErsteInstanz));
        // Berufung rises by the same 438,40: 184,20 plus 19 % VAT is 219,20 for each of the two
        // lawyers, so 5.203,30 becomes 5.641,70.
        assertEquals("5.641,70 €", text(R.id.txBerufung));
        assertEquals("Zusatzgebühr", text(R.id.btErgBack));
    }

    @Test
    public void resultShowsCostsPerInstanceAndRecomputesForASettlement() {
        calculate("10000");
        assertEquals("10.000,00 €", text(R.id.txStreitwert));
        assertEquals("4.498,90 €", text(R.id.txErsteInstanz));
        assertEquals("5.203,30 €", text(R.id.txBerufung));
        assertEquals("6.930,62 €", text(R.id.txRevision));
        // The sum is the three instances added: 4.498,90 + 5.203,30 + 6.930,62 = 16.632,82.
        assertEquals("16.632,82 €", text(R.id.txSumme));
        assertEquals("(RVG/GKG ab 1.1.2021)", text(R.id.txInfo1));
        // The settlement button stays hidden until an instance is chosen.
        assertEquals(View.GONE, main.findViewById(R.id.btVerglBr).getVisibility());

        click(R.id.rbErsteInstanz);
        assertEquals(View.GONE, main.findViewById(R.id.lyBerufung).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lyRevision).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btVerglBr).getVisibility());
        // court fee 1,0 and an Einigungsgebühr of 1,0 for each lawyer
        assertEquals("5.428,22 €", text(R.id.txSumme));
        assertEquals(1, kalk().getVergleichKZ());
    }

    @Test
    public void resultButtonsOpenTheirScreens() {
        calculate("10000");
        click(R.id.btErgInfo);
        assertTrue(top() instanceof InfoErgebnisActivity);
        click(R.id.btInfoErgBack);
        click(R.id.btErgNext);
        assertTrue(top() instanceof DetailsActivity);
        click(R.id.btDtlBack);
        click(R.id.rbBerufung);
        // The settlement screen opens only once an instance is chosen, so Berufung is picked
        // first.
        click(R.id.btVerglBr);
        assertTrue(top() instanceof VergleichsErfActivity);
        click(R.id.btVerglBack);
        // Delete on the result screen returns to the first screen and clears both the amount and
        // the settlement choice.
        click(R.id.btBAngDel);
        assertTrue(top() instanceof BasisAngActivity);
        assertEquals(0, BigDecimal.ZERO.compareTo(kalk().getStreitWert()));
        assertEquals(0, kalk().getVergleichKZ());
    }

    @Test
    public void backPopsTheTabAndAsksBeforeQuittingAtItsRoot() {
        toFeeLaw();
        // The first back pops the fee-law screen off tab b's stack without asking.
        main.onBackPressed();
        idle();
        assertTrue(top() instanceof BasisAngActivity);
        assertNull(dialogMessage());
        main.onBackPressed();
        idle();
        // At the tab's root, back asks first, and only confirming finishes the activity.
        assertEquals("sind Sie sicher?", dialogMessage());
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void flingsGoForwardAndBackAndWebViewEdgeSwipeGoesBack() {
        tab(1);
        // Focus stays in the amount field, as it does while typing, and the fling must still store
        // what was typed.
        main.findViewById(R.id.txStreitwert).requestFocus();
        type(R.id.txStreitwert, "10000");
        // Moving left across the screen goes forward and moving right goes back; a forward fling
        // saves the screen's input as Next does.
        fling(300, 20);
        assertTrue(top() instanceof KostRMoGActivity);
        assertEquals(0, new BigDecimal(10000).compareTo(kalk().getStreitWert()));
        fling(20, 300);
        assertTrue(top() instanceof BasisAngActivity);
        fling(300, 20);
        fling(300, 20);
        click(R.id.ckIntz);
        fling(300, 20);
        assertTrue(top() instanceof ErgebnisActivity);
        assertEquals(1, kalk().getZusatzgeb1());
        // Three backs pop the result, the additional fees and the fee law, which leaves the first
        // screen of tab b.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        idle();

        click(R.id.btBAngInfo);
        View web = main.findViewById(R.id.MyWebView);
        long t = SystemClock.uptimeMillis();
        // A swipe that starts 10 px from the left edge of the help page's web view and moves right
        // returns to the screen that opened the page.
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
        idle();
        assertTrue(top() instanceof BasisAngActivity);
    }

    /** A quick horizontal move across the top of the screen's own area, beside its first label. */
    private void fling(float fromX, float toX) {
        int[] at = new int[2];
        main.findViewById(R.id.realtabcontent).getLocationInWindow(at);
        // The touch lands 12 px below the top of the tab content area, so it falls inside the
        // current screen and not on the tab bar.
        float y = at[1] + 12;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** Tab b with 10.000 € typed and Next: the fee-law screen. */
    private void toFeeLaw() {
        tab(1);
        type(R.id.txStreitwert, "10000");
        click(R.id.btBAngNext);
    }
}
