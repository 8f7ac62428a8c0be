/*
 * Shows three linked check boxes for one calculation object and writes them into its three
 * nRechweg values, with 1 for a checked box and 21 for an unchecked one. onCreateView sets all
 * three values to 21, runs rechneAus and copies the values into the boxes through zeigAn when
 * rechneAus returns true. The box listeners then keep the values current with each click. The
 * boxes form a chain: ckRev requires ckBeru, which requires ckErsIns. Next and Back call save()
 * again before navigating: Next pushes a follow-up screen onto the current tab's stack, and Back
 * hands the calculation to the activity and pops.
 */
package de.galvalio.pkr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

public class KostRMoGActivity extends BaseFragment {

    private Button btKRGNext;
    private Button btKRGBack;
    private ImageButton btKRGInfo;
    private CheckBox ckErsIns;
    private CheckBox ckBeru;
    private CheckBox ckRev;

    /**
     * The activity's swipe handling also reads this field to build the next screen.
     */
    public PSprozKalk pSprozKalk;

    public KostRMoGActivity(PSprozKalk sp) {
        pSprozKalk = sp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kostrmog_activity, container, false);

        pSprozKalk.rechneAus();

        ckErsIns = (CheckBox) v.findViewById(R.id.ckErsIns);
        ckBeru = (CheckBox) v.findViewById(R.id.ckBeru);
        ckRev = (CheckBox) v.findViewById(R.id.ckRev);

        // All three values start at 21 (unchecked) each time the view is built, before zeigAn
        // reads them.
        pSprozKalk.setnRechweg1(21);
        pSprozKalk.setnRechweg2(21);
        pSprozKalk.setnRechweg3(21);

        if (pSprozKalk.rechneAus()) zeigAn();

