/*
 * Drives the settlement screens through the AppTest helpers. Each test first computes a dispute
 * value of 10000 on tab b and opens the settlement input for one instance, then types, taps and
 * reads back both the views and the calculation returned by kalk(). Invalid input raises a dialog
 * and leaves the input screen on top, while valid or capped input moves on to the result screen,
 * which leads to details or help. The last test reaches the same screens from a calculation stored
 * through PsProzKalkDataSource and listed on tab c.
 */
package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.math.BigDecimal;

/** J12 and J13: settlement input and result, on tab b and for a saved calculation on tab c. */
public class SettlementTest extends AppTest {

    /**
     * Leaves the settlement input on top for a dispute of 10000, the value that later amounts are
     * capped against and that the shares are computed from.
     */
    private void settlementInput(int instanceButton) {
        calculate("10000");
        click(instanceButton);
        click(R.id.btVerglBr);
    }

    @Test
    public void amountTypedAndNextStoresItAndOpensTheResult() {
        settlementInput(R.id.rbErsteInstanz);
        assertEquals(View.GONE, main.findViewById(R.id.lyStreitProz).getVisibility());
        // The comma is the decimal sign, so 6000,000 is stored as exactly 6000.
        type(R.id.txVergleichsbetrag, "6000,000");
        click(R.id.btVerglNext);
        assertTrue(top() instanceof ErgVerglActivity);
        assertEquals(0, new BigDecimal(6000).compareTo(kalk().getnVergleichsBetragBeklagter()));
        // With the box left alone, costs are set against each other by default, at 50 percent.
        assertTrue(kalk().getbVergleichKostenStreitGegeneineander());
        assertEquals(0, new BigDecimal(50).compareTo(kalk().getnVergleichKostenVerglProzent()));
    }

    @Test
    public void emptyAmountOrPercentShowTheirDialogsAndAnAmountAboveTheDisputeIsCapped() {
        settlementInput(R.id.rbErsteInstanz);
        // With nothing typed, the amount is checked first and the input screen stays on top.
        click(R.id.btVerglNext);
        assertEquals("Geben Sie bitte einen gültigen Vergleichsbetrag an!", dialogMessage());
        assertTrue(top() instanceof VergleichsErfActivity);

        type(R.id.txVergleichsbetrag, "6000");
        // The percent dialog appears only once the amount is valid, so the amount is typed before
        // the percent field is cleared.
        type(R.id.txStreitProz, "");
        click(R.id.btVerglNext);
        assertEquals("Geben Sie bitte einen gültigen Anteil Kläger in Prozent an!", dialogMessage());
        assertTrue(top() instanceof VergleichsErfActivity);

        type(R.id.txStreitProz, "50");
        // 12000 is above the dispute of 10000, so the dialog warns, the stored amount is capped to
        // 10000, and the result screen still opens.
        type(R.id.txVergleichsbetrag, "12000");
        click(R.id.btVerglNext);
        assertTrue(dialogMessage().startsWith("Der Vergleichsbetrag kann nicht größer als der Streitwert sein"));
        assertEquals(0, new BigDecimal(10000).compareTo(kalk().getnVergleichsBetragBeklagter()));
        assertTrue(top() instanceof ErgVerglActivity);
    }

    @Test
    public void uncheckedBoxShowsItsPercentRowWithPlusMinusAndAutoQuote() {
        settlementInput(R.id.rbBerufung);
        type(R.id.txVergleichsbetrag, "2500,30");
        // Tapping the box stores the pending amount with its cents and reveals the percent row
        // with its plus, minus and auto quote buttons, while the other percent row stays hidden.
        click(R.id.ckStreit);
        // the amount typed without Done is stored with its cents and shown again as typed
        assertEquals("2.500,30 €", text(R.id.txVergleichsbetrag));
        assertEquals(0, new BigDecimal("2500.30").compareTo(kalk().getnVergleichsBetragBeklagter()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyStreitProz).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lyVerglProz).getVisibility());
        View autoQuote = main.findViewById(R.id.btStreitAutoQuote);
        assertEquals(View.VISIBLE, autoQuote.getVisibility());
        assertTrue(autoQuote.isEnabled());
        // With the cents, 100 * (1 - 2500.30 / 10000) is 74.997, which the field shows as the
        // whole number 75; after one use the button is disabled.
        click(R.id.btStreitAutoQuote);
        // 100 * (1 - 2.500 / 10.000)
        assertEquals("75", text(R.id.txStreitProz));
        assertFalse(autoQuote.isEnabled());

