package com.bradavik.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.adapters.ColorPickerAdapter;
import com.bradavik.adapters.ImageWallAdapter2;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchWallActivity;
import com.bradavik.animeamino.WallPaperDetailsActivity;
import com.bradavik.network.WallpaperListTask;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.callback.WallpaperListLoadListener;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.EndlessScrollListener;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;

import java.util.ArrayList;

import b.a.a.a.a_2;
import b.a.a.a.b_2;

public class WallByCatFragment extends Fragment {

    String categoryId, categoryName;
    TextView emptyView;
    ArrayList<Wallpaper> wallpapers;
    String orientation;
    String fromScreen = "", colorFilter = "";
    AppPreferences prefs;
    ImageWallAdapter2 wallAdapter;
    ColorPickerAdapter colorAdapter;
    RecyclerView wallRecycler, colorsRecycler;
    GridLayoutManager gridLayoutManager;
    ProgressBar progressBar;
    WallpaperListTask wallTask;
    WallpaperDbHelper wallCache;
    ApiClient wallActions;
    FloatingActionButton scrollToTopButton;
    Boolean reachedEnd = false, loadingMore = false;
    int page = 1;
    ItemClickListener itemClickListener;
    RelativeLayout colorsLayout;
    ArrayList<ColorItem> colorList;
    Button colorsGoButton;

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean a(String query) {
            AppConfig.searchQuery = query;
            Intent in = new Intent(n(), SearchWallActivity.class);
            startActivity(in);
            return true;
        }

        @Override
        public boolean b(String newText) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wall_by_cat, container, false);
        prefs = new AppPreferences(n());
        orientation = prefs.h();

        gridLayoutManager = new GridLayoutManager(n(), 3);
        if (orientation.equals(a(R.string.landscape))) {
            gridLayoutManager.a(2);
        } else {
            gridLayoutManager.a(3);
        }

        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                Intent going = new Intent(n(), WallPaperDetailsActivity.class);
                going.putExtra("pos", position);
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);
                startActivity(going);
            }
        };

        wallCache = new WallpaperDbHelper(n());
        wallActions = new ApiClient(n(), itemClickListener);
        wallCache.loadAbout();
        categoryId = j().getString("cid");
        categoryName = j().getString("cname");
        fromScreen = j().getString("from");
        wallpapers = new ArrayList<>();

        colorsLayout = view.findViewById(R.id.layout_colors);
        if(AppConfig.enableAds && AppConfig.colorList.size() > 0) {
            colorList = new ArrayList<>();
            colorsRecycler = view.findViewById(R.id.rv_wall_colors);
            colorsRecycler.setHasFixedSize(true);
            LinearLayoutManager colorsLayoutManager = new LinearLayoutManager(n(), LinearLayoutManager.HORIZONTAL, false);
            colorsRecycler.setLayoutManager(colorsLayoutManager);
            colorsRecycler.setNestedScrollingEnabled(false);
            colorAdapter = new ColorPickerAdapter(n(), AppConfig.colorList);
            colorsRecycler.setAdapter(colorAdapter);

            colorsGoButton = view.findViewById(R.id.button_colors_go);
            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorFilter = colorAdapter.getSelectedColors();
                    wallpapers.clear();
                    if(wallAdapter != null) wallAdapter.f();
                    page = 1;
                    loadingMore = false;
                    reachedEnd = false;
                    loadWallpapers();
                }
            });

            colorsRecycler.a(new RecyclerItemClickListener(n(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    colorAdapter.toggleSelection(position);
                }
            }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyView = view.findViewById(R.id.tv_empty_wallcat);
        scrollToTopButton = view.findViewById(R.id.fab);

        wallRecycler = view.findViewById(R.id.rv_wall_by_cat);
        wallRecycler.setHasFixedSize(true);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return wallAdapter.isFooterPosition(position) ? gridLayoutManager.b() : 1;
            }
        });

        wallRecycler.setLayoutManager(gridLayoutManager);

        wallRecycler.a(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!reachedEnd) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadWallpapers();
                        }
                    }, 0);
                } else {
                    wallAdapter.b();
                }
            }
        });

        wallRecycler.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(gridLayoutManager.n() > 6) scrollToTopButton.b();
                else scrollToTopButton.c();
            }
        });

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallRecycler.c(0);
            }
        });

        loadWallpapers();
        d(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadWallpapers() {
        if(wallActions.a()) {
            wallTask = new WallpaperListTask(new WallpaperListLoadListener() {
                @Override
                public void onEmpty() {
                    if(wallpapers.size() == 0) {
                        wallCache.deleteByCid("catlist", categoryId);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoaded(String from, ArrayList<Wallpaper> wallpaperArrayList) {
                    if(n() != null) {
                        if(wallpaperArrayList.size() == 0) {
                            reachedEnd = true;
                            try {
                                wallAdapter.b();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateEmptyState();
                        } else {
                            for(int i = 0; i < wallpaperArrayList.size(); i++) {
                                wallCache.insertWallpaper(wallpaperArrayList.get(i), "catlist");
                            }

                            page++;
                            wallpapers.addAll(wallpaperArrayList);
                            progressBar.setVisibility(View.INVISIBLE);
                            setupAdapter();
                        }
                    }
                }
            }, wallActions.a("get_wallpaper", page, "", orientation, categoryId, "", "", "", "", "", "", "", colorFilter, ""));
            wallTask.execute();
        } else {
            wallpapers = wallCache.getCatlistWallpapers(categoryId, orientation, colorFilter);
            setupAdapter();
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEmptyState() {
        progressBar.setVisibility(View.INVISIBLE);
        if(wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setupAdapter() {
        if(!loadingMore) {
            wallAdapter = new ImageWallAdapter2(n(), orientation, wallpapers, new PositionListener() {
                @Override
                public void onPositionSelected(int position) {
                    wallActions.a(position, "");
                }
            });
            a_2 animWallAdapter = new b_2(wallAdapter);
            animWallAdapter.a(true);
            animWallAdapter.d(500);
            animWallAdapter.a(new OvershootInterpolator(.5f));
            wallRecycler.setAdapter(animWallAdapter);
            updateEmptyState();
        } else {
            wallAdapter.f();
        }
    }
}
