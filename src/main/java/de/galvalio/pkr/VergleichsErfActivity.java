/*
 * Fragment screen that collects the settlement inputs of a cost calculation: the settlement
 * amount, two checkboxes, and a percent field for each checkbox whose row shows only while that
 * box is unchecked. The inputs are copied into the shared PSprozKalk model before the result
 * screen is pushed. On creation the model's values are shown if pSprozKalk.rechneAus() returns
 * true. Each later edit goes through formatEditText, which parses the amount field into the shared
 * field parsed and rewrites it as German currency text. berechneAutoQuote, zeigAutoQuote,
 * saveToProzKalk and erfassungOK all read parsed, so formatEditText must run before them for their
 * results to match the field. Holding a plus or minus button repeats steps through Runnables
 * posted to one Handler.
 */
package de.galvalio.pkr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class VergleichsErfActivity extends BaseFragment {

    /**
     * Model read by zeigAn and written by saveToProzKalk; the same instance is passed to
     * ErgVerglActivity in weiter.
     */
    private PSprozKalk pSprozKalk;
    private View view;
    private Button btStreitProzMinus, btStreitProzPlus, btVergleichProzMinus, btVergleichProzPlus, btVerglNext, btVerglBack, btVerglDel;
    private EditText txStreitProz, txVergleichProz, txVergleichsbetrag;
    private CheckBox ckStreit, ckVergleich;
    /**
     * Last result of berechneAutoQuote, a whole percent of 0 or more, reset to 0 in each
     * onCreateView. zeigAutoQuote disables an auto-quote button while its percent field already
     * equals it.
     */
    private int autoQuote;
    private Button btStreitAutoQuote, btVergleichAutoQuote;
    private ImageButton btVerglInfo;
    /**
     * Delay between repeated steps while a plus or minus button is held down.
     */
    private static final int INTERVAL = 500; //milliseconds
    /**
     * Bounds of the stepper cycle used by countUP and countDown. values is their scratch copy of
     * the field being stepped, so its initial 50 is overwritten before any use.
     */
    private int uprange = 100, downrange = 1, values = 50;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. All
     * four repeat Runnables are posted to this one instance, so removeCallbacks must target it to
     * stop them.
     */
    private Handler handler = new Handler();
    private RelativeLayout lyStreitProz, lyVerglProz;
    /**
     * Amount from the last formatEditText call, which resets it to 0 first; erfassungOK can also
     * overwrite it with the Streitwert. If the field changed after the last formatEditText call,
     * readers see the older value.
     */
    double parsed;


    /**
     * The model is kept by reference, so values written through saveToProzKalk are seen by every
     * other holder of the same instance.
     */
    public VergleichsErfActivity(PSprozKalk pSprozKalk) {
        this.pSprozKalk = pSprozKalk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.vergleichserf_activity, container, false);


        btVerglInfo = view.findViewById(R.id.btVerglInfo);
        btVerglDel = view.findViewById(R.id.btVerglDel);
        btVerglNext = view.findViewById(R.id.btVerglNext);
        btVerglBack = view.findViewById(R.id.btVerglBack);
        btStreitProzMinus = view.findViewById(R.id.btStreitProzMinus);
        btStreitProzPlus = view.findViewById(R.id.btStreitProzPlus);
        btVergleichProzMinus = view.findViewById(R.id.btVergleichProzMinus);
        btVergleichProzPlus = view.findViewById(R.id.btVergleichProzPlus);
        txVergleichProz = view.findViewById(R.id.txVergleichProz);
        txStreitProz = view.findViewById(R.id.txStreitProz);
        txVergleichsbetrag = view.findViewById(R.id.txVergleichsbetrag);
        ckStreit = view.findViewById(R.id.ckStreit);
        ckVergleich = view.findViewById(R.id.ckVergleich);
        btStreitAutoQuote = view.findViewById(R.id.btStreitAutoQuote);
        btVergleichAutoQuote = view.findViewById(R.id.btVergleichAutoQuote);
        lyStreitProz = view.findViewById(R.id.lyStreitProz);
        lyVerglProz = view.findViewById(R.id.lyVerglProz);

        autoQuote = 0;

        // Stored values are copied into the views only when rechneAus() returns true; otherwise
        // the views keep what the layout defines. This runs before the filters below are
        // installed.
        if (pSprozKalk.rechneAus()) {
            zeigAn();
        }

        // Both percent fields accept only edits whose resulting text is a whole number from 0 to
        // 100; see InputFilterMinMax.
        txVergleichProz.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        txStreitProz.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        // Replaces the amount field's key handling so only digits, '-', '.', ',' and the locale's
        // decimal separator can be typed.
        DecimalKeyListener listener = new DecimalKeyListener();
        txVergleichsbetrag.setKeyListener(listener);

        ckStreit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The amount is parsed and the model saved before the views are refreshed, so
                // zeigAn redisplays the values just entered.
                hideKeyboard();
                formatEditText(txVergleichsbetrag);
                saveToProzKalk();
                zeigAutoQuote();
                zeigAn();
            }
        });

        // Same sequence as the ckStreit handler. zeigAn ends with setCk, which shows or hides each
        // percent row for the new checkbox state.
        ckVergleich.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                formatEditText(txVergleichsbetrag);
                saveToProzKalk();
                zeigAutoQuote();
                zeigAn();
            }
        });

        btStreitProzPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                zeigAutoQuote();
                countUP(txStreitProz);
            }
        });

        // Holding the button steps once at once and then every INTERVAL until ACTION_UP or
        // ACTION_CANCEL removes the repeat. Returning true consumes the touch, so the click
        // listener does not step a second time.
        btStreitProzPlus.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int value = motionEvent.getAction();
                if (value == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    zeigAutoQuote();
                    StreitProzAnzIncRun.run();
                } else if (value == MotionEvent.ACTION_UP || value == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(StreitProzAnzIncRun);
                }
                return true;
            }
        });

        btStreitProzMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                zeigAutoQuote();
                countDown(txStreitProz);
            }
        });

        // Same hold-to-repeat scheme as the plus button, stepping down with StreitProzDecRun.
        btStreitProzMinus.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int value = motionEvent.getAction();
                if (value == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    zeigAutoQuote();
                    StreitProzDecRun.run();
                } else if (value == MotionEvent.ACTION_UP || value == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(StreitProzDecRun);
                }
                return true;
            }
        });

        btVergleichProzPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                zeigAutoQuote();
                countUP(txVergleichProz);
            }
        });

        // The Vergleich steppers repeat this pattern with their own Runnables, and each ACTION_UP
        // or ACTION_CANCEL removes only the Runnable its own button started.
        btVergleichProzPlus.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int value = motionEvent.getAction();
                if (value == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    zeigAutoQuote();
                    VergleichProzIncRun.run();
                } else if (value == MotionEvent.ACTION_UP || value == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(VergleichProzIncRun);
                }
                return true;
            }
        });

        btVergleichProzMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                zeigAutoQuote();
                countDown(txVergleichProz);
            }
        });

        btVergleichProzMinus.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int value = motionEvent.getAction();
                if (value == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    zeigAutoQuote();
                    VergleichProzDecRun.run();
                } else if (value == MotionEvent.ACTION_UP || value == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(VergleichProzDecRun);
                }
                return true;
            }
        });

        // Writes the rounded quote into the percent field, so the following zeigAutoQuote finds
        // the field equal to autoQuote and disables this button. berechneAutoQuote uses parsed
        // from the previous formatEditText call, since formatEditText runs here only afterwards.
        btStreitAutoQuote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                berechneAutoQuote();
                txStreitProz.setText(autoQuote + "");
                zeigAutoQuote();

                formatEditText(txVergleichsbetrag);
            }
        });

        btVergleichAutoQuote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                berechneAutoQuote();
                txVergleichProz.setText(autoQuote + "");
                zeigAutoQuote();

                formatEditText(txVergleichsbetrag);
            }
        });

        btVerglInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                // Tab index 1 pushes onto the "tab_b_identifier" stack and any other tab onto
                // "tab_c_identifier"; weiter makes the same choice.
                if (mActivity.mTabHost.getCurrentTab() == 1) {
                    zeigAutoQuote();
                    mActivity.pushFragments("tab_b_identifier", new InfoVerglErfActivity(), true,
                            true);
                } else {
                    zeigAutoQuote();
                    mActivity.pushFragments("tab_c_identifier", new InfoVerglErfActivity(), true,
                            true);
                }
            }
        });

        // Moves the caret to the end when the amount field gains focus and hides it when focus
        // leaves, so typing appends to the formatted text.
        txVergleichsbetrag.setFocusableInTouchMode(true);
        txVergleichsbetrag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    txVergleichsbetrag.setCursorVisible(true);
                    txVergleichsbetrag.setSelection(txVergleichsbetrag.getText().length());
                } else {
                    txVergleichsbetrag.setCursorVisible(false);
                }
            }
        });

        // Returning false lets the EditText still process the touch itself; on ACTION_UP the caret
        // is also sent to the end.
        txVergleichsbetrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    txVergleichsbetrag.setCursorVisible(true);
                    txVergleichsbetrag.setSelection(txVergleichsbetrag.getText().length());
                }
                return false;
            }
        });

        // Touching a percent field refreshes the auto-quote buttons. Returning false keeps normal
        // focus and editing.
        txStreitProz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    zeigAutoQuote();
                }
                return false;
            }
        });

        txVergleichProz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    zeigAutoQuote();
                }
                return false;
            }
        });

        // Returning true consumes only the Done action; other actions fall through to default
        // handling.
        txStreitProz.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    zeigAutoQuote();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        txVergleichProz.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    zeigAutoQuote();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // On Done the order matters: formatEditText refreshes parsed, berechneAutoQuote derives
        // the quote from it, and zeigAutoQuote then compares each percent field with that new
        // quote.
        txVergleichsbetrag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    formatEditText(txVergleichsbetrag);
                    hideKeyboard();
                    txVergleichsbetrag.setCursorVisible(false);
                    berechneAutoQuote();
                    zeigAutoQuote();
                    handled = true;
                }
                return handled;
            }
        });

        // Resets the views only. setChecked does not fire the checkbox click listeners, so nothing
        // is saved to pSprozKalk, and parsed keeps its old value until formatEditText runs again.
        // setCk then hides both percent rows.
        btVerglDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txVergleichsbetrag.setText("");
                txStreitProz.setText("50");
                txVergleichProz.setText("50");
                ckStreit.setChecked(true);
                ckVergleich.setChecked(true);
                zeigAutoQuote();
                setCk();
            }
        });

        btVerglNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                weiter();
            }
        });

        btVerglBack.setText("Kosten");
        btVerglBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                mActivity.popFragments();
            }
        });

        return view;
    }

    /**
     * Parses the amount first so that erfassungOK checks, and possibly clamps, the current value.
     * Only when the checks pass is the model written, the views redrawn from it and the result
     * screen pushed with the same pSprozKalk. A failed check leaves the screen open with an alert.
     */
    public void weiter() {
        formatEditText(txVergleichsbetrag);
        hideKeyboard();
        txVergleichsbetrag.setCursorVisible(false);
        if (erfassungOK()) {
            zeigAutoQuote();
            saveToProzKalk();
            zeigAn();
            if (mActivity.mTabHost.getCurrentTab() == 1) {
                mActivity.pushFragments("tab_b_identifier", new ErgVerglActivity(pSprozKalk), true,
                        true);
            } else {
                mActivity.pushFragments("tab_c_identifier", new ErgVerglActivity(pSprozKalk), true,
                        true);
            }
        }
    }

    /**
     * Reposts itself every INTERVAL. It only stops when the matching ACTION_UP or ACTION_CANCEL
     * removes it from handler.
     */
    private Runnable StreitProzAnzIncRun = new Runnable() {
        @Override
        public void run() {
            countUP(txStreitProz);
            handler.postDelayed(this, INTERVAL);
        }
    };

    private Runnable StreitProzDecRun = new Runnable() {
        @Override
        public void run() {
            countDown(txStreitProz);
            handler.postDelayed(this, INTERVAL);
        }
    };

    private Runnable VergleichProzIncRun = new Runnable() {
        @Override
        public void run() {
            countUP(txVergleichProz);
            handler.postDelayed(this, INTERVAL);
        }
    };

    private Runnable VergleichProzDecRun = new Runnable() {
        @Override
        public void run() {
            countDown(txVergleichProz);
            handler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * Steps a percent field up by one within downrange..uprange, wrapping 100 to 1. An empty field
     * is first set to "1" and then stepped, so it shows 2. A value outside the range, such as 0,
     * which the filter allows, is left as it is.
     */
    public void countUP(EditText editText) {
        if (editText.getText().toString().equals("")) {
            editText.setText("1");
        }
        values = Integer.parseInt(editText.getText().toString());
        if (values >= downrange && values <= uprange) {
            values = values + 1;
            if (values > uprange) {
                values = downrange;
            }
            editText.setText(values + "");
        }
    }

    /**
     * Steps down by one and wraps below downrange to uprange: 50 gives 49 and 1 gives 100. An
     * empty field becomes "1" and then 100. A 0 is not decremented but is still below downrange,
     * so it also becomes 100.
     */
    public void countDown(EditText editText) {
        if (editText.getText().toString().equals("")) {
            editText.setText("1");
        }
        values = Integer.parseInt(editText.getText().toString());
        if (values >= downrange && values <= uprange) {
            values = values - 1;
        }
        if (values < downrange) {
            values = uprange;
        }
        editText.setText(values + "");
    }

    /**
     * Turns the amount field's caret and focusability on or off together; focus is requested only
     * when turning them on.
     */
    public void setEditTextFocus(boolean isFocused) {
        txVergleichsbetrag.setCursorVisible(isFocused);
        txVergleichsbetrag.setFocusable(isFocused);
        txVergleichsbetrag.setFocusableInTouchMode(isFocused);
        if (isFocused) {
            txVergleichsbetrag.requestFocus();
        }
    }

    /**
     * intValue() truncates, so a stored amount under 1, such as 0.50, leaves the amount field
     * unchanged. formatEditText then sets parsed and the currency text.
     */
    public void zeigAn() {
        if (pSprozKalk.getnVergleichsBetragBeklagter().intValue() > 0) {
            txVergleichsbetrag.setText(pSprozKalk.getnVergleichsBetragBeklagter().toString());
            formatEditText(txVergleichsbetrag);
        }
        if (pSprozKalk.getbVergleichKostenStreitGegeneineander()) {
            ckStreit.setChecked(true);
        } else {
            ckStreit.setChecked(false);
        }

        // setScale(0) without a rounding mode throws ArithmeticException if the stored percent has
        // a nonzero fraction.
        txStreitProz.setText(pSprozKalk.getnVergleichKostenStreitProzent().setScale(0).toString());

        if (pSprozKalk.getbVergleichKostenVerglGegeneineander()) {
            ckVergleich.setChecked(true);
        } else {
            ckVergleich.setChecked(false);
        }

        txVergleichProz.setText(pSprozKalk.getnVergleichKostenVerglProzent().setScale(0).toString());

        setCk();
        zeigAutoQuote();
    }

    /**
     * A checked box hides and disables its auto-quote button. An unchecked box shows it and
     * enables it only when the amount is nonzero and the percent differs from autoQuote; an empty
     * percent counts as 0. The formatEditText calls also rewrite the amount field and refresh
     * parsed, but only for an unchecked box.
     */
    public void zeigAutoQuote() {
        if (ckStreit.isChecked()) {
            btStreitAutoQuote.setVisibility(View.GONE);
            btStreitAutoQuote.setEnabled(false);
        } else {
            btStreitAutoQuote.setVisibility(View.VISIBLE);
            int Proz = txStreitProz.length() > 0 ? Integer.parseInt(txStreitProz.getText().toString()) : 0;
            formatEditText(txVergleichsbetrag);
            double betrag = txVergleichsbetrag.length() > 0 ? parsed : 0;
            if (Proz == autoQuote || betrag == 0) {
                btStreitAutoQuote.setEnabled(false);
            } else {
                btStreitAutoQuote.setEnabled(true);
            }
        }

        if (ckVergleich.isChecked()) {
            btVergleichAutoQuote.setVisibility(View.GONE);
            btVergleichAutoQuote.setEnabled(false);
        } else {
            btVergleichAutoQuote.setVisibility(View.VISIBLE);
            int Proz = txVergleichProz.length() > 0 ? Integer.parseInt(txVergleichProz.getText().toString()) : 0;
            formatEditText(txVergleichsbetrag);
            double betrag = txVergleichsbetrag.length() > 0 ? parsed : 0;
            if (Proz == autoQuote || betrag == 0) {
                btVergleichAutoQuote.setEnabled(false);
            } else {
                btVergleichAutoQuote.setEnabled(true);
            }
        }
    }

    /**
     * Quote = 100 × (1 − parsed / Streitwert), rounded half up by adding 0.5 before the int cast.
     * Example: Streitwert 10000 and parsed 3333 give 66.67, then 67.17, then 67. An amount above
     * the Streitwert gives a negative value, e.g. 12000 gives −20, then −19.5, then −19 after
     * truncation toward zero, which is clamped to 0. A zero Streitwert gives an infinite or NaN
     * quotient whose cast is Integer.MIN_VALUE or 0, so the result is again 0.
     */
    public void berechneAutoQuote() {
        double prozent = 100 * (1 - parsed / pSprozKalk.getStreitWert().doubleValue()); //Prozent = 100% * (1-Vergleich/Streitwert)
        autoQuote = (int) (prozent + 0.5); //Kaufmännisch runden
        if (autoQuote < 0) {
            autoQuote = 0;
        }
    }

    /**
     * new BigDecimal(double) holds the exact binary value, a long expansion near, for example,
     * 1234.56. setScale(2, HALF_UP) rounds it back to cents.
     */
    public void saveToProzKalk() {
        pSprozKalk.setnVergleichsBetragBeklagter(new BigDecimal(parsed).setScale(2, RoundingMode.HALF_UP));
        if (ckStreit.isChecked()) {
            pSprozKalk.setbVergleichKostenStreitGegeneineander(true);
        } else {
            pSprozKalk.setbVergleichKostenStreitGegeneineander(false);
        }
        // An empty percent field counts as 0, as in zeigAutoQuote.
        pSprozKalk.setnVergleichKostenStreitProzent(new BigDecimal(txStreitProz.length() > 0 ? txStreitProz.getText().toString() : "0"));

        if (ckVergleich.isChecked()) {
            pSprozKalk.setbVergleichKostenVerglGegeneineander(true);
        } else {
            pSprozKalk.setbVergleichKostenVerglGegeneineander(false);
        }
        pSprozKalk.setnVergleichKostenVerglProzent(new BigDecimal(txVergleichProz.length() > 0 ? txVergleichProz.getText().toString() : "0"));
    }

    /**
     * Parses the field into parsed and rewrites it as currency text: "1234,5" becomes 12345 / 10 =
     * 1234.5, shown as "1.234,50 €". Re-parsing that output splits on the comma, leaving "50 €",
     * whose two digits divide 123450 by 100, so repeated calls give the same value. An empty field
     * leaves parsed at 0 and the text unchanged.
     */
    public void formatEditText(EditText editText) {
        parsed = 0;
        if (editText.length() > 0) {
            String value = editText.getText().toString();
            String lastChar = value.substring(value.length() - 1);
            // no decimal part: plain number or one ending in a separator
            if ((!value.contains(",") && !value.contains(".")) || ",".equals(lastChar) || ".".equals(lastChar)) {
                try {
                    // Every non-digit, including '-', is dropped, so "12," parses as 12 and "-5"
                    // as 5. A lone "," leaves an empty string; the NumberFormatException is
                    // caught, parsed stays 0, and the field shows "0,00 €".
                    parsed = Double.parseDouble(value.replaceAll("[\\D]", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                String[] separated;

                // The comma wins when both separators appear, so "1.234,56" splits on the comma.
                // part1 still keeps the digits from both sides.
                if (value.contains(",")) {
                    separated = value.split("(,)");
                } else {
                    separated = value.split("(\\.)");
                }

                String part1 = value.replaceAll("[\\D]", "");
                try {
                    // Exactly one character after the first separator means tenths. Otherwise
                    // its digits give the decimals: "12,50 €" means hundredths, "12,500" thousandths.
                    if (separated[1].length() == 1) {
                        parsed = Double.parseDouble(part1) / 10;
                    } else {
                        parsed = Double.parseDouble(part1) / Math.pow(10, separated[1].replaceAll("[\\D]", "").length());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // German currency format uses dot grouping and two comma decimals. The replace removes
            // any U+0080 characters, and trim strips surrounding ASCII whitespace.
            String formatted = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(parsed);

            formatted = formatted.replaceAll("\u0080", "").trim();
            editText.setText(formatted);
        }
    }

    /**
     * Returns false after showing an alert when the amount field or the Streit percent field is
     * empty. An amount above the Streitwert is not rejected: parsed and the field are set to the
     * Streitwert and true is returned. show() does not wait for Ok, so weiter goes on with the
     * clamped value at once.
     */
    public boolean erfassungOK() {
        if (txVergleichsbetrag.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Geben Sie bitte einen gültigen Vergleichsbetrag an!");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
            return false;
        }

        if (txStreitProz.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Geben Sie bitte einen gültigen Anteil Kläger in Prozent an!");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
            return false;
        }

        if (parsed > pSprozKalk.getStreitWert().doubleValue()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Der Vergleichsbetrag kann nicht größer als der Streitwert sein" +
                    " und wurde auf " + NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getStreitWert()) +
                    " angepasst!");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();

            // The field gets the Streitwert's toString and is reformatted. For a text like
            // "10000.00" the dot split leaves two decimals, so parsed becomes 1000000 / 100 =
            // 10000.
            parsed = pSprozKalk.getStreitWert().doubleValue();
            txVergleichsbetrag.setText(pSprozKalk.getStreitWert().toString());
            formatEditText(txVergleichsbetrag);
        }

        return true;
    }

    /**
     * Each percent row is visible only while its checkbox is unchecked.
     */
    public void setCk() {
        if (ckStreit.isChecked()) {
            lyStreitProz.setVisibility(View.GONE);
        } else {
            lyStreitProz.setVisibility(View.VISIBLE);
        }

        if (ckVergleich.isChecked()) {
            lyVerglProz.setVisibility(View.GONE);
        } else {
            lyVerglProz.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the amount field's window token, so the keyboard is hidden whichever field of this
     * fragment's window has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txVergleichsbetrag.getWindowToken(), 0);
    }

    /**
     * Limits typed characters to the array below and reports TYPE_CLASS_PHONE as the input type,
     * which selects a phone-style keypad.
     */
    public class DecimalKeyListener extends DigitsKeyListener {
        /**
         * The no-argument DecimalFormatSymbols uses the default locale, so its separator may
         * duplicate '.' or ','.
         */
        private final char[] acceptedCharacters = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.', ',', new DecimalFormatSymbols().getDecimalSeparator()};

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_PHONE;
        }

        @Override
        protected char[] getAcceptedChars() {
            return acceptedCharacters;
        }
    }

    /**
     * Vets each edit by building the text that would result and keeping the edit only if that text
     * parses as an int within min..max.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Both bounds go through Integer.parseInt, so a non-numeric bound throws at construction.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Returning null keeps the edit, while returning "" replaces the inserted text with
         * nothing. For a deletion the inserted text is already empty, so deleting is never blocked
         * and the field can become empty. With "10", typing "0" gives "100" and is kept; typing
         * "5" gives "105" and is dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {

                int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        /**
         * Accepts c between the two bounds in either order, so (0, 100) and (100, 0) behave alike.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