        click(R.id.btStreitProzPlus);
        assertEquals("76", text(R.id.txStreitProz));
        // The percent runs from 1 to 100 and wraps around: minus at 1 gives 100, and plus at 100
        // gives 1.
        type(R.id.txStreitProz, "1");
        click(R.id.btStreitProzMinus);
        assertEquals("100", text(R.id.txStreitProz));
        click(R.id.btStreitProzPlus);
        assertEquals("1", text(R.id.txStreitProz));

        click(R.id.ckVergleich);
        // Starting from 50, holding plus for 700 ms before release adds two steps, and a cancelled
        // press with no hold still adds one.
        hold(R.id.btVergleichProzPlus, 700, MotionEvent.ACTION_UP);
        assertEquals("52", text(R.id.txVergleichProz));
        hold(R.id.btVergleichProzPlus, 0, MotionEvent.ACTION_CANCEL);
        assertEquals("53", text(R.id.txVergleichProz));
        // a box tapped with a percent field left empty stores that percent as 0
        type(R.id.txVergleichProz, "");
        click(R.id.ckStreit);
        assertEquals(0, BigDecimal.ZERO.compareTo(kalk().getnVergleichKostenVerglProzent()));

        // Delete clears the amount, resets the percent to 50 and hides the row again.
        click(R.id.btVerglDel);
        assertEquals("", text(R.id.txVergleichsbetrag));
        assertEquals("50", text(R.id.txStreitProz));
        assertEquals(View.GONE, main.findViewById(R.id.lyStreitProz).getVisibility());
    }

    @Test
    public void resultShowsSharesForPlaintiffOrDefendantAndOpensItsDetails() {
        settlementInput(R.id.rbErsteInstanz);
        type(R.id.txVergleichsbetrag, "6000");
        click(R.id.btVerglNext);
        // The costs add up as 1983.45 + 730.66 = 2714.11, and the plaintiff nets 6000 - 2714.11 =
        // 3285.89.
        assertEquals("6.000,00 €", text(R.id.txVglBetr));
        assertEquals("1.983,45 €", text(R.id.txVglStreitKost));
        assertEquals("730,66 €", text(R.id.txVerglKost));
        assertEquals("2.714,11 €", text(R.id.txVerglSumme));
        assertEquals("Reinerlös Kläger:", text(R.id.txAufwandErloes));
        assertEquals("3.285,89 €", text(R.id.txAufwandErloesSum));

        // For the defendant the same costs are added to the amount instead: 6000 + 2714.11 =
        // 8714.11.
        click(R.id.rbBeklagter);
        assertFalse(kalk().getbVergleichFuerKlager());
        assertEquals("Aufwand Beklagter:", text(R.id.txAufwandErloes));
        assertEquals("8.714,11 €", text(R.id.txAufwandErloesSum));

        // The details screen opens with view type 100 recorded in the calculation.
        click(R.id.btVglErgNext);
        assertTrue(top() instanceof DetailsActivity);
        assertEquals(100, kalk().getDetailAnsichtTyp());
    }

    @Test
    public void savedCalculationOnTabCKeepsItsSettlementAndHelpOnThatTab() {
        PsProzKalkDataSource source = new PsProzKalkDataSource(main);
        source.open();
        // Stores a calculation with a dispute of 10000 and a settlement of 6000, the same figures
        // as on tab b, so the net must again be 3285.89.
        source.createProzess("Muster", "01.06.2024 10:00", "10000", 1, 0, 1, 0, 1, 21, 21, 21,
                1, "6000", 1, 50, 1, 50);
        tab(2);
        android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.listView1);
        // The click on the first listed item is followed by idle() before the top screen is
        // checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(top() instanceof ErgebnisActivity);
        click(R.id.btVerglBr);
        assertEquals("6.000,00 €", text(R.id.txVergleichsbetrag));
        click(R.id.btVerglNext);
        assertTrue(top() instanceof ErgVerglActivity);
        assertEquals("3.285,89 €", text(R.id.txAufwandErloesSum));

        // Help opens within tab c, and back returns to the very same result instance; tab b keeps
        // its own start screen throughout.
        Object result = top();
        click(R.id.btVglErgInfo);
        assertTrue(top() instanceof InfoVerglErgActivity);
        click(R.id.btInfoVerglErgBack);
        assertEquals(result, top());
        tab(1);
        assertTrue(top() instanceof BasisAngActivity);
    }
}
