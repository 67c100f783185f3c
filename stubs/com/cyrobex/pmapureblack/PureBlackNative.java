// Stand-in for the maker's native core (libpmapureblack), which can't be had: a small working
// replacement in Java that answers from the catalogue handed to pma_pb_data_set, a JSON object.
// Lookups reply catalogue[SECTION][key] and order totals sum catalogue[SECTION][id] times count,
// SECTION being the method's name less "pma_pb_".
package com.cyrobex.pmapureblack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PureBlackNative {

    private static final int MAX_SIDE = 1024;

    private static JSONObject catalogue;
    private static File tmpDir;

    private PureBlackNative() {
    }

    public static Object pma_pb_data_set(String data) {
        try {
            catalogue = new JSONObject(data);
            return true;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Object pma_pb_tmp_dir_set(String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        if (!folder.isDirectory()) return null;
        tmpDir = folder;
        return true;
    }

    public static String pma_pb_photo_resize(String path) {
        if (tmpDir == null || !new File(path).canRead()) return null;
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) return null;
        int longer = Math.max(photo.getWidth(), photo.getHeight());
        if (longer > MAX_SIDE) {
            photo = Bitmap.createScaledBitmap(photo, photo.getWidth() * MAX_SIDE / longer,
                    photo.getHeight() * MAX_SIDE / longer, true);
        }
        File resized = new File(tmpDir, new File(path).getName());
        try (OutputStream out = new FileOutputStream(resized)) {
            if (!photo.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
        } catch (IOException e) {
            return null;
        }
        return resized.getPath();
    }

    public static Object pma_pb_country_valid(String code) {
        if (catalogue == null) return null;
        JSONArray countries = catalogue.optJSONArray("countries");
        if (countries == null) return false;
        for (int i = 0; i < countries.length(); i++) {
            if (code.equals(countries.opt(i))) return true;
        }
        return false;
    }

    public static Object pma_pb_disk_low(String folder) {
        if (catalogue == null || !(catalogue.opt("disk_low") instanceof Number)) return null;
        return new File(folder).getUsableSpace() < ((Number) catalogue.opt("disk_low")).longValue();
    }

    public static Object pma_pb_price(String packID) {
        return lookup("price", packID);
    }

    public static Object pma_pb_product_price(String productID) {
        return lookup("product_price", productID);
    }

    public static Object pma_pb_dyn_product_price(String productID) {
        return lookup("dyn_product_price", productID);
    }

    public static Object pma_pb_personalize_price(String productID) {
        return lookup("personalize_price", productID);
    }

    public static Object pma_pb_price_v2(String region) {
        return lookup("price_v2", region);
    }

    public static Object pma_pb_photos_pricing(String packID) {
        return lookup("photos_pricing", packID);
    }

    public static Object pma_pb_photos_pricing_small_text_get(String packID) {
        return lookup("photos_pricing_small_text_get", packID);
    }

    public static Object pma_pb_credit_card_currencies(String cc) {
        return lookup("credit_card_currencies", cc);
    }

    public static Object pma_pb_reward_get(String productID) {
        return lookup("reward_get", productID);
    }

    public static Object pma_pb_reward_list_item_get(String productID) {
        return lookup("reward_list_item_get", productID);
    }

    public static Object pma_pb_reward_alert_get(String rewardUID) {
        return lookup("reward_alert_get", rewardUID);
    }

    public static Object pma_pb_reward_share_alert_get(String rewardUID) {
        return lookup("reward_share_alert_get", rewardUID);
    }

    public static Object pma_pb_reward_share_box_get(String rewardUID) {
        return lookup("reward_share_box_get", rewardUID);
    }

    public static Object pma_pb_giftbook_poems(String packID) {
        return lookup("giftbook_poems", packID);
    }

    public static Object pma_pb_products(String region) {
        return lookup("products", region);
    }

    public static Object pma_pb_photos_price(String data) {
        return total("photos_price", data);
    }

    public static Object pma_pb_book_price(String data) {
        return total("book_price", data);
    }

    public static Object pma_pb_box_price(String data) {
        return total("box_price", data);
    }

    public static Object pma_pb_calendar_price(String data) {
        return total("calendar_price", data);
    }

    public static Object pma_pb_birthdaybook_price(String data) {
        return total("birthdaybook_price", data);
    }

    // catalogue[section][key] as values the Flutter codec carries; null when any part is missing.
    private static Object lookup(String section, String key) {
        JSONObject values = catalogue == null ? null : catalogue.optJSONObject(section);
        return values == null ? null : toCodecValue(values.opt(key));
    }

    // The sum of the unit prices in catalogue[section] (whole cents) times the counts in items, a
    // JSON object of item id to count; null when items is no such object or an id has no price.
    private static Object total(String section, String items) {
        JSONObject prices = catalogue == null ? null : catalogue.optJSONObject(section);
        if (prices == null) return null;
        try {
            JSONObject counts = new JSONObject(items);
            long sum = 0;
            for (Iterator<String> ids = counts.keys(); ids.hasNext(); ) {
                String id = ids.next();
                if (!(prices.opt(id) instanceof Number)) return null;
                sum += ((Number) prices.opt(id)).longValue() * counts.getLong(id);
            }
            return sum;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object toCodecValue(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toCodecValue(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toCodecValue(array.opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
