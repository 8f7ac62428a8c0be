/*
 * Shows a finished cost calculation held in a PSprozKalk as an HTML page in a web view, and lets
 * the user save it to a database under a title or send it as a PDF attachment. onCreateView builds
 * the HTML and PDF helpers from the same calculation object, wires the three buttons and loads the
 * page. The save button goes through SpeichernDialog to speichern, which turns the boolean flags
 * into 0/1 ints and writes one row through PsProzKalkDataSource. The send button writes the PDF
 * first and only then calls sendEmail, which finds that file in the app's files directory and
 * hands it to a chooser through a FileProvider URI.
 */
package de.galvalio.pkr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetailsActivity extends BaseFragment {

    /**
     * Holds the last title typed into the save dialog; being static it is shared by every instance
     * of this fragment and outlives it.
     */
    public static String titel_value = "";
    private PsProzKalkDataSource datasource;
    private View view;
    private PSprozKalk pSprozKalk;
    /**
     * This field and the next four are 0/1 copies of boolean flags of the calculation, filled by
     * speichern right before the insert so the data source receives plain ints.
     */
    private int bKlagerMwSt;
    private int BeklagteMwSt;
    private int nVergleichFuerKlager;
    private int nVergleichKostenStreitGegeneineander;
    private int nVergleichKostenVerglGegeneineander;
    private ImageButton btSave;
    private ImageButton btSend;
    private Button btDtlBack;
    private String stHTML;

    /**
     * Keeps the caller's calculation object by reference, so the title and date that speichern
     * sets also show up on the screen that passed it in.
     */
    public DetailsActivity(PSprozKalk pSpro) {
        pSprozKalk = pSpro;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A VmPolicy built with no detections replaces any VM policy set before, so earlier
        // StrictMode VM checks stop applying to the whole process from here on.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);
        view = inflater.inflate(R.layout.details_activity, container, false);
        setHasOptionsMenu(true);
        PSprozKalkHTML psProzKalkHTML = new PSprozKalkHTML(pSprozKalk, this.mActivity);

        // Created up front, but the PDF file itself is only written when the send button is
        // pressed.
        PSprozKalkPDF myPsProzKalkPDF = new PSprozKalkPDF(pSprozKalk, this.mActivity);
        // The HTML is built once per view creation and kept in a field; later changes to the
        // calculation are not shown until the view is created again.
        stHTML = psProzKalkHTML.getHTML();

        btSave = (ImageButton) view.findViewById(R.id.btSave);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeichernDialog();
            }
        });

        btSend = (ImageButton) view.findViewById(R.id.btSend);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF is written before sendEmail builds the attachment URI, so the file
                // exists when the mail app reads it; a PDF that failed is not sent.
                if (myPsProzKalkPDF.createPDF(getContext())) {
                    sendEmail();
                }
            }
        });

        btDtlBack = (Button) view.findViewById(R.id.btDtlBack);
        btDtlBack.setText("Kosten");
        btDtlBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.popFragments();
            }
        });

        final MyWebView wvAngebot;
        wvAngebot = (MyWebView) view.findViewById(R.id.MyWebView);

        wvAngebot.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvAngebot.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Lets scripts in the generated HTML run inside the web view.
        wvAngebot.getSettings().setJavaScriptEnabled(true);

        // Base64 exists from API level 8 on; encoding the page keeps characters such as '#', '%'
        // or '?' in the HTML from being read as URL syntax by loadData.
        if (android.os.Build.VERSION.SDK_INT >= 8) {

            // getBytes uses the platform default charset, which is UTF-8 on Android and so matches
            // the charset declared in the MIME type.
            String m_PageHtmlBase64 = Base64.encodeToString(stHTML.getBytes(), Base64.DEFAULT);
            wvAngebot.loadData(m_PageHtmlBase64, "text/html; charset=utf-8", "base64");


        } else {
            // Older devices get the raw markup with an XML declaration placed before it.
            wvAngebot.loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + stHTML, "text/html; charset=UTF-8", null);
        }

        return view;
    }

    /**
     * With an empty title the Ok button only shows a second alert and saves nothing, so the user
     * has to open this dialog again; a title of only spaces is not empty and is saved as typed.
     * Cancel closes the dialog without saving.
     */
    public void SpeichernDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("Speichern");

        // Setting Dialog Message
        alertDialog.setMessage("Bite geben Sie einen Titel ein.");

        final EditText input = new EditText(getActivity());
        alertDialog.setView(input);


        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                titel_value = input.getText().toString();
                if (titel_value.equals("")) {
                    AlertDialog.Builder alertSpeichernDialog = new AlertDialog.Builder(getActivity());
                    alertSpeichernDialog.setMessage("Bitte geben sie einen Titel ein");
                    alertSpeichernDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertSpeichernDialog.show();
                } else {
                    speichern(titel_value);
                }

            }
        });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Writes the title and a fresh timestamp into the shared calculation, then inserts one row
     * built from its fields.
     */
    public void speichern(String titel_value) {

        pSprozKalk.setProzTitel(titel_value);
        if (pSprozKalk.getbKlagerMwSt()) {
            bKlagerMwSt = 1;
        } else {
            bKlagerMwSt = 0;
        }

        if (pSprozKalk.getbBeklagteMwSt()) {
            BeklagteMwSt = 1;
        } else {
            BeklagteMwSt = 0;
        }
        // A single 'y' formats the full year rather than cutting it to two digits as 'yy' would.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.y HH:mm");
        Date dateobj = new Date();
        pSprozKalk.setProzDate(df.format(dateobj));


        if (pSprozKalk.getbVergleichFuerKlager()) {
            nVergleichFuerKlager = 1;
        } else {
            nVergleichFuerKlager = 0;
        }

        if (pSprozKalk.getbVergleichKostenStreitGegeneineander()) {
            nVergleichKostenStreitGegeneineander = 1;
        } else {
            nVergleichKostenStreitGegeneineander = 0;
        }


        if (pSprozKalk.getbVergleichKostenVerglGegeneineander()) {
            nVergleichKostenVerglGegeneineander = 1;
        } else {
            nVergleichKostenVerglGegeneineander = 0;
        }


        // A new data source is opened for each save and closed right after the single insert.
        this.datasource = new PsProzKalkDataSource(getActivity());
        this.datasource.open();
        // The arguments go in the order of createProzess's parameters; the amounts are passed as
        // BigDecimal strings, while the two percentages are cut to ints by intValue, so 33.7 is
        // stored as 33.
        this.datasource.createProzess(
                pSprozKalk.getProzTitel(),
                pSprozKalk.getProzDate(),
                pSprozKalk.getStreitWert().toString(),
                pSprozKalk.getnKlager(),
                bKlagerMwSt,
                pSprozKalk.getnBeklagte(),
                BeklagteMwSt,
                pSprozKalk.getVergleichKZ(),
                pSprozKalk.getnRechweg1(),
                pSprozKalk.getnRechweg2(),
                pSprozKalk.getnRechweg3(),
                nVergleichFuerKlager,
                pSprozKalk.getnVergleichsBetragBeklagter().toString(),
                nVergleichKostenStreitGegeneineander,
                pSprozKalk.getnVergleichKostenStreitProzent().intValue(),
                nVergleichKostenVerglGegeneineander,
                pSprozKalk.getnVergleichKostenVerglProzent().intValue()
        );
        this.datasource.close();


    }

    public boolean sendEmail() {

        // Expects the PDF under this name in the app's internal files directory, the file the send
        // button has just written.
        File filePath = new File(getContext().getFilesDir(), "FORIS_Prozesskostenberechnung.pdf");

        // The authority must match a provider declared in the manifest; getUriForFile throws
        // IllegalArgumentException if the file lies outside the paths configured for that
        // provider.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "de.galvalio.pkr.DetailsActivity", filePath);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String subject = "Musterfirma Prozesskostenberechnung - PDF";
        String text = "Von Ihrer <b>App Musterfirma Prozesskostenrechner</b> gesendet:<br>Ihre Prozesskosten- und Vergleichskalkulation - als PDF in der Anlage.<br><br>Die App ist ein Service der Musterfirma Prozessfinanzierung.<br>Haben Sie Anregungen zur App oder Fragen zur Finanzierung eines Rechtsstreits?<br>Dann sprechen Sie uns an:<br><br>Musterfirma AG<br>Serviceteam \u0096 Prozessfinanzierung<br>Musterstra\u00dfe 1 \u0096 3<br>12345 Musterstadt<br>Deutschland<br>Tel.: &#43; 49 000 00000-00<br>Fax: &#43; 49 000 00000-01<br>info@musterfirma.example<br>www.musterfirma.example<br><br><br><span class=\"Apple-style-span\" style=\"font-size: 9px;\"><font class=\"Apple-style-span\" color=\"#0000ff\">Vorstand: Max Mustermann<br>Vorsitzender des Aufsichtsrats: Dr. Anna Beispiel<br>Handelsregister: HRB Musterstadt 00000<br>USt-IdNr.: DE000000000<br><br>Musterfirma Aktie: WKN 000 000, Deutsche B\u00f6rse Frankfurt.<br></font></span><br><br><div><br></div><div><br></div><div><br></div><div></div>";
        // Alternative body that differs only in one line of the small-print footer; it is used up
        // to the cutoff below.
        String MailSperre = "Von Ihrer <b>App Musterfirma Prozesskostenrechner</b> gesendet:<br>Ihre Prozesskosten- und Vergleichskalkulation - als PDF in der Anlage.<br><br>Die App ist ein Service der Musterfirma Prozessfinanzierung.<br>Haben Sie Anregungen zur App oder Fragen zur Finanzierung eines Rechtsstreits?<br>Dann sprechen Sie uns an:<br><br>Musterfirma AG<br>Serviceteam \u0096 Prozessfinanzierung<br>Musterstra\u00dfe 1 \u0096 3<br>12345 Musterstadt<br>Deutschland<br>Tel.: &#43; 49 000 00000-00<br>Fax: &#43; 49 000 00000-01<br>info@musterfirma.example<br>www.musterfirma.example<br><br><br><span class=\"Apple-style-span\" style=\"font-size: 9px;\"><font class=\"Apple-style-span\" color=\"#0000ff\">Vorstand: Dr. Erik Beispiel<br>Vorsitzender des Aufsichtsrats: Dr. Anna Beispiel<br>Handelsregister: HRB Musterstadt 00000<br>USt-IdNr.: DE000000000<br><br>Musterfirma Aktie: WKN 000 000, Deutsche B\u00f6rse Frankfurt.<br></font></span><br><br><div><br></div><div><br></div><div><br></div><div></div>";
        Date abDatum = new Date(System.currentTimeMillis());
        Date bisDatum = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        try {
            // The cutoff parses to midnight at the start of that day.
            bisDatum = sdf.parse("04.01.2021");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Bis zum Stichtag wird der alte Mailtext verwendet
        if (!abDatum.after(bisDatum)) {
            // Because bisDatum is midnight, the old text applies only until the cutoff day begins:
            // one second past midnight abDatum is already after it and the new text is kept.
            text = MailSperre;
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/html");
        // The second setType replaces the first, so the intent goes out as message/rfc822, which
        // steers the chooser toward mail apps.
        intent.setType("message/rfc822");
        // Html.fromHtml turns the markup into styled text, so line breaks and bold survive and
        // entities such as &#43; become '+'.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        mActivity.startActivity(Intent.createChooser(intent, "Send mail..."));

        // Returns true whether or not the user picks an app in the chooser.
        return true;

    }
}
