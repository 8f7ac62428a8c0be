/*
 * Collects an amount, two counts in 1..9 and two checkbox flags, and writes them into the shared
 * PSprozKalk before pushing KostRMoGActivity with that same object. formatEditText turns the
 * amount text into the field parsed and rewrites the text as German currency. The checkbox clicks,
 * count buttons, Done key, touches on the layout and the next button all call it, so parsed
 * matches the text by the time weiter reads it. Count buttons step with wrap-around through
 * countUP and countDown, and a Handler repeats the step while a button is held. weiter checks for
 * empty fields, caps the amount and stores the values.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class BasisAngActivity extends BaseFragment{

	/**
	 * The delay is in milliseconds because it goes to Handler.postDelayed, so a held button steps
	 * twice a second.
	 */
	private static final int INTERVAL = 500;
	private EditText etStreitwert, etKlaegerAnz,etBeklagterAnz;
	/**
	 * formatEditText sets this at each call, and weiter stores it as the amount, so it is only
	 * current right after a format.
	 */
	double parsed;
	/**
	 * The 1..9 bounds used by countUP and countDown match the InputFilterMinMax bounds set on both
	 * count fields; values is scratch space shared by both methods.
	 */
	private int uprange = 9, downrange = 1, values = 1;
	/**
	 * Each validation branch in weiter sets this, and only false lets weiter store the counts and
	 * move to the next fragment.
	 */
	private boolean check_error = true;
    private Button btKlaegerAnzPlus, btKlaegerAnzMinus, btBeklagterAnzPlus, btBeklagterAnzMinus,btBAngDel, btBAngNext;
    private CheckBox ckKlaegerVst, ckBeklagterVst;
    private View view;
    /**
     * The runnables posted here run on the looper of the thread that constructed the fragment.
     */
    private Handler handler = new Handler();

    public PSprozKalk pSprozKalk;
    private ImageButton btBAngInfo;

    /**
     * The model is kept by reference, and weiter hands this same object to the next fragment, so
     * values written here are seen there.
     */
    public BasisAngActivity(PSprozKalk pSprozKalk)  {
        this.pSprozKalk = pSprozKalk;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	// attachToRoot is false because the fragment manager attaches the view returned from
	// onCreateView.
	view = inflater.inflate(R.layout.basisang_activity, container, false);


		btKlaegerAnzPlus = (Button) view.findViewById(R.id.btKlaegerAnzPlus);
		btKlaegerAnzMinus = (Button) view.findViewById(R.id.btKlaegerAnzMinus);
		btBeklagterAnzPlus = (Button) view.findViewById(R.id.btBeklagterAnzPlus);
		btBeklagterAnzMinus = (Button) view.findViewById(R.id.btBeklagterAnzMinus);
		etKlaegerAnz = (EditText) view.findViewById(R.id.etKlaegerAnz);
		etBeklagterAnz = (EditText) view.findViewById(R.id.etBeklagterAnz);
		ckKlaegerVst = (CheckBox) view.findViewById(R.id.ckKlaegerVst);
		ckBeklagterVst = (CheckBox) view.findViewById(R.id.ckBeklagterVst);

		// The filter rejects insertions that would leave a number outside 1..9. Deleting the last
		// digit still works, because returning "" for an empty source changes nothing, so these
		// fields can become empty, and countUP, countDown and weiter handle "".
		etKlaegerAnz.setFilters(new InputFilter[]{new InputFilterMinMax("1", "9")});
		etBeklagterAnz.setFilters(new InputFilter[]{new InputFilterMinMax("1", "9")});

        // Checking a box formats any amount still being typed, so parsed stays in step with the
        // text.
        ckKlaegerVst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                formatEditText(etStreitwert);
            }
        });

        ckBeklagterVst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                formatEditText(etStreitwert);
            }
        });

		btKlaegerAnzPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                hideKeyboard();
				countUP(etKlaegerAnz);
			}
		});

		// ACTION_DOWN takes one step at once and the runnable then repeats every INTERVAL until
		// ACTION_UP or ACTION_CANCEL removes it. Returning true consumes the touch, so the click
		// listener above does not get touches.
		btKlaegerAnzPlus.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        // The first step runs at once on press, and the runnable then schedules
                        // each following step itself.
                        KlaegerAnzIncRun.run();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Without this removal the runnable would keep reposting itself after the
						// finger is lifted.
						handler.removeCallbacks(KlaegerAnzIncRun);
						break;
				}
				return true;
			}
		});

		btKlaegerAnzMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                hideKeyboard();
                countDown(etKlaegerAnz);
			}
		});

		// Same press-and-hold pattern as the plus button, stepping down and wrapping from 1 to 9.
		btKlaegerAnzMinus.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        KlaegerDecRun.run();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handler.removeCallbacks(KlaegerDecRun);
						break;
				}
				return true;
			}
		});

		btBeklagterAnzPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                hideKeyboard();
                countUP(etBeklagterAnz);
			}
		});

		btBeklagterAnzPlus.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        BeklagterAnzIncRun.run();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handler.removeCallbacks(BeklagterAnzIncRun);
						break;
				}
				return true;
			}
		});

		btBeklagterAnzMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                hideKeyboard();
                countDown(etBeklagterAnz);
			}
		});

		btBeklagterAnzMinus.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        BeklagterDecRun.run();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handler.removeCallbacks(BeklagterDecRun);
						break;
				}
				return true;
			}
		});

