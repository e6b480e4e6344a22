/*
 * Inflates a single intro slide whose layout ID is set once by newInstance as a fragment argument.
 * That argument is copied into layoutResId during onCreate, so onCreateView, which runs later,
 * inflates that layout without attaching it to the container.
 */
package com.lorlalix.pregnancyprayer2.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class AppIntroSlider extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;

    public static AppIntroSlider newInstance(int layoutResId) {
        AppIntroSlider appIntroSlider = new AppIntroSlider();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        appIntroSlider.setArguments(bundle);
        return appIntroSlider;
    }

    public AppIntroSlider() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This guard skips the read when the Bundle or the key is absent, and the ID then stays 0.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }


}
