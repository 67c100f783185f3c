/*
 * Forwards method-channel calls whose names start with pma_pb_ to the same-named static methods of
 * PureBlackNative, and returns false for any other name so that MainActivity can answer
 * notImplemented. pma_pb_load loads the pmapureblack library and replies null. Every other branch
 * requires a String argument, passes it on unchanged and replies with the object it gets back. A
 * null return becomes an error reply in every branch except pma_pb_data_set. pma_pb_photo_resize
 * runs on its own thread and posts its reply to the main looper, while every other branch replies
 * before handleCall returns.
 */
package com.cyrobex.printee.pureblack;

import android.os.Handler;
import android.os.Looper;

import com.cyrobex.pmapureblack.PureBlackNative;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Has only a static entry point and no fields, so separate calls share no Java-side state here.
 */
public final class PureBlackMethodHandler {

    // Returns false when the call is not one of the pma_pb_* methods.
    public static boolean handleCall(MethodCall call, MethodChannel.Result result) {
        // The call argument is ignored for this name; System.loadLibrary ignores repeat calls with
        // the same library name, so loading twice is harmless.
        if ("pma_pb_load".equals(call.method)) {
            System.loadLibrary("pmapureblack");
            result.success(null);
        } else if ("pma_pb_data_set".equals(call.method)) {
            String data = call.arguments instanceof String ? (String) call.arguments : null;
            if (data == null) {
                result.error("You have to pass a String argument into the native pma_pb_data_set() function.", null, null);
                // This returns true even after replying with an error, because returning false
                // would make MainActivity call notImplemented on a Result that has already
                // answered.
                return true;
            }
            // This branch has no null check, so a null result reaches the Dart side as a
            // successful null reply, not an error.
            Object nat = PureBlackNative.pma_pb_data_set(data);
            result.success(nat);
        } else if ("pma_pb_photo_resize".equals(call.method)) {
            String path = call.arguments instanceof String ? (String) call.arguments : null;
            if (path == null) {
                result.error("You have to pass a String argument into the native pma_pb_photo_resize() function.", null, null);
                return true;
            }
            // The resize runs off the thread that delivered the call, and handleCall returns true
            // as soon as the thread starts, before any reply exists.
            new Thread(() -> {
                String resized = PureBlackNative.pma_pb_photo_resize(path);
                // A Flutter Result must be answered on the platform main thread, so the outcome is
                // posted to the main Looper instead of being sent from the worker.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The null test happens inside the posted runnable, so the error reply is also
                    // delivered on the main thread.
                    if (resized == null) {
                        result.error("Native function pma_pb_photo_resize() returned null.", null, null);
                        return;
                    }

                    result.success(resized);
                });
            }).start();
        } else if ("pma_pb_tmp_dir_set".equals(call.method)) {
            String dir = call.arguments instanceof String ? (String) call.arguments : null;
            if (dir == null) {
                result.error("You have to pass a String argument into the native pma_pb_tmp_dir_set() function.", null, null);
                return true;
            }
            // The directory string reaches the native method untouched; only null is rejected, so
            // an empty string passes the check.
            Object nat = PureBlackNative.pma_pb_tmp_dir_set(dir);
            if (nat == null) {
                result.error("Native function pma_pb_tmp_dir_set() returned null.", null, null);
                return true;
            }

            // The returned object is handed to the channel codec as is, so it must be a type the
            // standard codec can encode, such as a String, number, Boolean, byte array, List or
            // Map.
            result.success(nat);
        } else if ("pma_pb_price".equals(call.method)) {
            String packID = call.arguments instanceof String ? (String) call.arguments : null;
            if (packID == null) {
                result.error("You have to pass a String argument into the native pma_pb_price() function.", null, null);
                return true;
            }
            // packID is only a local name; nothing here checks its format before the call.
            Object nat = PureBlackNative.pma_pb_price(packID);
            if (nat == null) {
                result.error("Native function pma_pb_price() returned null.", null, null);
                return true;
            }

            result.success(nat);
        } else if ("pma_pb_credit_card_currencies".equals(call.method)) {
            String cc = call.arguments instanceof String ? (String) call.arguments : null;
            if (cc == null) {
                result.error("You have to pass a String argument into the native pma_pb_credit_card_currencies() function.", null, null);
                return true;
            }
            // The card string is passed through without trimming or case changes.
            Object nat = PureBlackNative.pma_pb_credit_card_currencies(cc);
            if (nat == null) {
                result.error("Native function pma_pb_credit_card_currencies() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_country_valid".equals(call.method)) {
            String code = call.arguments instanceof String ? (String) call.arguments : null;
            if (code == null) {
                result.error("You have to pass a String argument into the native pma_pb_country_valid() function.", null, null);
                return true;
            }
            // Any non-null value counts as success, so a Boolean false from the native method is
            // sent as a successful false, not as an error.
            Object nat = PureBlackNative.pma_pb_country_valid(code);
            if (nat == null) {
                result.error("Native function pma_pb_country_valid() returned null.", null, null);
                return true;
            }
            // The Dart side receives that value as the result of its invoke call.
            result.success(nat);
        } else if ("pma_pb_product_price".equals(call.method)) {
            String productID = call.arguments instanceof String ? (String) call.arguments : null;
            if (productID == null) {
                result.error("You have to pass a String argument into the native pma_pb_product_price() function.", null, null);
                return true;
            }
            // Each error text names its own method, so a failing call can be told apart from the
            // others by its error code alone.
            Object nat = PureBlackNative.pma_pb_product_price(productID);
            if (nat == null) {
                result.error("Native function pma_pb_product_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_photos_pricing".equals(call.method)) {
            String packID = call.arguments instanceof String ? (String) call.arguments : null;
            if (packID == null) {
                result.error("You have to pass a String argument into the native pma_pb_photos_pricing() function.", null, null);
                return true;
            }
            // The argument goes to pma_pb_photos_pricing here, not to pma_pb_photos_price, which
            // is a separate branch below with its own data argument.
            Object nat = PureBlackNative.pma_pb_photos_pricing(packID);
            if (nat == null) {
                result.error("Native function pma_pb_photos_pricing() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_photos_price".equals(call.method)) {
            String data = call.arguments instanceof String ? (String) call.arguments : null;
            if (data == null) {
                result.error("You have to pass a String argument into the native pma_pb_photos_price() function.", null, null);
                return true;
            }
            // data is one String; any structure inside it is left to the native side to parse.
            Object nat = PureBlackNative.pma_pb_photos_price(data);
            if (nat == null) {
                result.error("Native function pma_pb_photos_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_book_price".equals(call.method)) {
            String data = call.arguments instanceof String ? (String) call.arguments : null;
            if (data == null) {
                result.error("You have to pass a String argument into the native pma_pb_book_price() function.", null, null);
                return true;
            }
            // This follows the same order as the other price calls: type check, native call, null
            // check, then reply.
            Object nat = PureBlackNative.pma_pb_book_price(data);
            if (nat == null) {
                result.error("Native function pma_pb_book_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_box_price".equals(call.method)) {
            String data = call.arguments instanceof String ? (String) call.arguments : null;
            if (data == null) {
                result.error("You have to pass a String argument into the native pma_pb_box_price() function.", null, null);
                return true;
            }
            // Because only null is rejected, a blank data string still reaches the native method.
            Object nat = PureBlackNative.pma_pb_box_price(data);
            if (nat == null) {
                result.error("Native function pma_pb_box_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_calendar_price".equals(call.method)) {
            String data = call.arguments instanceof String ? (String) call.arguments : null;
            if (data == null) {
                result.error("You have to pass a String argument into the native pma_pb_calendar_price() function.", null, null);
                return true;
            }
            // Only a null argument causes the error reply above; any String, blank included, is
            // forwarded.
            Object nat = PureBlackNative.pma_pb_calendar_price(data);
            if (nat == null) {
                result.error("Native function pma_pb_calendar_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_birthdaybook_price".equals(call.method)) {
            String data = call.arguments instanceof String ? (String) call.arguments : null;
            if (data == null) {
                result.error("You have to pass a String argument into the native pma_pb_birthdaybook_price() function.", null, null);
                return true;
            }
            // The native reply object is forwarded without conversion.
            Object nat = PureBlackNative.pma_pb_birthdaybook_price(data);
            if (nat == null) {
                result.error("Native function pma_pb_birthdaybook_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_photos_pricing_small_text_get".equals(call.method)) {
            String packID = call.arguments instanceof String ? (String) call.arguments : null;
            if (packID == null) {
                result.error("You have to pass a String argument into the native pma_pb_photos_pricing_small_text_get() function.", null, null);
                return true;
            }
            // The same packID that other calls take arrives here as a plain String.
            Object nat = PureBlackNative.pma_pb_photos_pricing_small_text_get(packID);
            if (nat == null) {
                result.error("Native function pma_pb_photos_pricing_small_text_get() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_disk_low".equals(call.method)) {
            String storageDir = call.arguments instanceof String ? (String) call.arguments : null;
            if (storageDir == null) {
                result.error("You have to pass a String argument into the native pma_pb_disk_low() function.", null, null);
                return true;
            }
            // The directory path comes in as the call argument; this class does not read
            // MainActivity's storageDir field, and the local name only mirrors it.
            Object nat = PureBlackNative.pma_pb_disk_low(storageDir);
            if (nat == null) {
                result.error("Native function pma_pb_disk_low() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_reward_get".equals(call.method)) {
            String productID = call.arguments instanceof String ? (String) call.arguments : null;
            if (productID == null) {
                result.error("You have to pass a String argument into the native pma_pb_reward_get() function.", null, null);
                return true;
            }
            // Several reward calls take a productID, while the alert and share calls below take a
            // rewardUID; the value is forwarded unchanged either way.
            Object nat = PureBlackNative.pma_pb_reward_get(productID);
            if (nat == null) {
                result.error("Native function pma_pb_reward_get() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_reward_list_item_get".equals(call.method)) {
            String productID = call.arguments instanceof String ? (String) call.arguments : null;
            if (productID == null) {
                result.error("You have to pass a String argument into the native pma_pb_reward_list_item_get() function.", null, null);
                return true;
            }
            // A null from the native method becomes an error reply, and the early return skips the
            // success call below.
            Object nat = PureBlackNative.pma_pb_reward_list_item_get(productID);
            if (nat == null) {
                result.error("Native function pma_pb_reward_list_item_get() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_reward_alert_get".equals(call.method)) {
            String rewardUID = call.arguments instanceof String ? (String) call.arguments : null;
            if (rewardUID == null) {
                result.error("You have to pass a String argument into the native pma_pb_reward_alert_get() function.", null, null);
                return true;
            }
            // The branches that follow take a rewardUID rather than a productID.
            Object nat = PureBlackNative.pma_pb_reward_alert_get(rewardUID);
            if (nat == null) {
                result.error("Native function pma_pb_reward_alert_get() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_reward_share_alert_get".equals(call.method)) {
            String rewardUID = call.arguments instanceof String ? (String) call.arguments : null;
            if (rewardUID == null) {
                result.error("You have to pass a String argument into the native pma_pb_reward_share_alert_get() function.", null, null);
                return true;
            }
            // This reply arrives synchronously, on the same thread that delivered the call.
            Object nat = PureBlackNative.pma_pb_reward_share_alert_get(rewardUID);
            if (nat == null) {
                result.error("Native function pma_pb_reward_share_alert_get() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_reward_share_box_get".equals(call.method)) {
            String rewardUID = call.arguments instanceof String ? (String) call.arguments : null;
            if (rewardUID == null) {
                result.error("You have to pass a String argument into the native pma_pb_reward_share_box_get() function.", null, null);
                return true;
            }
            // The null check protects the codec from a missing value and turns it into an error
            // reply with a named cause.
            Object nat = PureBlackNative.pma_pb_reward_share_box_get(rewardUID);
            if (nat == null) {
                result.error("Native function pma_pb_reward_share_box_get() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_giftbook_poems".equals(call.method)) {
            String packID = call.arguments instanceof String ? (String) call.arguments : null;
            if (packID == null) {
                result.error("You have to pass a String argument into the native pma_pb_giftbook_poems() function.", null, null);
                return true;
            }
            // The object returned for this packID is passed back unchanged.
            Object nat = PureBlackNative.pma_pb_giftbook_poems(packID);
            if (nat == null) {
                result.error("Native function pma_pb_giftbook_poems() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_products".equals(call.method)) {
            String region = call.arguments instanceof String ? (String) call.arguments : null;
            if (region == null) {
                result.error("You have to pass a String argument into the native pma_pb_products() function.", null, null);
                return true;
            }
            // Only a null region is rejected, so any String value, empty included, is passed to
            // the native method.
            Object nat = PureBlackNative.pma_pb_products(region);
            if (nat == null) {
                result.error("Native function pma_pb_products() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_dyn_product_price".equals(call.method)) {
            String productID = call.arguments instanceof String ? (String) call.arguments : null;
            if (productID == null) {
                result.error("You have to pass a String argument into the native pma_pb_dyn_product_price() function.", null, null);
                return true;
            }
            // This branch mirrors pma_pb_product_price, but calls pma_pb_dyn_product_price.
            Object nat = PureBlackNative.pma_pb_dyn_product_price(productID);
            if (nat == null) {
                result.error("Native function pma_pb_dyn_product_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_price_v2".equals(call.method)) {
            String region = call.arguments instanceof String ? (String) call.arguments : null;
            if (region == null) {
                result.error("You have to pass a String argument into the native pma_pb_price_v2() function.", null, null);
                return true;
            }
            // Although named like pma_pb_price, this call takes a region string rather than a
            // packID.
            Object nat = PureBlackNative.pma_pb_price_v2(region);
            if (nat == null) {
                result.error("Native function pma_pb_price_v2() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else if ("pma_pb_personalize_price".equals(call.method)) {
            String productID = call.arguments instanceof String ? (String) call.arguments : null;
            if (productID == null) {
                result.error("You have to pass a String argument into the native pma_pb_personalize_price() function.", null, null);
                return true;
            }
            // The last of the 26 names; an unknown name is compared against all 26 before the else
            // branch runs.
            Object nat = PureBlackNative.pma_pb_personalize_price(productID);
            if (nat == null) {
                result.error("Native function pma_pb_personalize_price() returned null.", null, null);
                return true;
            }
            result.success(nat);
        } else {
            // Returning false leaves the Result unanswered, so the caller still owns the single
            // reply it may send.
            return false;
        }

        // Every matched name falls through to here, including pma_pb_photo_resize, whose reply may
        // still be pending.
        return true;
    }
}
