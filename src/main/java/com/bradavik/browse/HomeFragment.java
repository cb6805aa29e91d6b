/*
 * Runs the home screen: it settles the active wallpaper shape (Portrait, Landscape or Square) from
 * the types enabled in AppConfig, sizes the featured pager and section indicators for that shape,
 * then loads featured, latest, popular, recent and category data. With a network, HomeDataTask
 * sends the get_home request and its onLoaded callback appends to the shared lists; without one,
 * the lists are read from the local WallpaperDbHelper database. Both paths end in setupAdapters,
 * which binds the lists to the horizontal recyclers and the featured pager, shows or hides each
 * section, and may schedule a tooltip on the wall-type button. Section taps go to
 * dataHelper.handleItemClick with a source key, and the listener given to ApiClient switches on
 * those same keys. The wall-type button changes the stored type, then reruns the icon, size and
 * load steps in that order.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchWallActivity;
import com.bradavik.animeamino.WallPaperDetailsActivity;
import com.bradavik.adapters.HomeImageAdapter;
import com.bradavik.adapters.SimpleCategoryAdapter;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.callback.WallListLoadListener;
import com.bradavik.model.Category;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;
import com.bradavik.network.HomeDataTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Views, lists and helpers are kept as fields so that the click handlers, load callbacks and the
 * inner pager adapter can all reach them after onCreateView returns.
 */
public class HomeFragment extends android.support.v4.app.Fragment {


    /* PopUp helper
     * */
    ShowcaseView showcase;

    /*GUI Elements */
    LinearLayout mainLayout;
    EnchantedViewPager viewPager;
    /**
     * Stays null until the first setupAdapters call creates it; later calls reuse it. This is why
     * onEmpty checks it for null before notifying.
     */
    HomePagerAdapter pagerAdapter;

    /**
     * A new adapter of each kind is built on every setupAdapters call, so these fields always
     * point at the adapters bound by the latest load.
     */
    HomeImageAdapter recentAdapter;
    HomeImageAdapter latestAdapter;
    HomeImageAdapter popularAdapter;
    SimpleCategoryAdapter categoryAdapter;

    /**
     * Cycles the stored wall type when tapped; it is hidden when at most one type is enabled.
     */
    FloatingActionButton wallTypeFab;

    /* helper variables */
    ArrayList<Wallpaper> featuredList;
    /**
     * These lists are read by the item click handler, the section adapters and
     * updateSectionVisibility. The online load appends to them in place, while the offline load
     * replaces them with new lists from the database.
     */
    ArrayList<Wallpaper> recentList;
    ArrayList<Wallpaper> latestList;
    ArrayList<Wallpaper> popularList;
    ArrayList<Category> categoryList;

    /**
     * All three indicators receive the same size from updateLayoutSizes, so each one matches the
     * height of its section's items.
     */
    View popularIndicator;
    View latestIndicator;
    View recentIndicator;


    LinearLayout categorySection;
    LinearLayout recentSection;
    LinearLayout latestSection;
    LinearLayout popularSection;

    Button recentAllButton;
    Button latestAllButton;
    Button popularAllButton;
    Button categoryAllButton;

    LinearLayout adContainer;
    CircularProgressBar progressBar;

    RecyclerView recentRecycler;
    RecyclerView latestRecycler;
    RecyclerView popularRecycler;
    RecyclerView categoryRecycler;

    /**
     * Local database helper, used for favourites, for the recent list in both load paths, and for
     * every section when offline.
     */
    WallpaperDbHelper favorites;
    /**
     * Holds the current wall type as "Portrait", "Landscape", "Square" or an empty string. The
     * layout sizing, the request, the adapters, the FAB icon and the tooltip all read it, so it
     * must be settled before updateLayoutSizes and loadData run.
     */
    AppPreferences wallTypePreferences;
    /**
     * Provides the network check, screen size, request and image URL building, messages and the
     * banner ad. It also takes the item click listener built in onCreateView.
     */
    ApiClient dataHelper;
    HomeDataTask loadTask;

