package com.cyrobex.printee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

/** The native core's jobs, through MainActivity's channel and PureBlackMethodHandler. */
@RunWith(RobolectricTestRunner.class)
public class PureBlackJobsTest {

    /**
     * Sections answered by catalogue lookup; each name is also the method name without "pma_pb_".
     */
    private static final String[] LOOKUPS = {"price", "product_price", "dyn_product_price", "personalize_price",
            "price_v2", "photos_pricing", "photos_pricing_small_text_get", "credit_card_currencies", "reward_get",
            "reward_list_item_get", "reward_alert_get", "reward_share_alert_get", "reward_share_box_get",
            "giftbook_poems", "products"};
    /**
     * Sections answered by summing unit prices times counts.
     */
    private static final String[] TOTALS = {"photos_price", "book_price", "box_price", "calendar_price",
            "birthdaybook_price"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A catalogue with the value, formatted with the section's name, under each section.
    private static String catalogue(String[] sections, String value) {
        // Example: sections {"price"} with the value {"k":["%s"]} give {"price":{"k":["price"]}}.
        return Arrays.stream(sections).map(section -> "\"" + section + "\":" + String.format(value, section))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private MainActivity startWith(String catalogue) throws Exception {
        MainActivity activity = Channel.start();
        // pma_pb_data_set answers true once the text parses as a JSON object; any other answer
        // fails here, before the test proper.
        assertEquals(true, Channel.call(activity, "pma_pb_data_set", catalogue).value);
        return activity;
    }

    @Test
    public void loadRepliesNull() throws Exception {
        Channel.Reply reply = Channel.call(Channel.start(), "pma_pb_load", null);
        assertEquals("success", reply.kind);
        // Unlike a null lookup result, a null from pma_pb_load comes back as a successful reply.
        assertNull(reply.value);
    }

    @Test
    public void lookupsAnswerTheirCatalogueValue() throws Exception {
        MainActivity activity = startWith(catalogue(LOOKUPS, "{\"k\":[\"%s\"]}"));
        for (String section : LOOKUPS) {
            // Key k of each section holds a one-element array with the section's name, which
            // arrives as a List; the section is the assertion message, so a failure names it.
            assertEquals(section, Collections.singletonList(section), Channel.call(activity, "pma_pb_" + section, "k").value);
        }

        Channel.Reply reply = Channel.call(activity, "pma_pb_price", "missing");
        assertEquals("error", reply.kind);
        // A key missing from the section makes the lookup null, which comes back as the "returned
        // null" error.
        assertEquals("Native function pma_pb_price() returned null.", reply.value);
        reply = Channel.call(activity, "pma_pb_products", null);
        // A null argument gets the argument error, not the null-result error.
        assertEquals("You have to pass a String argument into the native pma_pb_products() function.", reply.value);
    }

    @Test
    public void orderTotalsSumUnitPricesTimesCounts() throws Exception {
        MainActivity activity = startWith(catalogue(TOTALS, "{\"a\":29,\"b\":100}"));
        for (String section : TOTALS) {
            // 3 × 29 + 2 × 100 = 87 + 200 = 287, as a Long because the sum is kept in a long.
            assertEquals(section, 287L, Channel.call(activity, "pma_pb_" + section, "{\"a\":3,\"b\":2}").value);
        }

        Channel.Reply reply = Channel.call(activity, "pma_pb_book_price", "{\"a\":1,\"unpriced\":1}");
        // One id with no unit price makes the whole total null, even though "a" is priced.
        assertEquals("Native function pma_pb_book_price() returned null.", reply.value);
    }

    @Test
    public void countryValidChecksTheList() throws Exception {
        MainActivity activity = startWith("{\"countries\":[\"DE\",\"AT\"]}");
        assertEquals(true, Channel.call(activity, "pma_pb_country_valid", "AT").value);
        // The country code must match a list entry exactly; "FR" is not in the list, so the answer
        // is false.
        assertEquals(false, Channel.call(activity, "pma_pb_country_valid", "FR").value);
    }

    @Test
    public void diskLowComparesUsableSpace() throws Exception {
        String dir = folder.getRoot().getPath();
        // No folder has less than 0 usable bytes, so a limit of 0 gives false, and every folder
        // has fewer than Long.MAX_VALUE, which gives true. Each startWith replaces the catalogue
        // before its call.
        assertEquals(false, Channel.call(startWith("{\"disk_low\":0}"), "pma_pb_disk_low", dir).value);
        assertEquals(true, Channel.call(startWith("{\"disk_low\":" + Long.MAX_VALUE + "}"), "pma_pb_disk_low", dir).value);
    }

    @Test
    public void photoResizeScalesDownOnTheMainLooper() throws Exception {
        MainActivity activity = Channel.start();
        File tmp = new File(folder.getRoot(), "resized");
        // Must come before the resize, which answers null until a folder is set; the "resized"
        // folder is created here.
        assertEquals(true, Channel.call(activity, "pma_pb_tmp_dir_set", tmp.getPath()).value);
        File big = Channel.photo(folder.getRoot(), "big.jpg", 2048, 1536);

        Channel.Reply reply = Channel.call(activity, "pma_pb_photo_resize", big.getPath());
        // The output keeps the input's file name and is placed in the folder set above.
        assertEquals(new File(tmp, "big.jpg").getPath(), reply.value);
        // The longer side, 2048, is over 1024, so the width becomes 2048 × 1024 / 2048 = 1024 and
        // the height 1536 × 1024 / 2048 = 768. The 0 shows that the re-encoded file reads as
        // having no quarter turns.
        assertEquals(Arrays.asList(1024, 768, 0), Channel.call(activity, "photo_size_get", reply.value).value);

        reply = Channel.call(activity, "pma_pb_photo_resize", new File(folder.getRoot(), "missing.jpg").getPath());
        assertEquals("error", reply.kind);
        // An unreadable path makes the resize null, which comes back as an error.
        assertEquals("Native function pma_pb_photo_resize() returned null.", reply.value);
    }

    @Test
    public void dataSetOfNonJsonRepliesNull() throws Exception {
        Channel.Reply reply = Channel.call(Channel.start(), "pma_pb_data_set", "not json");
        assertEquals("success", reply.kind);
        // Text that does not parse makes pma_pb_data_set answer null, passed through as success;
        // the earlier catalogue, if any, is kept.
        assertNull(reply.value);
    }
}
