/*
 * Process-wide static state shared between screens: the API and image URLs, the logged-in user and
 * settings, lists handed from one screen to the next, ad settings and feature switches.
 */
package com.bradavik.utils;

import android.net.Uri;

import com.bradavik.model.AboutInfo;
import com.bradavik.model.Banner;
import com.bradavik.model.Category2;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class AppConfig implements Serializable {

    /**
     * The API base can be overridden with the api.url system property, which is read once when the
     * class loads.
     */
    public static String apiUrl = System.getProperty("api.url", "http://wallpaper-api.example/api.php/");
    /**
     * Derived once from apiUrl by removing the "api.php" segment and appending "images/"; a later
     * change to apiUrl does not update it.
     */
    public static final String imagesUrl = apiUrl.replace("api.php", "") + "images/";
    public static Banner user;
    public static AboutInfo settings;
    /**
     * WallByCatFragment refills this list before opening the details screen, so its contents
     * reflect whichever screen last filled it.
     */
    public static ArrayList<Wallpaper> wallpaperList = new ArrayList<>();
    public static ArrayList<Category2> gifList = new ArrayList<>();
    public static ArrayList<ColorItem> colorList = new ArrayList<>();
    public static int currentPosition = 0;
    public static int lastPosition = 0;
    public static Boolean isLoggedIn = false;
    public static String selectedCategory = "";
    public static String searchQuery = "";
    public static Boolean isPremium = false, isRated = false;
    public static Boolean showAds = true, showInterstitial = true, showGifs = true,
            enablePortrait = true, enableLandscape = true, enableSquare = true;
    public static String publisherId = "", interstitialAdId = "", bannerAdId = "";
    public static int adFrequency = 5, adCounter = 0;
    public static Boolean showColorFilter = true;

    // Utils variables
    public static File cacheDir;
    public static Uri imageUri;


}