//Edittext Streitwert


		etStreitwert = (EditText) view.findViewById(R.id.txStreitwert);
		// Keys are limited to digits, '-', ',', '.' and the default locale's decimal separator;
		// formatEditText later strips everything but digits.
		DecimalKeyListener listener = new DecimalKeyListener();
		etStreitwert.setKeyListener(listener);
		etStreitwert.setFocusableInTouchMode(true);
        etStreitwert.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
                                                  public void onFocusChange(View v, boolean hasFocus) {
                                                      // Putting the cursor at the end on focus makes
                                                      // typing append after the formatted text.
                                                      if (hasFocus) {
                                                          etStreitwert.setCursorVisible(true);
                                                          etStreitwert.setSelection(etStreitwert.getText().length());
                                                      } else {
                                                          etStreitwert.setCursorVisible(false);
                                                      }
                                                  }
                                              });

        etStreitwert.setOnTouchListener(new View.OnTouchListener()  {
                                               public boolean onTouch(View v, MotionEvent event) {
                                                   final int action = event.getAction();
                                                   switch (action){
                                                       // On release the amount is reformatted and the
                                                       // cursor is put at the end. Returning false still
                                                       // lets the EditText handle the touch itself, for
                                                       // focus and keyboard.
                                                       case MotionEvent.ACTION_UP:
                                                               formatEditText(etStreitwert);
                                                               etStreitwert.setCursorVisible(true);
                                                               etStreitwert.setSelection(etStreitwert.getText().length());
                                                   }
                                                   return false;
                                               }
                                           });

        etStreitwert.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                       boolean flag = false;
                                                       // Only the Done action is consumed; other IME
                                                       // actions return false and get their default
                                                       // handling.
                                                       if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                           formatEditText(etStreitwert);
                                                           hideKeyboard();
                                                           etStreitwert.setCursorVisible(false);
                                                           flag = true;
                                                       }
                                                       return flag;
                                                   }
                                               }
        );


        btBAngInfo = (ImageButton) view.findViewById(R.id.btBAngInfo);
        btBAngInfo.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              // The info fragment is pushed onto the
                                              // "tab_b_identifier" stack, the same stack that
                                              // weiter uses.
                                              mActivity.pushFragments("tab_b_identifier", new InfoBasisAngActivity(), true, true);
                                          }
                                      });


        btBAngNext = (Button) view.findViewById(R.id.btBAngNext);
        btBAngNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Formatting comes first so weiter reads a parsed value that matches the current
                // text.
                formatEditText(etStreitwert);
				hideKeyboard();
                weiter();
			}
		});

        btBAngDel = (Button) view.findViewById(R.id.btBAngDel);
        btBAngDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields and the model are reset separately; with the amount empty, weiter
				// will refuse to continue until a new amount is entered.
				etStreitwert.setText("");
				etKlaegerAnz.setText("1");
				etBeklagterAnz.setText("1");
				ckKlaegerVst.setChecked(false);
				ckBeklagterVst.setChecked(false);

                // Fixed default values are written straight into the shared model, so the next
                // fragment sees them even before weiter runs again.
                pSprozKalk.setDetailAnsichtTyp(0);
                pSprozKalk.setProzTitel(null);
                pSprozKalk.setStreitWert(new BigDecimal(0));
                pSprozKalk.setVergleichKZ(0);
                pSprozKalk.setnKlager(1);
                pSprozKalk.setbKlagerMwSt(false);
                pSprozKalk.setnBeklagte(1);
                pSprozKalk.setbBeklagteMwSt(false);
                pSprozKalk.setnRechweg1(21);
                pSprozKalk.setnRechweg2(21);
                pSprozKalk.setnRechweg3(21);
                pSprozKalk.setnVergleichsBetragBeklagter(new BigDecimal(0));
                pSprozKalk.setbVergleichFuerKlager(true);
                pSprozKalk.setbVergleichKostenStreitGegeneineander(true);
                pSprozKalk.setnVergleichKostenStreitProzent(new BigDecimal(50));
                pSprozKalk.setbVergleichKostenVerglGegeneineander(true);
                pSprozKalk.setnVergleichKostenVerglProzent(new BigDecimal(50));
			}
		});

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.LinearLayout1);
        // touching outside the amount field formats it and hides the keyboard
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                String val=etStreitwert.getText().toString();
                // Formatting happens only when the amount field has focus and its text does not
                // already end in "€", which the German currency format appends. Focus is then
                // cleared from the whole window. Returning false lets the touch go on to other
                // handlers.
                if(val.length() > 0) {
                    String lastVal = val.substring(val.length() - 1);
                    if (etStreitwert.hasFocus()){
                            if (!"€".equals(lastVal)) {
                                formatEditText(etStreitwert);
                            }
                            getActivity().getWindow().getDecorView().clearFocus();
                    }
                }
                hideKeyboard();
                etStreitwert.setCursorVisible(false);
                return false;
            }
        });
        return view;
	}


	/**
	 * Reformats the amount, then adds one with wrap-around. Empty text is first set to "1", so it
	 * becomes 2, and 9 becomes 10, which is above uprange and wraps to 1. A value outside 1..9 is
	 * left as it is and the text is not rewritten.
	 */
	public void countUP(final EditText etEdit) {
        hideKeyboard();
        formatEditText(etStreitwert);
		if (etEdit.getText().toString().equals("")) {
			etEdit.setText("1");
		}

		values = Integer.parseInt(etEdit.getText().toString());
		if (values >= downrange && values <= uprange) {
			values = values + 1;
             if(values>uprange){
                 values=downrange;
             }
            etEdit.setText(""+values);
		}
	}

	/**
	 * Reposts itself every INTERVAL; only the ACTION_UP or ACTION_CANCEL handler stops it.
	 */
	private Runnable KlaegerAnzIncRun = new Runnable() {
		@Override
		public void run() {
			countUP(etKlaegerAnz);
			handler.postDelayed(this, INTERVAL);
		}
	};

	private Runnable KlaegerDecRun = new Runnable() {
		@Override
		public void run() {
			countDown(etKlaegerAnz);
			handler.postDelayed(this, INTERVAL);
		}
	};

	private Runnable BeklagterAnzIncRun = new Runnable() {
		@Override
		public void run() {
			countUP(etBeklagterAnz);
			handler.postDelayed(this, INTERVAL);
		}
	};

	private Runnable BeklagterDecRun = new Runnable() {
		@Override
		public void run() {
			countDown(etBeklagterAnz);
			handler.postDelayed(this, INTERVAL);
		}
	};
	/**
	 * Reformats the amount, then subtracts one with wrap-around. Empty text becomes "1" and then
	 * 0, which wraps to 9, and 1 also becomes 9. A value outside the range is not decremented: 0
	 * is still set to 9, while 12 is written back unchanged.
	 */
	public void countDown(final EditText etEdit) {
        hideKeyboard();
        formatEditText(etStreitwert);
		if (etEdit.getText().toString().equals("")) {
			etEdit.setText("1");
		}

		values = Integer.parseInt(etEdit.getText().toString());
		if (values >= downrange && values <= uprange) {
			values = values - 1;
		}
		if (values < downrange) {
				values = uprange;
			} 
		etEdit.setText(""+values);
	}
	
	/**
	 * Checks the fields in the order etBeklagterAnz, etKlaegerAnz, etStreitwert, and shows a
	 * dialog only for the first empty one. The checkbox flags are written into the model even when
	 * a check fails, while the counts are written only on success.
	 */
	public void weiter(){
		if(etBeklagterAnz.getText().toString().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage ("Bitte geben sie die Anzahl der Beklagten ein");
			builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			check_error = true;
          }else if(etKlaegerAnz.getText().toString().equals("")){
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setMessage ("Bitte geben sie die Anzahl der Kläger ein");
		    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.cancel();
		        }
		    });
		    builder.show();
			check_error = true;
		} else if (etStreitwert.getText().toString().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setMessage ("Bitte geben sie den Streitwert ein");
		    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.cancel();
		        }
		    });
		    builder.show();
			check_error = true;
		}else {
			// Above 30,000,000 the amount is clamped. The text is reset to "30000000", which has
			// no separator, so formatEditText parses it back to 30000000 and shows it as currency.
			if(parsed > 30000000){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage ("Der Steitwert ist auf\n30 Mio. € gedeckelt und wurde entsprechend angepasst!");
				builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
				parsed = 30000000;
				etStreitwert.setText("30000000");
				formatEditText(etStreitwert);
			}
			// new BigDecimal(double) keeps the exact binary value, and setScale then rounds it to
			// cents, so 12.5 is stored as 12.50 and 0.1 as 0.10.
			pSprozKalk.setStreitWert(new BigDecimal(parsed).setScale(2, RoundingMode.HALF_UP));
			check_error = false;
		}		
		if (ckKlaegerVst.isChecked()) {
            pSprozKalk.setbKlagerMwSt(true);
		}else{
            pSprozKalk.setbKlagerMwSt(false);
        }
		
		if (ckBeklagterVst.isChecked()) {
            pSprozKalk.setbBeklagteMwSt(true);
		}else{
            pSprozKalk.setbBeklagteMwSt(false);
        }

		// On this path both count fields are known to be non-empty, and their filters keep them to
		// 1..9.
		if (!check_error) {
            pSprozKalk.setnKlager(Integer.parseInt(etKlaegerAnz.getText().toString()));
            pSprozKalk.setnBeklagte(Integer.parseInt(etBeklagterAnz.getText().toString()));
            mActivity.pushFragments("tab_b_identifier", new KostRMoGActivity(pSprozKalk), true, true);
		}
	}

    /**
     * Enabling focus also requests it; disabling makes the field unable to take focus by touch or
     * by key.
     */
    public void setEditTextFocus(boolean isFocused) {
        etStreitwert.setCursorVisible(isFocused);
        etStreitwert.setFocusable(isFocused);
        etStreitwert.setFocusableInTouchMode(isFocused);
        if (isFocused) {
            etStreitwert.requestFocus();
        }
    }

    /**
     * DigitsKeyListener filtering drops any character not in getAcceptedChars. The input type
     * reported to the IME is the phone class, not the number class.
     */
    public class DecimalKeyListener extends DigitsKeyListener {
        private final char[] acceptedCharacters = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', ',', '.',
                new DecimalFormatSymbols().getDecimalSeparator()};

       @Override
        protected char[] getAcceptedChars() {
           return acceptedCharacters;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_PHONE;
        }

    }
    /**
     * Accepts an edit only if the text it leaves parses to an int within min..max. For example,
     * "3" typed after "5" gives 53, which is rejected for 1..9, and "3" typed over a selected "5"
     * gives 3. Returning "" drops the input; returning null keeps it.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        /**
         * The bounds may be given in either order, because isInRange accepts both.
         */
        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * The bounds are parsed with Integer.parseInt, so non-numeric bounds throw
         * NumberFormatException here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {}
            return "";
        }

        /**
         * a and b may come in either order: isInRange(9, 1, 5) and isInRange(1, 9, 5) are both
         * true.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    // parses the entered amount into "parsed" and shows it as a German currency value
    public void formatEditText(final EditText etText){
        // Resetting parsed to 0 means an empty field leaves 0 and its text untouched.
        parsed = 0;
        if(etText.length() > 0){
            String val=etText.getText().toString();
            String lastVal = val.substring(val.length() - 1);
            // This branch runs for a comma anywhere, or for a dot that is not the last character.
            // "12." with no comma goes to the plain branch and gives 12. With no comma, a dot
            // counts as a decimal point: "1.234" gives 1234/1000 = 1.234.
            if(val.contains(",") || (val.contains(".") && !",".equals(lastVal) && !".".equals(lastVal))) {
                String[] result;
                if(val.contains(",")){
                    result = val.split("(,)");
                }else{
                    result = val.split("(\\.)");
                }

                // All separators are removed and the decimal point is restored from the digits
                // after the first separator. For example, "12,5" gives 125/10 = 12.5, "12,50"
                // gives 1250/100 = 12.5, "12,500" gives 12500/1000 = 12.5, and "5," splits into
                // one part and gives 5.
                String stripped=val.replaceAll("[\\D]", "");
                try{
                    if(result.length < 2){
                        parsed = Double.parseDouble(stripped);
                    }else if(result[1].length() == 1){
                        parsed = Double.parseDouble(stripped)/10;
                    }else{
                        // Only the digits of the second part set the divisor, so "1.234,56 €"
                        // gives 123456 / 10^2 = 1234.56. This lets an already formatted value
                        // round-trip unchanged.
                        parsed = Double.parseDouble(stripped)/Math.pow(10, result[1].replaceAll("[\\D]", "").length());
                    }
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }else {
                // Stripping non-digits also removes a minus sign, so "-5" gives 5 and parsed is
                // never negative.
                try {
                    parsed = Double
                            .parseDouble(val.replaceAll("[\\D]", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The German currency format gives text such as "1.234,56 €" for 1234.56, and the
            // comma branch above reads that text back.
            etText.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(parsed).replaceAll("\u0080", "").trim());
        }
    }

    /**
     * Needs mActivity, which is set in BaseFragment.onCreate. Any view in the window would do,
     * because only the window token of etStreitwert is used.
     */
    public void hideKeyboard() {
       InputMethodManager  keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(etStreitwert.getWindowToken(), 0);
    }
}
