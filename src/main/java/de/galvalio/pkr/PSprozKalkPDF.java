/*
 * Renders a litigation cost calculation as a PDF in the app's private storage, using iText on
 * Android. All figures come from the PSprozKalk object passed in, and the logo comes from the
 * activity's assets. createPDF runs a fixed sequence: metadata, the logo and footer from
 * addHeader, the summary block, and the per-instance cost table. Only when a settlement with an
 * amount is recorded does it add a second page with the settlement header, the share tables and
 * the closing totals. Every drawing method puts absolutely positioned boxes and text on the
 * writer's direct content and moves the shared cursor fields aktXPos and aktYPos, so each method
 * starts where the previous one left aktYPos and the calls must keep this order. Table cells read
 * BigDecimal values from getDetailWerte() by composed string keys and fall back to zero when a key
 * is absent.
 */
package de.galvalio.pkr;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfAction;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * One instance draws one document at a time, because the cursor fields and
 * sVergleichKlagerBeklagte carry layout state from one drawing call to the next; all positions are
 * PDF points with the origin at the bottom-left corner of the page.
 */
public class PSprozKalkPDF {

	/**
	 * Font paths passed to BaseFont.createFont with IDENTITY_H encoding and embedding switched on;
	 * FONT is the regular face in setText, FONT_BOLD is used for style "bold", and FONT_1 only for
	 * the linked line in addHeader.
	 */
	public static final String FONT = "/assets/Gotham-Book.otf";
	public static final String FONT_1 = "/assets/Gotham-Light.otf";
	public static final String FONT_BOLD = "/assets/Gotham-Bold.otf";

	/**
	 * kBoxMargin is the 1-point gap left between adjacent cells and rows; kBoxPadding is the
	 * 5-point inset from a cell's left or right edge and bottom to its text; kFontSize is the
	 * 7-point body size used by almost every table cell.
	 */
	public int kBoxMargin = 1;
	public int kBoxPadding = 5;
	public int kBoxRowPadding = 3;
	public int kFontSize = 7;
	/**
	 * Column widths and row height in points: description, Faktor 35, the percentage share column
	 * 30, amount 60, row 13. With the 1-point gap, one instance block of the cost table measures
	 * 35 + 1 + 60 + 1 = 97 points.
	 */
	public int kTableDescWidth = 114;
	public int kTableFaktorWidth = 35;
	public int kTableBruchteilWidth = 30;
	public int kTableWertWidth = 60;
	public int kTableHigh = 13;
	/**
	 * Worked from the defaults: 114 + 15 + (35 + 60) * 3 + 60 + 1 * 14 = 488, so kContentWithHalf
	 * is 244. Field initializers run once at construction, so changing a width field afterwards
	 * does not update these totals.
	 */
	public int kContentWith = kTableDescWidth + 15 + (kTableFaktorWidth + kTableWertWidth) * 3 + kTableWertWidth
			+ kBoxMargin * 14;
	public int kContentWithHalf = kContentWith / 2;

	/**
	 * Worked from the defaults: 114 + 15 + (35 + 60 + 60) * 2 + 60 + 14 = 513, and
	 * kContentWithHalfP2 is 256.
	 */
	public int kContentWithP2 = kTableDescWidth + 15 + (kTableFaktorWidth + kTableWertWidth + kTableWertWidth) * 2
			+ kTableWertWidth + kBoxMargin * 14;
	public int kContentWithHalfP2 = kContentWithP2 / 2;

	/**
	 * Shared drawing cursor. Because y grows upward in PDF space, every step down the page
	 * subtracts from aktYPos, typically kTableHigh + kBoxMargin = 14 per row.
	 */
	public int aktYPos;
	public int aktXPos;
	public int hBeginnContent;
	/**
	 * Left and right content edges. The cost table's value columns start at endX - 350 = 200 and
	 * the settlement tables' at endX - 370 = 180; their widths are chosen so the last box ends
	 * exactly at endX = 550.
	 */
	public int startX = 64;
	public int endX = 550;
	/**
	 * Read only by the settlement row helpers. With kTableNullBox false a zero value prints no
	 * text, and with kTableNullBoxFillBack true its box is still filled, so the grid shows no
	 * gaps.
	 */
	public boolean kTableNullBox = false;
	public boolean kTableNullBoxFillBack = true;
	private PSprozKalk pSprozKalk;
	private MainTabActivity mActivity;
	/**
	 * Set by drawVergleichTableKopfDaten and read by drawVergleichAbschluss, so the settlement
	 * header must be drawn before the closing rows.
	 */
	public String sVergleichKlagerBeklagte;

	/**
	 * Keeps both references for the whole report; the activity is used only for getAssets in
	 * setImage.
	 */
	public PSprozKalkPDF(PSprozKalk objPSprozKalk, MainTabActivity mainActivity) {
		pSprozKalk = objPSprozKalk;
		mActivity = mainActivity;
	}

