/*
 * Checks how SubscriptionResultCodec.fromBundle turns a Bundle into a ReadableMap: strings and
 * booleans stay as they are, ints and longs become doubles, nested bundles and serializable maps
 * become maps, and lists and arrays become arrays. The tests also pin down that keys such as
 * intent_top are dropped at any depth, as are non-string map keys, that unsupported values become
 * null, that nesting is limited to sixteen levels, and that a null bundle yields an empty map.
 */
package cn.jiguang.plugins.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** JavaOnlyMap and JavaOnlyArray keep every number as a Double, so expected numbers are doubles. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionResultCodecTest {
    @Test
    public void fromBundleConvertsMixedValues() {
        Bundle nested = new Bundle();
        nested.putString("name", "inner");
        Bundle bundle = new Bundle();
        bundle.putString("text", "hello");
        bundle.putBoolean("flag", true);
        bundle.putInt("count", 3);
        // 1L << 40 is 1099511627776, beyond int range, so this checks that a long is carried as a
        // double; it stays exact because it is below 2^53.
        bundle.putLong("big", 1L << 40);
        bundle.putBundle("nested", nested);
        bundle.putSerializable("map", new HashMap<>(Map.of("key", "value")));
        bundle.putStringArrayList("list", new ArrayList<>(List.of("a", "b")));
        // Primitive int arrays must come out as arrays just like the string list, with each
        // element turned into a double.
        bundle.putIntArray("ints", new int[] {4, 5});

        assertEquals(JavaOnlyMap.of("text", "hello", "flag", true, "count", 3.0, "big", (double) (1L << 40),
                        "nested", JavaOnlyMap.of("name", "inner"), "map", JavaOnlyMap.of("key", "value"),
                        "list", JavaOnlyArray.of("a", "b"), "ints", JavaOnlyArray.of(4.0, 5.0)),
                SubscriptionResultCodec.fromBundle(bundle));
    }

    @Test
    public void dropsIntentKeysAtEveryLevelAndNonStringMapKeys() {
        Bundle nested = new Bundle();
        nested.putString("intent_action", "hidden");
        nested.putString("kept", "yes");
        Bundle bundle = new Bundle();
        bundle.putString("intent_top", "hidden");
        bundle.putBundle("nested", nested);
        // The Integer key 7 is dropped along with intent_data, so only the kept entry survives in
        // the converted map.
        bundle.putSerializable("extras", new HashMap<>(Map.of("intent_data", "hidden", 7, "number key", "kept", "yes")));

        assertEquals(JavaOnlyMap.of("nested", JavaOnlyMap.of("kept", "yes"), "extras", JavaOnlyMap.of("kept", "yes")),
                SubscriptionResultCodec.fromBundle(bundle));
    }

    @Test
    public void unsupportedValuesBecomeNullAndKeepTheirIndex() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("parcelable", new Intent());
        // An Intent is Parcelable but not supported: on its own it maps to null, and inside the
        // Object array it becomes null at index 1 without shifting c.
        bundle.putSerializable("items", new Object[] {"a", new Intent(), "c"});

        assertEquals(JavaOnlyMap.of("parcelable", null, "items", JavaOnlyArray.of("a", null, "c")),
                SubscriptionResultCodec.fromBundle(bundle));
    }

    @Test
    public void valuesDeeperThanSixteenBecomeNull() {
        // innermost(16) places the leaf in the sixteenth bundle counting the outermost as the
        // first, and that level still converts; at seventeen the leaf key stays but its value
        // reads back as null.
        assertEquals(JavaOnlyMap.of("leaf", "leaf"), innermost(16));
        assertEquals(JavaOnlyMap.of("leaf", null), innermost(17));
    }

    @Test
    public void nullBundleGivesEmptyMap() {
        assertEquals(new JavaOnlyMap(), SubscriptionResultCodec.fromBundle(null));
    }

    /** Encodes a "leaf" string at the given depth, under a chain of bundles keyed "next", and reads back its map. */
    private static ReadableMap innermost(int depth) {
        Bundle bundle = new Bundle();
        bundle.putString("leaf", "leaf");
        // Each pass wraps the current bundle in a new outer one, so depth bundles exist in total;
        // for example, 17 gives 16 next links.
        for (int level = 1; level < depth; level++) {
            Bundle outer = new Bundle();
            outer.putBundle("next", bundle);
            bundle = outer;
        }
        ReadableMap map = SubscriptionResultCodec.fromBundle(bundle);
        // Follows the same depth - 1 next links back down to the map that holds leaf.
        for (int level = 1; level < depth; level++) map = map.getMap("next");
        return map;
    }
}
