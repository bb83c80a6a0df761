/*
 * Holds app-wide mutable state as static fields: item lists, per-list paging counters and
 * adapters, search progress and history, load tuning numbers, a cache lifetime and a store-key to
 * display-name table. Nothing here copies or guards these values, so every reader sees whatever
 * another caller last wrote, and the lists keep their contents as long as the class stays loaded.
 */
package com.galremex.idrinkwaterapp.glam.utils;

import com.galremex.idrinkwaterapp.glam.model.ItemData;
import com.galremex.idrinkwaterapp.glam.ui.GlamMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PublicData {

	public static ArrayList<ItemData> cupItemList = new ArrayList<ItemData>();
    public static ArrayList<ItemData> waterItemList = new ArrayList<ItemData>();
    public static ArrayList<ItemData> refContainerItemList = new ArrayList<ItemData>();
    public static ArrayList<Integer> current_pages = new ArrayList<Integer>();
    public static ArrayList<Integer> ivals = new ArrayList<Integer>();
    public static ArrayList<GlamMainFragment.CardAdapter> cardAdapters = new ArrayList<GlamMainFragment.CardAdapter>();
	public static ArrayList<ItemData> searchItemList = new ArrayList<ItemData>();
    public static int search_current_page = 0;
    public static int search_ival = 0;
    public static boolean searchComplete = false;
    public static int search_history_count = 20;
    /**
     * The string value itself is the key, so any change to its spelling names a different key.
     */
    public static final String KEY_SEARCH_HISTORY = "key_search_histroy";
    /**
     * Stays null until some caller assigns it.
     */
    public static Set<String> search_history_list;
    public static String search_keyword = "";
    public static int loadOffset = 10, visibleThreshold = 9;
    public static boolean initDataComplete = false;
    /**
     * 120 minutes × 60 s × 1000 ms = 7,200,000 ms, two hours; the int product fits inside int
     * range before widening to long.
     */
    public static long expireMillis = 120*60*1000;

    /*store key to store display name mapping*/
    public static HashMap<String,String> storeNames = new HashMap<String,String>() {
        {
            put("taobao","淘宝");
            put("tmall","天猫");
            put("jd","京东");
            put("dangdang","当当");
            put("amazon","亚马逊");
            put("yhd","1号店");
        }
    };
}
