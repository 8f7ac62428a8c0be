/*
 * Fills the database through PsProzKalkDataSource before tab c opens, then checks the list rows,
 * opening an entry on the result screen, and the delete mode. save() opens the data source on
 * first use and keeps it, so later saves and the assertions work through one source. Rows are read
 * from the list's child views, which exist only once the tab has been shown.
 */
package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the saved list of tab c, opening an entry and its delete mode. */
public class SavedTest extends AppTest {

    private PsProzKalkDataSource source;

    private void save(String title, String date, String amount) {
        if (source == null) {
            source = new PsProzKalkDataSource(main);
            source.open();
        }
        // Only the title, date and amount vary; the other arguments are the same for every row.
        source.createProzess(title, date, amount, 2, 1, 1, 0, 0, 1, 1, 1, 1, "0", 1, 50, 1, 50);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listView1);
    }

    private String row(int position) {
        return ((TextView) list().getChildAt(position).findViewById(R.id.txItem1)).getText().toString()
                .replace('\u00a0', ' ');
    }

    private void tapRow(int position) {
        list().performItemClick(list().getChildAt(position), position, position);
        idle();
    }

    @Test
    public void listShowsSavedCalculationsAndOpensOneOnTabC() {
        save("Muster ./. Beispiel", "02.03.2024 10:15", "10000");
        // The amount is stored as text with a decimal point and shown with a comma and two
        // decimals.
        save("Zweite Sache", "05.01.2021 09:00", "2500.5");
        tab(2);
        assertEquals(2, list().getCount());
        assertEquals("Muster ./. Beispiel\nStreitwert: 10.000,00 € (02.03.2024 10:15)", row(0));
        assertEquals("Zweite Sache\nStreitwert: 2.500,50 € (05.01.2021 09:00)", row(1));

        tapRow(0);
        assertTrue(top() instanceof ErgebnisActivity);
        // The opened entry stays on tab c and does not switch to tab b.
        assertEquals(2, main.mTabHost.getCurrentTab());
        assertEquals("10.000,00 €", text(R.id.txStreitwert));
        assertEquals("(RVG/GKG vor 1.1.2021)", text(R.id.txInfo1));
        // The back button is named after the list it returns to.
        assertEquals("Gespeichertes", text(R.id.btErgBack));
        click(R.id.btErgBack);
        assertTrue(top() instanceof GespeichertActivity);
    }

    @Test
    public void deleteModeMarksRowsAndRemovesAConfirmedOne() {
        save("Erste", "02.03.2024 10:15", "10000");
        save("Zweite", "03.03.2024 11:00", "20000");
        tab(2);
        click(R.id.btGespDel);
        ImageView icon = list().getChildAt(1).findViewById(R.id.icon);
        // In delete mode every row shows the red remove icon; the second row is checked here.
        assertEquals(R.drawable.ic_remove_red, shadowOf(icon.getDrawable()).getCreatedFromResId());

        tapRow(0);
        assertEquals("sind Sie sicher?", dialogMessage());
        confirm();
        assertEquals(1, list().getCount());
        assertTrue(row(0).startsWith("Zweite"));
        // The confirmed row is gone from the database too, not only from the list.
        assertEquals(1, source.getAllProzesse().size());
        assertEquals("Zweite", source.getAllProzesse().get(0).getProzTitel());
    }

    @Test
    public void entryFromBeforeTheNewFeeLawOffersDeletionInsteadOfOpening() {
        // An entry dated before the change of fee law is not opened; tapping it offers to delete
        // it instead.
        save("Alt", "30.12.2020 08:00", "10000");
        tab(2);
        tapRow(0);
        assertTrue(top() instanceof GespeichertActivity);
        assertEquals("alte Berrechnung Löschen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        assertEquals(0, list().getCount());
        assertTrue(source.getAllProzesse().isEmpty());
    }
}
