/*
 * Fills a ViewPager with three introduction pages and keeps the Next and Done buttons in step with
 * the page shown. Next advances by one page, Done replaces Next on the last page, and both Skip
 * and Done start the login screen and finish this one. The page count comes from the adapter, so
 * adding a page to the list moves the Done switch with it.
 */
package com.lorlalix.pregnancyprayer2.Intro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlalix.pregnancyprayer2.LoginActivity;
import com.lorlalix.pregnancyprayer2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-launch introduction: three pages, Next steps through them, Skip and Done go to Login.
 */
public class AppIntroduction extends AppCompatActivity {
    ViewPager pager;
    IntroPageAdapter pageAdapter;
    Button cmdSkip, cmdNext, cmdDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_introduction);

        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewCustomActionBar = inflator.inflate(R.layout.top_action_blank, null);
        // Showing only the custom view hides the title and the home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(viewCustomActionBar);

        pager = (ViewPager) findViewById(R.id.pager);
        cmdSkip = (Button) findViewById(R.id.cmdSkip);
        cmdNext = (Button) findViewById(R.id.cmdNext);
        cmdDone = (Button) findViewById(R.id.cmdDone);
        // Done appears only once the last page is reached.
        cmdDone.setVisibility(View.GONE);

        // Pages appear in the order they are added here.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(AppIntroFragment.newInstance(R.layout.intro_1));
        fragments.add(AppIntroFragment.newInstance(R.layout.intro_2));
        fragments.add(AppIntroFragment.newInstance(R.layout.intro_3));

        pageAdapter = new IntroPageAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pageAdapter);

        // onPageSelected does not fire for the first page shown, so the initial GONE on Done
        // supplies that state. Example: with three pages, position 2 shows Done and positions 0
        // and 1 show Next.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the last page shows Done instead of Next.
                if (position == pageAdapter.getCount() - 1) {
                    cmdNext.setVisibility(View.GONE);
                    cmdDone.setVisibility(View.VISIBLE);
                } else {
                    cmdNext.setVisibility(View.VISIBLE);
                    cmdDone.setVisibility(View.GONE);
                }
            }
        });

        cmdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is hidden on the last page, and ViewPager clamps the index to the page
                // range anyway, so this cannot run past the end.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        cmdSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });

        cmdDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
    }

    private void openLogin() {
        startActivity(new Intent(AppIntroduction.this, LoginActivity.class));
        // Finishing removes the introduction from the back stack, so Back from the login screen
        // does not return here.
        finish();
    }

    /**
     * Wraps a fixed list; FragmentPagerAdapter keeps each page's fragment in memory once it has
     * been created.
     */
    class IntroPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public IntroPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
