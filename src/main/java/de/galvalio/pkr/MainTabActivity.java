/*
 * Hosts three tabs that share one content container, each tab keeping its own stack of fragments
 * so that switching tabs returns to the screen last shown there. Tab changes, pushFragments and
 * popFragments keep the stack and the displayed fragment in step by replacing the container's
 * content with the stack's top. The back key and right flings first give the top fragment's
 * onBackPressed a chance to handle them, then pop or offer to quit. A left fling instead builds
 * the next screen from the current screen's calculation object. The activity also holds the main
 * calculation for the calculator tab's root screen and a static reference to itself.
 */
package de.galvalio.pkr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Stack;

public class MainTabActivity extends FragmentActivity {

    public TabHost mTabHost;
    /**
     * Maps each tab tag to its own fragment stack; the top of the current tab's stack is the
     * fragment shown. Only the three tags put in onCreate have a stack, so any other tag makes the
     * lookups below fail on a null stack.
     */
    private HashMap<String, Stack<Fragment>> mStacks;
    /**
     * Tag of the selected tab, set by the tab listener; it picks the stack used for back, pop,
     * swipe and result handling.
     */
    private String mCurrentTab;

    /**
     * Static reference to the most recently created instance, returned by getAppContext.
     */
    public static MainTabActivity context;

    /**
     * Calculation handed to the calculator tab's root screen when that tab is first opened;
     * KostRMoGActivity's Back button replaces it with the edited object.
     */
    PSprozKalk MainPSprozKalk = new PSprozKalk();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens need the calculation in their constructors and the stacks are not saved, so
        // after a recreation no fragment is restored: the tabs start again from their root screens.
        super.onCreate(null);
        setContentView(R.layout.main_tab_activity);
        context = this;
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put("tab_a_identifier", new Stack<Fragment>());
        mStacks.put("tab_b_identifier", new Stack<Fragment>());
        mStacks.put("tab_c_identifier", new Stack<Fragment>());

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The listener is registered before the tabs are added because adding the first tab
        // selects it, which fires onTabChanged and pushes the home tab's root screen.
        mTabHost.setOnTabChangedListener(listener);
        mTabHost.setup();

        // Uses the static instance set just above as its context.
        gestureDetector = new GestureDetector(MainTabActivity.context, simpleOnGestureListener);

