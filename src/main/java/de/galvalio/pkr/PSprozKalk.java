/*
 * Calculates the costs of a lawsuit over up to three instances and, when vergleichKZ is 1 or 2,
 * the share of a settlement. A caller sets the parameters through the setters, calls rechneAus and
 * then reads the instance sums, the settlement totals and the detail map. rechneAus takes the full
 * court and attorney fees for the capped Streitwert from bracket tables, one per instance. It
 * writes factor and amount pairs for the court fees and for one attorney block per side into
 * detailWerte, then sums them. The settlement part reads those entries back by key, so every step
 * depends on keys that earlier steps wrote.
 */
package de.galvalio.pkr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

// Container für die Berechnungsparameter und Ergebnisse Berechnungen einer Prozesskostenrechnung

public class PSprozKalk {

    /**
     * Holds every intermediate and result figure under string keys such as "$w1_ea_vv$". "$f…$"
     * entries hold a factor and "$w…$" entries the matching amount. "$sa…$" and "$va…$" hold
     * settlement shares, and "$b_g$", "$b_s$" and "$b_v$" hold percentages. The attribute part
     * gives the instance digit, the side (_ea_ built with the plaintiff settings, _fa_ with the
     * defendant settings) and the component. A key must be written before a later step parses it.
     */
    private HashMap<String, BigDecimal> detailWerte = new HashMap<>();
    private Hashtable<String, String> detailFaktoren = new Hashtable<>();

    private int detailAnsichtTyp;

    private int id;

    //    Global Data Controls

    private String prozTitel = null;
    private String prozDate;
    /**
     * Starts at 0. The fee lookups cap this field itself at 30,000,000 through streitWertDeckel,
     * so after any calculation it may hold the capped amount.
     */
    private BigDecimal streitWert = new BigDecimal(0);
    /**
     * Selects the branch in rechneAus: 0 means no settlement, and 1 or 2 is the instance whose
     * settlement fee (eg) is charged. Only these three values fill the map; for any other value
     * the sum lookups in rechneAus find no entries.
     */
    private int vergleichKZ = 0;

    //    DataControlRow 1
    private int nKlager = 1;
    /**
     * When true, no 19 % VAT is added to the plaintiff-side (_ea_) amounts; when false, VAT is
     * computed, stored separately and added.
     */
    private boolean bKlagerMwSt = false;

    //    DataControlRow2
    private int nBeklagte = 1;
    /**
     * Same as bKlagerMwSt, but for the defendant-side (_fa_) amounts.
     */
    private boolean bBeklagteMwSt = false;

    //    RechenwegStufen

    private int nRechweg1 = 1;
    /**
     * nRechweg1 to nRechweg3 pick the fee table for instances 1 to 3. The values 0, 1 and 21
     * select a table, and any other value gives full fees of 0. bMultiRechenWege only tells zero
     * from non-zero.
     */
    private int nRechweg2 = 1;
    private int nRechweg3 = 1;

    //    Volle Gebühren

    private BigDecimal volleAnwaltsGebuhr1;
    /**
     * Full fees per instance, recomputed at the start of every rechneAus from the matching
     * nRechweg and the capped Streitwert; every court and attorney amount is a multiple of one of
     * them.
     */
    private BigDecimal volleGerichtsGebuhr1;
    private BigDecimal volleAnwaltsGebuhr2;
    private BigDecimal volleGerichtsGebuhr2;
    private BigDecimal volleAnwaltsGebuhr3;
    private BigDecimal volleGerichtsGebuhr3;
    private BigDecimal streitWertDeckel;

    // NOTES fuer Zusatzgebuehren (0 nicht wahr, 1 wahr)

    private int Zusatzgeb1;
    /**
     * Only the value 1 counts: Zusatzgeb1 adds the zg factor 0.3 in instance 1, and Zusatzgeb2
     * does the same in instance 2. Any other value gives factor 0.
     */
    private int Zusatzgeb2;

    // Kosten-Summen für 1. Instanz, 2. Instanz und 3. Instanz

    private BigDecimal i1_sum;
    /**
     * rechneAus sets i1_sum to i3_sum to the court fee plus both attorney totals of each instance,
     * rounded to cents.
     */
    private BigDecimal i2_sum;
    private BigDecimal i3_sum;

    /**
     * Sum of the three instance sums after each was already rounded to cents.
     */
    private BigDecimal s_sum;

    //    VergleichsParameter

    private BigDecimal ivergl_s_sum;
    /**
     * rechneAus assigns these four settlement results only when vergleichKZ is not 0. Otherwise
     * they keep their earlier values, which are null if no settlement was ever computed.
     */
    private BigDecimal ivergl_v_sum;
    private BigDecimal ivergl_sum;
    private BigDecimal ivergl_aufwand_erloes_sum;

    /**
     * Decides whose settlement is computed. It picks the given percentage or its complement to
     * 100, and which attorney side gets a share. It also decides whether ivergl_sum is subtracted
     * from or added to nVergleichsBetragBeklagter.
     */
    private boolean bVergleichFuerKlager = true;

    //    VergleichsAnteile
    private BigDecimal nVergleichsBetragBeklagter = new BigDecimal(0);

    /**
     * When true, the court fee is split 50/50 and attorney components count fully (b_s 100), but
     * only one side's attorney is charged. When false, both attorneys are charged with
     * nVergleichKostenStreitProzent or 100 minus it.
     */
    private boolean bVergleichKostenStreitGegeneineander = true;
    /**
     * Read only when bVergleichKostenStreitGegeneineander is false. For example, 30 gives b_g and
     * b_s of 30.00 for the plaintiff and 70.00 for the defendant.
     */
    private BigDecimal nVergleichKostenStreitProzent = new BigDecimal(50);

    /**
     * Counterpart for the settlement fee itself. When true, b_v is fixed at 100 and only the
     * chosen side's attorney is charged; when false, nVergleichKostenVerglProzent applies to both
     * attorneys.
     */
    private boolean bVergleichKostenVerglGegeneineander = true;
    /**
     * Read only when bVergleichKostenVerglGegeneineander is false, in the same way as the
     * percentage above.
     */
    private BigDecimal nVergleichKostenVerglProzent = new BigDecimal(50);

