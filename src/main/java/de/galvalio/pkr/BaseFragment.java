/*
 * Keeps the host activity, cast to MainTabActivity, once the fragment is created, and gives
 * subclasses a back-press hook that returns false and an empty activity-result hook.
 */
package de.galvalio.pkr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
    public MainTabActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = (MainTabActivity) getActivity();
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
