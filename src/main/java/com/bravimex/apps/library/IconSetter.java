/*
 * Maps an icon name to a drawable resource ID through one static method that keeps no state and
 * needs no call order. It starts from a fallback icon and then runs a fixed chain of exact,
 * case-sensitive string comparisons. Any name not listed, including null, yields the star
 * drawable.
 */
package com.bravimex.apps.library;

/**
 * IconSetter
 * Returns the drawable resource for a given icon name
 */

public class IconSetter {

    /**
     * Return the drawable resource ID for the icon requested by name.
     *
     * @param iconname  String representing the name of our icon
     * @return R.drawable.*  Icon resource ID
     */
    public static final int GetIconResource(String iconname) {
        int resID;
        // Fallback for null, empty, unknown or differently cased names: "Share" or "share " both
        // return nav_star, because contentEquals compares the whole character sequence exactly.
        resID = R.drawable.nav_star;
        // Each test is a separate if with no else, so every comparison runs even after a match;
        // the last matching line would win, but the listed names are distinct, so at most one line
        // matches. The null guard is repeated on each line because calling contentEquals on a null
        // reference would throw a NullPointerException.
        if (iconname != null && iconname.contentEquals("share")) resID = R.drawable.nav_share;
        if (iconname != null && iconname.contentEquals("sponsor")) resID = R.drawable.nav_sponsor;
        if (iconname != null && iconname.contentEquals("fanmail")) resID = R.drawable.nav_fanmail;
        if (iconname != null && iconname.contentEquals("premium")) resID = R.drawable.nav_premium;
        if (iconname != null && iconname.contentEquals("achievements")) resID = R.drawable.nav_achievements;
        if (iconname != null && iconname.contentEquals("scores")) resID = R.drawable.nav_scores;
        if (iconname != null && iconname.contentEquals("import")) resID = R.drawable.nav_import;
        // The key and the drawable name differ here: "movetofolder" gives nav_move.
        if (iconname != null && iconname.contentEquals("movetofolder")) resID = R.drawable.nav_move;
        if (iconname != null && iconname.contentEquals("page")) resID = R.drawable.nav_page;
        if (iconname != null && iconname.contentEquals("back")) resID = R.drawable.nav_back;
        if (iconname != null && iconname.contentEquals("add")) resID = R.drawable.nav_add;
        if (iconname != null && iconname.contentEquals("delete")) resID = R.drawable.nav_delete;
        if (iconname != null && iconname.contentEquals("export")) resID = R.drawable.nav_export;
        if (iconname != null && iconname.contentEquals("new")) resID = R.drawable.nav_new;
        if (iconname != null && iconname.contentEquals("save")) resID = R.drawable.nav_save;
        // Two names share one drawable: both "open" and "folder" give nav_open.
        if (iconname != null && (iconname.contentEquals("open") || iconname.contentEquals("folder"))) resID = R.drawable.nav_open;
        if (iconname != null && iconname.contentEquals("send")) resID = R.drawable.nav_send;
        if (iconname != null && iconname.contentEquals("clear")) resID = R.drawable.nav_clear;
        // "emoji2" and the later "emoji" do not clash because matching is exact, not by prefix.
        // The same holds for "preview" and "previewlink" further down.
        if (iconname != null && iconname.contentEquals("emoji2")) resID = R.drawable.nav_emoji2;
        if (iconname != null && iconname.contentEquals("play")) resID = R.drawable.nav_play;
        // Both "rename" and "edit" map to nav_rename.
        if (iconname != null && (iconname.contentEquals("rename") || iconname.contentEquals("edit"))) resID = R.drawable.nav_rename;
        if (iconname != null && iconname.contentEquals("volume")) resID = R.drawable.nav_volume;
        if (iconname != null && iconname.contentEquals("contactinfo")) resID = R.drawable.nav_contactinfo;
        if (iconname != null && iconname.contentEquals("important")) resID = R.drawable.nav_important;
        if (iconname != null && iconname.contentEquals("library")) resID = R.drawable.nav_library;
        if (iconname != null && iconname.contentEquals("zerobars")) resID = R.drawable.nav_zerobars;
        if (iconname != null && iconname.contentEquals("help")) resID = R.drawable.nav_help;
        if (iconname != null && iconname.contentEquals("people")) resID = R.drawable.nav_people;
        if (iconname != null && iconname.contentEquals("emoji")) resID = R.drawable.nav_emoji;
        if (iconname != null && iconname.contentEquals("shop")) resID = R.drawable.nav_shop;
        if (iconname != null && iconname.contentEquals("audio")) resID = R.drawable.nav_audio;
        if (iconname != null && iconname.contentEquals("fourbars")) resID = R.drawable.nav_fourbars;
        if (iconname != null && iconname.contentEquals("sync")) resID = R.drawable.nav_sync;
        if (iconname != null && iconname.contentEquals("switch")) resID = R.drawable.nav_switch;
        if (iconname != null && iconname.contentEquals("like")) resID = R.drawable.nav_like;
        // The name "refresh" returns nav_random, not a drawable named after the key, so a search
        // by key name will not find this pairing.
        if (iconname != null && iconname.contentEquals("refresh")) resID = R.drawable.nav_random;
        if (iconname != null && iconname.contentEquals("list")) resID = R.drawable.nav_list;
        if (iconname != null && iconname.contentEquals("calculator")) resID = R.drawable.nav_calculator;
        if (iconname != null && iconname.contentEquals("map")) resID = R.drawable.nav_map;
        if (iconname != null && iconname.contentEquals("savelocal")) resID = R.drawable.nav_savelocal;
        if (iconname != null && iconname.contentEquals("copy")) resID = R.drawable.nav_copy;
        if (iconname != null && iconname.contentEquals("camera")) resID = R.drawable.nav_camera;
        if (iconname != null && iconname.contentEquals("fullscreen")) resID = R.drawable.nav_fullscreen;
        if (iconname != null && iconname.contentEquals("flag")) resID = R.drawable.nav_flag;
        if (iconname != null && iconname.contentEquals("highlight")) resID = R.drawable.nav_highlight;
        if (iconname != null && iconname.contentEquals("preview")) resID = R.drawable.nav_preview;
        if (iconname != null && iconname.contentEquals("previewlink")) resID = R.drawable.nav_previewlink;
        if (iconname != null && iconname.contentEquals("settings")) resID = R.drawable.nav_settings;
        // There is no "not found" result: when nothing matched, callers get nav_star's resource ID
        // rather than zero.
        return resID;
    }
}
