/*
 * Every method works against the Context given at construction. The ad methods read AppConfig's
 * static ad settings, which AppDetailsTask fills from the server, so those values govern whether
 * banners and interstitials appear. handleItemClick also needs the ItemClickListener from the
 * second constructor. buildRequest yields a RequestBody of the kind the network tasks post, and
 * the remaining methods convert sizes, counts and Base64 text or style windows and backgrounds.
 */
package com.bradavik.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bradavik.animeamino.LoginActivity;
import com.bradavik.animeamino.R;
import com.bradavik.callback.ItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Shared helper of the screens: network state, the signed API request, ads, messages, window
 * styling and sizes.
 */
public class ApiClient {

    private Context context;
    /**
     * This is null when the one-argument constructor is used, yet handleItemClick calls it without
     * a check.
     */
    private ItemClickListener itemClickListener;

    public ApiClient(Context context) {
        this.context = context;
    }

    public ApiClient(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo gives null, which is reported as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * Builds the form body of every API call: one field "data" holding the request as JSON, signed
     * by RequestSigner (salt and sign) and Base64 encoded.
     */
    public RequestBody buildRequest(String action, int page, String deviceId, String type,
                                   String catId, String searchText, String itemId, String rate,
                                   String name, String email, String password, String phone,
                                   String userOrColors, String reportType) {
        // Starts from Gson's serialization of a fresh RequestSigner, so its fields become
        // top-level keys beside the request fields added below; a request field with the same name
        // would replace that key.
        JsonObject json = new Gson().toJsonTree(new RequestSigner()).getAsJsonObject();
        json.addProperty("method_name", action);
        json.addProperty("page", page);
        json.addProperty("device_id", deviceId);
        json.addProperty("type", type);
        json.addProperty("cat_id", catId);
        json.addProperty("search_text", searchText);
        json.addProperty("item_id", itemId);
        json.addProperty("rate", rate);
        json.addProperty("name", name);
        json.addProperty("email", email);
        json.addProperty("password", password);
        json.addProperty("phone", phone);
        json.addProperty("user_or_colors", userOrColors);
        json.addProperty("report_type", reportType);
        return new FormBody.Builder().add("data", RequestSigner.base64Encode(json.toString())).build();
    }

    /**
     * Every AppConfig.adFrequency clicks an interstitial is shown first when it is switched on;
     * the click is handed on once it closes (or fails to load), otherwise at once.
     */
    public void handleItemClick(final int position, final String type) {
        AppConfig.adCounter++;
        // The counter rises on every click, whether ads are on or off; with adFrequency 5, clicks
        // 5, 10 and 15 try an ad. adFrequency must be non-zero while interstitials are on, because
        // % 0 throws.
        if (AppConfig.showInterstitial && AppConfig.adCounter % AppConfig.adFrequency == 0) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(AppConfig.interstitialAdId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it loads, and the click then waits for
                    // onAdClosed.
                    interstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    itemClickListener.onItemClick(position, type);
                }

                @Override
                public void onAdClosed() {
                    itemClickListener.onItemClick(position, type);
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Returning here stops the click being delivered twice, because one of the listener
            // callbacks above delivers it.
            return;
        }
        itemClickListener.onItemClick(position, type);
    }

    public void showMessage(View anchor, String text) {
        Snackbar.make(anchor, text, Snackbar.LENGTH_SHORT).show();
    }

    public String buildImageUrl(String path, String type) {
        if (path == null || path.isEmpty()) {
            // A null or empty path gives ""; any other path is appended unchanged to
            // AppConfig.imagesUrl.
            return "";
        }
        return AppConfig.imagesUrl + path;
    }

    public int getColumnWidth(int columns, int spacing) {
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics());
        // Subtracts columns + 1 gaps, one at each edge and one between each pair of columns, of
        // spacing dp converted to pixels. For example, a screen 1080 px wide with 3 columns and 4
        // dp at density 3 gives 12 px gaps and (1080 - 48) / 3 = 344.
        return (int) ((getScreenWidth() - ((columns + 1) * padding)) / columns);
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void showBannerAd(LinearLayout container) {
        // Nothing is added to the container when banners are off.
        if (AppConfig.showAds) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.bannerAdId);
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void styleStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color can only be set from Lollipop on; older versions keep their
            // default.
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void styleWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public Drawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The 24 dp corner radius is converted to pixels for the current density.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics()));
        return drawable;
    }

    public String formatNumber(double number) {
        if (number >= 1000000) {
            // For example, 1500 gives "1.5K" and 2500000 gives "2.5M", while 999.9 gives "999"
            // because the cast truncates. The decimal separator follows the default locale.
            return String.format("%.1fM", number / 1000000);
        } else if (number >= 1000) {
            return String.format("%.1fK", number / 1000);
        }
        return String.valueOf((long) number);
    }

    public void requestLogin() {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static String encode(String text) {
        // Uses the platform default charset and adds no line breaks; decode reverses it with the
        // same settings.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP));
    }
}