    /**
     * Set in onCreateView: true when no more than one wall type is enabled. setupAdapters reads it
     * to skip the tooltip, because with one type the FAB is hidden and there is nothing to switch.
     */
    Boolean hasSingleWallType = false;
    public HomeFragment() {
        // Required empty public constructor
    }


    /* onCreateView -> performs all initialisation and
      starts loading the home data
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Initializations
        favorites = new WallpaperDbHelper(getActivity());
        favorites.loadAbout();
        wallTypePreferences = new AppPreferences(getActivity());
        // The from keys handled here ("featured", "recent", "latest", "popular", "cat") are the
        // same strings passed to dataHelper.handleItemClick elsewhere in this class. A key that
        // doesn't match falls into default and does nothing.
        dataHelper = new ApiClient(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String from) {
                // A visible tooltip is closed first so it does not stay over the screen being
                // opened.
                dismissShowcase();
                Intent i;
                switch (from) {
                    case "featured":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        // The shared AppConfig.wallpaperList is cleared and refilled with the
                        // tapped section's items, so the pos extra indexes into that same ordered
                        // list. For example, tapping the third latest item sends pos 2 with
                        // latestList copied in.
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(featuredList);
                        i.putExtra("pos", pos);
                        startActivity(i);
                        break;
                    case "recent":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(recentList);
                        i.putExtra("pos", pos);
                        startActivity(i);
                        break;

                    case "latest":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(latestList);
                        i.putExtra("pos", pos);
                        startActivity(i);
                        break;

                    case "popular":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(popularList);
                        i.putExtra("pos", pos);
                        startActivity(i);
                        break;

                    case "cat":
                        WallByCatFragment f = new WallByCatFragment();
                        Bundle b = new Bundle();
                        // pos indexes categoryList, the same list that backs the category
                        // recycler, so the id and name belong to the tapped category.
                        b.putString("cid", categoryList.get(pos).getId());
                        b.putString("cname", categoryList.get(pos).getName());
                        b.putString("from", "");
                        f.setArguments(b);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Hides the fragment at index getBackStackEntryCount() in the manager's
                        // list. With an empty back stack that is index 0; after one push it is
                        // index 1. This picks the most recently shown fragment only while each
                        // back-stack entry added exactly one fragment.
                        ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                        ft.add(R.id.frame_layout, f, categoryList.get(pos).getName());
                        ft.addToBackStack(categoryList.get(pos).getName());
                        ft.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categoryList.get(pos).getName());

                        break;

                    default:
                        break;
                }
            }
        });
        // The lists are created before loadData runs, because the online callback appends to them
        // with addAll.
        featuredList = new ArrayList<>();
        recentList = new ArrayList<>();
        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        categoryList = new ArrayList<>();


        // FAB init
        wallTypeFab = (FloatingActionButton) view.findViewById(R.id.fab_wallType);
        // pick the wall type according to which types are enabled
        if ((AppConfig.enablePortrait && AppConfig.enableLandscape && AppConfig.enableSquare)
                || (AppConfig.enablePortrait && AppConfig.enableLandscape)
                || (AppConfig.enablePortrait && AppConfig.enableSquare)
                )
        {

            // This branch runs when Portrait is enabled together with Landscape, Square or both.
            // The stored type is kept as is, and the FAB can cycle between more than one type.
            String wallType = wallTypePreferences.getWallType();
            hasSingleWallType = false;
            wallTypePreferences.setWallType(wallType);
        } else if (!AppConfig.enableSquare || !AppConfig.enableLandscape) {
            // Reached when the first branch fails and Landscape or Square is off, which leaves at
            // most one enabled type. The FAB is hidden because there is nothing to switch to.
            hasSingleWallType = true;

            // Stays empty when no type is enabled. updateFabIcon then matches no case, and
            // updateLayoutSizes falls back to portrait sizes.
            String wallType = "";
            if (AppConfig.enablePortrait) {
                wallType = "Portrait";
            } else if (AppConfig.enableLandscape) {
                wallType = "Landscape";
            } else if (AppConfig.enableSquare) {
                wallType = "Square";
            }
            wallTypePreferences.setWallType(wallType);
            // Hidden because with a single type the click cycle below would have no other type to
            // switch to.
            wallTypeFab.setVisibility(View.GONE);
        } else {
            // Only reached with Portrait off and both Landscape and Square on. Portrait is not
            // allowed here, so a stored Portrait is moved to Landscape.
            hasSingleWallType = false;
            String wallType = wallTypePreferences.getWallType();
            if (wallType.equals("Portrait")) {
                wallType = "Landscape";
            }
            wallTypePreferences.setWallType(wallType);
        }

        // Called after the branches above, so the icon matches the type they just stored.
        updateFabIcon();
        wallTypeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShowcase();

                // Moves to the next enabled type in the order Portrait, Landscape, Square and back
                // to Portrait, skipping any disabled type. With all three enabled, taps go
                // Portrait, Landscape, Square, Portrait. With Portrait off, Landscape goes to
                // Square and Square goes back to Landscape. An empty or unknown stored type is
                // left unchanged.
                switch (wallTypePreferences.getWallType()) {
                    case "Portrait":
                        if ( AppConfig.enableLandscape ) {
                            wallTypePreferences.setWallType("Landscape");
                        } else if (AppConfig.enableSquare) {
                            wallTypePreferences.setWallType("Square");
                        }
                        break;

                    case "Landscape":
                        if ( AppConfig.enableSquare ) {
                            wallTypePreferences.setWallType("Square");
                        } else if (AppConfig.enablePortrait) {
                            wallTypePreferences.setWallType("Portrait");
                        }
                        break;

                    case "Square":
                        if (AppConfig.enablePortrait) {
                            wallTypePreferences.setWallType("Portrait");
                        } else if ( AppConfig.enableLandscape) {
                            wallTypePreferences.setWallType("Landscape");
                        }
                        break;

                    default:
                        break;
                }
                // Order matters: the icon and sizes must reflect the new type before loadData,
                // which puts that type into the request and the adapters.
                updateFabIcon();
                updateLayoutSizes();
                loadData();
            }
        });

        // Section views
        recentSection = (LinearLayout) view.findViewById(R.id.ll_recent);
        latestSection = (LinearLayout) view.findViewById(R.id.ll_latest);
        popularSection = (LinearLayout) view.findViewById(R.id.ll_popular);
        categorySection = (LinearLayout) view.findViewById(R.id.ll_cat);
        categoryAllButton = (Button) view.findViewById(R.id.button_cat_all);
        recentAllButton = (Button) view.findViewById(R.id.button_recent_all);
        latestAllButton = (Button) view.findViewById(R.id.button_latest_all);
        popularAllButton = (Button) view.findViewById(R.id.button_popular_all);
        recentIndicator = view.findViewById(R.id.view_recent);
        latestIndicator = view.findViewById(R.id.view_latest);
        popularIndicator = view.findViewById(R.id.view_popular);
        adContainer = (LinearLayout) view.findViewById(R.id.ll_adView1);
        // The banner is placed in its own container, separate from the sections whose visibility
        // changes.
        dataHelper.showBannerAd(adContainer);


        recentRecycler = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        // Each section scrolls horizontally, and its recycler is marked fixed-size so adapter
        // changes do not trigger a relayout of the recycler's own bounds.
        recentRecycler.setHasFixedSize(true);
        LinearLayoutManager recentSLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(recentSLayoutManager);

        latestRecycler = (RecyclerView) view.findViewById(R.id.rv_home_latest);
        latestRecycler.setHasFixedSize(true);
        LinearLayoutManager latestSLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(latestSLayoutManager);

        popularRecycler = (RecyclerView) view.findViewById(R.id.rv_home_popular);
        popularRecycler.setHasFixedSize(true);
        LinearLayoutManager popularSlayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(popularSlayoutManager);

        categoryRecycler = (RecyclerView) view.findViewById(R.id.rv_home_cat);
        categoryRecycler.setHasFixedSize(true);
        LinearLayoutManager categorySLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categorySLayoutManager);

        // main view
        mainLayout = (LinearLayout) view.findViewById(R.id.ll_main_home);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        AppConfig.isLoggedIn = false;

        // clickListener for views
        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperFragment2 f = new WallpaperFragment2();
                Bundle b = new Bundle();
                // Each "All" button opens WallpaperFragment2 with a different pos argument: 3 for
                // recent, 0 for latest and 1 for popular. It is then pushed onto the back stack
                // under the section's title, in the same way as the category case above.
                b.putInt("pos", 3);
                f.setArguments(b);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, f, getString(R.string.recent_wallpaper));
                ft.addToBackStack(getString(R.string.recent_wallpaper));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });
        latestAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperFragment2 f = new WallpaperFragment2();
                Bundle b = new Bundle();
                b.putInt("pos", 0);
                f.setArguments(b);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, f, getString(R.string.latest));
                ft.addToBackStack(getString(R.string.latest));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        popularAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperFragment2 f = new WallpaperFragment2();
                Bundle b = new Bundle();
                b.putInt("pos", 1);
                f.setArguments(b);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, f, getString(R.string.popular));
                ft.addToBackStack(getString(R.string.popular));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });
        // Opens the full category list with no arguments, pushed and titled like the other "All"
        // buttons.
        categoryAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFragment f = new CategoryFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, f, getString(R.string.categories));
                ft.addToBackStack(getString(R.string.categories));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
            }
        });

        // recyclerItemClick Listener
        categoryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int pos) {
                // Category taps use the "cat" key, which the listener above handles by pushing
                // WallByCatFragment for categoryList.get(pos).
                dataHelper.handleItemClick(pos, "cat");
            }
        }));

        // viewpager init
        viewPager = (EnchantedViewPager) view.findViewById(R.id.infinitViewPager);
        // The pager fades and scales pages as they move away from the centre.
        viewPager.useAlpha();
        viewPager.useScale();
        // Runs after the preferences, views and pager are ready: it needs the wall type and the
        // indicator views, and it sets the pager's size before data arrives.
        updateLayoutSizes();
        loadData();

        // Lets onCreateOptionsMenu add the search item while this fragment is shown.
        setHasOptionsMenu(true);
        return view;
    }

    /* update sizes of viewpager and indicator views
    * */
    private void updateLayoutSizes() {
        // h is the height of the section indicator bars, in pixels converted from dp; x is their
        // fixed width of 90 raw pixels.
        int h;
        LinearLayout.LayoutParams params;
        int x = 90;
        if (wallTypePreferences.getWallType().equals(getString(R.string.portrait))) {
            // The pager takes 55% of the screen height; for example, 1920 gives (int) 1056.0 =
            // 1056. The indicator is 230 dp, which is 460 px at density 2.0.
            double portrait_h = dataHelper.getScreenHeight() * 0.55;
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) portrait_h);
        } else if(wallTypePreferences.getWallType().equals(getString(R.string.landscape))) {
            // Landscape uses a shorter pager at 30% of the screen height, for example 1920 gives
            // 576, and a 120 dp indicator.
            double landscape_h = dataHelper.getScreenHeight() * 0.3;
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) landscape_h);
        } else if(wallTypePreferences.getWallType().equals(getString(R.string.square))) {
            // Square sets the pager height from the screen width minus 200, for example 1080 gives
            // 880, with a 160 dp indicator.
            int s = dataHelper.getScreenWidth();
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, s - 200);
        } else {
            // Any other value, including the empty type left when no type is enabled, uses the
            // portrait sizes.
            double portrait_h = dataHelper.getScreenHeight() * 0.55;
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) portrait_h);
        }
        // Margins are in raw pixels: 50 above and 50 below the pager.
        params.setMargins(0, 50, 0, 50);
        viewPager.setLayoutParams(params);

        // One LayoutParams object is shared by all three indicators, pinned to the right and end
        // edges of their RelativeLayout parents.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(x, h);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_END);
        popularIndicator.setLayoutParams(params1);
        latestIndicator.setLayoutParams(params1);
        recentIndicator.setLayoutParams(params1);
    }

    /* load data from web api, or from the local database when offline */
    private void loadData() {
        // Chooses the source for the whole screen: the web request when a network is available,
        // the local database otherwise.
        if (dataHelper.isNetworkAvailable()) {
            loadTask = new HomeDataTask(getActivity(), new WallListLoadListener() {
                @Override
                public void onEmpty() {
                    // empty the data
                    AppConfig.colorList.clear();
                    // onLoaded appends with addAll, so these lists and the shared color list must
                    // be emptied here, or items from the previous load would remain. The pager is
                    // notified so it drops pages whose data is gone, and the progress bar shows in
                    // place of the content.
                    featuredList.clear();
                    recentList.clear();
                    latestList.clear();
                    popularList.clear();
                    categoryList.clear();

                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    //toggle views
                    mainLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String str, ArrayList<Wallpaper> feat, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular, ArrayList<Category> cats, ArrayList<ColorItem> colors) {
                    // Results arriving while getActivity() is null are dropped, since every adapter
                    // built in setupAdapters takes it.
                    if (getActivity() != null) {
                        // putting data into List
                        featuredList.addAll(feat);
                        latestList.addAll(latest);
                        popularList.addAll(popular);
                        categoryList.addAll(cats);
                        try {
                            // Recent wallpapers always come from the local database, even online,
                            // with a limit argument of "10" and the current type. If that read
                            // fails, the error is printed and recentList keeps what it had, which
                            // may leave the recent section hidden.
                            recentList.addAll(favorites.getRecentWallpapers(wallTypePreferences.getWallType(), "", "10"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The colors go into the static AppConfig.colorList rather than a field
                        // here, so other screens can read them.
                        AppConfig.colorList.addAll(colors);
                        // setup adapters with latest data
                        setupAdapters();
                    }
                }
            }, dataHelper.buildRequest("get_home", 0, "", wallTypePreferences.getWallType(), "","","","","","","","","",""));
            // The request was built with the wall type current at this moment; a later change of
            // type calls loadData again with a new task.
            loadTask.execute();

        } else {

            // loading data from db
            recentList = favorites.getRecentWallpapers(wallTypePreferences.getWallType(), "", "10");
            // These lines replace the list fields with new objects. The click handler, getCount
            // and section visibility read the fields, so they see the new lists.
            featuredList = favorites.getWallpapersSorted("featured", "", wallTypePreferences.getWallType(), "");
            latestList = favorites.getWallpapersSorted("latest", "", wallTypePreferences.getWallType(), "");
            // Popular reuses the "latest" query with a "views" argument, unlike latest, which
            // passes an empty one.
            popularList = favorites.getWallpapersSorted("latest", "views", wallTypePreferences.getWallType(), "");
            categoryList = favorites.getCategories();

            // Runs immediately because the database reads above are synchronous.
            setupAdapters();
        }
    }

    private void updateFabIcon() {
        // An empty or unknown type matches no case, so the FAB keeps its previous icon.
        switch (wallTypePreferences.getWallType()) {
            case "Portrait" :
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;

            case "Landscape":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;

            case "Square":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
        }
    }

    /* update the visibility of sections according to data */
    private void updateSectionVisibility() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Recent needs at least two items to be shown; a single item hides the section. The other
        // sections need at least one.
        if (recentList.size() < 2) {
            recentSection.setVisibility(View.GONE);
        } else {
            recentSection.setVisibility(View.VISIBLE);
        }

        if (latestList.size() == 0) {
            latestSection.setVisibility(View.GONE);
        } else {
            latestSection.setVisibility(View.VISIBLE);
        }

        if (popularList.size() == 0) {
            popularSection.setVisibility(View.GONE);
        } else {
            popularSection.setVisibility(View.VISIBLE);
        }

        if (categoryList.size() == 0) {
            categorySection.setVisibility(View.GONE);
        } else {
            categorySection.setVisibility(View.VISIBLE);
        }

        // With no featured items, the whole pager is hidden instead of showing an empty carousel.
        if (featuredList.size() == 0) {
            viewPager.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /* Search util
    * */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query is passed through the static AppConfig.searchQuery, not an intent extra.
            AppConfig.searchQuery = s;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            HomeFragment.this.startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; only submit
            // starts a search.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only the search menu appears
        // while home is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        android.support.v7.widget.SearchView searchView;
        // The search item shows in the bar when there is room and collapses its action view when
        // closed.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (android.support.v7.widget.SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /* setup adapter all wall sections*/
    public void setupAdapters() {

        //recent
        recentAdapter = new HomeImageAdapter(getActivity(), wallTypePreferences.getWallType(), recentList, new PositionListener() {
            @Override
            public void onPositionSelected(int pos) {
                dataHelper.handleItemClick(pos, "recent");
            }
        });
        // Each section's adapter is wrapped so items scale in over 500 ms with a slight overshoot
        // of 0.9. setFirstOnly(true) animates only the first time each item appears, not on every
        // scroll back.
        AnimationAdapter recentWrapper = new ScaleInAnimationAdapter(recentAdapter);
        recentWrapper.setFirstOnly(true);
        recentWrapper.setDuration(500);
        recentWrapper.setInterpolator(new OvershootInterpolator(.9f));
        recentRecycler.setAdapter(recentWrapper);

        //latest
        latestAdapter = new HomeImageAdapter(getActivity(), wallTypePreferences.getWallType(), latestList, new PositionListener() {
            @Override
            public void onPositionSelected(int pos) {
                dataHelper.handleItemClick(pos, "latest");
            }
        });
        AnimationAdapter latestWrapper = new ScaleInAnimationAdapter(latestAdapter);
        latestWrapper.setFirstOnly(true);
        latestWrapper.setDuration(500);
        latestWrapper.setInterpolator(new OvershootInterpolator(.9f));
        latestRecycler.setAdapter(latestWrapper);

        //popular
        popularAdapter = new HomeImageAdapter(getActivity(), wallTypePreferences.getWallType(), popularList, new PositionListener() {
            @Override
            public void onPositionSelected(int pos) {
                dataHelper.handleItemClick(pos, "popular");
            }
        });
        AnimationAdapter popularWrapper = new ScaleInAnimationAdapter(popularAdapter);
        popularWrapper.setFirstOnly(true);
        popularWrapper.setDuration(500);
        popularWrapper.setInterpolator(new OvershootInterpolator(.9f));
        popularRecycler.setAdapter(popularWrapper);

        //categories
        categoryAdapter = new SimpleCategoryAdapter(getActivity(), categoryList);
        AnimationAdapter catWrapper = new ScaleInAnimationAdapter(categoryAdapter);
        catWrapper.setFirstOnly(true);
        catWrapper.setDuration(500);
        catWrapper.setInterpolator(new OvershootInterpolator(.9f));
        categoryRecycler.setAdapter(catWrapper);

        // viewpager adapter
        if (pagerAdapter == null) {
            // First call: the pager adapter is created over featuredList, set to carousel mode and
            // attached once.
            pagerAdapter = new HomePagerAdapter();
            pagerAdapter.enableCarrousel();
            viewPager.setAdapter(pagerAdapter);
        } else {
            // Later calls keep the same adapter. Because getItemPosition returns POSITION_NONE,
            // notifying rebuilds every page, and the pager returns to the first item.
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }
        // Runs last, so visibility reflects the lists just bound and the progress bar is replaced
        // by the content.
        updateSectionVisibility();

        //tooltip
        if (!hasSingleWallType) {
            // The tooltip is shown 2000 ms after the sections are bound, only when the FAB can
            // switch between types.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Home may have been left before the tooltip's time; then there is nothing to show.
                    if (getActivity() == null) return;
                    // msg names the type the next tap will switch to, following the same order as
                    // the FAB click cycle.
                    String msg = "";
                    switch (wallTypePreferences.getWallType()) {
                        case "Portrait" :
                            if (AppConfig.enableLandscape) {
                                msg = getString(R.string.click_chage_landscape);
                            } else if (AppConfig.enableSquare) {
                                msg = getString(R.string.click_chage_square);
                            }
                            // Each wall type uses its own single-shot id (111, 222, 333), so each
                            // type's tooltip is tracked separately by ShowcaseView.
                            showcase = new ShowcaseView.Builder(getActivity()).withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside().singleShot(111L).build();
                            break;

                        case "Landscape":
                            if ( AppConfig.enableSquare ) {
                                msg = getString(R.string.click_chage_square);
                            } else if (AppConfig.enablePortrait) {
                                msg = getString(R.string.click_chage_portrait);
                            }
                            showcase = new ShowcaseView.Builder(getActivity()).withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside().singleShot(222L).build();
                            break;

                        case "Square":
                            if (AppConfig.enablePortrait) {
                                msg = getString(R.string.click_chage_portrait);
                            } else if ( AppConfig.enableLandscape) {
                                msg = getString(R.string.click_chage_landscape);
                            }

                            showcase = new ShowcaseView.Builder(getActivity()).withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside().singleShot(333L).build();
                            break;

                        default:
                            // No tooltip is built for an empty or unknown type; returning here
                            // avoids calling hideButton on a showcase that was not just created.
                            return;
                    }

                    // The tooltip has no dismiss button, since hideOnTouchOutside closes it, and
                    // its text is forced above the FAB.
                    showcase.hideButton();
                    showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                }
            }, 2000);
        }
    }

    /**
     * Called before any navigation or type change. Errors from hiding are caught and printed, so a
     * tap still proceeds even if the tooltip fails to hide.
     */
    private void dismissShowcase() {
        try {
            if (showcase != null && showcase.isShowing()) {
                showcase.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads the fragment's featuredList, favorites, dataHelper and preferences
     * directly instead of holding its own copies.
     */
    private class HomePagerAdapter extends EnchantedViewPagerAdapter {

        LayoutInflater inflater;

        private HomePagerAdapter() {
            // Passes the list object current at construction. getCount below reads the
            // featuredList field, so the page count follows whichever list the field holds.
            super(featuredList);
            this.inflater = HomeFragment.this.getLayoutInflater();
        }

        // item position: always recreate pages when the data changes
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so a reload or a type change never leaves stale images.
            return POSITION_NONE;
        }

        // page count
        @Override
        public int getCount() {
            // With an empty featuredList, the count is 0 and no page is created.
            return featuredList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned from instantiateItem is the page view itself, so identity
            // comparison is enough.
            return view == object;
        }

        // creates the page at the given position
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Builds one page: a rounded image, a category label and a favourite button, all bound
            // to featuredList.get(position).
            View imageLayout = inflater.inflate(R.layout.layout_viewpager_home, container, false);

            final RoundedImageView img = (RoundedImageView) imageLayout.findViewById(R.id.iv_vp_home);
            TextView category = (TextView) imageLayout.findViewById(R.id.tv_pager_cat);
            final RelativeLayout rl = (RelativeLayout) imageLayout.findViewById(R.id.rl);

            LikeButton favButton = (LikeButton) imageLayout.findViewById(R.id.button_pager_fav);
            // The heart starts in the state stored in the local database for this wallpaper's id,
            // so it matches the favourites shown elsewhere.
            favButton.setLiked(favorites.isFavorite(featuredList.get(position).getId()));
            favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Liking stores the whole Wallpaper in the database, while unliking deletes it
                    // by id. Each action shows a message on the page's layout.
                    favorites.insertFavorite(featuredList.get(position));
                    dataHelper.showMessage(rl, HomeFragment.this.getActivity().getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favorites.deleteFavorite(featuredList.get(position).getId());
                    dataHelper.showMessage(rl, HomeFragment.this.getActivity().getString(R.string.removed_from_fav));
                }
            });

            category.setText(featuredList.get(position).getCname());
            String path = featuredList.get(position).getImage();

            // The image URL is built from the item's path and the home string joined with the
            // current wall type, so each type loads its own image variant. A placeholder shows
            // until the image loads.
            Picasso
                    .get()
                    .load(dataHelper.buildImageUrl(path, HomeFragment.this.getString(R.string.home)
                    .concat(wallTypePreferences.getWallType())))
                    .placeholder(R.drawable.placeholder_wall)
                    .into(img);

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped page opens details using the pager's current item, not the
                    // position captured when the page was built.
                    dataHelper.handleItemClick(viewPager.getCurrentItem(), "featured");
                }
            });

            // The page tag is the fixed prefix plus the position; for example, position 2 gives
            // "ENCHANTED_VIEWPAGER_POSITION2".
            imageLayout.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(imageLayout);

            return imageLayout;
        }

        // removes the page at the given position
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

    }
}
