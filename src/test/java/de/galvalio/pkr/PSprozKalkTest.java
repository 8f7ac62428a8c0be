/*
 * Checks PSprozKalk without any screen. Each calculation gets an amount and the same fee table for
 * all three instances; rechneAus then fills its sums and its map of detail values, and
 * assertAmount compares them at two decimals. Expected figures follow from the full fees of the
 * tables, for example a 614 lawyer's fee and a 266 court fee at 10.000 on table 21. The settlement
 * cases set the settlement fields before rechneAus and read the settlement sums afterwards.
 */
package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

/** J8: the fee tables and PSprozKalk.rechneAus, worked by hand from the tables. */
public class PSprozKalkTest {

    private static PSprozKalk kalk(double amount, int rechweg) {
        PSprozKalk kalk = new PSprozKalk();
        kalk.setStreitWert(new BigDecimal(amount));
        kalk.setnRechweg1(rechweg);
        kalk.setnRechweg2(rechweg);
        kalk.setnRechweg3(rechweg);
        return kalk;
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // The value is rounded half up to two places before comparing; BigDecimal.equals counts
        // scale, so each expected string needs exactly two decimals.
        assertEquals(new BigDecimal(expected), actual.setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    private static BigDecimal value(PSprozKalk kalk, String key) {
        // Reads one detail value by its $-delimited key; the result is null when rechneAus wrote
        // no such key.
        return kalk.getDetailWerte().get(key);
    }

    @Test
    public void referenceCaseUnderBothFeeLaws() {
        PSprozKalk kalk = kalk(10000, 21);
        kalk.rechneAus();
        assertAmount("614.00", kalk.getVolleAnwaltsGebuhr(21));
        assertAmount("266.00", kalk.getVolleGerichtsgebuehr(21));
        // The first instance is the court fees of 798 plus two lawyers at 1.555 + 19 % VAT =
        // 1.850,45 each: 798 + 3.700,90 = 4.498,90.
        assertAmount("4498.90", kalk.getI1_sum());
        assertAmount("5203.30", kalk.getI2_sum());
        assertAmount("6930.62", kalk.getI3_sum());
        assertAmount("16632.82", kalk.getS_sum());

        kalk = kalk(10000, 1);
        kalk.rechneAus();
        assertAmount("558.00", kalk.getVolleAnwaltsGebuhr(1));
        assertAmount("241.00", kalk.getVolleGerichtsgebuehr(1));
        assertAmount("15119.98", kalk.getS_sum());
    }

    @Test
    public void stageBoundsOfEachFeeTable() {
        // table, amount, full lawyer's fee, full court fee
        Object[][] cases = {
                {0, 0, "25", "25"}, {0, 300, "25", "25"}, {0, 301, "45", "35"},
                {1, 0, "45", "35"}, {1, 500, "45", "35"}, {1, 501, "80", "53"}, {1, 2000, "150", "89"},
                {21, 0, "49", "38"}, {21, 500, "49", "38"}, {21, 501, "88", "58"}, {21, 2000, "166", "98"},
                {21, 500000, "3539", "3901"}, {21, 550000, "3704", "4099"},
                {7, 10000, "0", "0"},
        };
        for (Object[] c : cases) {
            // The amount is all the calculation needs here; the table number is passed to each fee
            // getter.
            PSprozKalk kalk = kalk((Integer) c[1], 21);
            String at = "table " + c[0] + " at " + c[1];
            assertEquals(at, 0, new BigDecimal((String) c[2]).compareTo(kalk.getVolleAnwaltsGebuhr((Integer) c[0])));
            assertEquals(at, 0, new BigDecimal((String) c[3]).compareTo(kalk.getVolleGerichtsgebuehr((Integer) c[0])));
        }
    }

    @Test
    public void amountInDisputeIsCappedAtThirtyMillion() {
        PSprozKalk kalk = kalk(45000000, 21);
        kalk.rechneAus();
        assertEquals(0, new BigDecimal(30000000).compareTo(kalk.getStreitWert()));
        // (30.000.000 - 500.000) / 50.000 = 590 steps of the last stage
        assertAmount("100889.00", kalk.getVolleAnwaltsGebuhr(21));
        assertAmount("120721.00", kalk.getVolleGerichtsgebuehr(21));
    }

    @Test
    public void severalPartiesRaiseTheProceduralFeeUpToTwo() {
        PSprozKalk kalk = kalk(10000, 21);
        kalk.setnKlager(7);
        kalk.setnBeklagte(8);
        kalk.rechneAus();
        assertAmount("1.80", value(kalk, "$f1_ea_og$"));
        // 1,8 × 614 = 1.105,20 and 2,0 × 614 = 1.228,00.
        assertAmount("1105.20", value(kalk, "$w1_ea_og$"));
        assertAmount("2.00", value(kalk, "$f2_fa_og$"));
        assertAmount("1228.00", value(kalk, "$w2_fa_og$"));

        kalk.setnKlager(2);
        kalk.rechneAus();
        assertAmount("0.30", value(kalk, "$f3_ea_og$"));
    }

    @Test
    public void partyEntitledToDeductVatPaysNoVat() {
        PSprozKalk kalk = kalk(10000, 21);
        kalk.setbKlagerMwSt(true);
        kalk.rechneAus();
        // Deducting VAT removes the 19 % on 1.555, that is 295,45, from the first instance:
        // 4.498,90 − 295,45 = 4.203,45. The defendant's 1.850,45 keeps its VAT.
        assertAmount("0.00", value(kalk, "$w1_ea_mwst$"));
        assertAmount("1555.00", value(kalk, "$w1_ea_sum$"));
        assertAmount("1850.45", value(kalk, "$w1_fa_sum$"));
        assertAmount("4203.45", kalk.getI1_sum());
    }

    private static PSprozKalk settlement(int instanz, boolean forPlaintiff, int streitProzent, int verglProzent) {
        PSprozKalk kalk = kalk(10000, 21);
        kalk.setVergleichKZ(instanz);
        kalk.setbVergleichFuerKlager(forPlaintiff);
        // The amount the defendant pays is 6.000 in the first instance and 2.500 in the later
        // ones.
        kalk.setnVergleichsBetragBeklagter(new BigDecimal(instanz == 1 ? 6000 : 2500));
        // A negative percent means costs against each other; Math.max then keeps the stored
        // percent at zero.
        kalk.setbVergleichKostenStreitGegeneineander(streitProzent < 0);
        kalk.setnVergleichKostenStreitProzent(new BigDecimal(Math.max(streitProzent, 0)));
        kalk.setbVergleichKostenVerglGegeneineander(verglProzent < 0);
        kalk.setnVergleichKostenVerglProzent(new BigDecimal(Math.max(verglProzent, 0)));
        kalk.rechneAus();
        return kalk;
    }

    @Test
    public void settlementInFirstInstanceCostsAgainstEachOther() {
        // plaintiff: half the court fee 266, his own lawyer 1.555 + VAT, his Einigungsgebühr 614 + VAT
        PSprozKalk kalk = settlement(1, true, -1, -1);
        assertAmount("5428.22", kalk.getS_sum());
        // 1.983,45 = 133 (half of 266) + 1.850,45, and 730,66 = 614 × 1,19; together they make
        // 2.714,11.
        assertAmount("1983.45", kalk.getIvergl_s_sum());
        assertAmount("730.66", kalk.getIvergl_v_sum());
        assertAmount("2714.11", kalk.getIvergl_sum());
        // The plaintiff receives 6.000 less his costs: 6.000 − 2.714,11 = 3.285,89.
        assertAmount("3285.89", kalk.getIvergl_aufwand_erloes_sum());
        assertAmount("0.00", value(kalk, "$sa1_fa_sum$"));

        // defendant: the same shares through his own lawyer, added to what he pays
        kalk = settlement(1, false, -1, -1);
        assertAmount("1850.45", value(kalk, "$sa1_fa_sum$"));
        // For the defendant only the fa key is written, so the ea key is absent from the map.
        assertEquals(null, value(kalk, "$sa1_ea_sum$"));
        assertAmount("2714.11", kalk.getIvergl_sum());
        // For the defendant the costs are added to what he pays: 6.000 + 2.714,11 = 8.714,11.
        assertAmount("8714.11", kalk.getIvergl_aufwand_erloes_sum());
    }

    @Test
    public void settlementInBerufungCostsAgainstEachOtherOrSplitByPercent() {
        // plaintiff, against each other: half the court fees 798 and 532, his lawyer in both instances
        PSprozKalk kalk = settlement(2, true, -1, -1);
        assertAmount("0.00", value(kalk, "$w3_sum$"));
        assertAmount("2069.65", value(kalk, "$sa2_ea_sum$"));
        // (798 + 532) / 2 = 665, plus 1.850,45 + 2.069,65, gives 4.585,10.
        assertAmount("4585.10", kalk.getIvergl_s_sum());
        assertAmount("949.86", kalk.getIvergl_v_sum());

        // defendant, plaintiff takes 75 % of the dispute costs and 30 % of the settlement costs
        kalk = settlement(2, false, 75, 30);
        // Each defendant share is 100 less the plaintiff's: 100 − 75 = 25 and 100 − 30 = 70.
        assertAmount("25.00", value(kalk, "$b_s$"));
        assertAmount("70.00", value(kalk, "$b_v$"));
        assertAmount("1124.72", value(kalk, "$sa1_sum$"));
        assertAmount("1167.82", value(kalk, "$sa2_sum$"));
        // 1.124,72 + 1.167,82 = 2.292,54, the dispute-cost shares of the two instances.
        assertAmount("2292.54", kalk.getIvergl_s_sum());
        assertAmount("1329.80", kalk.getIvergl_v_sum());
        // 2.500 + 2.292,54 + 1.329,80 = 6.122,34.
        assertAmount("6122.34", kalk.getIvergl_aufwand_erloes_sum());
    }
}