    /**
     * Tells whether the three selectors mix 0 with non-zero values. For example, (0, 1, 21) gives
     * nein 1 and ja 2, so the result is true, while (1, 1, 21) or (0, 0, 0) gives false. Only zero
     * versus non-zero matters, so 1 and 21 count alike.
     */
    public boolean bMultiRechenWege() {
        int ja = 0;
        int nein = 0;
//        Instanz 1
        if (getnRechweg1() == 0) {
            nein++;
        } else {
            ja++;
        }

        if (getnRechweg2() == 0) {
            nein++;
        } else {
            ja++;
        }

        if (getnRechweg3() == 0) {
            nein++;
        } else {
            ja++;
        }

        if (nein == 0 || ja == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the whole calculation, and no path returns false. The order is needed: full fees first,
     * then the maps are cleared, then the per-instance blocks, the sums and finally the settlement
     * figures. Each step parses entries that an earlier step wrote.
     */
    public boolean rechneAus() {

        // Each instance may use its own table, so the full fees are taken per selector. Every one
        // of these calls passes through streitWertDeckel and may cap streitWert.
        volleAnwaltsGebuhr1 = getVolleAnwaltsGebuhr(nRechweg1);
        volleGerichtsGebuhr1 = getVolleGerichtsgebuehr(nRechweg1);

        volleAnwaltsGebuhr2 = getVolleAnwaltsGebuhr(nRechweg2);
        volleGerichtsGebuhr2 = getVolleGerichtsgebuehr(nRechweg2);

        volleAnwaltsGebuhr3 = getVolleAnwaltsGebuhr(nRechweg3);
        volleGerichtsGebuhr3 = getVolleGerichtsgebuehr(nRechweg3);

//        Reset detailWerte

        detailWerte.clear();
        // Clearing drops all keys from an earlier run. The containsKey checks in the settlement
        // part rely on this to read a skipped share as 0.
        detailFaktoren.clear();

        // Chooses the court fee factors per instance and which attorney blocks are real. Case 1
        // charges only instance 1, and case 2 charges instances 1 and 2. Zero blocks still write
        // every key, so the sums below can parse them.
        switch (vergleichKZ) {
            case 0:

                // The court fee is the full court fee times the factor. For example, a full fee of
                // 119.00 with factor 3.0 gives 357.0000 under "$w1_g_va$".
                addInternenWertFurAttrib("1_g_va", 3.0, volleGerichtsGebuhr1);
                addInternenWertFurAttrib("2_g_va", 4.0, volleGerichtsGebuhr2);
                addInternenWertFurAttrib("3_g_va", 5.0, volleGerichtsGebuhr3);

                // Each instance gets two blocks: true builds the _ea_ keys with the plaintiff
                // settings, and false builds the _fa_ keys with the defendant settings.
                KostenBlockAnwaltInstanz(1, true, volleAnwaltsGebuhr1);
                KostenBlockAnwaltInstanz(1, false, volleAnwaltsGebuhr1);

                KostenBlockAnwaltInstanz(2, true, volleAnwaltsGebuhr2);
                KostenBlockAnwaltInstanz(2, false, volleAnwaltsGebuhr2);

                KostenBlockAnwaltInstanz(3, true, volleAnwaltsGebuhr3);
                KostenBlockAnwaltInstanz(3, false, volleAnwaltsGebuhr3);

                break;

            case 1:

                addInternenWertFurAttrib("1_g_va", 1.0, volleGerichtsGebuhr1);
                addInternenWertFurAttrib("2_g_va", 0.0, volleGerichtsGebuhr2);
                addInternenWertFurAttrib("3_g_va", 0.0, volleGerichtsGebuhr3);

                KostenBlockAnwaltInstanz(1, true, volleAnwaltsGebuhr1);
                KostenBlockAnwaltInstanz(1, false, volleAnwaltsGebuhr1);

                // Writes zeroes for both sides of instance 2, so that "$w2_ea_sum$" and
                // "$w2_fa_sum$" exist for the sums below.
                KostenNullBlockAnwaltInstanz(2, volleAnwaltsGebuhr2);

                KostenNullBlockAnwaltInstanz(3, volleAnwaltsGebuhr3);

                break;


            case 2:

                addInternenWertFurAttrib("1_g_va", 3.0, volleGerichtsGebuhr1);
                addInternenWertFurAttrib("2_g_va", 2.0, volleGerichtsGebuhr2);
                addInternenWertFurAttrib("3_g_va", 0.0, volleGerichtsGebuhr3);

                KostenBlockAnwaltInstanz(1, true, volleAnwaltsGebuhr1);
                KostenBlockAnwaltInstanz(1, false, volleAnwaltsGebuhr1);

                KostenBlockAnwaltInstanz(2, true, volleAnwaltsGebuhr2);
                KostenBlockAnwaltInstanz(2, false, volleAnwaltsGebuhr2);

                KostenNullBlockAnwaltInstanz(3, volleAnwaltsGebuhr3);

                break;
        }

        // The court sum of an instance is its court fee; the copy gives it the same "_sum" naming
        // that the attorney totals use.
        detailWerte.put("$w1_g_sum$", detailWerte.get("$w1_g_va$"));
        detailWerte.put("$w2_g_sum$", detailWerte.get("$w2_g_va$"));
        detailWerte.put("$w3_g_sum$", detailWerte.get("$w3_g_va$"));

//        Summen für i1, i2, i3 berechnen:
//        Gerichtsgebühren + Kosten Erstanwalt + Kosten Fremdanwalt

        double sum1 = Double.parseDouble(detailWerte.get("$w1_g_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w1_ea_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w1_fa_sum$").toString());

        // The sum is built in double, and new BigDecimal(double) takes its exact binary value, so
        // rounding to cents is what turns 0.1 + 0.2 into 0.30 instead of a long fraction.
        i1_sum = new BigDecimal(sum1).setScale(2, RoundingMode.HALF_UP);

        // For example, court 357.00 plus _ea_ 321.30 plus _fa_ 321.30 gives 999.60.
        detailWerte.put("$w1_sum$", i1_sum);

        double sum2 = Double.parseDouble(detailWerte.get("$w2_g_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w2_ea_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w2_fa_sum$").toString());

        i2_sum = new BigDecimal(sum2).setScale(2, RoundingMode.HALF_UP);

        detailWerte.put("$w2_sum$", i2_sum);

        double sum3 = Double.parseDouble(detailWerte.get("$w3_g_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w3_ea_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w3_fa_sum$").toString());

        i3_sum = new BigDecimal(sum3).setScale(2, RoundingMode.HALF_UP);

        detailWerte.put("$w3_sum$", i3_sum);

        //        Summe der Gerichtsgebühren berechnen

        double s_sum_gerichtsgebuehren = Double.parseDouble(detailWerte.get("$w1_g_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w2_g_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w3_g_sum$").toString());

        detailWerte.put("$w_g_sum$", new BigDecimal(s_sum_gerichtsgebuehren).setScale(2, RoundingMode.HALF_UP));


        // Summe der Kosten für Erstanwälte berechnen

        double s_sum_ea = Double.parseDouble(detailWerte.get("$w1_ea_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w2_ea_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w3_ea_sum$").toString());
        detailWerte.put("$w_ea_sum$", new BigDecimal(s_sum_ea).setScale(2, RoundingMode.HALF_UP));

        // Summe der Kosten für Fremdanwälte berechnen


        double s_sum_fa = Double.parseDouble(detailWerte.get("$w1_fa_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w2_fa_sum$").toString())
                + Double.parseDouble(detailWerte.get("$w3_fa_sum$").toString());
        detailWerte.put("$w_fa_sum$", new BigDecimal(s_sum_fa).setScale(2, RoundingMode.HALF_UP));

        // Summe i1_sum + i2_sum + i3_sum

        double s_sum_double = i1_sum.doubleValue() + i2_sum.doubleValue() + i3_sum.doubleValue();

        // Built from the already rounded instance sums, so it can differ by a cent from adding the
        // separately rounded $w_g_sum$, $w_ea_sum$ and $w_fa_sum$.
        s_sum = new BigDecimal(s_sum_double).setScale(2, RoundingMode.HALF_UP);
        detailWerte.put("$w_sum$", s_sum);

//        Vergleichssumme aus Vergleichsanteil auf 1. Instanz-Kosten und Vergleichsgebühr  berechnen

        if (vergleichKZ != 0) {

// für alle betroffenen Kostenteile klären, ob Vergleichsanteil auf gegenseitig geteilte Vergleichs-Auslagen für jede Streitpartei errechnet wird oder
// anteilsmäßig des Mandanten an den Gesamtkosten.

            if (bVergleichKostenStreitGegeneineander) {
                // Under opposing costs the court fee is halved (b_g 50), while attorney components
                // count fully (b_s 100), because below only one side's attorney is charged.
                detailWerte.put("$b_g$", new BigDecimal(50.0).setScale(2, RoundingMode.HALF_UP));
                detailWerte.put("$b_s$", new BigDecimal(100.0).setScale(2, RoundingMode.HALF_UP));
            } else {
                // The plaintiff side takes the percentage and the defendant side the rest. For
                // example, 30 gives 30.00 for the plaintiff and 70.00 for the defendant, used for
                // both the court fee and the attorney components.
                double bea_va = bVergleichFuerKlager ? nVergleichKostenStreitProzent.doubleValue() : 100.0 - nVergleichKostenStreitProzent.doubleValue();

                detailWerte.put("$b_g$", new BigDecimal(bea_va).setScale(2, RoundingMode.HALF_UP));
                detailWerte.put("$b_s$", new BigDecimal(bea_va).setScale(2, RoundingMode.HALF_UP));
            }

            if (bVergleichKostenVerglGegeneineander) {
                // The settlement fee counts fully for the single attorney charged below.
                detailWerte.put("$b_v$", new BigDecimal(100.0).setScale(2, RoundingMode.HALF_UP));
            } else {
                // Same choice as for b_g and b_s: 40 gives b_v 40.00 for the plaintiff and 60.00
                // for the defendant.
                double bea_v_va = bVergleichFuerKlager ? nVergleichKostenVerglProzent.doubleValue() : 100.0 - nVergleichKostenVerglProzent.doubleValue();
                detailWerte.put("$b_v$", new BigDecimal(bea_v_va).setScale(2, RoundingMode.HALF_UP));
            }

//            Vergleichsanteil Gerichtsgebühren 1. Instanz
//            $w1_g_va$ * $b_g$ / 100

            {
                // For example, "$w1_g_va$" 357.0000 with b_g 50.00 gives a court fee share of
                // 178.50.
                double bg = Double.parseDouble(detailWerte.get("$w1_g_va$").toString()) * Double.parseDouble(detailWerte.get("$b_g$").toString()) / 100;

                detailWerte.put("$sa1_g_va$", new BigDecimal(bg).setScale(2, RoundingMode.HALF_UP));
                detailWerte.put("$sa1_g_sum$", new BigDecimal(bg).setScale(2, RoundingMode.HALF_UP));


//            Vergleichsanteil Erstanwalt 1. Instanz

//            Vergleichsanteil auramentieren, wenn nicht jeder Rechtstreit eigene Vergleichskosten trägt

                if (bVergleichKostenStreitGegeneineander == false || bVergleichFuerKlager != false) {
                    // The settlement fee eg is left out here because it is charged separately
                    // below through b_v. Each call also stores its scaled component as
                    // "$sa1_ea_…$".
                    double betrag = vergleichWertFurOrigWertName("1_ea_vv") + 0.0 + vergleichWertFurOrigWertName("1_ea_og") + vergleichWertFurOrigWertName("1_ea_tg") + vergleichWertFurOrigWertName("1_ea_tk");

                    // Locale.US keeps a decimal point. A comma from a German default locale could
                    // not be parsed by new BigDecimal(String) below.
                    String szbetrag = String.format(Locale.US, "%.2f", betrag);

                    // The zg component enters the share only when nRechweg1 is 2. For any other
                    // selector, "$sa1_ea_zg$" is not written.
                    if (nRechweg1 == 2) {
                        betrag = betrag + vergleichWertFurOrigWertName("1_ea_zg");
                        szbetrag = String.format(Locale.US, "%.2f", betrag);
                    }

                    // For example, a share of 200.00 without the VAT flag gives zsum 200.00, mwst
                    // 38.00 and sum 238.00. With bKlagerMwSt true, only "$sa1_ea_sum$" is written.
                    if (bKlagerMwSt == false) {
                        detailWerte.put("$sa1_ea_zsum$", new BigDecimal(betrag).setScale(2, RoundingMode.HALF_UP));
                        double bmwst = betrag * 0.19;

                        detailWerte.put("$sa1_ea_mwst$", new BigDecimal(bmwst).setScale(2, RoundingMode.HALF_UP));
                        betrag += bmwst;
                        szbetrag = String.format(Locale.US, "%.2f", betrag);
                    }

                    detailWerte.put("$sa1_ea_sum$", new BigDecimal(szbetrag).setScale(2, RoundingMode.HALF_UP));
                }

//            Vergleichsanteil Fremdanwalt 1. Instanz

//            Vergleichsanteil auramentieren, wenn nicht jeder Rechtstreit eigene Vergleichskosten trägt

                if (bVergleichKostenStreitGegeneineander && bVergleichFuerKlager) {
                    // Under opposing costs with the settlement for the plaintiff, only the
                    // plaintiff's attorney is charged, so this share is 0. Either way
                    // "$sa1_fa_sum$" is always written.
                    detailWerte.put("$sa1_fa_sum$", new BigDecimal(0).setScale(2, RoundingMode.HALF_UP));
                } else {
                    double betrag = vergleichWertFurOrigWertName("1_fa_vv") + 0.0 + vergleichWertFurOrigWertName("1_fa_og") + vergleichWertFurOrigWertName("1_fa_tg") + vergleichWertFurOrigWertName("1_fa_tk");

                    String szbetrag = String.format(Locale.US, "%.2f", betrag);

                    if (nRechweg1 == 2) {
                        betrag = betrag + vergleichWertFurOrigWertName("1_fa_zg");
                        szbetrag = String.format(Locale.US, "%.2f", betrag);
                    }

                    if (bBeklagteMwSt == false) {
                        detailWerte.put("$sa1_fa_zsum$", new BigDecimal(betrag).setScale(2, RoundingMode.HALF_UP));
                        double bmwst = betrag * 0.19;

                        detailWerte.put("$sa1_fa_mwst$", new BigDecimal(bmwst).setScale(2, RoundingMode.HALF_UP));

                        betrag += bmwst;

                        szbetrag = String.format(Locale.US, "%.2f", betrag);
                    }
                    detailWerte.put("$sa1_fa_sum$", new BigDecimal(szbetrag).setScale(2, RoundingMode.HALF_UP));
                }

//            Summe Vergleichswerte 1. Instanz

                Double sa1_g_sum = detailWerte.containsKey("$sa1_g_sum$") ? Double.parseDouble(detailWerte.get("$sa1_g_sum$").toString()) : 0.0;
                // "$sa1_ea_sum$" is absent when costs are opposing and the settlement is for the
                // defendant, so a missing share counts as 0.
                Double sa1_ea_sum = detailWerte.containsKey("$sa1_ea_sum$") ? Double.parseDouble(detailWerte.get("$sa1_ea_sum$").toString()) : 0.0;
                Double sa1_fa_sum = detailWerte.containsKey("$sa1_fa_sum$") ? Double.parseDouble(detailWerte.get("$sa1_fa_sum$").toString()) : 0.0;

                double sa1_sum = sa1_g_sum + sa1_ea_sum + sa1_fa_sum;

                detailWerte.put("$sa1_sum$", new BigDecimal(sa1_sum).setScale(2, RoundingMode.HALF_UP));

            }

//            Vergleichsanteil 2. Instanz Gerichtsgebühren

            if (vergleichKZ == 2) {

                // Instance 2 is reached only for vergleichKZ 2. It splits its court fee with the
                // same b_g as instance 1.
                double bg = Double.parseDouble(detailWerte.get("$w2_g_va$").toString()) * Double.parseDouble(detailWerte.get("$b_g$").toString()) / 100;

                detailWerte.put("$sa2_g_va$", new BigDecimal(bg).setScale(2, RoundingMode.HALF_UP));
                detailWerte.put("$sa2_g_sum$", new BigDecimal(bg).setScale(2, RoundingMode.HALF_UP));

//            Vergleichsanteil Erstanwalt 2. Instanz

//            Vergleichsanteil auramentieren, wenn nicht jeder Rechtstreit eigene Vergleichskosten trägt

                if (bVergleichKostenStreitGegeneineander == false || bVergleichFuerKlager != false) {
                    // Same composition as in instance 1, with zg added only when nRechweg2 is 2.
                    double betrag = vergleichWertFurOrigWertName("2_ea_vv") + 0.0 + vergleichWertFurOrigWertName("2_ea_og") + vergleichWertFurOrigWertName("2_ea_tg") + vergleichWertFurOrigWertName("2_ea_tk");

                    if (nRechweg2 == 2) {
                        betrag = betrag + vergleichWertFurOrigWertName("2_ea_zg");
                    }

                    //            Vergleichsanteil auflaufen

                    if (bKlagerMwSt == false) {
                        // Same VAT step as in instance 1: 19 % of the net share, with net amount
                        // and VAT stored under separate keys.
                        detailWerte.put("$sa2_ea_zsum$", new BigDecimal(betrag).setScale(2, RoundingMode.HALF_UP));
                        double bmwst = betrag * 0.19;

                        detailWerte.put("$sa2_ea_mwst$", new BigDecimal(bmwst).setScale(2, RoundingMode.HALF_UP));
                        betrag += bmwst;
                    }

                    detailWerte.put("$sa2_ea_sum$", new BigDecimal(betrag).setScale(2, RoundingMode.HALF_UP));
                }

//            Vergleichsanteil Fremdanwalt 2. Instanz

//            Vergleichsanteil auramentieren, wenn nicht jeder Rechtstreit eigene Vergleichskosten trägt

                if (bVergleichKostenStreitGegeneineander && bVergleichFuerKlager) {
                    detailWerte.put("$sa2_fa_sum$", new BigDecimal(0).setScale(2, RoundingMode.HALF_UP));
                } else {
                    double betrag = vergleichWertFurOrigWertName("2_fa_vv") + 0.0 + vergleichWertFurOrigWertName("2_fa_og") + vergleichWertFurOrigWertName("2_fa_tg") + vergleichWertFurOrigWertName("2_fa_tk");

                    if (nRechweg2 == 2) {
                        betrag = betrag + vergleichWertFurOrigWertName("2_fa_zg");
                    }

//            Vergleichsanteil auflaufen

                    if (bBeklagteMwSt == false) {
                        detailWerte.put("$sa2_fa_zsum$", new BigDecimal(betrag).setScale(2, RoundingMode.HALF_UP));
                        double bmwst = betrag * 0.19;

                        detailWerte.put("$sa2_fa_mwst$", new BigDecimal(bmwst).setScale(2, RoundingMode.HALF_UP));
                        betrag = betrag + bmwst;
                    }

                    detailWerte.put("$sa2_fa_sum$", new BigDecimal(betrag).setScale(2, RoundingMode.HALF_UP));
                }
//            Summe Vergleichswerte 2. Instanz


                double sa2_sum = (detailWerte.get("$sa2_g_sum$") != null ? detailWerte.get("$sa2_g_sum$").doubleValue() : 0.0)
                        + (detailWerte.get("$sa2_ea_sum$") != null ? detailWerte.get("$sa2_ea_sum$").doubleValue() : 0.0)
                        + (detailWerte.get("$sa2_fa_sum$") != null ? detailWerte.get("$sa2_fa_sum$").doubleValue() : 0.0);

                // The null checks here work like the containsKey checks in instance 1: a missing
                // share counts as 0.
                detailWerte.put("$sa2_sum$", new BigDecimal(sa2_sum).setScale(2, RoundingMode.HALF_UP));
            } else {
                // For vergleichKZ 1 the instance 2 total is written as 0, so that the parse for
                // $sa_sum$ below finds a value.
                detailWerte.put("$sa2_sum$", new BigDecimal(0).setScale(2, RoundingMode.HALF_UP));
            }

//    Summe Vergleichswerte 1. Instanz + Summe Vergleichswerte 2. Instanz


            double sa_sum = Double.parseDouble(detailWerte.get("$sa1_sum$").toString()) + Double.parseDouble(detailWerte.get("$sa2_sum$").toString());

            detailWerte.put("$sa_sum$", new BigDecimal(sa_sum).setScale(2, RoundingMode.HALF_UP));

            // The share of the ordinary costs, before the settlement fee is added.
            ivergl_s_sum = new BigDecimal(sa_sum).setScale(2, RoundingMode.HALF_UP);

//        Vergleichsgebühr-Regelungen

            double eg_ea_100;
            double eg_fa_100;

            // The fee base comes from the instance named by vergleichKZ. That is the only instance
            // where KostenBlockAnwaltInstanz gave eg a non-zero factor: 1.0 in instance 1 and 1.3
            // in instance 2.
            if (vergleichKZ == 1) {
                eg_ea_100 = Double.parseDouble(detailWerte.get("$w1_ea_eg$").toString());
                eg_fa_100 = Double.parseDouble(detailWerte.get("$w1_fa_eg$").toString());
            } else {
                eg_ea_100 = Double.parseDouble(detailWerte.get("$w2_ea_eg$").toString());
                eg_fa_100 = Double.parseDouble(detailWerte.get("$w2_fa_eg$").toString());
            }

            // Unlike the other entries, these keys have no $ markers and are not rounded. The
            // _mwst values are always 19 % of the full fee, whatever the VAT flags say.
            detailWerte.put("eg_ea_100", new BigDecimal(eg_ea_100));
            detailWerte.put("eg_fa_100", new BigDecimal(eg_fa_100));

            detailWerte.put("eg_ea_100_mwst", new BigDecimal(eg_ea_100 * 0.19));
            detailWerte.put("eg_fa_100_mwst", new BigDecimal(eg_fa_100 * 0.19));

//        Vergleichsanteil auf Vergleichsgebühr berechnen

//        Erstanwalt Vergleichsanteil

            if (bVergleichKostenVerglGegeneineander == false || bVergleichFuerKlager != false) {
                // For example, eg 300.00 with b_v 100 gives 300.00. When bKlagerMwSt is false,
                // 57.00 VAT is added, so "$va_ea_sum$" becomes 357.00.
                double ea_va = eg_ea_100 * Double.parseDouble(detailWerte.get("$b_v$").toString()) / 100;
                double ea_va_sum = 0.0 + ea_va;

                detailWerte.put("$va_ea_eg$", new BigDecimal(ea_va).setScale(2, RoundingMode.HALF_UP));

                if (bKlagerMwSt == false) {

                    double emwst = ea_va_sum * 0.19;

                    detailWerte.put("$va_ea_mwst$", new BigDecimal(emwst).setScale(2, RoundingMode.HALF_UP));

                    ea_va_sum += emwst;
                }

                detailWerte.put("$va_ea_sum$", new BigDecimal(ea_va_sum).setScale(2, RoundingMode.HALF_UP));
            }

//        Fremdanwalt Vergleichsanteil

            if (bVergleichKostenVerglGegeneineander && bVergleichFuerKlager) {

                // Same rule as for the ordinary costs: under opposing settlement-fee costs with
                // the settlement for the plaintiff, the defendant's attorney share is 0.
                detailWerte.put("$va_fa_sum$", new BigDecimal(0).setScale(2, RoundingMode.HALF_UP));

            } else {
                // With split costs and 40 % for the plaintiff, b_v is 40.00, so a
                // defendant-attorney eg of 300.00 gives 120.00.
                double fa_va = eg_fa_100 * Double.parseDouble(detailWerte.get("$b_v$").toString()) / 100;
                double fa_va_sum = 0.0 + fa_va;

                detailWerte.put("$va_fa_eg$", new BigDecimal(fa_va).setScale(2, RoundingMode.HALF_UP));

                if (bBeklagteMwSt == false) {
                    double fmwst = 0.19 * fa_va_sum;

                    detailWerte.put("$va_fa_mwst$", new BigDecimal(fmwst).setScale(2, RoundingMode.HALF_UP));

                    fa_va_sum += fmwst;
                }

                detailWerte.put("$va_fa_sum$", new BigDecimal(fa_va_sum).setScale(2, RoundingMode.HALF_UP));
            }

//        Summe der Vergleichsanteile an der Vergleichsgebühr

            Double va_ea_sum = detailWerte.containsKey("$va_ea_sum$")
                    ? Double.parseDouble(detailWerte.get("$va_ea_sum$").toString()) : 0.0;
            // "$va_ea_sum$" is missing when settlement-fee costs are opposing and the settlement
            // is for the defendant, hence the 0.0 default.
            Double va_fa_sum = detailWerte.containsKey("$va_fa_sum$")
                    ? Double.parseDouble(detailWerte.get("$va_fa_sum$").toString()) : 0.0;

            double va_sum = va_ea_sum + va_fa_sum;

            detailWerte.put("$va_sum$", new BigDecimal(va_sum).setScale(2, RoundingMode.HALF_UP));

            ivergl_v_sum = new BigDecimal(va_sum).setScale(2, RoundingMode.HALF_UP);

//    Summe Vergleichsanteile + Vergleichsgebühr

            ivergl_sum = new BigDecimal((ivergl_s_sum.doubleValue() + ivergl_v_sum.doubleValue())).setScale(2, RoundingMode.HALF_UP);

            // The plaintiff side subtracts the settlement costs from the settlement amount, and
            // the defendant side adds them. For example, 5000 and 1200 give 3800.00 or 6200.00.
            if (bVergleichFuerKlager) {
                ivergl_aufwand_erloes_sum = new BigDecimal(nVergleichsBetragBeklagter.doubleValue() - ivergl_sum.doubleValue()).setScale(2, RoundingMode.HALF_UP);
            } else {
                ivergl_aufwand_erloes_sum = new BigDecimal(nVergleichsBetragBeklagter.doubleValue() + ivergl_sum.doubleValue()).setScale(2, RoundingMode.HALF_UP);
            }
        }
        return true;
    }

    /**
     * Scales the component "$w<orig>$" by the percentage in "$b_s$" and records the result as
     * "$sa<orig>$". A missing component returns 0 and writes nothing. "$b_s$" must already be set,
     * which rechneAus does before its calls. For example, "$w1_ea_vv$" 500 with b_s 70 returns
     * 350.0 and stores 350.00.
     */
    public double vergleichWertFurOrigWertName(String orig) {
        double eigenerVergleichsbetrag = 0.0;

        if (detailWerte.get("$w" + orig + "$") == null) {
            eigenerVergleichsbetrag = 0.0;
        } else {
//            Vergleichsanteil berechnen, abhängig vom Orginalwert:
// Orginalwert der Zahlenbetrags (Kostenkomponentenwert) mit Vergleichsprozentsatz für Kostenteile, nach Vergleichseinstellungen
            eigenerVergleichsbetrag = Double.parseDouble(detailWerte.get("$w" + orig + "$").toString()) * Double.parseDouble(detailWerte.get("$b_s$").toString()) / 100;

            detailWerte.put("$sa" + orig + "$", new BigDecimal(eigenerVergleichsbetrag).setScale(2, RoundingMode.HALF_UP));
        }
        return eigenerVergleichsbetrag;
    }

    /**
     * Same scheme using "$b_v$", writing "$va<orig>$". For example, "$w2_ea_eg$" 400 with b_v 50
     * returns 200.0, and a missing component returns 0.
     */
    public double vergleichWertEinigungsGebuhr(String orig) {
        double eigenerVergleichsbetrag = 0.0;

        if (detailWerte.get("$w" + orig + "$") == null) {
            eigenerVergleichsbetrag = 0.0;
        } else {

//            Vergleichsgebühr berechnen, abhängig vom Orginalwert

            eigenerVergleichsbetrag = Double.parseDouble(detailWerte.get("$w" + orig + "$").toString()) * Double.parseDouble(detailWerte.get("$b_v$").toString()) / 100;

//        Partielle Vergleichsgebühr
            detailWerte.put("$va" + orig + "$", new BigDecimal(eigenerVergleichsbetrag).setScale(2, RoundingMode.HALF_UP));

        }

        return eigenerVergleichsbetrag;
    }

    /**
     * Writes every component key for both sides of an instance with factor 0, so totals and later
     * lookups find zeroes instead of missing entries. The fee passed in only sets the scale of the
     * zero amounts. tk is given 20, but factor 0 makes it 0.00.
     */
    public void KostenNullBlockAnwaltInstanz(int instanz, BigDecimal volleAnwaltsGebuhr) {
        String orig;

//        Kosten Erstanwalt

        orig = instanz + "_ea_";

        addInternenWertFurAttrib(orig + "vv", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "og", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "tg", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "eg", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "zg", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "tk", 0.0, new BigDecimal(20));

        // zsum and sum are plain 0 here, while blocks from KostenBlockAnwaltInstanz carry two
        // decimals.
        detailWerte.put("$w" + orig + "zsum$", new BigDecimal(0));

        addInternenWertFurAttrib(orig + "mwst", 0.0, new BigDecimal(0));

        detailWerte.put("$w" + orig + "sum$", new BigDecimal(0));

//        Kosten Fremdanwalt

        orig = instanz + "_fa_";

        addInternenWertFurAttrib(orig + "vv", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "og", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "tg", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "eg", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "zg", 0.0, volleAnwaltsGebuhr);

        addInternenWertFurAttrib(orig + "tk", 0.0, new BigDecimal(20));

        detailWerte.put("$w" + orig + "zsum$", new BigDecimal(0));

        addInternenWertFurAttrib(orig + "mwst", 0.0, new BigDecimal(0));

        detailWerte.put("$w" + orig + "sum$", new BigDecimal(0));
    }

    /**
     * Builds one attorney's cost block for an instance. Each component is its factor times the
     * full attorney fee; after that come the expense flat rate, the net total, VAT and the gross
     * total. Example for instance 1 with full fee 100.00, one client, no zg and no settlement: vv
     * 130, og 0, zg 0, tg 120, eg 0, tk 20, zsum 270.00, mwst 51.30, sum 321.30.
     */
    public void KostenBlockAnwaltInstanz(int instanz, boolean fuerKlager, BigDecimal volleAnwaltsGebuhr) {
        String orig;

        boolean bMwStHonorar;
        int nClients;
        double vv_prozsatz;
        double tg_prozsatz;
        double eg_prozsatz;

        // The flag picks the key prefix together with that side's VAT flag and client count.
        if (fuerKlager == true) {
            orig = instanz + "_ea_";
            bMwStHonorar = bKlagerMwSt;
            nClients = nKlager;
        } else {
            orig = instanz + "_fa_";
            bMwStHonorar = bBeklagteMwSt;
            nClients = nBeklagte;
        }

        // Fee rates per instance. Instance 3 has no eg rate, and instances outside 1 to 3 get 0
        // for vv, tg and eg.
        switch (instanz) {

//        Gebührensätze je Instanz

            case 1:

                vv_prozsatz = 1.3;

                tg_prozsatz = 1.2;

                eg_prozsatz = 1.0;

                break;

            case 2:

                vv_prozsatz = 1.6;

                tg_prozsatz = 1.2;

                eg_prozsatz = 1.3;

                break;

            case 3:

                vv_prozsatz = 2.3;

                tg_prozsatz = 1.5;

                eg_prozsatz = 0.0;

                break;

            default:

                vv_prozsatz = 0.0;

                tg_prozsatz = 0.0;

                eg_prozsatz = 0.0;

                break;
        }

        addInternenWertFurAttrib(orig + "vv", vv_prozsatz, volleAnwaltsGebuhr);

//        Erhöhung bei mehreren Auftraggebern

        if (nClients == 1) {
            // One client adds nothing. Each further client adds 0.3, capped at 2.0 from eight
            // clients on: 3 clients give 0.60, 7 give 1.80 and 8 give 2.00. Counts below 1 also
            // reach the last branch, where 0 gives -0.30.
            addInternenWertFurAttrib(orig + "og", 0.0, volleAnwaltsGebuhr);
        } else {
            if (nClients > 7) {
                addInternenWertFurAttrib(orig + "og", 2.0, volleAnwaltsGebuhr);
            } else {
                // The factor is rounded to two places in addInternenWertFurAttrib, so 0.3 * 3 =
                // 0.8999999999999999 becomes 0.90.
                addInternenWertFurAttrib(orig + "og", 0.3 * (nClients - 1), volleAnwaltsGebuhr);
            }
        }

//        zg: Zusatzgebühr für die 1. bzw. 2. Instanz
        if (Zusatzgeb1 == 1 && instanz == 1 || Zusatzgeb2 == 1 && instanz == 2) {
            // && binds tighter than ||, so each flag applies only to its own instance. Instance 3
            // never gets zg.
            addInternenWertFurAttrib(orig + "zg", 0.3, volleAnwaltsGebuhr);
        }
        else {
            addInternenWertFurAttrib(orig + "zg", 0.0, volleAnwaltsGebuhr);
        }

        addInternenWertFurAttrib(orig + "tg", tg_prozsatz, volleAnwaltsGebuhr);

//        Einigungsgebühr wird nur in der Instanz des Vergleichs berechnet

        if (vergleichKZ == instanz) {
            // Only instance 1 (with vergleichKZ 1) or instance 2 (with vergleichKZ 2) can get eg,
            // using the rate 1.0 or 1.3 from the table above.
            addInternenWertFurAttrib(orig + "eg", eg_prozsatz, volleAnwaltsGebuhr);
        } else {
            addInternenWertFurAttrib(orig + "eg", 0.0, volleAnwaltsGebuhr);
        }

        // The expense flat rate is based on vv, tg and eg only; og and zg are left out.
        double addierterBetrag = detailWerte.get("$w" + orig + "vv$").doubleValue()
                + detailWerte.get("$w" + orig + "tg$").doubleValue()
                + detailWerte.get("$w" + orig + "eg$").doubleValue();

        double pauschale = 0.0;

        // Above 100 the flat rate is 20; up to 100 it is 20 % of the base. For example, 80.00
        // gives 16.00, and exactly 100 also gives 20.00.
        if (addierterBetrag > 100.0) {
            pauschale = 20.0;
        } else {
            pauschale = addierterBetrag * 0.20;
        }

        // Factor 1.0 stores the flat rate unchanged as "$w…tk$", with "$f…tk$" set to 1.00.
        addInternenWertFurAttrib(orig + "tk", 1.0, new BigDecimal(pauschale).setScale(2, RoundingMode.HALF_UP));

//        Kosten Summe vv + og + tg + eg + zg + tk

        double wertZuzahlen = detailWerte.get("$w" + orig + "vv$").doubleValue()
                + detailWerte.get("$w" + orig + "og$").doubleValue()
                + detailWerte.get("$w" + orig + "tg$").doubleValue()
                + detailWerte.get("$w" + orig + "eg$").doubleValue()
                + detailWerte.get("$w" + orig + "zg$").doubleValue()
                + detailWerte.get("$w" + orig + "tk$").doubleValue();

        // zsum is rounded to cents before VAT, so VAT is 19 % of the rounded net amount.
        detailWerte.put("$w" + orig + "zsum$", new BigDecimal(wertZuzahlen).setScale(2, RoundingMode.HALF_UP));

//        Kosten Summe inkl. MwSt.

        if (bMwStHonorar == false) {
            // For example, zsum 270.00 gives a VAT amount of 51.3000.
            addInternenWertFurAttrib(orig + "mwst", 0.19, detailWerte.get("$w" + orig + "zsum$"));
        } else {
            addInternenWertFurAttrib(orig + "mwst", 0.0, new BigDecimal(0.0));
        }

//        Honorarsumme

        double wertGesamt = detailWerte.get("$w" + orig + "zsum$").doubleValue() + detailWerte.get("$w" + orig + "mwst$").doubleValue();


        // Formatting with Locale.US and then parsing the string gives exactly two decimals with a
        // decimal point, so 321.3 becomes 321.30.
        String wert = String.format(Locale.US, "%.2f", wertGesamt);
        detailWerte.put("$w" + orig + "sum$", new BigDecimal(wert));
    }


    /**
     * Stores the factor under "$f<attrib>$" and grundwert times the factor under "$w<attrib>$",
     * overwriting earlier entries. The factor is rounded to two places first, because new
     * BigDecimal(1.3) holds the exact binary value; rounding makes it 1.30. The product is not
     * rescaled, so 100.00 times 1.30 gives 130.0000. grundwert must not be null.
     */
    public void addInternenWertFurAttrib(String attrib, double faktor, BigDecimal grundwert) {
        detailWerte.put("$f" + attrib + "$", new BigDecimal(faktor).setScale(2, RoundingMode.HALF_UP));
        detailWerte.put("$w" + attrib + "$", grundwert.multiply(new BigDecimal(faktor).setScale(2, RoundingMode.HALF_UP)));
    }

    /**
     * Looks up the full court fee for the capped Streitwert in the table chosen by rechenweg (0, 1
     * or 21). Each table lists, per bracket, the lower bound, the step width, the base fee and the
     * increment. The fee is the base plus one increment for each started step above the lower
     * bound.
     */
    public BigDecimal getVolleGerichtsgebuehr(int rechenweg) {

        double volleGebuhr;

        volleGebuhr = 0.0;

        switch (rechenweg) {

            case 0:

                int[] obergrenzeVor2013 = {0, 300, 1500, 5000, 10000, 25000, 50000, 200000, 500000};
                int[] stufenbereichVor2013 = {300, 300, 500, 1000, 3000, 5000, 15000, 30000, 50000};
                int[] grundgebuehrVor2013 = {0, 25, 65, 121, 196, 311, 456, 1456, 2956};
                int[] steigerungVor2013 = {25, 10, 8, 15, 23, 29, 100, 150, 150};

                int ug = 0;

                // erste Grenze suchen, die den Streitwert nicht unterschreitet; sonst letzte Stufe
                while (ug < 9 && !(streitWertDeckel().doubleValue() <= obergrenzeVor2013[ug])) {
                    ug++;
                }

                // ug 0 means Streitwert is at most 0, which gets the minimum fee. Otherwise
                // stepping back one gives the bracket whose lower bound lies below Streitwert.
                // Above the last bound the loop stops at 9 and the last bracket applies.
                if (ug == 0) {
                    return new BigDecimal("25");
                } else {
                    ug -= 1;
                }

                // Counts the steps above the lower bound as a fraction. For example, 4000 lands in
                // bracket index 2: (4000 - 1500) / 500 = 5.0.
                BigDecimal stufenVor2013 = new BigDecimal((streitWertDeckel().doubleValue() - obergrenzeVor2013[ug]) / stufenbereichVor2013[ug]);

                // A fractional remainder counts as a started step and rounds up: 5.0 stays 5,
                // while 5.002 becomes 6.
                BigDecimal angefangeneStufenVor2013 = stufenVor2013.doubleValue() - stufenVor2013.intValue() > 0.0 ?
                        new BigDecimal(stufenVor2013.intValue() + 1) : new BigDecimal(stufenVor2013.intValue());


                // Continuing the example: 5 × 8 + 65 = 105.
                volleGebuhr = angefangeneStufenVor2013.doubleValue() * steigerungVor2013[ug] + grundgebuehrVor2013[ug];

                break;

            case 1:

                int[] obergrenzeVor2021 = {0, 500, 2000, 10000, 25000, 50000, 200000, 500000};

                int[] stufenbereichVor2021 = {500, 500, 1000, 3000, 5000, 15000, 30000, 50000};

                int[] grundgebuehrVor2021 = {0, 35, 89, 241, 371, 546, 1746, 3536};

                int[] steigerungVor2021 = {35, 18, 19, 26, 35, 120, 179, 180};

                int ug1 = 0;

                // Same lookup with eight brackets. For example, 3000 lands in the bracket from
                // 2000 with width 1000, giving one step: 89 + 19 = 108.
                while (ug1 < 8 && !(streitWertDeckel().doubleValue() <= obergrenzeVor2021[ug1])) {
                    ug1++;
                }

                if (ug1 == 0) {
                    return new BigDecimal("35");
                } else {
                    ug1 -= 1;
                }

                BigDecimal stufenVor2021 = new BigDecimal((streitWertDeckel().doubleValue() - obergrenzeVor2021[ug1]) / stufenbereichVor2021[ug1]);

                BigDecimal angefangeneStufenVor2021 = stufenVor2021.doubleValue() - stufenVor2021.intValue() > 0.0 ?
                        new BigDecimal(stufenVor2021.intValue() + 1) : new BigDecimal(stufenVor2021.intValue());

                volleGebuhr = angefangeneStufenVor2021.doubleValue() * steigerungVor2021[ug1] + grundgebuehrVor2021[ug1];

                break;

            case 21:

                int[] obergrenzeAb2021 = {0, 500, 2000, 10000, 25000, 50000, 200000, 500000};

                int[] stufenbereichAb2021 = {500, 500, 1000, 3000, 5000, 15000, 30000, 50000};

                int[] grundgebuehrAb2021 = {0, 38, 98, 266, 411, 601, 1921, 3901};

                int[] steigerungAb2021 = {38, 20, 21, 29, 38, 132, 198, 198};
                int ug2 = 0;

                // For example, 3001 gives 1.001 steps, which rounds up to 2, so the fee is 98 + 2
                // × 21 = 140. 10000 gives 8 steps, 98 + 168 = 266, which is the base of the next
                // bracket.
                while (ug2 < 8 && !(streitWertDeckel().doubleValue() <= obergrenzeAb2021[ug2])) {
                    ug2++;
                }

                if (ug2 == 0) {
                    return new BigDecimal("38");
                } else {
                    ug2 -= 1;
                }

                BigDecimal stufenAb2021 = new BigDecimal((streitWertDeckel().doubleValue() - obergrenzeAb2021[ug2]) / stufenbereichAb2021[ug2]);

                BigDecimal angefangeneStufenAb2021 = stufenAb2021.doubleValue() - stufenAb2021.intValue() > 0.0 ?
                        new BigDecimal(stufenAb2021.intValue() + 1) : new BigDecimal(stufenAb2021.intValue());

                volleGebuhr = angefangeneStufenAb2021.doubleValue() * steigerungAb2021[ug2] + grundgebuehrAb2021[ug2];

                break;

            default:

                // Any other selector returns 0, so that instance's court fee and every amount
                // derived from it become 0.
                return new BigDecimal("0");
        }

        // The table fees are whole numbers, so this rounding only sets the scale to two decimals.
        return new BigDecimal(volleGebuhr).setScale(2, RoundingMode.HALF_UP);

    }

    /**
     * Same bracket lookup as getVolleGerichtsgebuehr, with its own tables. The minimum fee for a
     * Streitwert of 0 or less and the result 0 for unknown selectors work the same way.
     */
    public BigDecimal getVolleAnwaltsGebuhr(int rechenweg) {

        double volleAnwaltsGebuhrVal = 0.0;

        switch (rechenweg) {

            case 0:

                int[] obergrenzeVor2013 = {0, 300, 1500, 5000, 10000, 25000, 50000, 200000, 500000};
                int[] stufenbereichVor2013 = {300, 300, 500, 1000, 3000, 5000, 15000, 30000, 50000};
                int[] grundgebuehrVor2013 = {0, 25, 105, 301, 486, 686, 1046, 1816, 2996};
                int[] steigerungVor2013 = {25, 20, 28, 37, 40, 72, 77, 118, 150};
                int ug = 0;

                // erste Grenze suchen, die den Streitwert nicht unterschreitet; sonst letzte Stufe
                while (ug < 9 && !(streitWertDeckel().doubleValue() <= obergrenzeVor2013[ug])) {
                    ug++;
                }

                if (ug == 0) {
                    return new BigDecimal("25");
                } else {
                    ug = ug - 1;
                }

                BigDecimal stufenVor2013 = new BigDecimal((streitWertDeckel().doubleValue() - obergrenzeVor2013[ug]) / stufenbereichVor2013[ug]);

                BigDecimal angefangeneStufenVor2013 = stufenVor2013.doubleValue() - stufenVor2013.intValue() > 0.0
                        ? new BigDecimal(stufenVor2013.intValue() + 1) : new BigDecimal(stufenVor2013.intValue());

                // For example, 4000 gives five started steps of 28 on a base of 105, so 245.00.
                volleAnwaltsGebuhrVal = angefangeneStufenVor2013.doubleValue() * steigerungVor2013[ug] + grundgebuehrVor2013[ug];

                break;

            case 1:

                int[] obergrenzeVor2021 = {0, 500, 2000, 10000, 25000, 50000, 200000, 500000};
                int[] stufenbereichVor2021 = {500, 500, 1000, 3000, 5000, 15000, 30000, 50000};
                int[] grundgebuehrVor2021 = {0, 45, 150, 558, 788, 1163, 2013, 3213};
                int[] steigerungVor2021 = {45, 35, 51, 46, 75, 85, 120, 150};
                int ug1 = 0;

                while (ug1 < 8 && !(streitWertDeckel().doubleValue() <= obergrenzeVor2021[ug1])) {
                    ug1++;
                }

                if (ug1 == 0) {
                    return new BigDecimal("45");
                } else {
                    ug1 = ug1 - 1;
                }

                BigDecimal stufenVor2021 = new BigDecimal((streitWertDeckel().doubleValue() - obergrenzeVor2021[ug1]) / stufenbereichVor2021[ug1]);

                BigDecimal angefangeneStufenVor2021 = stufenVor2021.doubleValue() - stufenVor2021.intValue() > 0.0
                        ? new BigDecimal(stufenVor2021.intValue() + 1) : new BigDecimal(stufenVor2021.intValue());

                // For example, 3000 gives one step in the bracket from 2000: 150 + 51 = 201.00.
                volleAnwaltsGebuhrVal = angefangeneStufenVor2021.doubleValue() * steigerungVor2021[ug1] + grundgebuehrVor2021[ug1];

                break;

            case 21:

                int[] obergrenzeAb2021 = {0, 500, 2000, 10000, 25000, 50000, 200000, 500000};
                int[] stufenbereichAb2021 = {500, 500, 1000, 3000, 5000, 15000, 30000, 50000};
                int[] grundgebuehrAb2021 = {0, 49, 166, 614, 874, 1279, 2219, 3539};
                int[] steigerungAb2021 = {49, 39, 56, 52, 81, 94, 132, 165};
                int ug2 = 0;

                while (ug2 < 8 && !(streitWertDeckel().doubleValue() <= obergrenzeAb2021[ug2])) {
                    ug2++;
                }

                if (ug2 == 0) {
                    return new BigDecimal("49");
                } else {
                    ug2 = ug2 - 1;
                }

                BigDecimal stufenAb2021 = new BigDecimal((streitWertDeckel().doubleValue() - obergrenzeAb2021[ug2]) / stufenbereichAb2021[ug2]);

                BigDecimal angefangeneStufenAb2021 = stufenAb2021.doubleValue() - stufenAb2021.intValue() > 0.0
                        ? new BigDecimal(stufenAb2021.intValue() + 1) : new BigDecimal(stufenAb2021.intValue());

                // For example, 3000 gives one step, 166 + 56 = 222.00. 10000 gives eight steps,
                // 166 + 448 = 614, which matches the next bracket's base.
                volleAnwaltsGebuhrVal = angefangeneStufenAb2021.doubleValue() * steigerungAb2021[ug2] + grundgebuehrAb2021[ug2];

                break;

            default:

                return new BigDecimal("0");
        }

        return new BigDecimal(volleAnwaltsGebuhrVal).setScale(2, RoundingMode.HALF_UP);

    }

    /**
     * Caps Streitwert at 30,000,000 by overwriting the field, so getStreitWert and toString show
     * the capped value after any fee lookup. The test uses intValue, which drops the fraction, so
     * 29,999,999.99 stays as it is.
     */
    private BigDecimal streitWertDeckel() {
        if (streitWert.intValue() >= 30000000) {
            streitWert = new BigDecimal("30000000");
        }
        return streitWert;
    }

    /**
     * Returns the map field itself, not a copy. Changes made by callers affect later lookups, and
     * rechneAus clears the map on each run.
     */
    public HashMap<String, BigDecimal> getDetailWerte() {
        return detailWerte;
    }

    /**
     * Returns the Hashtable field as a Map; rechneAus clears it on each run.
     */
    public Map<String, String> getDetailFaktoren() {
        return detailFaktoren;
    }

    public int getDetailAnsichtTyp() {
        return detailAnsichtTyp;
    }

    public int getId() {
        return id;
    }

    public String getProzTitel() {
        return prozTitel;
    }

    public String getProzDate() {
        return prozDate;
    }

    public BigDecimal getStreitWert() {
        return streitWert;
    }

    public int getVergleichKZ() {
        return vergleichKZ;
    }

    public int getnKlager() {
        return nKlager;
    }

    public boolean getbKlagerMwSt() {
        return bKlagerMwSt;
    }

    public int getnBeklagte() {
        return nBeklagte;
    }

    public boolean getbBeklagteMwSt() {
        return bBeklagteMwSt;
    }

    public int getnRechweg1() {
        return nRechweg1;
    }

    public int getnRechweg2() {
        return nRechweg2;
    }

    public int getnRechweg3() {
        return nRechweg3;
    }

    public int getZusatzgeb1() {
        return Zusatzgeb1;
    }

    public int getZusatzgeb2() {
        return Zusatzgeb2;
    }

    public BigDecimal getI1_sum() {
        return i1_sum;
    }

    public BigDecimal getI2_sum() {
        return i2_sum;
    }

    public BigDecimal getI3_sum() {
        return i3_sum;
    }

    public BigDecimal getS_sum() {
        return s_sum;
    }

    public BigDecimal getIvergl_s_sum() {
        return ivergl_s_sum;
    }

    public BigDecimal getIvergl_v_sum() {
        return ivergl_v_sum;
    }

    public BigDecimal getIvergl_sum() {
        return ivergl_sum;
    }

    public BigDecimal getIvergl_aufwand_erloes_sum() {
        return ivergl_aufwand_erloes_sum;
    }

    public boolean getbVergleichFuerKlager() {
        return bVergleichFuerKlager;
    }

    public BigDecimal getnVergleichsBetragBeklagter() {
        return nVergleichsBetragBeklagter;
    }

    public boolean getbVergleichKostenStreitGegeneineander() {
        return bVergleichKostenStreitGegeneineander;
    }

    public BigDecimal getnVergleichKostenStreitProzent() {
        return nVergleichKostenStreitProzent;
    }

    public boolean getbVergleichKostenVerglGegeneineander() {
        return bVergleichKostenVerglGegeneineander;
    }

    public BigDecimal getnVergleichKostenVerglProzent() {
        return nVergleichKostenVerglProzent;
    }

    public void setDetailAnsichtTyp(int detailAnsichtTyp) {
        this.detailAnsichtTyp = detailAnsichtTyp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProzTitel(String prozTitel) {
        this.prozTitel = prozTitel;
    }

    public void setProzDate(String prozDate) {
        this.prozDate = prozDate;
    }

    /**
     * No cap is applied here; streitWertDeckel applies it at the next fee lookup, which calls
     * intValue on this value.
     */
    public void setStreitWert(BigDecimal streitWert) {
        this.streitWert = streitWert;
    }

    /**
     * rechneAus fills the map only for 0, 1 and 2.
     */
    public void setVergleichKZ(int vergleichKZ) {
        this.vergleichKZ = vergleichKZ;
    }

    public void setnKlager(int nKlager) {
        this.nKlager = nKlager;
    }

    public void setbKlagerMwSt(boolean bKlagerMwSt) {
        this.bKlagerMwSt = bKlagerMwSt;
    }

    public void setnBeklagte(int nBeklagte) {
        this.nBeklagte = nBeklagte;
    }

    public void setbBeklagteMwSt(boolean bBeklagteMwSt) {
        this.bBeklagteMwSt = bBeklagteMwSt;
    }

    public void setnRechweg1(int nRechweg1) {
        this.nRechweg1 = nRechweg1;
    }

    public void setnRechweg2(int nRechweg2) {
        this.nRechweg2 = nRechweg2;
    }

    public void setnRechweg3(int nRechweg3) {
        this.nRechweg3 = nRechweg3;
    }

    public void setZusatzgeb1(int zusatzgeb1) {
        Zusatzgeb1 = zusatzgeb1;
    }

    public void setZusatzgeb2(int zusatzgeb2) {
        Zusatzgeb2 = zusatzgeb2;
    }

    /**
     * The sums set through these setters are replaced by the next rechneAus.
     */
    public void setI1_sum(BigDecimal i1_sum) {
        this.i1_sum = i1_sum;
    }

    public void setI2_sum(BigDecimal i2_sum) {
        this.i2_sum = i2_sum;
    }

    public void setI3_sum(BigDecimal i3_sum) {
        this.i3_sum = i3_sum;
    }

    public void setS_sum(BigDecimal s_sum) {
        this.s_sum = s_sum;
    }

    public void setIvergl_s_sum(BigDecimal ivergl_s_sum) {
        this.ivergl_s_sum = ivergl_s_sum;
    }

    public void setIvergl_v_sum(BigDecimal ivergl_v_sum) {
        this.ivergl_v_sum = ivergl_v_sum;
    }

    public void setIvergl_sum(BigDecimal ivergl_sum) {
        this.ivergl_sum = ivergl_sum;
    }

    public void setIvergl_aufwand_erloes_sum(BigDecimal ivergl_aufwand_erloes_sum) {
        this.ivergl_aufwand_erloes_sum = ivergl_aufwand_erloes_sum;
    }

    public void setbVergleichFuerKlager(boolean bVergleichFuerKlager) {
        this.bVergleichFuerKlager = bVergleichFuerKlager;
    }

    public void setnVergleichsBetragBeklagter(BigDecimal nVergleichsBetragBeklagter) {
        this.nVergleichsBetragBeklagter = nVergleichsBetragBeklagter;
    }

    public void setbVergleichKostenStreitGegeneineander(boolean bVergleichKostenStreitGegeneineander) {
        this.bVergleichKostenStreitGegeneineander = bVergleichKostenStreitGegeneineander;
    }

    public void setnVergleichKostenStreitProzent(BigDecimal nVergleichKostenStreitProzent) {
        this.nVergleichKostenStreitProzent = nVergleichKostenStreitProzent;
    }

    public void setbVergleichKostenVerglGegeneineander(boolean bVergleichKostenVerglGegeneineander) {
        this.bVergleichKostenVerglGegeneineander = bVergleichKostenVerglGegeneineander;
    }

    public void setnVergleichKostenVerglProzent(BigDecimal nVergleichKostenVerglProzent) {
        this.nVergleichKostenVerglProzent = nVergleichKostenVerglProzent;
    }

    /**
     * Builds an HTML fragment with the title in bold and Streitwert formatted as German currency,
     * such as "1.234,00 €". Locale.GERMANY is fixed, so the output does not depend on the JVM
     * default locale. A null title or date appears as "null" through string concatenation.
     */
    @Override
    public String toString() {
        String titel = getProzTitel();
        String datum = getProzDate();
        BigDecimal streitwert = getStreitWert();

        Locale defaultLocale = Locale.GERMANY;

        String cur = NumberFormat.getCurrencyInstance(defaultLocale).format(streitwert);

        return "<b>" + titel + "</b><br>" + "Streitwert: " + cur + " (" + datum + ")";
    }

}