        initializeTabs();


    }

    public void initializeTabs() {

        Resources resources = this.getResources();

        /**
         *
         * SETTING UP TAB 1
         */
        TabSpec firstTabSpec = mTabHost.newTabSpec("tab_a_identifier");

        /** Setting the tag and Indicator of the Tab */
        mTabHost.setCurrentTab(-3);
        // All three tabs return the same container view, so only one fragment is visible at a time
        // and the stacks decide which one.
        firstTabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });

        firstTabSpec.setIndicator("Musterfirma", resources.getDrawable(R.drawable.ic_tab_home));


        /** Adding tabSpec to the TabHost */
        mTabHost.addTab(firstTabSpec);

        /**
         *
         * SETTING UP TAB 2
         */
        TabSpec secondTabSpec = mTabHost.newTabSpec("tab_b_identifier");

        /** Setting the tag and Indicator of the Tab */
        secondTabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        secondTabSpec.setIndicator("Rechner", resources.getDrawable(R.drawable.ic_tab_rechner));
        /** Adding tabSpec to the TabHost */
        mTabHost.addTab(secondTabSpec);

        /**
         *
         * SETTING UP TAB 3
         */
        TabSpec thirdTabSpec = mTabHost.newTabSpec("tab_c_identifier");

        /** Setting the tag and Indicator of the Tab */
        thirdTabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        thirdTabSpec.setIndicator("Gespeichertes", resources.getDrawable(R.drawable.ic_tab_folder));
        /** Adding tabSpec to the TabHost */
        mTabHost.addTab(thirdTabSpec);

        // Colours are applied only after all three tabs exist, so the loop covers every tab.
        setTabColor(mTabHost);
    }

    public void setCurrentTab(int x) {
        mTabHost.setCurrentTab(x);
    }

    /**
     * Opening a tab with an empty stack creates and pushes its root screen. Otherwise the stored
     * top is shown again with shouldAdd false, so it is not pushed a second time.
     */
    OnTabChangeListener listener = new OnTabChangeListener() {
        @Override
        public void onTabChanged(String tag) {
            setTabColor(mTabHost);

            mCurrentTab = tag;
            if (mStacks.get(tag).size() == 0) {
                if (tag.equals("tab_a_identifier")) {
                    pushFragments(tag, new InfoActivity(), false, true);
                } else if (tag.equals("tab_b_identifier")) {
                    pushFragments(tag, new BasisAngActivity(MainPSprozKalk), false, true);
                } else if (tag.equals("tab_c_identifier")) {
                    pushFragments(tag, new GespeichertActivity(), false, true);
                }
            } else {
                pushFragments(tag, mStacks.get(tag).lastElement(), false, false);
            }
        }
    };

    /**
     * Pushes first (when shouldAdd is true) and then replaces the container content, so the stack
     * top and the visible fragment match. Transactions are not added to the fragment back stack;
     * going back happens only through popFragments.
     */
    public void pushFragments(String tag, Fragment fragment,
                              boolean shouldAnimate, boolean shouldAdd) {
        if (shouldAdd) {
            mStacks.get(tag).push(fragment);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (shouldAnimate) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        fragmentTransaction.replace(R.id.realtabcontent, fragment);
        fragmentTransaction.commit();

    }

    /**
     * Needs at least two entries in the current stack, because the element below the top is read
     * before the pop. For a stack A, B, C it shows B and leaves A, B; with one entry,
     * elementAt(-1) throws.
     */
    public void popFragments() {
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(
                mStacks.get(mCurrentTab).size() - 2);

        mStacks.get(mCurrentTab).pop();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

        fragmentTransaction.replace(R.id.realtabcontent, fragment);
        fragmentTransaction.commit();
    }

    /*
     * Imitating Activity's onBackPressed() method,
     * Action has to be handled as the requirement.
     */
    @Override
    public void onBackPressed() {

        // The current stack must not be empty, since lastElement throws on an empty stack. The top
        // fragment is cast to BaseFragment, so every pushed screen has to extend it.
        BaseFragment currentFragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
        // A fragment returning true from onBackPressed has handled the key itself, and nothing
        // else happens.
        if (!currentFragment.onBackPressed()) {
            // ask whether to quit
            if (mStacks.get(mCurrentTab).size() == 1) {

                // Build the alert dialog
                new AlertDialog.Builder(this)
                        .setTitle("Beenden?").setMessage("sind Sie sicher?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ja",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        exit();
                                    }
                                }).setNegativeButton("Nein", null).show();

            } else {
                popFragments();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if any fragment is present in the stack which called for the
        // result, it will be the last fragment
        if (mStacks.get(mCurrentTab).size() == 0) {
            return;
        }

        mStacks.get(mCurrentTab).lastElement()
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets every tab to a white background and black title, then gives the selected tab's title
     * a blue colour. Both backgrounds are white, so the title colour alone marks the selection.
     */
    public static void setTabColor(TabHost tabhost) {
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff")); //unselected
            ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#000000"));
        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#ffffff")); // selected
        ((TextView) tabhost.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(Color.parseColor("#55b4ff"));
    }

    /**
     * Moves forward from the top screen of the current tab, recognising the screen type by its
     * class name inside Fragment.toString(). A matching screen either runs its own weiter() or
     * gets a next screen built on the same calculation object. That screen goes onto the tab_b
     * stack when tab index 1 is selected and onto the tab_c stack otherwise; other screens ignore
     * the swipe.
     */
    private void SwipeLeft() {
        Fragment myFragment = mStacks.get(mCurrentTab).lastElement();
        String fragmentName = myFragment.toString();
        if (fragmentName.contains("BasisAngActivity")) {
            ((BasisAngActivity) myFragment).weiter();
        } else if (fragmentName.contains("KostRMoGActivity")) {
            if (mTabHost.getCurrentTab() == 1) {
                pushFragments("tab_b_identifier", new ZusatzGebActivity(((KostRMoGActivity) myFragment).pSprozKalk), true, true);
            } else {
                pushFragments("tab_c_identifier", new ZusatzGebActivity(((KostRMoGActivity) myFragment).pSprozKalk), true, true);
            }
        } else if (fragmentName.contains("ZusatzGebActivity")) {
            // As with Next, the check boxes are written into the calculation first.
            ((ZusatzGebActivity) myFragment).zeigAn();
            if (mTabHost.getCurrentTab() == 1) {
                pushFragments("tab_b_identifier", new ErgebnisActivity(((ZusatzGebActivity) myFragment).pSprozKalk), true, true);
            } else {
                pushFragments("tab_c_identifier", new ErgebnisActivity(((ZusatzGebActivity) myFragment).pSprozKalk), true, true);
            }
        } else if (fragmentName.contains("ErgebnisActivity")) {
            if (mTabHost.getCurrentTab() == 1) {
                pushFragments("tab_b_identifier", new DetailsActivity(((ErgebnisActivity) myFragment).pSprozKalk), true, true);
            } else {
                pushFragments("tab_c_identifier", new DetailsActivity(((ErgebnisActivity) myFragment).pSprozKalk), true, true);
            }
        } else if (fragmentName.contains("VergleichsErfActivity")) {
            ((VergleichsErfActivity) myFragment).weiter();
        } else if (fragmentName.contains("ErgVerglActivity")) {
            if (mTabHost.getCurrentTab() == 1) {
                pushFragments("tab_b_identifier", new DetailsActivity(((ErgVerglActivity) myFragment).pSprozKalk), true, true);
            } else {
                pushFragments("tab_c_identifier", new DetailsActivity(((ErgVerglActivity) myFragment).pSprozKalk), true, true);
            }
        }
    }

    /**
     * Works like the back key, except that the quit dialog also appears on BasisAngActivity
     * whatever the stack depth.
     */
    private void SwipeRight() {
        String fragmentName = mStacks.get(mCurrentTab).lastElement().toString();

        BaseFragment currentFragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
        if (!currentFragment.onBackPressed()) {
            // ask whether to quit
            if (mStacks.get(mCurrentTab).size() == 1 || fragmentName.contains("BasisAngActivity")) {

                // Build the alert dialog
                new AlertDialog.Builder(this)
                        .setTitle("Beenden?").setMessage("sind Sie sicher?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ja",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        exit();
                                    }
                                }).setNegativeButton("Nein", null).show();

            } else {
                popFragments();
            }
        }
    }

    /**
     * The activity receives only touches that no view consumed, and it hands them to the gesture
     * detector.
     */
    public boolean onTouchEvent(MotionEvent touchevent) {

        return gestureDetector.onTouchEvent(touchevent);
    }

    GestureDetector gestureDetector;

    SimpleOnGestureListener simpleOnGestureListener = new SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only the horizontal distance between the two events counts, and it must exceed 50
            // pixels; velocity is ignored. A finger moving right to left (e1 x greater) goes
            // forward, and left to right goes back. The fling is reported as consumed either way.
            if ((e1.getX() - e2.getX()) > 50) {
                SwipeLeft();
            } else if ((e2.getX() - e1.getX()) > 50) {
                SwipeRight();
            }

            return true;
        }

    };

    /**
     * Calls the framework's back handling directly, skipping the overridden onBackPressed and its
     * stack logic; with no fragment back stack in use, this finishes the activity.
     */
    public boolean exit() {

        super.onBackPressed();
        return true;
    }

    /**
     * Returns the static instance, or null before the first onCreate.
     */
    public static Context getAppContext() {
        return MainTabActivity.context;
    }

}
