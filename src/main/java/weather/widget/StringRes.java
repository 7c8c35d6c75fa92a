/*
 * Each field holds an R.string value. Strings come in language pairs with the suffixes _en and
 * _zh, except noDataChinese and noDataEnglish, which alias R names ending _c and _e.
 */
package weather.widget;

import com.rallenex.hkwxhd.R;

/**
 * String ids, as aliases of R.string.
 */
public final class StringRes {
    public static final int about_title_en = R.string.about_title_en;
    public static final int about_title_zh = R.string.about_title_zh;
    public static final int api_info_en = R.string.api_info_en;
    public static final int api_info_zh = R.string.api_info_zh;
    public static final int api_title_en = R.string.api_title_en;
    public static final int api_title_zh = R.string.api_title_zh;
    /**
     * These share names with the IdRes view ids gapi_label and rapi_label, one string per
     * language.
     */
    public static final int gapi_label_en = R.string.gapi_label_en;
    public static final int gapi_label_zh = R.string.gapi_label_zh;
    public static final int loading_message_en = R.string.loading_message_en;
    public static final int loading_message_zh = R.string.loading_message_zh;
    public static final int loading_title_en = R.string.loading_title_en;
    public static final int loading_title_zh = R.string.loading_title_zh;
    public static final int noDataChinese = R.string.no_data_c;
    public static final int noDataEnglish = R.string.no_data_e;
    public static final int notify1_en = R.string.notify1_en;
    public static final int notify1_zh = R.string.notify1_zh;
    public static final int notify2_en = R.string.notify2_en;
    public static final int notify2_zh = R.string.notify2_zh;
    public static final int rapi_label_en = R.string.rapi_label_en;
    public static final int rapi_label_zh = R.string.rapi_label_zh;
    public static final int text_label_en = R.string.text_label_en;
    public static final int text_label_zh = R.string.text_label_zh;
    /**
     * unknown_version alone has no language pair.
     */
    public static final int unknown_version = R.string.unknown_version;
}
