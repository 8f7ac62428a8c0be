/*
 * A screen fragment where the user sets two extra fee options with checkboxes. zeigAn writes the
 * checkbox states into the shared PSprozKalk object, both right after the view is built and again
 * when Next is pressed. Next then pushes a result screen that receives the same object, so it sees
 * these values. Navigation goes onto the "tab_b_identifier" stack when tab 1 is current, and onto
 * "tab_c_identifier" otherwise.
 */
package de.galvalio.pkr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

public class ZusatzGebActivity extends BaseFragment {
	
	private CheckBox ckIntz;
	private CheckBox ckBer;
	private TextView txErIn;
	private Button btZgbNext;
	private Button btZgbBack;
	private ImageButton btZgbInfo;
	public PSprozKalk pSprozKalk;
	
	
	public ZusatzGebActivity(PSprozKalk pSprozKalk){
		this.pSprozKalk = pSprozKalk;
	}	
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v  = inflater.inflate(R.layout.zusatzgbr_activity, container, false);
		// rechneAus runs before zeigAn, so zeigAn's check of getnRechweg1 reads the object after
		// this recalculation.
		pSprozKalk.rechneAus();
		
		btZgbNext = (Button) v.findViewById(R.id.btZgbNext);
		txErIn = (TextView) v.findViewById(R.id.txErIn);
		ckIntz = (CheckBox) v.findViewById(R.id.ckIntz);
		ckBer = (CheckBox) v.findViewById(R.id.ckBer);
		// Syncs the initial checkbox states into pSprozKalk at once, so its values match the
		// screen even if Next is never pressed.
		zeigAn();
			
		btZgbNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Reads the boxes again, since the user may have toggled them after the view was
				// built.
				zeigAn();
				// Only tab index 1 uses the "tab_b" stack, and every other tab index uses "tab_c".
				if (mActivity.mTabHost.getCurrentTab() == 1) {
				mActivity.pushFragments("tab_b_identifier", new ErgebnisActivity(pSprozKalk),true, true);
				}
				else {
				mActivity.pushFragments("tab_c_identifier", new ErgebnisActivity(pSprozKalk),true, true);
				}
			}		
		});
		
		btZgbInfo = (ImageButton) v.findViewById(R.id.btZgbInfo);
		btZgbInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (mActivity.mTabHost.getCurrentTab() == 1)
				mActivity.pushFragments("tab_b_identifier", new InfoZusatzGebActivity(),true, true);
				else
				mActivity.pushFragments("tab_c_identifier", new InfoZusatzGebActivity(),true, true);				
			}		
		});
		
		btZgbBack = (Button) v.findViewById(R.id.btZgbBack);
		btZgbBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				mActivity.popFragments();
			}		
		});
		
		return v;
	}
	
	public void zeigAn(){
		// When getnRechweg1 is 0, the first box is hidden and the text explains why, and
		// Zusatzgeb1 is left as it was rather than reset to 0.
		if (pSprozKalk.getnRechweg1() == 0) {
			txErIn.setText("Nicht möglich (altes Kostenrecht)");
			ckIntz.setVisibility(View.GONE);	
		} else {
			if (ckIntz.isChecked()) {
				pSprozKalk.setZusatzgeb1(1);
			}
			else {
				pSprozKalk.setZusatzgeb1(0);
			}
		}
		// Zusatzgeb2 does not depend on Rechweg1: it is 1 when the box is checked and 0 otherwise.
		if (ckBer.isChecked()) {
			pSprozKalk.setZusatzgeb2(1);	
		} else {
			pSprozKalk.setZusatzgeb2(0);
		}

	}
}