        // setChecked does not raise click events, so each listener sets the dependent values
        // itself instead of relying on the other boxes' listeners. Checking ckRev checks the two
        // lower boxes and sets all three values to 1; unchecking it resets only the third value.
        ckRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckRev.isChecked()) {
                    ckBeru.setChecked(true);
                    ckErsIns.setChecked(true);
                    pSprozKalk.setnRechweg1(1);
                    pSprozKalk.setnRechweg2(1);
                    pSprozKalk.setnRechweg3(1);
                } else {
                    pSprozKalk.setnRechweg3(21);
                }
            }
        });

        // Checking ckBeru forces ckErsIns on and sets the first two values to 1. Unchecking it
        // also clears ckRev, so a third value of 1 falls back to 21.
        ckBeru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckBeru.isChecked()) {
                    ckErsIns.setChecked(true);
                    pSprozKalk.setnRechweg1(1);
                    pSprozKalk.setnRechweg2(1);
                } else {
                    ckRev.setChecked(false);
                    pSprozKalk.setnRechweg2(21);
                    if  (pSprozKalk.getnRechweg3() == 1) pSprozKalk.setnRechweg3(21);
                }
            }
        });

        // Unchecking ckErsIns clears both higher boxes; either of the other two values still at 1
        // returns to 21, while values other than 1 are left alone.
        ckErsIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckErsIns.isChecked()) {
                    pSprozKalk.setnRechweg1(1);
                } else {
                    ckBeru.setChecked(false);
                    ckRev.setChecked(false);
                    pSprozKalk.setnRechweg1(21);
                    if (pSprozKalk.getnRechweg2() == 1) pSprozKalk.setnRechweg2(21);
                    if (pSprozKalk.getnRechweg3() == 1) pSprozKalk.setnRechweg3(21);
                }
            }
        });


        btKRGNext = (Button) v.findViewById(R.id.btKRGNext);
        btKRGNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();

                // Tab index 1 is the second tab added, "tab_b_identifier"; from any other tab the
                // screen is pushed onto the "tab_c_identifier" stack.
                if (mActivity.mTabHost.getCurrentTab() == 1) {
                    // The result screen is chosen only when the first two values are both 0;
                    // otherwise ZusatzGebActivity comes next.
                    if (pSprozKalk.getnRechweg1() == 0 && pSprozKalk.getnRechweg2() == 0) {
                        mActivity.pushFragments("tab_b_identifier",
                                new ErgebnisActivity(pSprozKalk), true, true);
                    } else {
                        mActivity.pushFragments("tab_b_identifier",
                                new ZusatzGebActivity(pSprozKalk), true, true);
                    }
                } else {
                    if (pSprozKalk.getnRechweg1() == 0 && pSprozKalk.getnRechweg2() == 0) {
                        mActivity.pushFragments("tab_c_identifier",
                                new ErgebnisActivity(pSprozKalk), true, true);
                    } else {
                        mActivity.pushFragments("tab_c_identifier",
                                new ZusatzGebActivity(pSprozKalk), true, true);
                    }
                }
            }
        });

        btKRGInfo = (ImageButton) v.findViewById(R.id.btKRGInfo);
        btKRGInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.mTabHost.getCurrentTab() == 1) {
                    mActivity.pushFragments("tab_b_identifier",
                            new InfoKostRMoGActivity(), true, true);
                } else {
                    mActivity.pushFragments("tab_c_identifier",
                            new InfoKostRMoGActivity(), true, true);
                }
            }
        });

        btKRGBack = (Button) v.findViewById(R.id.btKRGBack);
        btKRGBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();

                // Hands the edited calculation back to the activity's main field before popping
                // back.
                mActivity.MainPSprozKalk = pSprozKalk;
                mActivity.popFragments();
            }
        });


        return v;
    }

    /**
     * Replays the box states in chain order, so a later checked box overwrites an earlier 21 with
     * 1. Example: only ckErsIns checked gives 1, 21, 21; all three checked gives 1, 1, 1.
     */
    public void save() {
        if (ckErsIns.isChecked()) {
            pSprozKalk.setnRechweg1(1);
        } else {
            pSprozKalk.setnRechweg1(21);
            if (pSprozKalk.getnRechweg2() == 1) pSprozKalk.setnRechweg2(21);
            if (pSprozKalk.getnRechweg3() == 1) pSprozKalk.setnRechweg3(21);
        }

        if (ckBeru.isChecked()) {
            pSprozKalk.setnRechweg1(1);
            pSprozKalk.setnRechweg2(1);
        } else {
            pSprozKalk.setnRechweg2(21);
            if  (pSprozKalk.getnRechweg3() == 1) pSprozKalk.setnRechweg3(21);
        }

        if (ckRev.isChecked()) {
            pSprozKalk.setnRechweg1(1);
            pSprozKalk.setnRechweg2(1);
            pSprozKalk.setnRechweg3(1);
        } else {
            pSprozKalk.setnRechweg3(21);
        }
    }

    /**
     * Copies the values into the boxes: 1 checks a box and 21 unchecks it, while 0, 3 and unlisted
     * values leave it as it is. The value 2 unchecks the first two boxes but leaves ckRev
     * unchanged.
     */
    public void zeigAn() {

        switch (pSprozKalk.getnRechweg1()) {
            case 0: break;
            case 1: ckErsIns.setChecked(true); break;
            case 2: ckErsIns.setChecked(false); break;
            case 21: ckErsIns.setChecked(false); break;
            case 3: break;
        }
        switch (pSprozKalk.getnRechweg2()) {
            case 0: break;
            case 1: ckBeru.setChecked(true); break;
            case 2: ckBeru.setChecked(false); break;
            case 21: ckBeru.setChecked(false); break;
            case 3: break;
        }
        switch (pSprozKalk.getnRechweg3()) {
            case 0: break;
            case 1: ckRev.setChecked(true); break;
            case 2: break;
            case 21: ckRev.setChecked(false); break;
            case 3: break;
        }
    }
}
