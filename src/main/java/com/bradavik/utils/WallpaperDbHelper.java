/*
 * Keeps a local SQLite cache for a wallpaper app: categories, colors, GIFs, several wallpaper
 * lists (catlist, fav, latest, recent, featured) and one row of app settings. One writable
 * database handle is opened in the constructor and shared by every query, insert, update and
 * delete. Writers pass image URLs through ApiClient.encode after turning spaces into %20, and
 * readers pass them back through ApiClient.decode. Wallpaper readers filter rows by type in SQL
 * and then by color in Java. loadAbout and saveAbout move the settings row between the about table
 * and static AppConfig fields.
 */
package com.bradavik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bradavik.model.AboutInfo;
import com.bradavik.model.Category;
import com.bradavik.model.Category2;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance holds its own open handle, and every method runs directly on it with no
 * transactions.
 */
public class WallpaperDbHelper extends SQLiteOpenHelper {
	private static String DATABASE_NAME = "hdwall.db";
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version, so each new
	 * schema step needs a matching case there.
	 */
	private static final int DATABASE_VERSION = 5;

	private static String ID_COLUMN = "id";

	/**
	 * cid has no UNIQUE constraint here, so inserting the same category twice stores two rows.
	 */
	private static final String CREATE_CAT_TABLE = "create table cat("
			+ ID_COLUMN
			+ " integer PRIMARY KEY AUTOINCREMENT,cid TEXT,cname TEXT,"
			+ "img_thumb TEXT,img TEXT,tot_wall TEXT);";
	private static final String CREATE_COLORS_TABLE = "create table colors("
			+ ID_COLUMN
			+ " integer PRIMARY KEY AUTOINCREMENT,cid TEXT,hex TEXT);";
	/**
	 * pid is UNIQUE in this and the other four wallpaper tables, so inserting an existing pid
	 * leaves the stored row unchanged.
	 */
	private static final String CREATE_CATLIST_TABLE = "create table catlist("
			+ ID_COLUMN
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);";
	private static final String CREATE_FAV_TABLE = "create table fav("
			+ ID_COLUMN
			+ " integer PRIMARY KEY "
			+ "AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,"
			+ "cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);";
	private static final String CREATE_LATEST_TABLE = "create table latest("
			+ ID_COLUMN
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,cid TEXT,"
			+ "cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);";
	private static final String CREATE_RECENT_TABLE = "create table recent("
			+ ID_COLUMN
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,cid TEXT,"
			+ "cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);";
	private static final String CREATE_FEATURED_TABLE = "create table featured("
			+ ID_COLUMN
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,cid TEXT,"
			+ "cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);";

	/**
	 * Unlike the wallpaper tables, GIF rows are keyed by gid and have no cid, type or colors
	 * columns.
	 */
	private static final String CREATE_GIF_TABLE = "create table gif("
			+ ID_COLUMN + " integer PRIMARY KEY AUTOINCREMENT,"
			+ "gid TEXT UNIQUE,image TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,res TEXT,size TEXT);";

	/**
	 * Assigned in the constructor; onCreate and onUpgrade run before that assignment and use their
	 * own parameter instead.
	 */
	private SQLiteDatabase db;

	/**
	 * The five wallpaper tables share this column set, which is why getWallpapersSorted can read
	 * from any of them by name.
	 */
	private String[] catlistColumns = { ID_COLUMN, "pid", "cid", "cname",
			"img_thumb", "img", "views", "total_rate", "avg_rate",
			"total_download", "tags", "type", "res", "size", "colors" };

	private String[] categoriesColumns = { ID_COLUMN, "cid", "cname",
			"img_thumb", "img", "tot_wall" };

	private String[] colorsColumns = { ID_COLUMN, "cid", "hex" };

	private String[] gifColumns = { ID_COLUMN, "gid", "image", "views",
			"total_rate", "avg_rate", "total_download", "tags", "res", "size" };

	/**
	 * Opening the writable database here runs onCreate on first install or onUpgrade when
	 * DATABASE_VERSION is higher than the stored one, before any other method can use db.
	 */
	public WallpaperDbHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		db = getWritableDatabase();
	}

	/**
	 * Columns are read by name in loadAbout, so this order need not match the order in the about
	 * table's create statement.
	 */
	private String[] aboutColumns = { "name", "logo", "version", "author",
			"contact", "email", "website", "desc", "developed", "privacy",
			"ad_pub", "ad_banner", "ad_inter", "isbanner", "isinter", "click",
			"isportrait", "islandscape", "issquare" };

	/**
	 * Builds the full version 5 schema in one go, so a fresh install never goes through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// If one create statement throws, the rest are skipped, and the exception is only printed.
		try {
			db.execSQL("create table about(name TEXT, logo TEXT, version TEXT, author TEXT, contact TEXT, email TEXT, website TEXT, desc TEXT, developed TEXT, privacy TEXT, ad_pub TEXT, ad_banner TEXT, ad_inter TEXT, isbanner TEXT, isinter TEXT, isportrait TEXT, islandscape TEXT, issquare TEXT, click TEXT);");
			db.execSQL(CREATE_CAT_TABLE);
			db.execSQL(CREATE_GIF_TABLE);
			db.execSQL(CREATE_COLORS_TABLE);
			db.execSQL(CREATE_CATLIST_TABLE);
			db.execSQL(CREATE_FAV_TABLE);
			db.execSQL(CREATE_LATEST_TABLE);
			db.execSQL(CREATE_RECENT_TABLE);
			db.execSQL(CREATE_FEATURED_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds columns that later versions introduced, by ALTER TABLE ADD, to a database created under
	 * an older DATABASE_VERSION.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db1, int oldVersion, int newVersion) {
		Log.e("aaa", "upgrade");
		Log.e("aaa -oldVersion", "" + oldVersion);
		Log.e("aaa -newVersion", "" + newVersion);

		// The first ALTER that throws, for example because the column already exists, ends the
		// whole migration; the exception is only printed.
		try {
			// older versions fall through to every later migration step
			switch (oldVersion) {
			// For example, oldVersion 2 runs this block and then the case 3 block, so all columns
			// from both steps get added.
			case 1:
			case 2:
				// gif table
				db1.execSQL("ALTER TABLE gif ADD 'total_rate' TEXT");
				db1.execSQL("ALTER TABLE gif ADD 'avg_rate' TEXT");
				db1.execSQL("ALTER TABLE gif ADD 'total_download' TEXT");
				db1.execSQL("ALTER TABLE gif ADD 'tags' TEXT");

				// latest table
				db1.execSQL("ALTER TABLE latest ADD 'total_rate' TEXT");
				db1.execSQL("ALTER TABLE latest ADD 'avg_rate' TEXT");
				db1.execSQL("ALTER TABLE latest ADD 'total_download' TEXT");
				db1.execSQL("ALTER TABLE latest ADD 'tags' TEXT");

				// fav table
				db1.execSQL("ALTER TABLE fav ADD 'total_rate' TEXT");
				db1.execSQL("ALTER TABLE fav ADD 'avg_rate' TEXT");
				db1.execSQL("ALTER TABLE fav ADD 'total_download' TEXT");
				db1.execSQL("ALTER TABLE fav ADD 'tags' TEXT");

				// catlist table
				db1.execSQL("ALTER TABLE catlist ADD 'total_rate' TEXT");
				db1.execSQL("ALTER TABLE catlist ADD 'avg_rate' TEXT");
				db1.execSQL("ALTER TABLE catlist ADD 'total_download' TEXT");
				db1.execSQL("ALTER TABLE catlist ADD 'tags' TEXT");

				// about table add
				db1.execSQL("ALTER TABLE about ADD 'ad_pub' TEXT");
				db1.execSQL("ALTER TABLE about ADD 'ad_banner' TEXT");
				db1.execSQL("ALTER TABLE about ADD 'ad_inter' TEXT");
				db1.execSQL("ALTER TABLE about ADD 'isbanner' TEXT");
				db1.execSQL("ALTER TABLE about ADD 'isinter' TEXT");
				db1.execSQL("ALTER TABLE about ADD 'click' TEXT");
			// Adds the type, res and size columns that the wallpaper readers and
			// updateWallpaperStats depend on.
			case 3:
				db1.execSQL("ALTER TABLE latest ADD 'type' TEXT");
				db1.execSQL("ALTER TABLE latest ADD 'res' TEXT");
				db1.execSQL("ALTER TABLE latest ADD 'size' TEXT");

				db1.execSQL("ALTER TABLE fav ADD 'type' TEXT");
				db1.execSQL("ALTER TABLE fav ADD 'res' TEXT");
				db1.execSQL("ALTER TABLE fav ADD 'size' TEXT");

				db1.execSQL("ALTER TABLE catlist ADD 'type' TEXT");
				db1.execSQL("ALTER TABLE catlist ADD 'res' TEXT");
				db1.execSQL("ALTER TABLE catlist ADD 'size' TEXT");

				db1.execSQL("ALTER TABLE gif ADD 'res' TEXT");
				db1.execSQL("ALTER TABLE gif ADD 'size' TEXT");
			// An oldVersion of 4 or higher lands here, so upgrading from 4 to 5 changes no schema.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns every cached category in the order the query yields, or an empty list when the table
	 * has no rows.
	 */
	public ArrayList<Category> getCategories() {

		ArrayList<Category> categories = new ArrayList<Category>();
		Cursor cursor = db.query("cat", categoriesColumns, null, null, null,
				null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String cid = cursor.getString(cursor.getColumnIndex("cid"));
				String cname = cursor.getString(cursor.getColumnIndex("cname"));

				// img_thumb is not read: insertCategory never writes it.
				String img = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("img")));
				String tot_wall = cursor.getString(cursor
						.getColumnIndex("tot_wall"));

				// The decoded img is passed for both image arguments.
				Category category = new Category(cid, cname, img, img, tot_wall);
				categories.add(category);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return categories;
	}

	/**
	 * Returns all stored colors; an empty table gives an empty list.
	 */
	public ArrayList<ColorItem> getColors() {

		ArrayList<ColorItem> colors = new ArrayList<ColorItem>();
		Cursor cursor = db.query("colors", colorsColumns, null, null, null,
				null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String cid = cursor.getString(cursor.getColumnIndex("cid"));
				String hex = cursor.getString(cursor.getColumnIndex("hex"));

				// The table stores only cid and hex, so the second constructor argument is always
				// the empty string.
				ColorItem color = new ColorItem(cid, "", hex);
				colors.add(color);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return colors;
	}

	/**
	 * Reads every cached GIF, decoding the stored image URL and attaching res and size through
	 * setters.
	 */
	public ArrayList<Category2> getGifs() {

		ArrayList<Category2> gifs = new ArrayList<Category2>();
		Cursor cursor = db.query("gif", gifColumns, null, null, null, null,
				null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {

				String gid = cursor.getString(cursor
						.getColumnIndex("gid"));
				String img = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("image")));
				String views = cursor.getString(cursor
						.getColumnIndex("views"));

				String total_rate = cursor.getString(cursor
						.getColumnIndex("total_rate"));
				String avg_rate = cursor.getString(cursor
						.getColumnIndex("avg_rate"));
				String total_download = cursor.getString(cursor
						.getColumnIndex("total_download"));
				String tags = cursor
						.getString(cursor.getColumnIndex("tags"));

				String str_res = cursor
						.getString(cursor.getColumnIndex("res"));
				String str_size = cursor
						.getString(cursor.getColumnIndex("size"));

				Category2 gif = new Category2(gid, img, views, total_rate,
						avg_rate, total_download, tags);

				gif.setResolution(str_res);
				gif.setSize(str_size);
				gifs.add(gif);

				cursor.moveToNext();
			}
		}
		cursor.close();
		return gifs;
	}

	/**
	 * String.valueOf turns a null pid into the text "null", so a null id only matches a row whose
	 * pid is that text.
	 */
	private Boolean isInRecent(String pid) {
		Cursor cursor = db.query("recent", catlistColumns, "pid=?",
				new String[] { String.valueOf(pid) }, null, null, null);

		Boolean exists = (cursor != null && cursor.getCount() > 0);
		if (cursor != null)
			cursor.close();
		return exists;
	}

	/**
	 * True when the fav table holds a row with this pid.
	 */
	public Boolean isFavorite(String pid) {
		String[] wText = { pid };
		Cursor cursor = db.query("fav", catlistColumns, "pid=?", wText, null,
				null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;

		}
		try {
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns recent wallpapers of one type, newest first, with an optional comma-separated color
	 * filter.
	 */
	public ArrayList<Wallpaper> getRecentWallpapers(String type, String colors,
			String limit) {

		ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
		// Rows get larger ids as they are inserted, and addToRecent deletes and reinserts a
		// wallpaper that is viewed again, so descending id puts the latest view first.
		String ORDER_BY = ID_COLUMN + " DESC";
		// limit is applied in SQL before the color filter runs, so with colors set the list can
		// hold fewer than limit entries; a null limit returns every matching row.
		Cursor cursor = db.query("recent", catlistColumns, "type=?",
				new String[] { String.valueOf(type) }, null, null, ORDER_BY, limit);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				String cid = cursor.getString(cursor.getColumnIndex("cid"));
				String cname = cursor.getString(cursor.getColumnIndex("cname"));

				String img = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("img")));
				String img_thumb = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("img_thumb")));
				// views is read as an int because inserts store it as one in a NUMERIC column.
				String views = String.valueOf(cursor.getInt(cursor
						.getColumnIndex("views")));

				String total_rate = cursor.getString(cursor
						.getColumnIndex("total_rate"));
				String avg_rate = cursor.getString(cursor
						.getColumnIndex("avg_rate"));
				String total_download = cursor.getString(cursor
						.getColumnIndex("total_download"));
				String tags = cursor
						.getString(cursor.getColumnIndex("tags"));
				String str_type = cursor
						.getString(cursor.getColumnIndex("type"));
				String str_res = cursor
						.getString(cursor.getColumnIndex("res"));
				String str_size = cursor
						.getString(cursor.getColumnIndex("size"));
				String str_colors = cursor.getString(cursor
						.getColumnIndex("colors"));
				// Doubling the commas leaves an empty entry between each pair: "red,blue" becomes
				// "red,,blue" and splits to ["red", "", "blue"].
				str_colors = str_colors.replace(",", ",,");

				List<String> items_compare_to = new ArrayList<String>(
						Arrays.asList(str_colors.split(",")));
				// List.remove(Object) drops only the first "", but an empty entry never equals a
				// requested color, so any that remain do not affect the contains check.
				items_compare_to.remove("");

				List<String> colorsList = new ArrayList<String>(
						Arrays.asList(colors.split(",")));
				// An empty colors argument splits to [""], and removing it leaves an empty list,
				// which turns filtering off.
				colorsList.remove("");

				// with a color filter, keep only wallpapers sharing at least one requested color
				if (colorsList.size() > 0) {

					if (items_compare_to.size() > 0) {

						for (String color : colorsList) {

							if (items_compare_to.contains(color)) {
								Wallpaper wallpaper = new Wallpaper(pid, cid, cname, img, img_thumb, str_colors, views, total_rate, avg_rate,
										total_download, tags, str_type);
								wallpaper.setRes(str_res);
								wallpaper.setSize(str_size);

								wallpapers.add(wallpaper);
								break;
							}
						}
					}

				} else {

					Wallpaper wallpaper = new Wallpaper(pid, cid, cname, img, img_thumb, str_colors, views, total_rate, avg_rate,
							total_download, tags, str_type);
					wallpaper.setRes(str_res);
					wallpaper.setSize(str_size);
					wallpapers.add(wallpaper);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return wallpapers;
	}

	/**
	 * Returns wallpapers of one type from the table named by tblName, which must have the catlist
	 * column set.
	 */
	public ArrayList<Wallpaper> getWallpapersSorted(String tblName,
			String sort_by, String type, String colors) {

		ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
		String ORDER_BY = "";
		// "" gives a null ORDER_BY, so rows come back in whatever order SQLite returns them;
		// "views" sorts numerically because that column holds integers.
		switch (sort_by) {
		case "":
			ORDER_BY = null;
			break;
		case "id":
			ORDER_BY = ID_COLUMN + " DESC";
			break;
		case "views":
			ORDER_BY = "views DESC";
			break;
		case "rate":
			ORDER_BY = "avg_rate DESC";
			break;
		}

		// Unlike getRecentWallpapers, no limit is passed, so every row of this type is read before
		// the color filter runs.
		Cursor cursor = db.query(tblName, catlistColumns, "type=?",
				new String[] { String.valueOf(type) }, null, null, ORDER_BY);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				String cid = cursor.getString(cursor.getColumnIndex("cid"));
				String cname = cursor.getString(cursor.getColumnIndex("cname"));

				String img = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("img")));
				String img_thumb = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("img_thumb")));
				String views = String.valueOf(cursor.getInt(cursor
						.getColumnIndex("views")));

				String total_rate = cursor.getString(cursor
						.getColumnIndex("total_rate"));
				String avg_rate = cursor.getString(cursor
						.getColumnIndex("avg_rate"));
				String total_download = cursor.getString(cursor
						.getColumnIndex("total_download"));
				String tags = cursor
						.getString(cursor.getColumnIndex("tags"));
				String str_type = cursor
						.getString(cursor.getColumnIndex("type"));
				String str_res = cursor
						.getString(cursor.getColumnIndex("res"));
				String str_size = cursor
						.getString(cursor.getColumnIndex("size"));
				String str_colors = cursor.getString(cursor
						.getColumnIndex("colors"));

				str_colors = str_colors.replace(",", ",,");

				List<String> items_compare_to = new ArrayList<String>(
						Arrays.asList(str_colors.split(",")));
				items_compare_to.remove("");

				List<String> colorsList = new ArrayList<String>(
						Arrays.asList(colors.split(",")));
				colorsList.remove("");

				// with a color filter, keep only wallpapers sharing at least one requested color
				if (colorsList.size() > 0) {

					if (items_compare_to.size() > 0) {

						for (String color : colorsList) {

							if (items_compare_to.contains(color)) {
								Wallpaper wallpaper = new Wallpaper(pid, cid, cname, img, img_thumb, str_colors, views, total_rate, avg_rate,
										total_download, tags, str_type);
								wallpaper.setRes(str_res);
								wallpaper.setSize(str_size);

								wallpapers.add(wallpaper);
								break;
							}
						}
					}
				} else {

					Wallpaper wallpaper = new Wallpaper(pid, cid, cname, img, img_thumb, str_colors, views, total_rate, avg_rate,
							total_download, tags, str_type);
					wallpaper.setRes(str_res);
					wallpaper.setSize(str_size);
					wallpapers.add(wallpaper);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return wallpapers;
	}

	/**
	 * Returns wallpapers that have both the given category id and type, with the same color
	 * filtering as the other readers and no ordering.
	 */
	public ArrayList<Wallpaper> getCatlistWallpapers(String catId, String type,
			String colors) {
		// wallpapers to be loaded
		ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
		// query the database by category
		Cursor cursor = db.query("catlist", catlistColumns,
				"cid=? AND type=?", new String[] { catId, type }, null, null,
				null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				String cid = cursor.getString(cursor.getColumnIndex("cid"));
				String cname = cursor.getString(cursor.getColumnIndex("cname"));

				String img = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("img")));
				String img_thumb = ApiClient.decode(cursor.getString(cursor
						.getColumnIndex("img_thumb")));
				String views = String.valueOf(cursor.getInt(cursor
						.getColumnIndex("views")));

				String total_rate = cursor.getString(cursor
						.getColumnIndex("total_rate"));
				String avg_rate = cursor.getString(cursor
						.getColumnIndex("avg_rate"));
				String total_download = cursor.getString(cursor
						.getColumnIndex("total_download"));
				String tags = cursor
						.getString(cursor.getColumnIndex("tags"));
				String str_type = cursor
						.getString(cursor.getColumnIndex("type"));
				String str_res = cursor
						.getString(cursor.getColumnIndex("res"));
				String str_size = cursor
						.getString(cursor.getColumnIndex("size"));
				String str_colors = cursor.getString(cursor
						.getColumnIndex("colors"));

				str_colors = str_colors.replace(",", ",,");

				List<String> items_compare_to = new ArrayList<String>(
						Arrays.asList(str_colors.split(",")));
				items_compare_to.remove("");

				List<String> colorsList = new ArrayList<String>(
						Arrays.asList(colors.split(",")));
				colorsList.remove("");

				// with a color filter, keep only wallpapers sharing at least one requested color
				if (colorsList.size() > 0) {

					if (items_compare_to.size() > 0) {

						for (String color : colorsList) {

							if (items_compare_to.contains(color)) {
								Wallpaper wallpaper = new Wallpaper(pid, cid, cname, img, img_thumb, str_colors, views, total_rate, avg_rate,
										total_download, tags, str_type);
								wallpaper.setRes(str_res);
								wallpaper.setSize(str_size);

								wallpapers.add(wallpaper);
								break;
							}
						}
					}
				} else {

					Wallpaper wallpaper = new Wallpaper(pid, cid, cname, img, img_thumb, str_colors, views, total_rate, avg_rate,
							total_download, tags, str_type);
					wallpaper.setRes(str_res);
					wallpaper.setSize(str_size);
					wallpapers.add(wallpaper);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return wallpapers;
	}

	/**
	 * Writes the given stats into each of the four tables that holds this pid; a table without it
	 * is left unchanged.
	 */
	public void updateWallpaperStats(String pid, String views,
			String total_download, String res, String size) {

		ContentValues values = new ContentValues();
		// views is stored exactly as passed here, with no increment.
		values.put("views", views);
		values.put("total_download", total_download);
		values.put("res", res);
		values.put("size", size);

		String[] wText = { pid };
		db.update("fav", values, "pid=?", wText);
		db.update("catlist", values, "pid=?", wText);
		db.update("latest", values, "pid=?", wText);
		db.update("recent", values, "pid=?", wText);
	}

	/**
	 * Adds one to the given view count before storing it: views "41" is written as 42.
	 */
	public void updateGifStats(String gid, String views, String total_download,
			String res, String size) {
		// views must parse as an int, or NumberFormatException escapes before any update runs.
		int iViews = Integer.parseInt(views);
		iViews++;
		ContentValues values = new ContentValues();
		values.put("views", iViews);
		values.put("total_download", total_download);
		values.put("res", res);
		values.put("size", size);

		String[] wText = { gid };
		db.update("gif", values, "gid=?", wText);
	}

	/**
	 * tName must name a table with a cid column; a failing delete is printed and swallowed.
	 */
	public void deleteByCid(String tName, String catid) {
		try {
			db.delete(tName, "cid=?", new String[] { catid });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Errors are printed rather than thrown, as in deleteByCid.
	 */
	public void deleteGif(String gid) {
		try {
			db.delete("gif", "gid=?", new String[] { gid });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike deleteGif, an exception from this delete reaches the caller.
	 */
	public void removeFromRecent(String pid) {
		db.delete("recent", "pid=?", new String[] { pid });
	}

	public void deleteFavorite(String pid) {
		db.delete("fav", "pid=?", new String[] { pid });
	}

	/**
	 * Stores a wallpaper in any table that uses the catlist column set; inserting a pid that is
	 * already there leaves the old row in place.
	 */
	public void insertWallpaper(Wallpaper wallpaper,String tblName) {

		// Spaces become %20 before encoding, so the URL that readers decode holds no raw spaces.
		String str_img = ApiClient.encode(wallpaper.getImage().replace(" ", "%20"));
		String str_img_thumb = ApiClient.encode(wallpaper.getImageThumb().replace(" ", "%20"));

		// insert into the database
		ContentValues values = new ContentValues();
		values.put("pid", wallpaper.getId());
		values.put("cid", wallpaper.getCid());
		values.put("cname", wallpaper.getCname());

		values.put("img", str_img);
		values.put("img_thumb", str_img_thumb);

		// getViews must hold an integer string, or NumberFormatException escapes and nothing is
		// inserted.
		values.put("views", Integer.parseInt(wallpaper.getViews()));
		values.put("total_rate", wallpaper.getTotalRate());
		values.put("avg_rate", wallpaper.getAvgRate());
		values.put("total_download", wallpaper.getTotalDownload());
		values.put("tags", wallpaper.getTags());
		values.put("type", wallpaper.getType());
		values.put("res", wallpaper.getRes());
		values.put("size", wallpaper.getSize());
		values.put("colors", wallpaper.getColors());

		db.insert(tblName, null, values);

	}

	/**
	 * Same row layout as insertWallpaper, always into fav; a duplicate pid leaves the existing
	 * favorite unchanged.
	 */
	public void insertFavorite(Wallpaper wallpaper) {
		// insert into the database
		String str_img = ApiClient.encode(wallpaper.getImage().replace(" ", "%20"));
		String str_img_thumb = ApiClient.encode(wallpaper.getImageThumb().replace(" ", "%20"));

		ContentValues values = new ContentValues();
		values.put("pid", wallpaper.getId());
		values.put("cid", wallpaper.getCid());
		values.put("cname", wallpaper.getCname());

		values.put("img", str_img);
		values.put("img_thumb", str_img_thumb);

		values.put("views", Integer.parseInt(wallpaper.getViews()));
		values.put("total_rate", wallpaper.getTotalRate());
		values.put("avg_rate", wallpaper.getAvgRate());
		values.put("total_download", wallpaper.getTotalDownload());
		values.put("tags", wallpaper.getTags());
		values.put("type", wallpaper.getType());
		values.put("res", wallpaper.getRes());
		values.put("size", wallpaper.getSize());
		values.put("colors", wallpaper.getColors());

		db.insert("fav", null, values);

	}

	/**
	 * Records a viewed wallpaper at the head of the recent list, trimming the table as it grows.
	 */
	public void addToRecent(Wallpaper wallpaper) {

		// delete the first row if count>20
		Cursor cursor = db.query("recent", catlistColumns, null, null, null, null, null);
		// With 21 rows, one is deleted and the new one brings the count back to 21; with 20 or
		// fewer nothing is deleted, so the table levels off at 21 rows.
		if (cursor != null && cursor.getCount() > 20) {

			cursor.moveToFirst(); // move 1st row
			db.delete("recent", "pid=?",
					new String[] { cursor.getString(cursor.getColumnIndex("pid")) });
		}
		cursor.close();

		// Deleting an existing entry first lets the insert succeed despite the UNIQUE pid and
		// gives it a new, highest id, moving it to the top.
		if (isInRecent(wallpaper.getId())) {
			db.delete("recent", "pid=?", new String[] { String.valueOf(wallpaper.getId()) });
		}

		// insert into the database
		String str_img = ApiClient.encode(wallpaper.getImage().replace(" ", "%20"));
		String str_img_thumb = ApiClient.encode(wallpaper.getImageThumb().replace(" ", "%20"));

		ContentValues values = new ContentValues();
		values.put("pid", wallpaper.getId());
		values.put("cid", wallpaper.getCid());
		values.put("cname", wallpaper.getCname());

		values.put("img", str_img);
		values.put("img_thumb", str_img_thumb);

		values.put("views", Integer.parseInt(wallpaper.getViews()));
		values.put("total_rate", wallpaper.getTotalRate());
		values.put("avg_rate", wallpaper.getAvgRate());
		values.put("total_download", wallpaper.getTotalDownload());
		values.put("tags", wallpaper.getTags());
		values.put("type", wallpaper.getType());
		values.put("res", wallpaper.getRes());
		values.put("size", wallpaper.getSize());
		values.put("colors", wallpaper.getColors());

		// If the trim removed this same pid, the isInRecent check finds nothing and the insert
		// still runs.
		db.insert("recent", null, values);

	}

	/**
	 * True when a GIF row with this gid exists; the caller can use it to choose between insertGif
	 * and updateGifStats.
	 */
	public Boolean existsGif(String gid) {
		String[] wText = { gid }; // check where gid is
		Cursor cursor = db
				.query("gif", gifColumns, "gid=?", wText, null, null,
						null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;

		}

		try {
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Writes cid, cname, encoded img and tot_wall; img_thumb stays null.
	 */
	public void insertCategory(Category category) {
		String str_img = ApiClient.encode(category.getImage().replace(" ", "%20"));

		// insert into the database
		ContentValues values = new ContentValues();
		values.put("cid", category.getId());
		values.put("cname", category.getName());

		values.put("img", str_img);

		// getCount is stored in tot_wall, which getCategories reads back as text.
		values.put("tot_wall", category.getCount());

		db.insert("cat", null, values);

	}

	/**
	 * Stores one GIF with its encoded image URL; a gid already in the table leaves the old row
	 * unchanged.
	 */
	public void insertGif(Category2 gif) {
		// insert into the database

		String str_img = ApiClient.encode(gif.getImage().replace(" ", "%20"));

		ContentValues values = new ContentValues();
		values.put("gid", gif.getId());
		values.put("image", str_img);

		values.put("views", gif.getTotalViews());
		values.put("total_rate", gif.getTotalRate());
		values.put("avg_rate", gif.getAverageRating());
		values.put("total_download", gif.getTotalDownload());
		values.put("tags", gif.getTags());
		values.put("res", gif.getResolution());
		values.put("size", gif.getSize());

		db.insert("gif", null, values);

	}

	/**
	 * colors has no unique key, so repeating a cid adds another row.
	 */
	public void insertColor(ColorItem color) {
		// insert into the database
		ContentValues values = new ContentValues();
		values.put("cid", color.getId());
		values.put("hex", color.getColorCode());

		db.insert("colors", null, values);
	}

	/**
	 * Unlike clearColors and clearTable, an exception from this delete reaches the caller.
	 */
	public void clearCategories() {
		db.delete("cat", null, null);
	}

	/**
	 * Removes every row from the named table; an unknown table name is printed and ignored.
	 */
	public void clearTable(String table) {
		try {
			db.delete(table, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearColors() {
		try {
			db.delete("colors", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the cached settings row into static AppConfig fields and returns true, or returns
	 * false when no row exists.
	 */
	public Boolean loadAbout() {

		Cursor cursor = db.query("about", aboutColumns, null, null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String logo = cursor.getString(cursor.getColumnIndex("logo"));
				String str_desc = cursor.getString(cursor.getColumnIndex("desc"));
				String version = cursor.getString(cursor
						.getColumnIndex("version"));
				String author = cursor.getString(cursor.getColumnIndex("author"));
				String contact = cursor.getString(cursor.getColumnIndex("contact"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String website = cursor.getString(cursor.getColumnIndex("website"));
				String privacy = cursor.getString(cursor.getColumnIndex("privacy"));
				String developed = cursor.getString(cursor.getColumnIndex("developed"));

				// saveAbout writes interstitialAdId into ad_banner and bannerAdId into ad_inter,
				// and these two lines read them back from the same columns, so both sides must
				// change together.
				AppConfig.interstitialAdId = cursor.getString(cursor.getColumnIndex("ad_banner"));
				AppConfig.bannerAdId = cursor.getString(cursor.getColumnIndex("ad_inter"));
				// Boolean.parseBoolean gives false for null or for any text other than "true" in
				// any case.
				AppConfig.showAds = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbanner")));
				AppConfig.showInterstitial = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isinter")));
				AppConfig.publisherId = cursor.getString(cursor.getColumnIndex("ad_pub"));
				// click must hold an integer string; a null or non-numeric value throws
				// NumberFormatException and the cursor is not closed.
				AppConfig.adFrequency = Integer.parseInt(cursor.getString(cursor.getColumnIndex("click")));
				AppConfig.enablePortrait = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isportrait")));
				AppConfig.enableLandscape = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("islandscape")));
				AppConfig.enableSquare = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("issquare")));

				// Read last, after the ad and layout fields are already set, so those fields are
				// updated even though this object is built last.
				AppConfig.settings = new AboutInfo(name, logo, str_desc, version, author, contact, email, website, privacy, developed);
			}

			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Replaces the cached settings with the current AppConfig values, keeping at most one row in
	 * the about table.
	 */
	public void saveAbout() {
		try {
			// Clearing first means loadAbout sees only this new row and never an older one.
			db.delete("about", null, null);

			ContentValues values = new ContentValues();

			values.put("name", AppConfig.settings.getName());
			values.put("logo", AppConfig.settings.getLogo());
			values.put("version", AppConfig.settings.getVersion());
			values.put("author", AppConfig.settings.getAuthor());
			values.put("contact", AppConfig.settings.getContact());
			values.put("email", AppConfig.settings.getEmail());
			values.put("website", AppConfig.settings.getWebsite());
			values.put("desc", AppConfig.settings.getDescription());
			values.put("developed", AppConfig.settings.getDevelopedBy());
			values.put("privacy", AppConfig.settings.getPrivacy());

			// Same column-to-field mapping as loadAbout, in reverse, so a save followed by a load
			// returns the same values.
			values.put("ad_pub", AppConfig.publisherId);
			values.put("ad_banner", AppConfig.interstitialAdId);
			values.put("ad_inter", AppConfig.bannerAdId);
			values.put("isbanner", AppConfig.showAds.toString());
			values.put("isinter", AppConfig.showInterstitial.toString());
			values.put("isportrait", AppConfig.enablePortrait.toString());
			values.put("islandscape", AppConfig.enableLandscape.toString());
			values.put("issquare", AppConfig.enableSquare.toString());
			// adFrequency goes into a TEXT column, and loadAbout parses it back with
			// Integer.parseInt.
			values.put("click", AppConfig.adFrequency);

			db.insert("about", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
