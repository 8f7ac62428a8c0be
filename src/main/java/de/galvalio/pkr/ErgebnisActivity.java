/*
 * Shows the cost result for the PSprozKalk handed to the constructor and lets the user pick how
 * many instances it covers. onCreateView reads the model's VergleichKZ to check a radio button and
 * show or hide the Berufung and Revision rows and the Vergleich button, then calls zeigAn. zeigAn
 * writes the choice back, runs rechneAus and shows the sums as euro amounts. Every button pushes a
 * follow-up screen onto the tab_b stack when tab index 1 is current and onto tab_c otherwise; the
 * reset button first puts the shared model back to defaults.
 */
package de.galvalio.pkr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class ErgebnisActivity extends BaseFragment{

	/**
	 * Each screen pushed from here gets this same instance, so they share its state with this
	 * screen.
	 */
	public PSprozKalk pSprozKalk;
	private Button btErgBack, btErgNext, btVerglBr, btBAngDel;

	private RelativeLayout lyBerufung, lyRevision;
	private TextView txStreitwert, txErsteInstanz, txBerufung, txRevision, txSumme, txInfo1, txInfo2, txInfo3;
	private RadioGroup rdGrp;
	private ImageButton btErgInfo;
	/**
	 * Instance choice: 0 for rbNoInstanz, 1 for rbErsteInstanz, 2 for rbBerufung; zeigAn stores it
	 * in the model as VergleichKZ.
	 */
	private Integer iInstanz;
	
	public ErgebnisActivity(PSprozKalk gespProzess) {
		this.pSprozKalk = gespProzess;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ergebnis_activity, container, false);
		lyBerufung = (RelativeLayout) v.findViewById(R.id.lyBerufung);
		lyRevision = (RelativeLayout) v.findViewById(R.id.lyRevision);
		txStreitwert = (TextView) v.findViewById(R.id.txStreitwert);
		txErsteInstanz = (TextView) v.findViewById(R.id.txErsteInstanz);
		txBerufung = (TextView) v.findViewById(R.id.txBerufung);
		txRevision = (TextView) v.findViewById(R.id.txRevision);
		txSumme = (TextView) v.findViewById(R.id.txSumme);
		txInfo1 = (TextView) v.findViewById(R.id.txInfo1);
		txInfo2 = (TextView) v.findViewById(R.id.txInfo2);
		txInfo3 = (TextView) v.findViewById(R.id.txInfo3);
		rdGrp = (RadioGroup) v.findViewById(R.id.radioGrp);
		btVerglBr = (Button) v.findViewById(R.id.btVerglBr);
		btBAngDel = (Button) v.findViewById(R.id.btBAngDel);

		
		// A stored value outside 0 to 2 matches no case below, so no button is checked and both
		// rows keep the visibility from the layout. DetailAnsichtTyp is set back to 0 every time
		// this view is built.
		iInstanz = pSprozKalk.getVergleichKZ();
		pSprozKalk.setDetailAnsichtTyp(0);
		switch (iInstanz) {
			case 0: 		
				// check() runs before the listener is attached, so it fires no callback; that is
				// why zeigAn is called explicitly afterwards.
				rdGrp.check(R.id.rbNoInstanz);
				lyBerufung.setVisibility(View.VISIBLE);
				lyRevision.setVisibility(View.VISIBLE);
				btVerglBr.setVisibility(View.GONE);
			break;
			
			case 1: 
				rdGrp.check(R.id.rbErsteInstanz);
				lyBerufung.setVisibility(View.GONE);
				lyRevision.setVisibility(View.GONE);
				btVerglBr.setVisibility(View.VISIBLE);
			break;
			
			case 2: 
				rdGrp.check(R.id.rbBerufung);
				lyBerufung.setVisibility(View.VISIBLE);
				lyRevision.setVisibility(View.GONE);
				btVerglBr.setVisibility(View.VISIBLE);
			break;
		}
		
		zeigAn();
		rdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the rbNoInstanz branch resets DetailAnsichtTyp; the other two keep the
				// model's current value. Each branch repeats the visibility used in onCreateView,
				// and zeigAn then recomputes with the new choice.
				switch(checkedId) {
					case R.id.rbNoInstanz:
						lyBerufung.setVisibility(View.VISIBLE);
						lyRevision.setVisibility(View.VISIBLE);
						btVerglBr.setVisibility(View.GONE);
						iInstanz = 0;
						pSprozKalk.setDetailAnsichtTyp(0);
						break;
					case R.id.rbErsteInstanz: 
						lyBerufung.setVisibility(View.GONE);
						lyRevision.setVisibility(View.GONE);
						btVerglBr.setVisibility(View.VISIBLE);
						iInstanz = 1;
						break;
					case R.id.rbBerufung: 
						lyBerufung.setVisibility(View.VISIBLE);
						lyRevision.setVisibility(View.GONE);
						btVerglBr.setVisibility(View.VISIBLE);
						iInstanz = 2;
						break;
				}
				zeigAn();
			}
		});
		
		btBAngDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restores the input fields to fixed defaults: null title, zero Streitwert and
				// Vergleich amount, one party on each side without MwSt, every Rechweg at 1, and
				// 50 percent for both cost splits.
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
				// On tab index 1 a new input screen is opened with the reset model; from any other
				// tab the saved list is shown instead.
				if (mActivity.mTabHost.getCurrentTab() == 1) {
					mActivity.pushFragments("tab_b_identifier", new BasisAngActivity(pSprozKalk), true, true);
				} else {
					mActivity.pushFragments("tab_c_identifier", new GespeichertActivity(), true, true);
				}
	        }
	    });
		
		btErgNext = (Button) v.findViewById(R.id.btErgNext);
		btErgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mActivity.mTabHost.getCurrentTab() == 1) {
					mActivity.pushFragments("tab_b_identifier", new DetailsActivity(pSprozKalk), true, true);
				} else {
					mActivity.pushFragments("tab_c_identifier", new DetailsActivity(pSprozKalk), true, true);
				}
	        }
	    });
		
		btErgInfo = (ImageButton) v.findViewById(R.id.btErgInfo);
		btErgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mActivity.mTabHost.getCurrentTab() == 1) {
					mActivity.pushFragments("tab_b_identifier", new InfoErgebnisActivity(), true, true);
				} else {
					mActivity.pushFragments("tab_c_identifier", new InfoErgebnisActivity(), true, true);
				}
	        }
	    });
		
		btErgBack = (Button) v.findViewById(R.id.btErgBack);
		// The label only depends on the tab and on whether both Zusatzgeb values are 0; the click
		// handler below pops the top fragment in every case.
		if (mActivity.mTabHost.getCurrentTab() == 1) {
			if (pSprozKalk.getZusatzgeb1() == 0 && pSprozKalk.getZusatzgeb2() == 0) {
				btErgBack.setText("2. KostRMoG");
			} else {
				btErgBack.setText("Zusatzgebühr");
			}
		} else {
			btErgBack.setText("Gespeichertes");
		}
		btErgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.popFragments();
	        }
	    });
		
		btVerglBr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mActivity.mTabHost.getCurrentTab() == 1) {
					mActivity.pushFragments("tab_b_identifier", new VergleichsErfActivity(pSprozKalk), true, true);
				} else {
					mActivity.pushFragments("tab_c_identifier", new VergleichsErfActivity(pSprozKalk), true, true);
				}
	        }
	    });

		return v;
	}

	
	/**
	 * Recomputes and redraws the figures; called once on creation and after each radio change.
	 */
	public void zeigAn() {
		// hier Berechnung durchführen
		pSprozKalk.setVergleichKZ(iInstanz);
		pSprozKalk.rechneAus();

		// Each Rechweg value picks one of two fixed labels: 1 gives the "vor" text, any other
		// value the "ab" text.
		if (pSprozKalk.getnRechweg1() == 1) {
			txInfo1.setText("(RVG/GKG vor 1.1.2021)");			
		} else {
			txInfo1.setText("(RVG/GKG ab 1.1.2021)");
		}
		if (pSprozKalk.getnRechweg2() == 1) {
			txInfo2.setText("(RVG/GKG vor 1.1.2021)");			
		} else {
			txInfo2.setText("(RVG/GKG ab 1.1.2021)");
		}
		if (pSprozKalk.getnRechweg3() == 1) {
			txInfo3.setText("(RVG/GKG vor 1.1.2021)");			
		} else {
			txInfo3.setText("(RVG/GKG ab 1.1.2021)");
		}
		
		// German currency format, e.g. 1234.5 is shown as "1.234,50 €".
		txStreitwert.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getStreitWert()));
		txErsteInstanz.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getI1_sum()));
		txBerufung.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getI2_sum()));
		txRevision.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getI3_sum()));
		txSumme.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getS_sum()));
		
	}
	
}
