/*
 * Keeps the favourite tiles in memory as ActionItem objects and stores them in preferences as one
 * string under KEY_ACTION_LIST_FAVOR. loadDataList parses that string or, when nothing is saved
 * yet, builds one tile per DEFAULT_ACTIONS code. saveActionFavor reloads the list, replaces one
 * tile's app, writes the whole list back and leaves the new list in mActionListFavor. createItem
 * resolves each tile's icon, and getActionListFavor returns whatever list the last load or save
 * left.
 */
package com.privedex;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.controlcenter.iosphonex.R;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.datamodel.ActionItem;

import java.util.ArrayList;

public class SmartApplication extends Application {

    /**
     * The favourite tiles, slot by slot: "code,package,activity" joined by ";", package and
     * activity empty for a tile with no chosen app.
     */
    public static final String KEY_ACTION_LIST_FAVOR = "action_list_favor";
    /**
     * Six default tiles, in this order, used only when nothing is saved; each code also selects a
     * placeholder icon in placeholder().
     */
    private static final int[] DEFAULT_ACTIONS = {1010, 1000, 1001, 1028, 1021, 1032};

    private ArrayList<ActionItem> mActionListFavor = new ArrayList<>();

    public void loadDataList() {
        ArrayList<ActionItem> list = new ArrayList<>();
        // An absent key gives "", which is the signal to use the defaults.
        String saved = AppPreferencesUtils.getInstance(this).getString(KEY_ACTION_LIST_FAVOR, "");
        if (TextUtils.isEmpty(saved)) {
            for (int action : DEFAULT_ACTIONS) {
                list.add(createItem(action, null, null));
            }
        } else {
            for (String slot : saved.split(";")) {
                // The limit of -1 keeps trailing empty fields, so "1000,," gives three parts
                // "1000", "" and "", and parts[1] and parts[2] exist; each slot must have two
                // commas and an integer code, or parsing throws.
                String[] parts = slot.split(",", -1);
                list.add(createItem(Integer.parseInt(parts[0]), emptyToNull(parts[1]), emptyToNull(parts[2])));
            }
        }
        // The new list replaces the old one only after every slot has parsed.
        mActionListFavor = list;
    }

    public ArrayList<ActionItem> getActionListFavor() {
        return mActionListFavor;
    }

    /**
     * Gives the favourite at index the chosen app; the tile keeps its action code.
     */
    public void saveActionFavor(int index, String packageName, String activity) {
        // Reloading from preferences first means index refers to the saved order; it must be
        // within 0 to size minus 1, or set() throws.
        loadDataList();
        mActionListFavor.set(index, createItem(mActionListFavor.get(index).getAction(), packageName, activity));
        StringBuilder saved = new StringBuilder();
        for (ActionItem item : mActionListFavor) {
            if (saved.length() > 0) {
                saved.append(';');
            }
            // Nulls are written as empty fields, so tiles 1010 with package p and activity a, then
            // 1000 with no app, are saved as "1010,p,a;1000,,", which loadDataList reads back as
            // the same two tiles.
            saved.append(item.getAction()).append(',')
                    .append(nullToEmpty(item.getPackageName())).append(',')
                    .append(nullToEmpty(item.getActivityLaunch()));
        }
        AppPreferencesUtils.getInstance(this).setString(KEY_ACTION_LIST_FAVOR, saved.toString());
    }

    private ActionItem createItem(int action, String packageName, String activity) {
        Drawable icon = null;
        if (packageName != null) {
            try {
                // A package that is no longer installed throws here; icon stays null and the
                // placeholder is used instead.
                icon = getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (icon == null) {
            icon = getDrawable(placeholder(action));
        }
        return new ActionItem(action, packageName, activity, icon);
    }

    private static int placeholder(int action) {
        switch (action) {
            case 1010:
                return R.drawable.ic_flash;
            case 1000:
                return R.drawable.ic_action_clock;
            case 1001:
                return R.drawable.ic_action_calculator;
            case 1028:
                return R.drawable.ic_action_camera;
            case 1021:
                return R.drawable.ic_action_screenshot;
            case 1032:
                return R.drawable.ic_action_recording;
            default:
                // Any code not listed above gets the generic app icon.
                return R.drawable.ic_action_app;
        }
    }

    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
