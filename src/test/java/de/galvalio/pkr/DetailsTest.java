/*
 * Covers the details screen behind the result: the HTML it loads into its web view, saving the
 * calculation to the database, and sending it as a PDF through a share chooser. page() decodes the
 * data last handed to the web view. saved() reads the rows back through a new data source.
 * sentPdf() checks the send intent and then parses the PDF the app wrote to its files dir. The
 * settlement helpers fill the settlement screen from the result, so the same inputs reach both the
 * page and the PDF.
 */
package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** J9, J10, J11: the details page, saving a calculation and sending it as a PDF. */
public class DetailsTest extends AppTest {

    @Before
    public void forgetFilesDirOfEarlierTests() {
        // FileProvider caches each authority's paths for the life of the process; every test has
        // its own files dir.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private String page() throws Exception {
        String data = shadowOf((WebView) main.findViewById(R.id.MyWebView)).getLastLoadData().data;
        // The web view received the page Base64-encoded, so it is decoded as UTF-8 before
        // searching.
        return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8").replace('\u00a0', ' ');
    }

    /** The settlement of the issue: Berufung, for the defendant, costs split 75/25 and 30/70. */
    private void settlementForDefendant() {
        calculate("10000");
        settlementFromResult();
    }

    private void settlementFromResult() {
        click(R.id.rbBerufung);
        click(R.id.btVerglBr);
        type(R.id.txVergleichsbetrag, "2500");
        click(R.id.ckStreit);
        click(R.id.ckVergleich);
        type(R.id.txStreitProz, "75");
        type(R.id.txVergleichProz, "30");
        click(R.id.btVerglNext);
        click(R.id.rbBeklagter);
        click(R.id.btVglErgNext);
    }

    @Test
    public void detailsPageShowsTheCostsOrTheSettlement() throws Exception {
        calculate("10000");
        click(R.id.btErgNext);
        String costs = page();
        assertTrue(costs.contains("10.000,00 €"));
        assertTrue(costs.contains("4.498,90 €"));
        assertTrue(costs.contains("16.632,82 €"));
        assertTrue(costs.contains("Kein Vergleich"));
        // The detail keys are delimited by $, so no $ may remain once every key has been replaced.
        assertFalse(costs.contains("$"));

        click(R.id.btDtlBack);
        settlementFromResult();
        String settlement = page();
        assertTrue(settlement.contains("Beklagter"));
        assertTrue(settlement.contains("2.500,00 €"));
        assertTrue(settlement.contains("Kläger: 75 %, Beklagter: 25 %"));
        // 2.292,54 and 1.329,80 are the defendant's shares of the dispute costs and the settlement
        // costs, as PSprozKalkTest derives them for the same inputs.
        assertTrue(settlement.contains("2.292,54 €"));
        assertTrue(settlement.contains("1.329,80 €"));
    }

    private void saveWithTitle(String title) {
        calculate("10000");
        click(R.id.btErgNext);
        click(R.id.btSave);
        // The save dialog's view is the title field itself, so it is cast to EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        confirm();
    }

    private List<PSprozKalk> saved() {
        // A separate data source over the same database reads back what the activity stored.
        PsProzKalkDataSource source = new PsProzKalkDataSource(main);
        source.open();
        return source.getAllProzesse();
    }

    @Test
    public void saveStoresTheCalculationUnderItsTitle() {
        saveWithTitle("Muster ./. Beispiel");
        List<PSprozKalk> rows = saved();
        assertEquals(1, rows.size());
        PSprozKalk row = rows.get(0);
        assertEquals("Muster ./. Beispiel", row.getProzTitel());
        assertEquals(0, row.getStreitWert().compareTo(new java.math.BigDecimal(10000)));
        assertEquals(21, row.getnRechweg2());
        // The save time is stored as text in the form dd.MM.yyyy HH:mm.
        assertTrue(row.getProzDate().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void emptyTitleShowsItsHintAndStoresNothing() {
        saveWithTitle("");
        assertEquals("Bitte geben sie einen Titel ein", dialogMessage());
        // The hint dialog takes the place of the save, so the table stays empty.
        assertTrue(saved().isEmpty());
    }

    private String sentPdf(int pages) throws Exception {
        click(R.id.btSend);
        // The app starts a chooser whose EXTRA_INTENT carries the SEND intent with subject, text
        // and attachment.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Musterfirma Prozesskostenberechnung - PDF", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Musterfirma AG"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI under the DetailsActivity authority that points at the
        // same file name that is read below.
        assertEquals("content", uri.getScheme());
        assertEquals("de.galvalio.pkr.DetailsActivity", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("FORIS_Prozesskostenberechnung.pdf"));

        // The PDF is read straight from the files dir; PdfReader counts pages from 1, so the loop
        // runs from 1 to pages.
        PdfReader reader = new PdfReader(new File(main.getFilesDir(), "FORIS_Prozesskostenberechnung.pdf").getPath());
        assertEquals(pages, reader.getNumberOfPages());
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= pages; i++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
        }
        return text.toString().replace('\u00a0', ' ');
    }

    @Test
    public void sendMailsTheCalculationAsPdf() throws Exception {
        calculate("10000");
        click(R.id.btErgNext);
        String pdf = sentPdf(1);
        assertTrue(pdf.contains("BEISPIEL PROZESSKOSTENRECHNER"));
        assertTrue(pdf.contains("10.000,00 €"));
        assertTrue(pdf.contains("16.632,82 €"));
    }

    @Test
    public void pdfOfASettlementHasItsSecondPageAsEntered() throws Exception {
        settlementForDefendant();
        // A settlement adds a second page, so two pages are expected.
        String pdf = sentPdf(2);
        assertTrue(pdf.contains("Kläger: 75%, Beklagter: 25%"));
        assertTrue(pdf.contains("Kläger: 30%, Beklagter: 70%"));
        // The defendant's expense is the amount plus his shares: 2.500,00 + 2.292,54 + 1.329,80 =
        // 6.122,34.
        assertTrue(pdf.contains("Aufwand Beklagter 6.122,34 €"));
        // the settlement fee's VAT row reads its total under the key that rechneAus writes
        assertTrue(pdf.contains("Umsatzsteuer: 151,66 € 70% 106,16 €"));
    }

    @Test
    public void pdfRowsFollowFeeLawAdditionalFeeAndVatChoices() throws Exception {
        tab(1);
        type(R.id.txStreitwert, "10000");
        click(R.id.ckKlaegerVst);
        click(R.id.btBAngNext);
        click(R.id.ckErsIns);
        click(R.id.btKRGNext);
        click(R.id.ckBer);
        click(R.id.btZgbNext);
        click(R.id.btErgNext);
        String costs = sentPdf(1);
        // Checking the first-instance box puts that instance on table 1, so the header names a
        // different fee law for it than for the other two.
        assertTrue(costs.contains("vor 1.1.2021 ab 1.1.2021 ab 1.1.2021"));
        // both lawyer tables list the additional fee that their sums include
        assertEquals(2, costs.split("Zusatzgebühr 0.3 184,20 €", -1).length - 1);

        click(R.id.btDtlBack);
        settlementFromResult();
        forgetFilesDirOfEarlierTests();
        String settlement = sentPdf(2);
        // the plaintiff deducts VAT, the defendant does not: the settlement fee keeps its VAT row
        assertTrue(settlement.contains("151,66 € 70% 106,16 €"));
    }
}
