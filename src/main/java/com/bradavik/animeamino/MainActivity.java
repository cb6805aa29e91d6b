/*
 * Hosts the main screen. A bottom navigation bar swaps top-level fragments into frame_layout
 * through showFragment, and the toolbar title follows either the selected tab or the top back
 * stack entry. Selecting any tab, even the current one, builds a fresh fragment and clears every
 * screen pushed on the back stack. On first creation the home fragment is shown under the first
 * menu item's title.
 */
package com.bradavik.animeamino;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.bradavik.browse.CategoryFragment;
import com.bradavik.browse.FavouriteTabsFragment;
import com.bradavik.browse.GifTabsFragment;
import com.bradavik.browse.HomeFragment;
import com.bradavik.callback.CompletionListener;
import com.bradavik.utils.ConsentManager;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        findViewById(R.id.tv_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });

        final BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_categories:
                        showFragment(new CategoryFragment(), item.getTitle());
                        break;
                    case R.id.nav_gifs:
                        showFragment(new GifTabsFragment(), item.getTitle());
                        break;
                    case R.id.nav_favourites:
                        showFragment(new FavouriteTabsFragment(), item.getTitle());
                        break;
                    // Any item id other than the three named ones falls back to HomeFragment.
                    default:
                        showFragment(new HomeFragment(), item.getTitle());
                }
                // Returning true marks the tapped item as selected, and the back stack listener
                // reads that item's title once the stack is empty.
                return true;
            }
        });
        // Back shows the title of the screen it returns to: the pushed screens' entries carry their titles
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                int count = manager.getBackStackEntryCount();
                // For example, with two pushed entries, count is 2 and the title is the name of
                // entry 1. With none, the selected tab's title is used.
                getSupportActionBar().setTitle(count > 0 ? manager.getBackStackEntryAt(count - 1).getName()
                        : navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle());
            }
        });
        // After a recreation the FragmentManager restores the shown fragment itself, so only a
        // first start needs the home fragment.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment(), navigation.getMenu().getItem(0).getTitle());
        }

        // This sits outside the savedInstanceState check, so the consent check starts on every
        // creation, including recreations. Nothing here waits for its result.
        new ConsentManager(this, new CompletionListener() {
            @Override
            public void onComplete() {
            }
        }).checkConsent();
    }

    /**
     * Replaces everything in frame_layout without a back stack entry, so the fragments' own
     * transactions find the shown fragment at getFragments().get(getBackStackEntryCount()).
     */
    private void showFragment(Fragment fragment, CharSequence title) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE removes every back stack entry before the
        // replace, so pushed screens do not survive a tab switch.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is asynchronous. The title below is set right away and does not wait for the
        // fragment to appear.
        manager.beginTransaction().replace(R.id.frame_layout, fragment).commit();
        getSupportActionBar().setTitle(title);
    }
}