	/**
	 * Returns true only after the whole document has been drawn and closed. Opening with
	 * MODE_PRIVATE replaces any earlier file of the same name, so each call starts a fresh report.
	 */
	public boolean createPDF(Context context) {

		FileOutputStream localFileOutput = null;

		try {
			Document document = new Document();

			PdfWriter writer = null;
			// The fixed file name is created in the app's private files directory, and PdfWriter
			// streams all page content into it.
			localFileOutput = context.openFileOutput("FORIS_Prozesskostenberechnung.pdf", Context.MODE_PRIVATE);
			writer = PdfWriter.getInstance(document, localFileOutput);

			// The document must be open before addHeader adds the logo image and before anything
			// is drawn on the direct content.
			document.open();
			addMetaData(document);

			addHeader(document, writer);

			// Leaves aktYPos on the blue rule below the summary boxes; drawKostenTableDetail
			// measures its first gap downward from there.
			drawKostenTablekopfDaten(writer);

			drawKostenTableDetail(writer);

			// Die Vergleichsseite nur, wenn ein Vergleich mit Betrag erfasst ist
			if (!(pSprozKalk.getVergleichKZ() == 0 || pSprozKalk.getnVergleichsBetragBeklagter() == null)) {
				// Only a settlement code other than 0 together with a non-null amount adds the
				// second page; drawVergleichTableKopfDaten then resets aktYPos to an absolute 700
				// rather than continuing from page one.
				document.newPage();

				// Repeated so that the logo and footer also appear on the settlement page.
				addHeader(document, writer);

				// The four settlement steps are chained through aktYPos: each starts a fixed
				// distance below the rule the previous one drew.
				drawVergleichTableKopfDaten(writer);

				drawVergleichRechtsStreitKosten(writer);

				drawVergleichsKosten(writer);

				drawVergleichAbschluss(writer);
			}
			document.close();
			return true;
		} catch (Exception e) {
			// Any exception, including a null in the value lookups, is printed,
			// the file stream closed and false returned, so the caller sends no incomplete file.
			e.printStackTrace();
			if (localFileOutput != null) {
				try {
					localFileOutput.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}

	}

	// iText allows to add metadata to the PDF which can be viewed in your
	// Adobe Reader
	// under File -> Properties
	private static void addMetaData(Document document) {
		// Fixed document properties; none of them depend on the calculation data.
		document.addTitle("Prozesskostenkalkulation");
		document.addSubject("Using iText");
		document.addKeywords("BEISPIEL, Prozesskosten, PKR");
		document.addAuthor("Beispiel AG");
		document.addCreator("BEISPIEL Prozesskostenkalkulator");
	}

	public void addHeader(Document document, PdfWriter writer) throws DocumentException, IOException {

		// The logo is scaled to 166 × 42 points and placed at x 384, y 780, so its right edge
		// meets endX = 550 near the top of the page.
		setImage("FORIS_700_165.png", document, writer, 384, 780, 166, 42);

		// Three footer lines at y 120, 110 and 100, 10 points apart near the page bottom; the
		// first is bold, and the light-blue color key sets their fill.
		setText("Foris", 7, "bold", writer,
				"Diese Berechnung wurde mit der App 'BEISPIEL Prozesskostenrechner' erstellt. Alle Angaben ohne Gewähr!",
				64, 120, "left");
		setText("Foris", 7, "", writer, "Haben Sie Fragen zur Prozessfinanzierung mit BEISPIEL - oder möchten Sie Ihren Fall mit uns finanzieren? Dann sprechen Sie uns an:",
				64, 110, "left");
		setText("Foris", 7, "", writer,
				"Beispiel AG | Musterstr. 1 | 12345 Musterstadt | Tel.: +49 000 0000000 | Fax: +49 000 0000001 | info@beispiel.example",
				64, 100, "left");

		PdfContentByte cb = writer.getDirectContent();

		// Same #55B4FF blue that the table rules use.
		BaseColor col = WebColors.getRGBColor("#55B4FF");
		// FONT_1 is loaded here only, at 10 points, for the linked line.
		BaseFont bf = BaseFont.createFont(FONT_1, BaseFont.IDENTITY_H, true);
		Font fnt = new Font(bf, 10, Font.NORMAL, col);
		Chunk ch = new Chunk("Prozessfinanzierung / Monetarisierung / Vorratsgesellschaften / Anwaltsverzeichnis", fnt);
		// The PdfAction turns the whole chunk into one clickable link area.
		ch.setAction(new PdfAction("http://www.beispiel.example"));

		// iText's Rectangle takes lower-left x, lower-left y, upper-right x and upper-right y and
		// normalizes them, so this area spans x 64 to 520 and y 60 to 90, just below the footer
		// lines.
		Rectangle rect = new Rectangle(64, 90, 520, 60);
		rect.setBackgroundColor(BaseColor.WHITE);

		// The white fill is painted before the text, so the linked line sits on a white ground.
		cb.rectangle(rect);
		cb.fill();

		// ColumnText lays out the chunk inside the rectangle set by setSimpleColumn; go() performs
		// the actual drawing.
		ColumnText ct = new ColumnText(cb);
		ct.setSimpleColumn(rect);
		ct.addText(ch);
		ct.setAlignment(Element.ALIGN_LEFT);
		ct.go();

	}

	/**
	 * Draws the page title, a rule, the optional process title, the left box with amount in
	 * dispute and parties, and the right box with the full fees. It ends with a rule and leaves
	 * aktYPos on that rule.
	 */
	public void drawKostenTablekopfDaten(PdfWriter writer) {
		String sText = "";

		BaseColor col = WebColors.getRGBColor("#55B4FF");

		setText("Foris", 14, "", writer, "BEISPIEL PROZESSKOSTENRECHNER", 64, 740, "left");

		// Gerade zeichnen:
		PdfContentByte cb = writer.getDirectContent();
		// Stroke color set on the shared content stays in effect for every later line drawn
		// without a new color.
		cb.setColorStroke(col);
		drawLine(writer, 64, 735, 550, 736);
		cb.stroke();

		// Prozessbezeichnung
		if (pSprozKalk.getProzTitel() != null) {
			sText = "";
			// When a date exists it is appended with toString after a space; without one the title
			// stands alone.
			if (pSprozKalk.getProzDate() != null) {
				sText = pSprozKalk.getProzTitel() + " " + pSprozKalk.getProzDate().toString();
			} else {
				sText = pSprozKalk.getProzTitel();
			}

			// The empty color name sets no fill, so this text takes whatever fill color is current
			// on the content stream.
			setText("", 12, "", writer, sText, startX, 720, "left");
		}

		// Worked for the left block: header at y 690, then three rows at 676, 662 and 648, each 13
		// high with a 1-point gap.
		aktYPos = 690;

		// Die linke Box mit Streitwert, Vergleich, Anzahl Kläger
		drawBox(writer, startX, aktYPos, 200, kTableHigh, "Grey");

		// aktXPos marks the right edge of the 200-wide header, so the amount right-aligns at 264 -
		// 5 = 259.
		aktXPos = startX + 200;
		setText("black", kFontSize, "bold", writer, "Streitwert:", startX + kBoxPadding, aktYPos + kBoxPadding, "left");
		// German currency formatting, so amounts show a comma decimal and the euro sign.
		sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getStreitWert());
		setText("black", kFontSize, "bold", writer, sText, aktXPos - kBoxPadding,
				aktYPos + kBoxPadding, "right");

		// This default applies only to codes outside 0 to 2: "(s. Folgeseite)" when a settlement
		// amount exists, otherwise empty. The switch replaces it for 0, 1 and 2, e.g. code 1 gives
		// "Vergleich in der 1. Instanz".
		sText = (pSprozKalk.getnVergleichsBetragBeklagter() == null) ? ""
				: "(s. Folgeseite)";

		switch (pSprozKalk.getVergleichKZ()) {
		case 0:
			sText = "Es erfolgt kein Vergleich";
			break;
		case 1:
			sText = "Vergleich in der 1. Instanz";
			break;
		case 2:
			sText = "Vergleich in der Berufung";
			break;
		}
		aktYPos -= kTableHigh + kBoxMargin;
		// Sub-rows are indented 20 points and 180 wide, so they end at 264, flush with the header.
		aktXPos = startX + 20;
		drawBox(writer, aktXPos, aktYPos, 180, kTableHigh, "lightGrey");
		setText("black", kFontSize, "", writer, sText, aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");

		// Example: two plaintiffs with the VAT flag set give "2 Kläger
		// (vorsteuerabzugsberechtigt)".
		sText = (pSprozKalk.getbKlagerMwSt()) ? pSprozKalk.getnKlager() + " Kläger (vorsteuerabzugsberechtigt)"
				: pSprozKalk.getnKlager() + " Kläger (nicht vorsteuerabzugsberechtigt)";

		aktYPos -= kTableHigh + kBoxMargin;
		drawBox(writer, aktXPos, aktYPos, 180, kTableHigh, "lightGrey");
		setText("black", kFontSize, "", writer, sText, aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");

		// Exactly one defendant uses the singular; every other count, including 0, uses the
		// plural.
		if (pSprozKalk.getnBeklagte() == 1) {
			sText = "Beklagter";
		} else {
			sText = "Beklagte";
		}
		sText = (pSprozKalk.getbBeklagteMwSt()) ? pSprozKalk.getnBeklagte() + " " + sText
				+ " (vorsteuerabzugsberechtigt)"
				: pSprozKalk.getnBeklagte() + " " + sText + " (nicht vorsteuerabzugsberechtigt)";

		aktYPos -= kTableHigh + kBoxMargin;
		drawBox(writer, aktXPos, aktYPos, 180, kTableHigh, "lightGrey");
		setText("black", kFontSize, "", writer, sText, aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");

		// Die rechte Box mit voller Anwalts- und Gerichtsgebühr
		aktYPos = 690;
		aktXPos = endX;
		drawBox(writer, aktXPos, aktYPos, -200, kTableHigh, "Grey");
		aktXPos = aktXPos - 200;
		setText("black", kFontSize, "bold", writer, "Volle Anwaltsgebühr (netto):", aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");
		
		// Row labels start at 370 + 5, after the 20-point indent, and amounts right-align at 370 +
		// 180 - 5 = 545.
		aktYPos -= kTableHigh + kBoxMargin;
		aktXPos = aktXPos + 20;
		// Two rows, from getVolleAnwaltsGebuhr(1) and getVolleAnwaltsGebuhr(21), appear when
		// several calculation paths are active or the first-instance path is 1; otherwise a single
		// row uses argument 21.
		if (pSprozKalk.bMultiRechenWege() || pSprozKalk.getnRechweg1() == 1) {
			setText("black", kFontSize, "", writer, "RVG vor 1.1.2021:", aktXPos + kBoxPadding,
					aktYPos + kBoxPadding, "left");
			sText = NumberFormat.getCurrencyInstance(Locale.GERMANY)
					.format(pSprozKalk.getVolleAnwaltsGebuhr(1));
			setText("black", kFontSize, "", writer, sText, aktXPos + 180 - kBoxPadding, aktYPos + kBoxPadding,
					"right");
			aktYPos -= kTableHigh + kBoxMargin;
			setText("black", kFontSize, "", writer, "RVG danach:", aktXPos + kBoxPadding,
					aktYPos + kBoxPadding, "left");
			sText = NumberFormat.getCurrencyInstance(Locale.GERMANY)
					.format(pSprozKalk.getVolleAnwaltsGebuhr(21));			
			setText("black", kFontSize, "", writer, sText, aktXPos + 180 - kBoxPadding, aktYPos + kBoxPadding,
					"right");		
		} else {
			setText("black", kFontSize, "", writer, "RVG ab 1.1.2021:", aktXPos + kBoxPadding,
					aktYPos + kBoxPadding, "left");
			sText = NumberFormat.getCurrencyInstance(Locale.GERMANY)
					.format(pSprozKalk.getVolleAnwaltsGebuhr(21));
			setText("black", kFontSize, "", writer, sText, aktXPos + 180 - kBoxPadding, aktYPos + kBoxPadding,
					"right");
		}

		// aktXPos was moved left for the labels, so it is reset to endX before the next
		// negative-width header.
		aktYPos -= kTableHigh + kBoxMargin;
		aktXPos = endX;
		drawBox(writer, aktXPos, aktYPos, -200, kTableHigh, "Grey");
		aktXPos = aktXPos - 200;
		setText("black", kFontSize, "bold", writer, "Volle Gerichtsgebühr:", aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");
		
		aktXPos = aktXPos + 20;
		aktYPos -= kTableHigh + kBoxMargin;
		// The court fee branches differently from the attorney fee: several paths give two rows,
		// otherwise getnRechweg1 alone picks argument 1 or 21 for a single row.
		if (pSprozKalk.bMultiRechenWege()) {			
			setText("black", kFontSize, "", writer, "GKG vor 1.1.2021:", aktXPos + kBoxPadding,
					aktYPos + kBoxPadding, "left");
			sText = NumberFormat.getCurrencyInstance(Locale.GERMANY)
					.format(pSprozKalk.getVolleGerichtsgebuehr(1));			
			setText("black", kFontSize, "", writer, sText, aktXPos + 180 - kBoxPadding, aktYPos + kBoxPadding,
					"right");
			aktYPos -= kTableHigh + kBoxMargin;
			setText("black", kFontSize, "", writer, "GKG danach:", aktXPos + kBoxPadding,
					aktYPos + kBoxPadding, "left");
			sText = NumberFormat.getCurrencyInstance(Locale.GERMANY)
					.format(pSprozKalk.getVolleGerichtsgebuehr(21));			
			setText("black", kFontSize, "", writer, sText, aktXPos + 180 - kBoxPadding, aktYPos + kBoxPadding,
					"right");		
		} else {
			
			if (pSprozKalk.getnRechweg1() == 1) {
				setText("black", kFontSize, "", writer, "GKG vor 1.1.2021:", aktXPos + kBoxPadding,
						aktYPos + kBoxPadding, "left");
				sText = NumberFormat.getCurrencyInstance(Locale.GERMANY)
						.format(pSprozKalk.getVolleGerichtsgebuehr(1));
				setText("black", kFontSize, "", writer, sText, aktXPos + 180 - kBoxPadding, aktYPos + kBoxPadding,
						"right");
				
			} else {
				setText("black", kFontSize, "", writer, "GKG ab 1.1.2021:", aktXPos + kBoxPadding,
						aktYPos + kBoxPadding, "left");
				sText = NumberFormat.getCurrencyInstance(Locale.GERMANY)
						.format(pSprozKalk.getVolleGerichtsgebuehr(21));
				setText("black", kFontSize, "", writer, sText, aktXPos + 180 - kBoxPadding, aktYPos + kBoxPadding,
						"right");
			}
		}

		// Worked: with single rows in both blocks the rows sit at 676 and 648 and the rule at 638;
		// with two rows in both the rule drops to 610. The left block ends at 648, so the rule
		// always lies below it.
		cb.setColorStroke(col);
		aktYPos = aktYPos - 10;
		drawLine(writer, startX, aktYPos, endX, aktYPos);
		cb.stroke();
	}

	/**
	 * Builds the table for all three instances. Unlike the settlement tables, its row helpers step
	 * aktYPos down before drawing, while tblKostenZeileHead draws at the current aktYPos, so the
	 * caller moves down before each section head.
	 */
	public void drawKostenTableDetail(PdfWriter writer) {
		String sText = "";

		// Leaves two row heights, 26 points, between the rule and the blue title bar.
		aktYPos = aktYPos - (2 * kTableHigh);
		// The light-blue title bar runs leftward from endX for 350 points, i.e. from 200 to 550.
		drawBox(writer, endX, aktYPos, -350, kTableHigh, "Foris");

		// The title starts at endX / 2 + 20 = 295 (integer division), one point larger than the
		// body size.
		setText("black", kFontSize + 1, "", writer, "PROZESSKOSTEN ALLER INSTANZEN", endX / 2 + 20,
				aktYPos + 3, "left");

		// The instance headers are 20 high, plus the 1-point gap.
		aktYPos = aktYPos - 20 - kBoxMargin;// 20 ist die Höhe für
													// die Überschrift 1.
													// Instanz, ...
		aktXPos = endX - 350;
		// Each instance header spans its Faktor and Betrag columns: 60 + 35 + 1 = 96 points.
		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, 20, "Grey");

		// Centering uses measured width w: x = 200 + (96 - w) / 2, so a width of 30 would start
		// the text at 233; the name sits at +10 and the path label at +3 below it.
		setText("black", kFontSize, "bold", writer, "1. Instanz",
				aktXPos + (kTableWertWidth + kTableFaktorWidth + kBoxMargin
						- getTextLength("1. Instanz", "bold", kFontSize)) / 2,
				aktYPos + 10, "left");

		// Only a path value of 1 selects the "vor" label; any other value selects the "ab" label.
		sText = (pSprozKalk.getnRechweg1() == 1) ? "vor 1.1.2021" : "ab 1.1.2021";

		setText("black", kFontSize - 2, "", writer, sText,
				aktXPos + (kTableWertWidth + kTableFaktorWidth + kBoxMargin
						- getTextLength(sText, "", kFontSize - 2)) / 2,
				aktYPos + 3, "left");

		// Steps 96 + 1 = 97, so the instance headers begin at 200, 297 and 394.
		aktXPos = aktXPos + (kTableWertWidth + kTableFaktorWidth) + kBoxMargin * 2;
		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, 20, "Grey");
		setText("black", kFontSize, "bold", writer, "Berufung",
				aktXPos + (kTableWertWidth + kTableFaktorWidth + kBoxMargin
						- getTextLength("Berufung", "bold", kFontSize)) / 2,
				aktYPos + 10, "left");
		sText = (pSprozKalk.getnRechweg2() == 1) ? "vor 1.1.2021" : "ab 1.1.2021";
		setText("black", kFontSize - 2, "", writer, sText,
				aktXPos + (kTableWertWidth + kTableFaktorWidth + kBoxMargin
						- getTextLength(sText, "", kFontSize - 2)) / 2,
				aktYPos + 3, "left");

		aktXPos = aktXPos + (kTableWertWidth + kTableFaktorWidth) + kBoxMargin * 2;
		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, 20, "Grey");
		setText("black", kFontSize, "bold", writer, "Revision",
				aktXPos + (kTableWertWidth + kTableFaktorWidth + kBoxMargin
						- getTextLength("Revision", "bold", kFontSize)) / 2,
				aktYPos + 10, "left");
		sText = (pSprozKalk.getnRechweg3() == 1) ? "vor 1.1.2021" : "ab 1.1.2021";
		setText("black", kFontSize - 2, "", writer, sText,
				aktXPos + (kTableWertWidth + kTableFaktorWidth + kBoxMargin
						- getTextLength(sText, "", kFontSize - 2)) / 2,
				aktYPos + 3, "left");

		aktXPos = aktXPos + (kTableWertWidth + kTableFaktorWidth) + kBoxMargin * 2;
		// The Summe header takes the remaining 350 - (60 + 35 + 2) * 3 = 59 points, from 491 to
		// 550.
		drawBox(writer, aktXPos, aktYPos, 350 - (kTableWertWidth + kTableFaktorWidth
				+ kBoxMargin * 2) * 3, 20, "Grey");
		setText("black", kFontSize, "bold", writer, "Summe", endX - kBoxPadding, aktYPos + 10, "right");

		aktXPos = endX - 350;
		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		// Each pass draws a 35-wide Faktor cell and a 60-wide Betrag cell with 1-point gaps; after
		// three passes aktXPos = 200 + 3 * 97 = 491, where the Summe cell begins.
		for (int hz = 0; hz < 3; hz++) {

			drawBox(writer, aktXPos, aktYPos, kTableFaktorWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Faktor", aktXPos + kTableFaktorWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableFaktorWidth + kBoxMargin;

			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Betrag", aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableWertWidth + kBoxMargin;

		}

		drawBox(writer, aktXPos, aktYPos, 350 - (kTableWertWidth + kTableFaktorWidth
				+ kBoxMargin * 2) * 3, kTableHigh, "Grey");
		setText("black", kFontSize, "", writer, "Betrag", endX - kBoxPadding, aktYPos + kBoxPadding, "right");

		// Moves below the sub-header so the first section head has its own row.
		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblKostenZeileHead(writer, "1. Gerichtskosten");
		// Branch "g" with key "va" reads "$f1_g_va$" through "$w3_g_va$" for the court fee row.
		tblKostenDetailZeileFromDictionary(writer, "g", "va", "Verfahren im Allgemeinen");
		tblKostenSummeZeileFromDictionary(writer, "g", "sum", "Summe", "bold", "Grey");
		// The sum row has already moved itself down; the extra 14 + 10 points leave a gap and the
		// slot for the next section head.
		aktYPos = aktYPos - kTableHigh - kBoxMargin - 10;
		tblKostenZeileHead(writer, "2. Kosten Klägeranwalt");
		tblKostenDetailZeileFromDictionary(writer, "ea", "vv", "Verfahrensgebühr");
		// The increase fee row appears only with more than one plaintiff, and the matching
		// defendant row only with more than one defendant.
		if (pSprozKalk.getnKlager() > 1) {
			tblKostenDetailZeileFromDictionary(writer, "ea", "og", "Erhöhungsgebühr");
		}
		tblKostenDetailZeileFromDictionary(writer, "ea", "tg", "Terminsgebühr");
		// The additional fee row appears when either additional fee flag equals 1.
		if (pSprozKalk.getZusatzgeb1() == 1 || pSprozKalk.getZusatzgeb2() == 1) {
			tblKostenDetailZeileFromDictionary(writer, "ea", "zg", "Zusatzgebühr");
		}
		// The settlement fee row appears for any settlement code other than 0.
		if (pSprozKalk.getVergleichKZ() != 0) {
			tblKostenDetailZeileFromDictionary(writer, "ea", "eg", "Einigungsgebühr");
		}
		tblKostenDetailZeileFromDictionary(writer, "ea", "tk", "Postpauschale");
		// For a plaintiff who cannot deduct VAT, a net subtotal and a VAT row come before the
		// gross sum; otherwise only the sum row is shown.
		if (!pSprozKalk.getbKlagerMwSt()) {
			tblKostenSummeZeileFromDictionary(writer, "ea", "zsum", "Zwischensumme:", "bold", "Grey");
			tblKostenSummeZeileFromDictionary(writer, "ea", "mwst", "Umsatzsteuer:", "bold", "Grey");
		}
		tblKostenSummeZeileFromDictionary(writer, "ea", "sum", "Summe:", "bold", "Grey");

		aktYPos -= 10;
		tblKostenSummeZeileFromDictionary(writer, "ea", "sum", "Summe:", "bold", "Grey");
		tblKostenZeileHead(writer, "3. Kosten Beklagtenanwalt");

		tblKostenDetailZeileFromDictionary(writer, "fa", "vv", "Verfahrensgebühr");
		if (pSprozKalk.getnBeklagte() > 1) {
			tblKostenDetailZeileFromDictionary(writer, "fa", "og", "Erhöhungsgebühr");
		}
		tblKostenDetailZeileFromDictionary(writer, "fa", "tg", "Terminsgebühr");
		if (pSprozKalk.getZusatzgeb1() == 1 || pSprozKalk.getZusatzgeb2() == 1) {
			tblKostenDetailZeileFromDictionary(writer, "fa", "zg", "Zusatzgebühr");
		}
		if (pSprozKalk.getVergleichKZ() > 0) {
			tblKostenDetailZeileFromDictionary(writer, "fa", "eg", "Einigungsgebühr");
		}
		tblKostenDetailZeileFromDictionary(writer, "fa", "tk", "Postpauschale");
		if (!pSprozKalk.getbBeklagteMwSt()) {
			tblKostenSummeZeileFromDictionary(writer, "fa", "zsum", "Zwischensumme:", "bold", "Grey");
			tblKostenSummeZeileFromDictionary(writer, "fa", "mwst", "Umsatzsteuer:", "bold", "Grey");
		}
		tblKostenSummeZeileFromDictionary(writer, "fa", "sum", "Summe:", "bold", "Grey");
		// Leerzeile
		aktYPos -= 10;
		// The grand total row moves itself down and fills all four value cells.
		tblKostenGesamtZeileFromDictionary(writer);

		// blue line
		aktYPos -= 10;
		// Closing rule in the same blue as the other section rules.
		BaseColor col = WebColors.getRGBColor("#55B4FF");
		// Gerade zeichnen:
		PdfContentByte cb = writer.getDirectContent();
		cb.setColorStroke(col);
		drawLine(writer, startX, aktYPos, endX, aktYPos);
		cb.stroke();
	}

	/**
	 * Shows the grand totals: "$w1_sum$", "$w2_sum$" and "$w3_sum$" per instance and "$w_sum$"
	 * overall. A cell prints only when the value's intValue is non-zero, so a total of 0.80 leaves
	 * its cell blank.
	 */
	private void tblKostenGesamtZeileFromDictionary(PdfWriter writer) {
		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		aktXPos = startX + 20;

		// The title box is 550 - 350 - 84 - 1 = 115 wide, from 84 to 199, one point short of the
		// first value column at 200.
		drawBox(writer, aktXPos, aktYPos, endX - 350 - aktXPos - kBoxMargin, kTableHigh, "Grey");

		// x 87 is the fixed label position, 3 points inside the 84 start of the title box.
		setText("black", 7, "bold", writer, "Gesamtsumme:", 87, aktYPos + kBoxPadding,
				"left");

		BigDecimal Dval1 = pSprozKalk.getDetailWerte().containsKey("$w1_sum$")
				? pSprozKalk.getDetailWerte().get("$w1_sum$") : new BigDecimal(0);
		BigDecimal Dval2 = pSprozKalk.getDetailWerte().containsKey("$w2_sum$")
				? pSprozKalk.getDetailWerte().get("$w2_sum$") : new BigDecimal(0);
		BigDecimal Dval3 = pSprozKalk.getDetailWerte().containsKey("$w3_sum$")
				? pSprozKalk.getDetailWerte().get("$w3_sum$") : new BigDecimal(0);
		BigDecimal Dval4 = pSprozKalk.getDetailWerte().containsKey("$w_sum$")
				? pSprozKalk.getDetailWerte().get("$w_sum$") : new BigDecimal(0);

		aktXPos = endX - 350;
		// Total rows use one box per instance across the Faktor and Betrag columns (96 wide) and
		// right-align the amount at its end.
		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, kTableHigh, "Grey");

		if (Dval1.intValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval1);

			setText("black", 7, "bold", writer, sText,
					aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin - kBoxPadding, aktYPos + kBoxPadding,
					"right");
		}

		aktXPos = aktXPos + (kTableWertWidth + kTableFaktorWidth) + kBoxMargin * 2;
		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, kTableHigh, "Grey");

		if (Dval2.intValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval2);
			setText("black", 7, "bold", writer, sText,
					aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin - kBoxPadding, aktYPos + kBoxPadding,
					"right");
		}

		aktXPos = aktXPos + (kTableWertWidth + kTableFaktorWidth) + kBoxMargin * 2;
		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, kTableHigh, "Grey");
		if (Dval3.intValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval3);
			setText("black", 7, "bold", writer, sText,
					aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin - kBoxPadding, aktYPos + kBoxPadding,
					"right");
		}

		aktXPos = aktXPos + (kTableWertWidth + kTableFaktorWidth) + kBoxMargin * 2;
		// The Summe cell is the same 59-point remainder as in the header.
		drawBox(writer, aktXPos, aktYPos,
				350 - (kTableWertWidth + kTableFaktorWidth + kBoxMargin * 2) * 3,
				kTableHigh, "Grey");

		if (Dval4.intValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval4);
			setText("black", 7, "bold", writer, sText, endX - kBoxPadding, aktYPos + kBoxPadding, "right");
		}
	}

	/**
	 * Draws a full-width, 486-point grey bar at the current aktYPos and does not move the cursor.
	 */
	private void tblKostenZeileHead(PdfWriter writer, String s) {
		drawBox(writer, startX, aktYPos, endX - startX, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, s, startX + kBoxPadding, aktYPos + kBoxPadding, "left");
	}

	/**
	 * Reads six values per row. Keys are "$" + prefix + "_" + branch + "_" + key + "$": f1..f3
	 * fill the Faktor columns and w1..w3 the Betrag columns of the three instances. For example,
	 * branch "ea" with key "vv" reads "$f1_ea_vv$", "$w1_ea_vv$" and so on.
	 */
	private void tblKostenDetailZeileFromDictionary(PdfWriter writer, String sDicZweig, String sDicKey, String Titel) {

		String sDic1 = "$f1_" + sDicZweig + "_" + sDicKey + "$";
		String sDic2 = "$w1_" + sDicZweig + "_" + sDicKey + "$";
		String sDic3 = "$f2_" + sDicZweig + "_" + sDicKey + "$";
		String sDic4 = "$w2_" + sDicZweig + "_" + sDicKey + "$";
		String sDic5 = "$f3_" + sDicZweig + "_" + sDicKey + "$";
		String sDic6 = "$w3_" + sDicZweig + "_" + sDicKey + "$";

		// A missing key becomes zero, and a zero value later suppresses that cell's text, so
		// absent entries show as empty cells.
		BigDecimal Dval1 = pSprozKalk.getDetailWerte().containsKey(sDic1)
				? pSprozKalk.getDetailWerte().get(sDic1) : new BigDecimal(0.0);
		BigDecimal Dval2 = pSprozKalk.getDetailWerte().containsKey(sDic2)
				? pSprozKalk.getDetailWerte().get(sDic2) : new BigDecimal(0.0);
		BigDecimal Dval3 = pSprozKalk.getDetailWerte().containsKey(sDic3)
				? pSprozKalk.getDetailWerte().get(sDic3) : new BigDecimal(0.0);
		BigDecimal Dval4 = pSprozKalk.getDetailWerte().containsKey(sDic4)
				? pSprozKalk.getDetailWerte().get(sDic4) : new BigDecimal(0.0);
		BigDecimal Dval5 = pSprozKalk.getDetailWerte().containsKey(sDic5)
				? pSprozKalk.getDetailWerte().get(sDic5) : new BigDecimal(0.0);
		BigDecimal Dval6 = pSprozKalk.getDetailWerte().containsKey(sDic6)
				? pSprozKalk.getDetailWerte().get(sDic6) : new BigDecimal(0.0);

		// The only caller passes 0.0 as the settlement sum, so detail rows leave the Summe cell
		// empty.
		tblKostenDetailZeileTitel(writer, Titel, "", "lightGrey", Dval1, Dval2, Dval3, Dval4, Dval5, Dval6, 0.0);
	}

	/**
	 * Summe rows read one amount per instance plus an overall amount: branch "ea" with key "sum"
	 * reads "$w1_ea_sum$", "$w2_ea_sum$", "$w3_ea_sum$" and "$w_ea_sum$".
	 */
	private void tblKostenSummeZeileFromDictionary(PdfWriter writer, String sDicZweig, String sDicKey, String Titel,
			String sStil, String sColor) {

		String sDic1 = "$w1_" + sDicZweig + "_" + sDicKey + "$";
		String sDic2 = "$w2_" + sDicZweig + "_" + sDicKey + "$";
		String sDic3 = "$w3_" + sDicZweig + "_" + sDicKey + "$";
		String sDic4 = "$w_" + sDicZweig + "_" + sDicKey + "$";

		BigDecimal Dval1 = pSprozKalk.getDetailWerte().containsKey(sDic1)
				? pSprozKalk.getDetailWerte().get(sDic1) : new BigDecimal(0.0);
		BigDecimal Dval2 = pSprozKalk.getDetailWerte().containsKey(sDic2)
				? pSprozKalk.getDetailWerte().get(sDic2) : new BigDecimal(0.0);
		BigDecimal Dval3 = pSprozKalk.getDetailWerte().containsKey(sDic3)
				? pSprozKalk.getDetailWerte().get(sDic3) : new BigDecimal(0.0);
		BigDecimal Dval4 = pSprozKalk.getDetailWerte().containsKey(sDic4)
				? pSprozKalk.getDetailWerte().get(sDic4) : new BigDecimal(0.0);

		tblKostenSummeZeileTitel(writer, Titel, sStil, sColor, Dval1, Dval2, Dval3, Dval4);
	}

	/**
	 * Moves down one row and draws the title box, three instance totals each spanning 96 points,
	 * and the Summe cell, all in the given style.
	 */
	private void tblKostenSummeZeileTitel(PdfWriter writer, String Titel, String sStil, String sColor, BigDecimal Dval1,
			BigDecimal Dval2, BigDecimal Dval3, BigDecimal Dval4) {
		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		aktXPos = startX + 20;

		drawBox(writer, aktXPos, aktYPos, endX - 350 - aktXPos - kBoxMargin, kTableHigh, sColor);
		setText("black", kFontSize, sStil, writer, Titel, 87, aktYPos + kBoxPadding, "left");

		aktXPos = endX - 350;
		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, kTableHigh, sColor);
		// These cells test doubleValue, so a sum of 0.80 still prints, unlike the grand total row.
		if (Dval1.doubleValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval1);
			setText("black", kFontSize, sStil, writer, sText,
					aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin - kBoxPadding, aktYPos + kBoxPadding,
					"right");
		}

		aktXPos = aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin * 2;

		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, kTableHigh, sColor);
		if (Dval2.doubleValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval2);
			setText("black", kFontSize, sStil, writer, sText,
					aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin - kBoxPadding, aktYPos + kBoxPadding,
					"right");
		}

		aktXPos = aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin * 2;

		drawBox(writer, aktXPos, aktYPos, kTableWertWidth + kTableFaktorWidth + kBoxMargin, kTableHigh, sColor);
		if (Dval3.doubleValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval3);
			setText("black", kFontSize, sStil, writer, sText,
					aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin - kBoxPadding, aktYPos + kBoxPadding,
					"right");
		}

		aktXPos = aktXPos + kTableWertWidth + kTableFaktorWidth + kBoxMargin * 2;

		drawBox(writer, aktXPos, aktYPos,
				350 - (kTableWertWidth + kTableFaktorWidth + kBoxMargin * 2) * 3,
				kTableHigh, "Grey");
		if (Dval4.doubleValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval4);
			setText("black", kFontSize, sStil, writer, sText, endX - kBoxPadding, aktYPos + kBoxPadding, "right");
		}

	}

	// Je Instanz eine Spalte Faktor und eine Spalte Betrag, danach die Summe
	private void tblKostenDetailZeileTitel(PdfWriter writer, String Titel, String sStil, String sColor, BigDecimal Dval1,
			BigDecimal Dval2, BigDecimal Dval3, BigDecimal Dval4, BigDecimal Dval5, BigDecimal Dval6,
			double dVergleichs_sum) {

		// Moves down one row first, so consecutive calls stack rows 14 points apart.
		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		aktXPos = startX + 20;

		// The description box is 115 wide from 84 to 199; unlike the sum rows, its text starts at
		// aktXPos + padding = 89.
		drawBox(writer, aktXPos, aktYPos, endX - 350 - aktXPos - kBoxMargin, kTableHigh, sColor);
		setText("black", kFontSize, sStil, writer, Titel, aktXPos + kBoxPadding, aktYPos + kBoxPadding, "left");

		aktXPos = endX - 350;

		drawBox(writer, aktXPos, aktYPos, kTableFaktorWidth, kTableHigh, sColor);
		if (Dval1.doubleValue() != 0) {
			// Formats the factor to one decimal place with the default locale, e.g. a factor of
			// 1.3.
			String sText = String.format("%.1f%n", Dval1);
			setText("black", kFontSize, sStil, writer, sText, aktXPos + kTableFaktorWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableFaktorWidth + kBoxMargin;

		drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, sColor);
		// Amount cells test intValue, so an amount below one, e.g. 0.80, prints nothing, while
		// Faktor cells test doubleValue and print 0.3.
		if (Dval2.intValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval2);
			setText("black", kFontSize, sStil, writer, sText, aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableWertWidth + kBoxMargin;

		drawBox(writer, aktXPos, aktYPos, kTableFaktorWidth, kTableHigh, sColor);
		if (Dval3.doubleValue() != 0) {
			String sText = String.format("%.1f%n", Dval3);
			setText("black", kFontSize, sStil, writer, sText, aktXPos + kTableFaktorWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableFaktorWidth + kBoxMargin;

		drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, sColor);
		if (Dval4.intValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval4);
			setText("black", kFontSize, sStil, writer, sText, aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableWertWidth + kBoxMargin;

		drawBox(writer, aktXPos, aktYPos, kTableFaktorWidth, kTableHigh, sColor);
		if (Dval5.doubleValue() != 0) {
			String sText = String.format("%.1f%n", Dval5);
			setText("black", kFontSize, sStil, writer, sText, aktXPos + kTableFaktorWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableFaktorWidth + kBoxMargin;

		drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, sColor);
		if (Dval6.intValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval6);
			setText("black", kFontSize, sStil, writer, sText, aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableWertWidth + kBoxMargin;

		// After three blocks aktXPos is 491, so the Summe cell is endX - 491 = 59 wide.
		drawBox(writer, aktXPos, aktYPos, endX - aktXPos, kTableHigh, sColor);
		if (dVergleichs_sum != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(dVergleichs_sum);
			setText("black", kFontSize, sStil, writer, sText, endX - kBoxPadding, aktYPos + kBoxPadding, "right");
		}

	}

	/**
	 * Draws the settlement page header: title, rule, process title, basic data on the left and the
	 * cost allocation on the right. It resets aktYPos to 700 and leaves it 5 points below the last
	 * right-hand row, at the rule it draws.
	 */
	private void drawVergleichTableKopfDaten(PdfWriter writer) {
		String sText;
		// Stored in the field because drawVergleichAbschluss reads it later to name the party.
		sVergleichKlagerBeklagte = (pSprozKalk.getbVergleichFuerKlager()) ? "KLÄGER" : "BEKLAGTER";
		setText("Foris", 12, "", writer, "VERGLEICHSBERECHNUNG FÜR " + sVergleichKlagerBeklagte, 64, 740, "left");

		// Gerade zeichnen:
		PdfContentByte cb = writer.getDirectContent();
		BaseColor col = WebColors.getRGBColor("#55B4FF");
		cb.setColorStroke(col);
		drawLine(writer, 64, 735, 550, 735);
		cb.stroke();

		// Prozessbezeichnung
		if (pSprozKalk.getProzTitel() != null) {
			sText = "";
			if (pSprozKalk.getProzDate() != null) {
				sText = pSprozKalk.getProzTitel() + " " + pSprozKalk.getProzDate().toString();
			} else {
				sText = pSprozKalk.getProzTitel();
			}

			setText("", 12, "", writer, sText, startX, 720, "left");
		}

		// Worked for the left block: header at 700, rows at 686 and 672.
		aktYPos = 700;

		// Die linke Box mit Basisangaben
		drawBox(writer, startX, aktYPos, 250, kTableHigh, "Grey");

		setText("black", kFontSize, "bold", writer, "Basisangaben:", startX + kBoxPadding, aktYPos + kBoxPadding, "left");

		aktYPos -= kTableHigh + kBoxMargin;
		aktXPos = startX + 20;
		drawBox(writer, aktXPos, aktYPos, 230, kTableHigh, "lightGrey");
		setText("black", kFontSize, "", writer, "Streitwert:", aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");
		sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getStreitWert());
		setText("black", kFontSize, "", writer, sText, aktXPos + 230 - kBoxPadding,
				aktYPos + kBoxPadding, "right");
		
		aktYPos -= kTableHigh + kBoxMargin;
		aktXPos = startX + 20;
		drawBox(writer, aktXPos, aktYPos, 230, kTableHigh, "lightGrey");
		setText("black", kFontSize, "", writer, "Vergleichsbetrag, den der Beklagte zahlt:",
				aktXPos + kBoxPadding, aktYPos + kBoxPadding, "left");
		// Reaching this method means createPDF found this amount non-null, so the format call
		// receives a value.
		sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getnVergleichsBetragBeklagter());
		setText("black", kFontSize, "", writer, sText, aktXPos + 230 - kBoxPadding,
				aktYPos + kBoxPadding, "right");

		// Die Kostenregelung
		aktYPos = 700;
		aktXPos = endX - 220;
		drawBox(writer, aktXPos, aktYPos, 220, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, "Kostenregelung des Rechtsstreits:", aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");

		aktYPos -= kTableHigh + kBoxMargin;
		sText = "gegeneinander";
		// Without the mutual-allocation flag the plaintiff gets the stored percentage and the
		// defendant the rest, e.g. a stored value of 30 gives 100 - 30 = 70 for the defendant;
		// these rows draw text only, no box.
		if (!pSprozKalk.getbVergleichKostenStreitGegeneineander()) {
			sText = "Kläger: " + pSprozKalk.getnVergleichKostenStreitProzent() + "%, Beklagter: "
					+ (100 - pSprozKalk.getnVergleichKostenStreitProzent().intValue()) + "%";
		}
		setText("black", kFontSize, "", writer, sText, aktXPos + 20 + kBoxPadding, aktYPos + kBoxPadding, "left");

		aktYPos -= kTableHigh + kBoxMargin;
		drawBox(writer, aktXPos, aktYPos, 220, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, "Kostenregelung des Vergleichs:", aktXPos + kBoxPadding,
				aktYPos + kBoxPadding, "left");

		aktYPos -= kTableHigh + kBoxMargin;
		sText = "gegeneinander";
		if (!pSprozKalk.getbVergleichKostenVerglGegeneineander()) {
			sText = "Kläger: " + pSprozKalk.getnVergleichKostenVerglProzent() + "%, Beklagter: "
					+ (100 - pSprozKalk.getnVergleichKostenVerglProzent().intValue()) + "%";
		}
		setText("black", kFontSize, "", writer, sText, aktXPos + 20 + kBoxPadding,
				aktYPos + kBoxPadding, "left");

		// Worked: rows at 700, 686, 672 and 658, so the rule sits at 653.
		aktYPos -= 5;

		// blue line
		cb.setColorStroke(col);
		drawLine(writer, startX, aktYPos, endX, aktYPos);
		cb.stroke();

	}

	/**
	 * Draws the table of this party's share of the litigation costs for two columns, first
	 * instance and appeal. Here the caller moves aktYPos before every row and the row helpers draw
	 * at the current position, the reverse of the first page's convention.
	 */
	private void drawVergleichRechtsStreitKosten(PdfWriter writer) {
		aktYPos -= 20;

		// The title bar runs 370 points leftward from endX, from 180 to 550.
		drawBox(writer, endX, aktYPos, -370, kTableHigh, "Foris");
		String sText = (pSprozKalk.getbVergleichFuerKlager()) ? "KLÄGER" : "BEKLAGTER";
		setText("black", kFontSize + 1, "", writer, "ANTEIL " + sText + " AN RECHTSSTREIT", endX / 2 + 20,
				aktYPos + 3, "left");
		aktYPos = aktYPos - 20 - kBoxMargin; // 20 ist die Höhe für die
												// Überschrift 1. Instanz, ...

		// Breite einer Instanzspalte: Gesamtbetrag, Anteil, Anteilsbetrag
		int iColWidth = kTableWertWidth * 2 + kTableBruchteilWidth + kBoxMargin * 2;

		// Each column is 60 + 30 + 60 + 2 = 152 wide; the columns start at 180 and 333, and Summe
		// takes 370 - 304 - 2 = 64 points from 486.
		aktXPos = endX - 370;
		drawBox(writer, aktXPos, aktYPos, iColWidth, 20, "Grey");
		// Labels are placed at a fixed offset from the column centre (76 - 20) instead of a
		// measured centering.
		setText("black", kFontSize, "bold", writer, "1. Instanz",
				aktXPos + iColWidth / 2 - 20, aktYPos + kTableHigh + kBoxPadding - 7, "left");
		// Here a path value of 0 selects the first label and any other value the second.
		String sRechWeg = (pSprozKalk.getnRechweg1() == 0) ? "vor 1.8.2013" : "ab 1.8.2013";
		setText("black", kFontSize - 2, "", writer, sRechWeg, aktXPos + iColWidth / 2 - 15,
				aktYPos + 4, "left");

		aktXPos = aktXPos + iColWidth + kBoxMargin;
		drawBox(writer, aktXPos, aktYPos, iColWidth, 20, "Grey");
		setText("black", kFontSize, "bold", writer, "Berufung", aktXPos + iColWidth / 2 - 20, 
				aktYPos + kTableHigh + kBoxPadding - 7, "left");
		sRechWeg = (pSprozKalk.getnRechweg2() == 0) ? "vor 1.8.2013" : "ab 1.8.2013";
		setText("black", kFontSize - 2, "", writer, sRechWeg, aktXPos + iColWidth / 2 - 15, 
				aktYPos + 4, "left");

		aktXPos = aktXPos + iColWidth + kBoxMargin;
		drawBox(writer, aktXPos, aktYPos, 370 - iColWidth * 2 - kBoxMargin * 2, 20, "Grey");
		setText("black", kFontSize, "bold", writer, "Summe", endX - kBoxPadding, aktYPos + 10, "right");

		aktXPos = endX - 370;
		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		// Runs numberOfWays - 1 = 2 times, once per column; each pass advances 60 + 1 + 30 + 1 +
		// 60 + 1 = 153 points.
		int numberOfWays = 3;
		for (int iColSub = 0; iColSub < numberOfWays - 1; iColSub++) {
			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Gesamtbetrag", aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableWertWidth + kBoxMargin;

			drawBox(writer, aktXPos, aktYPos, kTableBruchteilWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Anteil", aktXPos + kTableBruchteilWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableBruchteilWidth + kBoxMargin;

			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Anteilsbetrag", aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableWertWidth + kBoxMargin;
		}
		// The Summe sub-header box stays empty.
		drawBox(writer, aktXPos, aktYPos, 370 - iColWidth * 2 - kBoxMargin * 2, kTableHigh, "Grey");

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
	
		tblVergleichKostenZeileHead(writer, "1. Gerichtskosten");

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		// bdic "g" makes the percentage key "$b_g$" for court costs, while the attorney rows pass
		// "s" and read "$b_s$".
		tblVergleichKostenDetailZeileFromDictionarySection(writer, "g", "g", "va", "Verfahren im Allgemeinen");
		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenSummeZeileFromDictionarySection(writer, "g", "sum", "Summe:", "bold", "Grey");

		aktYPos -= 5;

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenZeileHead(writer, "2. Kosten Klägeranwalt");

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenDetailZeileFromDictionarySection(writer, "ea", "s", "vv", "Verfahrensgebühr");
		if (pSprozKalk.getnKlager() > 1) {
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenDetailZeileFromDictionarySection(writer, "ea", "s", "og", "Erhöhungsgebühr");
		}
		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenDetailZeileFromDictionarySection(writer, "ea", "s", "tg", "Terminsgebühr");
		// On this page the additional fee row depends on either path value being 2, not on the
		// additional fee flags used on page one.
		if (pSprozKalk.getnRechweg1() == 2 || pSprozKalk.getnRechweg2() == 2) {
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenDetailZeileFromDictionarySection(writer, "ea", "s", "zg", "Zusatzgebühr");
		}

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenDetailZeileFromDictionarySection(writer, "ea", "s", "tk", "Postpauschale");
		if (!pSprozKalk.getbKlagerMwSt()) {
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenSummeZeileFromDictionarySection(writer, "ea", "zsum", "Zwischensumme", "", "Grey");
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenSummeZeileFromDictionarySection(writer, "ea", "mwst", "Umsatzsteuer", "", "Grey");
		}
		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenSummeZeileFromDictionarySection(writer, "ea", "sum", "Summe", "bold", "Grey");
		aktYPos -= 5;

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenZeileHead(writer, "3. Kosten Beklagtenanwalt");

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenDetailZeileFromDictionarySection(writer, "fa", "s", "vv", "Verfahrensgebühr");
		if (pSprozKalk.getnBeklagte() > 1) {
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenDetailZeileFromDictionarySection(writer, "fa", "s", "og", "Erhöhungsgebühr");
		}
		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenDetailZeileFromDictionarySection(writer, "fa", "s", "tg", "Terminsgebühr");
		if (pSprozKalk.getnRechweg1() == 2 || pSprozKalk.getnRechweg2() == 2) {
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenDetailZeileFromDictionarySection(writer, "fa", "s", "zg", "Zusatzgebühr");
		}

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenDetailZeileFromDictionarySection(writer, "fa", "s", "tk", "Postpauschale");
		if (!pSprozKalk.getbBeklagteMwSt()) {
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenSummeZeileFromDictionarySection(writer, "fa", "zsum", "Zwischensumme", "", "Grey");
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenSummeZeileFromDictionarySection(writer, "fa", "mwst", "Umsatzsteuer", "", "Grey");
		}
		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		tblVergleichKostenSummeZeileFromDictionarySection(writer, "fa", "sum", "Summe", "bold", "Grey");
		aktYPos -= 5;

		// Totals of the party's shares: first instance, appeal and overall.
		BigDecimal dval1 = pSprozKalk.getDetailWerte().containsKey("$sa1_sum$")
				? pSprozKalk.getDetailWerte().get("$sa1_sum$") : new BigDecimal(0.0);
		BigDecimal dval2 = pSprozKalk.getDetailWerte().containsKey("$sa2_sum$")
				? pSprozKalk.getDetailWerte().get("$sa2_sum$") : new BigDecimal(0.0);
		BigDecimal dval3 = pSprozKalk.getDetailWerte().containsKey("$sa_sum$")
				? pSprozKalk.getDetailWerte().get("$sa_sum$") : new BigDecimal(0.0);

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		// sText still holds the party name chosen at the top of this method.
		tblVergleichGesamtSummeZeileTitel(writer, "Summe Anteile " + sText + " an Rechtsstreitkosten", "bold", "Grey",
				dval1, dval2, dval3);

		aktYPos -= 5;
		// blue line
		BaseColor col = WebColors.getRGBColor("#55B4FF");
		PdfContentByte cb = writer.getDirectContent();
		cb.setColorStroke(col);
		drawLine(writer, startX, aktYPos, endX, aktYPos);
		cb.stroke();

	}

	/**
	 * Draws the party's share of the settlement costs in two columns, plaintiff's attorney and
	 * defendant's attorney, then the summed shares and a closing rule, leaving aktYPos 5 points
	 * below that rule.
	 */
	public void drawVergleichsKosten(PdfWriter writer) {
		aktYPos -= 20;
		drawBox(writer, endX, aktYPos, -370, kTableHigh, "Foris");
		
		String sText = (pSprozKalk.getbVergleichFuerKlager()) ? "KLÄGER" : "BEKLAGTER";
		setText("black", kFontSize + 1, "", writer, "ANTEIL " + sText + " AN VERGLEICHSKOSTEN", endX / 2 + 20,
				aktYPos + 3, "left");
		// The column header here is one 13-point row, not the 20-point header of the litigation
		// table.
		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		// Breite einer Spalte: Gesamtbetrag, Anteil, Anteilsbetrag
		int iColWidth = kTableWertWidth * 2 + kTableBruchteilWidth + kBoxMargin * 2;

		aktXPos = endX - 370;
		drawBox(writer, aktXPos, aktYPos, iColWidth, kTableHigh, "Grey");
		// Column heads start at the column centre minus 40 points.
		setText("black", kFontSize, "bold", writer, "Kosten Klägeranwalt",
				aktXPos + iColWidth / 2 - 40, aktYPos + kBoxPadding, "left");

		aktXPos = aktXPos + iColWidth + kBoxMargin;
		drawBox(writer, aktXPos, aktYPos, iColWidth, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, "Kosten Beklagtenanwalt",
				aktXPos + iColWidth / 2 - 40, aktYPos + kBoxPadding, "left");

		aktXPos = aktXPos + iColWidth + kBoxMargin;
		drawBox(writer, aktXPos, aktYPos, 370 - iColWidth * 2 - kBoxMargin * 2, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, "Summe", endX - kBoxPadding,
				aktYPos + kBoxPadding, "right");

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		aktXPos = endX - 370;

		int iColSub;
		for (iColSub = 0; iColSub < 2; iColSub++) {
			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Gesamtbetrag", aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableWertWidth + kBoxMargin;

			drawBox(writer, aktXPos, aktYPos, kTableBruchteilWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Anteil", aktXPos + kTableBruchteilWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableBruchteilWidth + kBoxMargin;

			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, "Grey");
			setText("black", kFontSize, "", writer, "Anteilsbetrag", aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
			aktXPos = aktXPos + kTableWertWidth + kBoxMargin;
		}

		drawBox(writer, aktXPos, aktYPos, 370 - iColWidth * 2 - kBoxMargin * 2, kTableHigh, "Grey");

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		// Arguments run total, percentage, share for the plaintiff's attorney, then the same for
		// the defendant's attorney; both columns use the single percentage "$b_v$".
		tblVergleichKostenDetailZeileTitel(writer, "Einigungsgebühr:", "", "lightGrey",
				pSprozKalk.getDetailWerte().containsKey("eg_ea_100") ? pSprozKalk.getDetailWerte().get("eg_ea_100") : new BigDecimal(0.0),
				pSprozKalk.getDetailWerte().containsKey("$b_v$") ? pSprozKalk.getDetailWerte().get("$b_v$") : new BigDecimal(0.0),
				pSprozKalk.getDetailWerte().containsKey("$va_ea_eg$") ? pSprozKalk.getDetailWerte().get("$va_ea_eg$") : new BigDecimal(0.0),
				pSprozKalk.getDetailWerte().containsKey("eg_fa_100") ? pSprozKalk.getDetailWerte().get("eg_fa_100") : new BigDecimal(0.0),
				pSprozKalk.getDetailWerte().containsKey("$b_v$") ? pSprozKalk.getDetailWerte().get("$b_v$") : new BigDecimal(0.0),
				pSprozKalk.getDetailWerte().containsKey("$va_fa_eg$") ? pSprozKalk.getDetailWerte().get("$va_fa_eg$") : new BigDecimal(0.0));

		// The VAT row appears when at least one party cannot deduct VAT.
		if (!pSprozKalk.getbKlagerMwSt() || !pSprozKalk.getbBeklagteMwSt()) {
			aktYPos = aktYPos - kTableHigh - kBoxMargin;
			tblVergleichKostenDetailZeileTitel(writer, "Umsatzsteuer:", "", "lightGrey",
					pSprozKalk.getDetailWerte().containsKey("eg_ea_100_mwst") ? pSprozKalk.getDetailWerte().get("eg_ea_100_mwst") : new BigDecimal(0.0),
					pSprozKalk.getDetailWerte().containsKey("$b_v$") ? pSprozKalk.getDetailWerte().get("$b_v$") : new BigDecimal(0.0),
					pSprozKalk.getDetailWerte().containsKey("$va_ea_mwst$") ? pSprozKalk.getDetailWerte().get("$va_ea_mwst$") : new BigDecimal(0.0),
					pSprozKalk.getDetailWerte().containsKey("eg_fa_100_mwst") ? pSprozKalk.getDetailWerte().get("eg_fa_100_mwst") : new BigDecimal(0.0),
					pSprozKalk.getDetailWerte().containsKey("$b_v$") ? pSprozKalk.getDetailWerte().get("$b_v$") : new BigDecimal(0.0),
					pSprozKalk.getDetailWerte().containsKey("$va_fa_mwst$") ? pSprozKalk.getDetailWerte().get("$va_fa_mwst$") : new BigDecimal(0.0));
		}

		aktYPos = aktYPos - kTableHigh - kBoxMargin;
		// Totals of the settlement shares per attorney and overall.
		BigDecimal dval1 = pSprozKalk.getDetailWerte().containsKey("$va_ea_sum$") ? pSprozKalk.getDetailWerte().get("$va_ea_sum$") : new BigDecimal(0.0);
		BigDecimal dval2 = pSprozKalk.getDetailWerte().containsKey("$va_fa_sum$") ? pSprozKalk.getDetailWerte().get("$va_fa_sum$") : new BigDecimal(0.0);
		BigDecimal dval3 = pSprozKalk.getDetailWerte().containsKey("$va_sum$") ? pSprozKalk.getDetailWerte().get("$va_sum$") : new BigDecimal(0.0);
		tblVergleichGesamtSummeZeileTitel(writer, "Summe Anteile " + sText + " an Vergleichskosten", "bold", "Grey", dval1, dval2, dval3);

		aktYPos = aktYPos - 5;

		// blue line
		BaseColor col = WebColors.getRGBColor("#55B4FF");
		PdfContentByte cb = writer.getDirectContent();
		cb.setColorStroke(col);
		drawLine(writer, startX, aktYPos, endX, aktYPos);
		cb.stroke();

		// The extra 5 points separate the rule from the closing rows drawn by
		// drawVergleichAbschluss.
		aktYPos = aktYPos - 5;
	}

	/**
	 * Draws two result rows: the party's summed cost shares from getIvergl_sum, and the net
	 * proceeds for the plaintiff or the expense for the defendant from
	 * getIvergl_aufwand_erloes_sum.
	 */
	private void drawVergleichAbschluss(PdfWriter writer) {
		int iColWidth = kTableWertWidth * 2 + kTableBruchteilWidth + kBoxMargin * 2;

		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		aktXPos = startX;
		// The box is 550 - 370 - 64 + 152 = 268 wide, from 64 to 332, and amounts right-align at
		// 180 + 152 - 5 = 327, under the first table column.
		drawBox(writer, aktXPos, aktYPos, endX - 370 - aktXPos + iColWidth, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, "Summe der Kostenanteile für " + sVergleichKlagerBeklagte + ":",
				aktXPos + kBoxPadding, aktYPos + kBoxPadding, "left");
		String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getIvergl_sum());
		setText("black", kFontSize, "bold", writer, sText, endX - 370 + iColWidth - kBoxPadding,
				aktYPos + kBoxPadding, "right");

		aktYPos = aktYPos - kTableHigh - kBoxMargin;

		sText = (pSprozKalk.getbVergleichFuerKlager()) ? "Reinerlös Kläger" : "Aufwand Beklagter";

		drawBox(writer, aktXPos, aktYPos, endX - 370 - aktXPos + iColWidth, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, sText, aktXPos + kBoxPadding, aktYPos + kBoxPadding, "left");
		sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getIvergl_aufwand_erloes_sum());
		setText("black", kFontSize, "bold", writer, sText, endX - 370 + iColWidth - kBoxPadding,
				aktYPos + kBoxPadding, "right");

		aktYPos -= 5;

		// blue line
		PdfContentByte cb = writer.getDirectContent();
		BaseColor col = WebColors.getRGBColor("#55B4FF");

		cb.setColorStroke(col);
		drawLine(writer, startX, aktYPos, endX, aktYPos);
		cb.stroke();

	}

	/**
	 * The caller positions aktYPos. The first value prints inside the wide title box, aligned
	 * under the first column; the second prints in the column starting at 333 and the third in the
	 * Summe column.
	 */
	private void tblVergleichGesamtSummeZeileTitel(PdfWriter writer, String Titel, String sStil, String sColor, BigDecimal Dval1,
			BigDecimal Dval2, BigDecimal Dval3) {

		aktXPos = startX;

		int iColWidth = kTableWertWidth * 2 + kTableBruchteilWidth + kBoxMargin * 2;

		// Der erste Betrag steht am Ende der Titelbox
		drawBox(writer, aktXPos, aktYPos, endX - 370 - aktXPos + iColWidth, kTableHigh, sColor);
		setText("black", kFontSize, sStil, writer, Titel, aktXPos + kBoxPadding, aktYPos + kBoxPadding, "left");

		if (Dval1.doubleValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval1);
			setText("black", kFontSize, sStil, writer, sText,
					endX - 370 + iColWidth - kBoxPadding, aktYPos + kBoxPadding, "right");
		}

		aktXPos = endX - 370 + iColWidth + kBoxMargin;

		// With kTableNullBoxFillBack true this box is drawn even for a zero value, which then
		// shows no text.
		if (Dval2.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, iColWidth, kTableHigh, sColor);
		if (Dval2.doubleValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval2);
			setText("black", kFontSize, sStil, writer, sText,
					aktXPos + iColWidth - kBoxPadding, aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + iColWidth + kBoxMargin;

		if (Dval3.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, 370 - iColWidth * 2 - kBoxMargin * 2, kTableHigh, sColor);
		if (Dval3.doubleValue() != 0) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval3);
			setText("black", kFontSize, sStil, writer, sText, endX - kBoxPadding, aktYPos + kBoxPadding, "right");
		}
	}
	
	/**
	 * Sum rows read one share per column: branch "ea" with key "sum" reads "$sa1_ea_sum$" and
	 * "$sa2_ea_sum$".
	 */
	private void tblVergleichKostenSummeZeileFromDictionarySection(PdfWriter writer, String dicZweig, String dicKey, String Titel,
			String sStil, String sColor) {
		String sDic1 = "$sa1_" + dicZweig + "_" + dicKey + "$";
		String sDic2 = "$sa2_" + dicZweig + "_" + dicKey + "$";

		BigDecimal Dval1 = pSprozKalk.getDetailWerte().containsKey(sDic1) ? pSprozKalk.getDetailWerte().get(sDic1) : new BigDecimal(0.0);
		BigDecimal Dval2 = pSprozKalk.getDetailWerte().containsKey(sDic2) ? pSprozKalk.getDetailWerte().get(sDic2) : new BigDecimal(0.0);

		tblVergleichKostenSummeZeileTitel(writer, Titel, sStil, sColor, Dval1, Dval2);
	}

	private void tblVergleichKostenSummeZeileTitel(PdfWriter writer, String Titel, String sStil, String sColor, BigDecimal Dval1,
			BigDecimal Dval2) {

		// The Summe cell is computed here as a double sum rather than read from the map, e.g.
		// 300.50 + 200 = 500.5.
		Number Dval3 = Dval1.doubleValue() + Dval2.doubleValue();

		int iColWidth = kTableWertWidth * 2 + kTableBruchteilWidth + kBoxMargin * 2;

		aktXPos = startX + 20;

		// The title box is 550 - 370 - 84 - 1 = 95 wide, from 84 to 179; the label is drawn at the
		// fixed x 87.
		drawBox(writer, aktXPos, aktYPos, endX - 370 - aktXPos - kBoxMargin, kTableHigh, sColor);
		setText("black", kFontSize, sStil, writer, Titel, 87, aktYPos + kBoxPadding, "left");

		aktXPos = endX - 370;

		if (Dval1.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, iColWidth, kTableHigh, sColor);
		// With kTableNullBox false, zero amounts print no text.
		if (Dval1.doubleValue() != 0 || kTableNullBox) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval1);
			setText("black", kFontSize, sStil, writer, sText,
					aktXPos + iColWidth - kBoxPadding, aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + iColWidth + kBoxMargin;

		if (Dval2.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, iColWidth, kTableHigh, sColor);
		if (Dval2.doubleValue() != 0 || kTableNullBox) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval2);
			setText("black", kFontSize, sStil, writer, sText,
					aktXPos + iColWidth - kBoxPadding, aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + iColWidth + kBoxMargin;

		if (Dval3.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, 370 - iColWidth * 2 - kBoxMargin * 2, kTableHigh, sColor);
		if (Dval3.doubleValue() != 0 || kTableNullBox) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval3);
			setText("black", kFontSize, sStil, writer, sText, endX - kBoxPadding, aktYPos + kBoxPadding, "right");
		}

	}
	
	/**
	 * Each column reads a total ("$w1_"/"$w2_"), a percentage ("$b_" + bdic) and a share
	 * ("$sa1_"/"$sa2_"). Both percentage keys are identical, so both columns show the same
	 * percentage.
	 */
	private void tblVergleichKostenDetailZeileFromDictionarySection(PdfWriter writer, String dicZweig, String bdic, String dicKey, String Titel) {
		String sDic1 = "$w1_" + dicZweig + "_" + dicKey + "$";
		String sDic2 = "$b_" + bdic + "$";
		String sDic3 = "$sa1_" + dicZweig + "_" + dicKey + "$";

		String sDic4 = "$w2_" + dicZweig + "_" + dicKey + "$";
		String sDic5 = "$b_" + bdic + "$";
		String sDic6 = "$sa2_" + dicZweig + "_" + dicKey + "$";   

		BigDecimal Dval1 = pSprozKalk.getDetailWerte().containsKey(sDic1) ? pSprozKalk.getDetailWerte().get(sDic1) : new BigDecimal(0.0);
		BigDecimal Dval2 = pSprozKalk.getDetailWerte().containsKey(sDic2) ? pSprozKalk.getDetailWerte().get(sDic2) : new BigDecimal(0.0);
		BigDecimal Dval3 = pSprozKalk.getDetailWerte().containsKey(sDic3) ? pSprozKalk.getDetailWerte().get(sDic3) : new BigDecimal(0.0);
		BigDecimal Dval4 = pSprozKalk.getDetailWerte().containsKey(sDic4) ? pSprozKalk.getDetailWerte().get(sDic4) : new BigDecimal(0.0);
		BigDecimal Dval5 = pSprozKalk.getDetailWerte().containsKey(sDic5) ? pSprozKalk.getDetailWerte().get(sDic5) : new BigDecimal(0.0);
		BigDecimal Dval6 = pSprozKalk.getDetailWerte().containsKey(sDic6) ? pSprozKalk.getDetailWerte().get(sDic6) : new BigDecimal(0.0);

		tblVergleichKostenDetailZeileTitel(writer, Titel,  "", "lightGrey", Dval1, Dval2, Dval3, Dval4, Dval5, Dval6);
	}

	private void tblVergleichKostenDetailZeileTitel(PdfWriter writer, String Titel, String sStil, String sColor, BigDecimal Dval1,
			BigDecimal dProzent1, BigDecimal Dval3, BigDecimal Dval4, BigDecimal dProzent2, BigDecimal Dval6) {

		// Der Prozentsatz wird nur angezeigt, wenn ein Anteilsbetrag vorhanden ist
		Number Dval2 = (Dval3.doubleValue() == 0) ? (Number) 0.0 : dProzent1;
		Number Dval5 = (Dval6.doubleValue() == 0) ? (Number) 0.0 : dProzent2;

		int iColWidth = kTableWertWidth * 2 + kTableBruchteilWidth + kBoxMargin * 2;

		aktXPos = startX + 20;

		drawBox(writer, aktXPos, aktYPos, endX - 370 - aktXPos - kBoxMargin, kTableHigh, sColor);
		setText("black", kFontSize, sStil, writer, Titel, 87, aktYPos + kBoxPadding, "left");

		// Each column is laid out as total 60, percentage 30 and share 60, with 1-point gaps.
		aktXPos = endX - 370;
		if (Dval1.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, sColor);
		if (Dval1.doubleValue() != 0 || kTableNullBox) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval1);
			setText("black", kFontSize, "", writer, sText, aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableWertWidth + kBoxMargin;
		if ((dProzent1.doubleValue() != 0 && Dval1.doubleValue() != 0) || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, kTableBruchteilWidth, kTableHigh, sColor);
		// Text appears when both the percentage and the total are non-zero, and it shows Dval2,
		// which is zero whenever the share is zero: total 1000, percentage 50, share 0 prints
		// "0%".
		if ((dProzent1.doubleValue() != 0 && Dval1.doubleValue() != 0) || kTableNullBox) {
			// intValue truncates, so 33.33 prints "33%".
			String sText = Dval2.intValue() + "%";
			setText("black", kFontSize, "", writer, sText, aktXPos + kTableBruchteilWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableBruchteilWidth + kBoxMargin;
		if (Dval3.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, sColor);
		if (Dval3.doubleValue() != 0 || kTableNullBox) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval3);
			setText("black", kFontSize, "", writer, sText, aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableWertWidth + kBoxMargin;
		if (Dval4.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, sColor);
		if (Dval4.doubleValue() != 0 || kTableNullBox) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval4);
			setText("black", kFontSize, "", writer, sText, aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableWertWidth + kBoxMargin;
		if ((dProzent2.doubleValue() != 0 && Dval4.doubleValue() != 0) || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, kTableBruchteilWidth, kTableHigh, sColor);
		if ((dProzent2.doubleValue() != 0 && Dval4.doubleValue() != 0) || kTableNullBox) {
			String sText = Dval5.intValue() + "%";
			setText("black", kFontSize, "", writer, sText, aktXPos + kTableBruchteilWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableBruchteilWidth + kBoxMargin;
		if (Dval6.doubleValue() != 0 || kTableNullBoxFillBack)
			drawBox(writer, aktXPos, aktYPos, kTableWertWidth, kTableHigh, sColor);
		if (Dval6.doubleValue() != 0 || kTableNullBox) {
			String sText = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Dval6);
			setText("black", kFontSize, "", writer, sText, aktXPos + kTableWertWidth - kBoxPadding,
					aktYPos + kBoxPadding, "right");
		}

		aktXPos = aktXPos + kTableWertWidth + kBoxMargin;
		// The Summe cell is filled but gets no text in detail rows.
		drawBox(writer, aktXPos, aktYPos, 370 - iColWidth * 2 - kBoxMargin * 2, kTableHigh, sColor);
	}

	/**
	 * Draws a full-width grey bar at the current aktYPos and does not move the cursor, like
	 * tblKostenZeileHead.
	 */
	private void tblVergleichKostenZeileHead(PdfWriter writer, String s) {
		drawBox(writer, startX, aktYPos, endX - startX, kTableHigh, "Grey");
		setText("black", kFontSize, "bold", writer, s, startX + kBoxPadding, aktYPos + kBoxPadding, "left");
	}

	/**
	 * Adds an asset image at an absolute position and size. IO and iText errors are printed and
	 * the logo is skipped, so the report still completes without it.
	 */
	public void setImage(String pfad, Document document, PdfWriter writer, int x, int y, int wid, int hei) {

		AssetManager assetManager = mActivity.getAssets();

		Bitmap bitmap;
		try {
			InputStream logo = assetManager.open(pfad);
			bitmap = BitmapFactory.decodeStream(logo);
			logo.close();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Re-encodes the decoded bitmap as PNG bytes so that Image.getInstance can read it
			// from memory.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image p = Image.getInstance(stream.toByteArray());

			// Scaled to the exact width and height given, without keeping the aspect ratio.
			p.scaleAbsolute(wid, hei);
			p.setAbsolutePosition(x, y);
			document.add(p);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a straight segment from (x1, y) to (x2, y2). The 0.1 line width persists on the shared
	 * content, and the stroke color is whatever the caller set beforehand.
	 */
	private void drawLine(PdfWriter writer, int x1, int y, int x2, int y2) {

		PdfContentByte canvas = writer.getDirectContent();
		canvas.setLineWidth(0.1f);
		canvas.moveTo(x1, y);
		canvas.lineTo(x2, y2);
		canvas.stroke();

	}

	/**
	 * Fills a rectangle whose size can be negative, which extends it left or down from (x, y). An
	 * unmatched or empty color key sets no fill, so the box reuses the last fill color. That fill
	 * also stays on the content stream for later text drawn without a color key.
	 */
	private void drawBox(PdfWriter writer, int x, int y, int breite, int hoehe, String sColor) {
		PdfContentByte cb = writer.getDirectContent();
		if (sColor.equals("Grey")) {
			cb.setRGBColorFill(207, 207, 207);
		}
		if (sColor.equals("lightGrey")) {
			cb.setRGBColorFill(235, 234, 234);
		}
		if (sColor.equals("Blue")) {
			cb.setRGBColorFill(0, 55, 142);
		}
		if (sColor.equals("Foris")) {
			cb.setRGBColorFill(85, 180, 255);
		}
		cb.rectangle(x, y, breite, hoehe);
		cb.fill();
	}

	/**
	 * Measures text with the built-in Helvetica or Helvetica-Bold metrics and truncates the width
	 * to whole points. It returns 0 when font creation fails, so the centering then falls back to
	 * half the box width.
	 */
	private int getTextLength(String Text, String style, float size) {
		BaseFont bf = null;
		float breite = 0;
		try {

			bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);

			BaseFont bf_fett = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);

			// Only style "bold" uses the bold metrics; any other style uses the regular face.
			if (style == "bold") {
				breite = bf_fett.getWidthPoint(Text, size);
			} else {
				breite = bf.getWidthPoint(Text, size);
			}

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (int) breite;
	}

	/**
	 * Draws one line of text with its anchor at (x, y). "left" starts the text at x, "right" ends
	 * it at x and "center" centres it on x; any other alignment draws nothing. Font loading errors
	 * are printed and the text is skipped.
	 */
	private static void setText(String col, int size, String style, PdfWriter writer, String Text, int x, int y,
			String Ausrichtung) {
		try {
			PdfContentByte cb = writer.getDirectContent();

			BaseFont bf = BaseFont.createFont(FONT, BaseFont.IDENTITY_H, true);
			BaseFont bf_fett = BaseFont.createFont(FONT_BOLD, BaseFont.IDENTITY_H, true);

			// saveState and restoreState keep the font and fill chosen here from leaking into
			// boxes drawn afterwards.
			cb.saveState();
			cb.beginText();

			// Only style "bold" selects FONT_BOLD; any other value, including "", uses FONT.
			if (style == "bold") {
				cb.setFontAndSize(bf_fett, size);
			} else {
				cb.setFontAndSize(bf, size);
			}

			// Recognized color keys are blue, black, white and the light-blue key; any other name,
			// including "", keeps the current fill color.
			if (col == "blue") {
				cb.setRGBColorFill(0, 55, 142);
			}
			if (col == "black") {
				cb.setRGBColorFill(0, 0, 0);
			}
			if (col == "white") {
				cb.setRGBColorFill(255, 255, 255);
			}
			if (col == "Foris") {
				cb.setRGBColorFill(85, 180, 255);
			}

			if (Ausrichtung.equals("left")) {
				cb.showTextAligned(Element.ALIGN_LEFT, Text, x, y, 0);
			} else if (Ausrichtung.equals("right")) {
				cb.showTextAligned(Element.ALIGN_RIGHT, Text, x, y, 0);
			} else if (Ausrichtung.equals("center")) {
				cb.showTextAligned(Element.ALIGN_CENTER, Text, x, y, 0);
			}

			cb.endText();
			cb.restoreState();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
