package com.ixriza.sdk.report.adjust;

import android.app.Fragment;

import com.adjust.sdk.Adjust;

/**
 * Added to the game's activity by initAdjust. Adjust starts after that activity was resumed, so the
 * lifecycle callbacks registered then miss that resume: the fragment, resumed as soon as it is
 * added, reports it. Later it repeats what the callbacks report for this activity, which Adjust
 * takes as the same resume or pause.
 */
public class AdjustFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
