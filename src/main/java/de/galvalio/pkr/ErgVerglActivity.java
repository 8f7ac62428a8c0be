/*
 * Shows the settlement part of a calculation: it recomputes the calculation, fills the text views
 * with German-formatted euro amounts and lets the user switch the side, plaintiff (Kläger) or
 * defendant (Beklagter), which recomputes and redraws. Other buttons lead on to the details
 * screen, go back, open an info screen, or reset the calculation to defaults and start again. Each
 * push goes onto the stack of "tab_b_identifier" when tab index 1 is current and onto
 * "tab_c_identifier" otherwise. rechneAus must run before zeigAn, because zeigAn only reads the
 * sums it produces.
 */
package de.galvalio.pkr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class ErgVerglActivity extends BaseFragment {
    /**
     * The same calculation object is handed on to the next screens, so changes made here are seen
     * by them and by the screens already on the stack.
     */
    public PSprozKalk pSprozKalk;
    private RadioGroup rdgKlBkl;
    private Button btVglErgNext;
    private Button btVglErgBack;
    private ImageButton btVglErgInfo;
    private Button btBAngDel;
    private TextView txVglBetr;
    private TextView txVglStreitKost;
    private TextView txVerglKost;
    private TextView txVerglSumme;
    private TextView txAufwandErloes;
    private TextView txAufwandErloesSum;
    private TextView txAltKostRecht;
    private TextView tvKostAnt;

    public ErgVerglActivity(PSprozKalk pSpro) {
        pSprozKalk = pSpro;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ergvergl_activity, container, false);

        rdgKlBkl = (RadioGroup) view.findViewById(R.id.rdgKlBkl);
        btVglErgNext = (Button) view.findViewById(R.id.btVglErgNext);
        btVglErgBack = (Button) view.findViewById(R.id.btVglErgBack);
        btVglErgInfo = (ImageButton) view.findViewById(R.id.btVglErgInfo);


        txVglBetr = (TextView) view.findViewById(R.id.txVglBetr);
        txVglStreitKost = (TextView) view.findViewById(R.id.txVglStreitKost);
        txVerglKost = (TextView) view.findViewById(R.id.txVerglKost);
        txVerglSumme = (TextView) view.findViewById(R.id.txVerglSumme);
        txAufwandErloes = (TextView) view.findViewById(R.id.txAufwandErloes);
        txAufwandErloesSum = (TextView) view.findViewById(R.id.txAufwandErloesSum);
        txAltKostRecht = (TextView) view.findViewById(R.id.txAltKostRecht);
        tvKostAnt = (TextView) view.findViewById(R.id.tvKostAnt);

        // Computes the sums that zeigAn reads through the getIvergl_ getters.
        pSprozKalk.rechneAus();

        // Runs before the radio group listener is set, so checking the initial button here does
        // not trigger a second recompute.
        zeigAn();

        btBAngDel = (Button) view.findViewById(R.id.btBAngDel);
        // The reset changes the shared calculation in place: one party per side, each Rechweg 1,
        // both cost splits at 50 percent, the settlement for the plaintiff, title null and amounts
        // zero. A new start screen is then pushed on the current tab.
        btBAngDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Verlassen und alles auf 0 setzen
                pSprozKalk.setDetailAnsichtTyp(0);
                pSprozKalk.setProzTitel(null);
                pSprozKalk.setStreitWert(new BigDecimal(0));
                pSprozKalk.setVergleichKZ(0);
                pSprozKalk.setnKlager(1);
                pSprozKalk.setbKlagerMwSt(false);
                pSprozKalk.setnBeklagte(1);
                pSprozKalk.setbBeklagteMwSt(false);
                pSprozKalk.setnRechweg1(1);
                pSprozKalk.setnRechweg2(1);
                pSprozKalk.setnRechweg3(1);
                pSprozKalk.setnVergleichsBetragBeklagter(new BigDecimal(0));
                pSprozKalk.setbVergleichFuerKlager(true);
                pSprozKalk.setbVergleichKostenStreitGegeneineander(true);
                pSprozKalk.setnVergleichKostenStreitProzent(new BigDecimal(50));
                pSprozKalk.setbVergleichKostenVerglGegeneineander(true);
                pSprozKalk.setnVergleichKostenVerglProzent(new BigDecimal(50));


                if (mActivity.mTabHost.getCurrentTab() == 1) {
                    mActivity.pushFragments("tab_b_identifier", new BasisAngActivity(pSprozKalk), true, true);
                } else {
                    mActivity.pushFragments("tab_c_identifier", new GespeichertActivity(), true, true);
                }
            }
        });


        // When zeigAn calls check again with the button already checked, RadioGroup returns early,
        // so redrawing from inside this listener does not loop.
        rdgKlBkl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbKlaeger:
                        pSprozKalk.setbVergleichFuerKlager(true);
                        break;
                    case R.id.rbBeklagter:
                        pSprozKalk.setbVergleichFuerKlager(false);
                        break;
                    // Any other id leaves the flag as it was, but the calculation is still
                    // recomputed and redrawn.
                    default:
                        break;
                }


                pSprozKalk.rechneAus();
                zeigAn();

            }
        });

        btVglErgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches set the same view type and differ only in which tab's stack gets
                // the DetailsActivity for this calculation.
                if (mActivity.mTabHost.getCurrentTab() == 1) {
                    pSprozKalk.setDetailAnsichtTyp(100); // Kostenaufstellung
                    mActivity.pushFragments("tab_b_identifier", new DetailsActivity(pSprozKalk), true, true);
                } else {
                    pSprozKalk.setDetailAnsichtTyp(100); // Kostenaufstellung
                    mActivity.pushFragments("tab_c_identifier", new DetailsActivity(pSprozKalk), true, true);
                }
            }
        });

        btVglErgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.popFragments();
            }
        });

        btVglErgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushed onto the stack of the tab currently shown, as on the other screens.
                mActivity.pushFragments(mActivity.mTabHost.getCurrentTab() == 1 ? "tab_b_identifier" : "tab_c_identifier",
                        new InfoVerglErgActivity(), true, true);
            }
        });


        return view;
    }

    public void zeigAn() {
        // Sets the view type again on every redraw, so it stays 100 even after a recompute.
        pSprozKalk.setDetailAnsichtTyp(100);// Kostenaufstellung

        // The checked button and both labels follow the flag, so the view also matches a
        // calculation loaded with the defendant side.
        if (pSprozKalk.getbVergleichFuerKlager() == true) {
            rdgKlBkl.check(R.id.rbKlaeger);
            txAufwandErloes.setText("Reinerlös Kläger:");
            tvKostAnt.setText("Kostenanteile für Kläger");
        } else {
            rdgKlBkl.check(R.id.rbBeklagter);
            txAufwandErloes.setText("Aufwand Beklagter:");
            tvKostAnt.setText("Kostenanteile für Beklagten");
        }

        // Vergleichsangebot
        txVglBetr.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(
                pSprozKalk.getnVergleichsBetragBeklagter()));

        // - Verteilung streitbezogener Kosten
        txVglStreitKost
                .setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(
                        pSprozKalk.getIvergl_s_sum()));

        // - Verteilung Vergleichskosten
        txVerglKost.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(
                pSprozKalk.getIvergl_v_sum()));

        // - Summe der Kostenanteile
        txVerglSumme.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(
                pSprozKalk.getIvergl_sum()));

        // - Realisierbares Vergleichsangebot:
        txAufwandErloesSum.setText(NumberFormat.getCurrencyInstance(
                Locale.GERMANY).format(pSprozKalk.getIvergl_aufwand_erloes_sum()));

        // Hinweis je nach gewählten Rechtswegen ein- oder ausblenden
        if ((pSprozKalk.getnRechweg1() != 0 && pSprozKalk.getnRechweg2() != 0)
                || (pSprozKalk.getnRechweg1() == 0
                && pSprozKalk.getnRechweg2() == 0 && pSprozKalk
                .getnRechweg2() == 0)) {
            // The hint is hidden when Rechweg1 and Rechweg2 are both non-zero or both zero, and
            // shown when exactly one is zero; for example 1 and 0 shows it.
            txAltKostRecht.setVisibility(View.GONE);

        } else {
            txAltKostRecht.setVisibility(View.VISIBLE);
        }

    }

}
