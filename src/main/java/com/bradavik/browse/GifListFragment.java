/*
 * Shows one paged, three-column grid of GIF items, sorted by latest, most viewed or most rated
 * according to the "pos" argument stored by newInstance. While online, loadGifs fetches one server
 * page per call through GifListTask. Offline, it takes the whole stored list from
 * WallpaperDbHelper at once. showGifs then either installs a fresh animated adapter or, when
 * refreshing is set, notifies the existing one that its list grew. The first load waits until the
 * page is both visible and attached, and later pages come from the endless scroll listener until a
 * page comes back empty. The click callback handed to ApiClient copies the current list into
 * AppConfig.gifList before opening GIFsDetailsActivity.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.adapters.ImageWallAdapter;
import com.bradavik.animeamino.GIFsDetailsActivity;
import com.bradavik.animeamino.R;
import com.bradavik.callback.ColorListLoadListener;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.model.Category2;
import com.bradavik.network.GifListTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.EndlessScrollListener;
import com.bradavik.utils.WallpaperDbHelper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import okhttp3.RequestBody;

public class GifListFragment extends Fragment {

    /**
     * endReached stops further page requests once an empty page or the offline list arrives.
     * refreshing tells showGifs to append to the current adapter instead of building a new one.
     * loaded and userVisible together make the first load run once, from whichever of onCreateView
     * or setUserVisibleHint can start it.
     */
    Boolean endReached = false, refreshing = false, loaded = false, userVisible = false;
    /**
     * page is the next server page to request; it starts at 1 and advances only after a non-empty
     * page arrives. sortMode is the pager position: 0, 1 or 2.
     */
    int page = 1, sortMode;
    GridLayoutManager gridLayoutManager;
    RecyclerView gifRecycler;
    ProgressBar progressBar;
    ImageWallAdapter gifAdapter;
    ArrayList<Category2> gifs;

    FloatingActionButton fab;
    RelativeLayout colorsLayout;
    TextView emptyText;

    ApiClient apiClient;
    WallpaperDbHelper gifDb;
    GifListTask gifLoadTask;
    ItemClickListener itemClickListener;

    /**
     * Stores the pager position under the "pos" key, which onCreateView reads back as sortMode: 0
     * gives latest, 1 most viewed and 2 most rated.
     */
    public static GifListFragment newInstance(int pos) {
        GifListFragment f = new GifListFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        f.setArguments(args);
        return f;
    }

    private void loadGifs() {
        if (apiClient.isNetworkAvailable()) {
            // Online
            RequestBody request = null;

            // A sortMode outside 0 to 2 matches no branch and leaves request null when it is
            // handed to GifListTask.
            if (sortMode == 0) {
                // Latest gifs
                request = apiClient.buildRequest("get_latest_gif", page, "",
                        "", "", "",
                        "", "", "", "",
                        "", "", "", "");

            } else if (sortMode == 1) {
                // Most popular
                request = apiClient.buildRequest("get_gif_wallpaper_most_viewed", page, "",
                        "", "", "",
                        "", "", "", "",
                        "", "", "", "");

            } else if (sortMode == 2) {
                // Most rated
                request = apiClient.buildRequest("get_gif_wallpaper_most_rated", page, "",
                        "", "", "",
                        "", "", "", "",
                        "", "", "", "");
            }

            gifLoadTask = new GifListTask(new ColorListLoadListener() {
                @Override
                public void onEmpty() {
                    // The progress bar is shown only while the grid is still empty; later page
                    // loads leave it hidden.
                    if (gifs.size() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoaded(String s, ArrayList<Category2> gis) {
                    // Replies arriving after the fragment has left its activity are ignored, since
                    // showGifs needs an activity to build its adapter.
                    if (getActivity() != null) {
                        if (gis.size() == 0) {
                            endReached = true;
                            progressBar.setVisibility(View.INVISIBLE);
                            updateEmptyState();

                            // gifAdapter is still null when the very first page comes back empty,
                            // so this call can throw. Catching the exception keeps the empty state
                            // set above in place.
                            try {
                                gifAdapter.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The counter moves only on success, so an empty reply never skips a
                            // page number. For example, after pages 1 and 2 arrive, the next
                            // request asks for page 3.
                            page++;

                            gifs.addAll(gis);
                            progressBar.setVisibility(View.INVISIBLE);
                            // On the first page refreshing is false and a new adapter is set.
                            // After a scroll-triggered load it is true, and the existing adapter
                            // is only notified.
                            showGifs();
                        }
                    }
                }
            }, request);

            gifLoadTask.execute();

        } else {
            // Offline: a new list, so showGifs builds a new adapter for it
            refreshing = false;
            // The stored list replaces any pages fetched so far, and endReached then keeps
            // scrolling from asking for more.
            gifs = gifDb.getGifs();
            showGifs();
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update UI
     */
    private void updateEmptyState() {
        // With nothing loaded, the empty text takes the grid's place; otherwise the grid is shown
        // again.
        if (gifs.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            gifRecycler.setVisibility(View.GONE);
        } else {
            gifRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_wallpaper, viewGroup, false);

        // Args
        sortMode = getArguments().getInt("pos");

        // Item click callback
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // Only the tapped position travels in the intent. The whole list is copied into
                // the shared static AppConfig.gifList, cleared first so entries from an earlier
                // tap are not mixed in.
                Intent i = new Intent(getActivity(), GIFsDetailsActivity.class);
                i.putExtra("pos", pos);
                AppConfig.gifList.clear();
                AppConfig.gifList.addAll(gifs);
                startActivity(i);
            }
        };

        gifDb = new WallpaperDbHelper(getActivity());
        // ApiClient receives the click callback, and the adapter's position callback in showGifs
        // goes through apiClient.handleItemClick.
        apiClient = new ApiClient(getActivity(), itemClickListener);

        gifs = new ArrayList<>();

        colorsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_wall);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_wall);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        gifRecycler = (RecyclerView) rootView.findViewById(R.id.rv_wall);
        gifRecycler.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer item spans all three columns so it sits on its own row; every other
                // item takes one cell.
                return gifAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        gifRecycler.setLayoutManager(gridLayoutManager);
        gifRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // Posting with no delay runs the load after the current scroll callback
                    // returns, so any adapter change it causes happens outside the scroll pass.
                    // Setting refreshing makes the next showGifs append rather than rebuild.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadGifs();
                        }
                    }, 0);
                } else {
                    // Once the end is reached, hideProgress is called instead of starting another
                    // request.
                    gifAdapter.hideProgress();
                }
            }
        });

        gifRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll up fab
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scroll up
                gifRecycler.smoothScrollToPosition(0);
            }
        });

        // Load now
        if (userVisible && !loaded) {
            // If the visibility hint came first, the load starts here now that the views exist.
            // loaded then keeps setUserVisibleHint from repeating it.
            loadGifs();
            loaded = true;
        }

        return rootView;
    }

    /**
     * show gifs
     */
    public void showGifs() {
        if (!refreshing) {
            // A fresh adapter wraps the current gifs list object, so it also follows a list
            // replaced by the offline branch.
            gifAdapter = new ImageWallAdapter(getActivity(), gifs, new PositionListener() {
                @Override
                public void onPositionSelected(int pos) {
                    apiClient.handleItemClick(pos, "");
                }
            });

            AnimationAdapter animAdapter = new AlphaInAnimationAdapter(gifAdapter);
            // Items fade in only the first time each position is bound, over 500 ms with an
            // overshoot tension of 0.9.
            animAdapter.setFirstOnly(true);
            animAdapter.setDuration(500);
            animAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            gifRecycler.setAdapter(animAdapter);
            updateEmptyState();

        } else {
            // Later pages were added to the same list the adapter holds, so a full refresh shows
            // them.
            gifAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;

        // Load now
        if (isVisibleToUser && isAdded()) {
            if (!loaded) {
                loadGifs();
                loaded = true;
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
}
