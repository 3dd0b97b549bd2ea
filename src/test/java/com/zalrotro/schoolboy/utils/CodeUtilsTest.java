/*
 * Unit tests for the CodeUtils helpers, the Purchase JSON parser and TouchView's touch
 * interception. They run under Robolectric without GameTestBase, for Android classes and resources
 * only. Each test checks edge inputs such as null, empty, missing or malformed values next to an
 * ordinary case.
 */
package com.zalrotro.schoolboy.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.billing.Purchase;
import com.zalrotro.schoolboy.ui.widget.TouchView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules of the own classes the first commit lacked (CodeUtils, Purchase, TouchView). */
@RunWith(RobolectricTestRunner.class)
public class CodeUtilsTest {

    @Test
    public void purchaseParsesBillingJson() throws Exception {
        // Purchase reads productId and purchaseToken; a missing price or token becomes an empty
        // string rather than null.
        Purchase bought = new Purchase("{\"productId\":\"coins_1\",\"purchaseToken\":\"tok\",\"orderId\":\"o\"}", "sig");
        assertEquals("coins_1", bought.getSku());
        assertEquals("tok", bought.getToken());
        assertEquals("", bought.getPrice());
        Purchase details = new Purchase("{\"productId\":\"coins_2\",\"price\":\"99 RUB\"}", null);
        assertEquals("99 RUB", details.getPrice());
        assertEquals("", details.getToken());
        // A null string, JSON without productId and text that is not JSON each throw
        // JSONException; fail(bad) names the input that did not.
        for (String bad : new String[]{null, "{\"price\":\"1\"}", "not json"}) {
            try {
                new Purchase(bad, "sig");
                fail(bad);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void randomItemAndChanceGate() {
        // The casts pick the list or the array overload; null and empty inputs give null, and a
        // single element is always returned.
        assertNull(CodeUtils.getRandomItem((List<String>) null));
        assertNull(CodeUtils.getRandomItem(new ArrayList<String>()));
        assertNull(CodeUtils.getRandomItem((String[]) null));
        assertNull(CodeUtils.getRandomItem(new String[0]));
        assertEquals("a", CodeUtils.getRandomItem(Collections.singletonList("a")));
        assertEquals("b", CodeUtils.getRandomItem(new String[]{"b"}));
        // checkLimit is random, so it is called 50 times: 0 must always fail and 1 must always
        // pass.
        assertEquals(0, CodeUtils.rndInt(0));
        for (int i = 0; i < 50; i++) {
            assertFalse(CodeUtils.checkLimit(0f));
            assertTrue(CodeUtils.checkLimit(1f));
        }
    }

    @Test
    public void paramsToMapSkipsTrailingKey() {
        Map<String, String> expected = new HashMap<>();
        expected.put("pView", "200");
        // Arguments pair up as key and value; an odd trailing key is dropped, and a null array
        // gives an empty map.
        assertEquals(expected, CodeUtils.paramsToMap("pView", "200", "lonely"));
        assertTrue(CodeUtils.paramsToMap((String[]) null).isEmpty());
    }

    @Test
    public void imageIdByNameIsZeroForMissingName() {
        // A drawable is found by its name; an unknown or null name gives 0.
        assertEquals(R.drawable.ic_coins, CodeUtils.imageIdByName(RuntimeEnvironment.getApplication(), "ic_coins"));
        assertEquals(0, CodeUtils.imageIdByName(RuntimeEnvironment.getApplication(), "no_such_image_xyz"));
        assertEquals(0, CodeUtils.imageIdByName(RuntimeEnvironment.getApplication(), null));
    }

    @Test
    public void amountDaysAndSignatureFormats() throws Exception {
        // Thousands are split with spaces, and 999 stays ungrouped.
        assertEquals("1 234 567", CodeUtils.amountToString(1234567));
        assertEquals("999", CodeUtils.amountToString(999));
        // Day words follow the cases shown: 1 gives the bare word, 3 and 22 take one plural form,
        // 5, 11 and 12 another, and 21 the singular form.
        assertEquals("день", CodeUtils.daysToString(1));
        assertEquals("3 дня", CodeUtils.daysToString(3));
        assertEquals("5 дней", CodeUtils.daysToString(5));
        assertEquals("11 дней", CodeUtils.daysToString(11));
        assertEquals("12 дней", CodeUtils.daysToString(12));
        assertEquals("21 день", CodeUtils.daysToString(21));
        assertEquals("22 дня", CodeUtils.daysToString(22));
        // The id built from "a" and "bc" is compared with a fixed 32-character lowercase hex
        // string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CodeUtils.generateUID("a", "bc"));
    }

    @Test
    public void openUrlAddsMissingScheme() {
        CodeUtils.openUrl(RuntimeEnvironment.getApplication(), "example.com/x");
        assertEquals("http://example.com/x", org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getDataString());
    }

    @Test
    public void touchViewConsumesWhenListenerSaysSo() {
        TouchView root = new TouchView(RuntimeEnvironment.getApplication());
        // The child counts the events that reach it and claims each one.
        final int[] childTouches = {0};
        View child = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                childTouches[0]++;
                return true;
            }
        };
        root.addView(child);
        root.layout(0, 0, 100, 100);
        child.layout(0, 0, 100, 100);
        final boolean[] consume = {true};
        // While the listener returns true the root takes the down event and the child sees none;
        // returning false lets it through.
        root.setTouchListener(ev -> consume[0]);
        long t = SystemClock.uptimeMillis();
        assertTrue(root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertEquals(0, childTouches[0]);
        consume[0] = false;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, childTouches[0]);
    }
}
