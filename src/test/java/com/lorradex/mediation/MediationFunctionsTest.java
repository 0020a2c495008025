/*
 * Checks the wrapper functions that answer an ad host's queries on behalf of app-side objects.
 * Each query is a SparseArray built by query, carrying a numeric key and an ordered payload. The
 * app-side objects are proxies from answering, which return canned values by method name and
 * record each call, so tests can assert both the answers and the forwarded events. Most wrappers
 * are also built with a null target, where they answer without throwing.
 */
package com.lorradex.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.lorradex.nativead.MediationNativeAdInfoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class MediationFunctionsTest {

    /** A query as the ad host builds it: the key under -99999987, the payload in slots 0..3. */
    static SparseArray<Object> query(int key, Object... payload) {
        SparseArray<Object> map = new SparseArray<>();
        map.put(-99999987, key);
        for (int i = 0; i < payload.length; i++) {
            // Payload items go in keys 0, 1, 2 and on, in argument order, which is where the
            // wrappers read forwarded arguments from.
            map.put(i, payload[i]);
        }
        return map;
    }

    /** An app-side object of the given type that answers each method from a name -> value map. */
    @SuppressWarnings("unchecked")
    static <T> T answering(Class<T> type, Map<String, Object> answers, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Each call is logged as its name plus its arguments in Arrays.toString form. For
            // example, onSelected with 2 and "not interested" is logged as "onSelected[2, not
            // interested]".
            calls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
            // Methods missing from the map answer null, which is all the void event callbacks
            // below return.
            return answers.get(method.getName());
        });
    }

    @Test
    public void adSlotAnswersByKeyWithNestedWrappersAndRawSlot() {
        List<String> calls = new ArrayList<>();
        IMediationSplashRequestInfo info = answering(IMediationSplashRequestInfo.class,
                Map.of("getAdnName", "adn", "getAppId", "app-1"), calls);
        // The splash info proxy is handed out by the slot's own getter, so the nested wrapper is
        // reached through the slot.
        IMediationAdSlot slot = answering(IMediationAdSlot.class, Map.of(
                "isMuted", true, "getVolume", 0.5f, "getScenarioId", "scene", "getRewardAmount", 7,
                "getMediationSplashRequestInfo", info), calls);
        MediationAdSlotFunction function = new MediationAdSlotFunction(slot);

        assertEquals(true, function.apply(query(266003)));
        assertEquals(0.5f, function.apply(query(266004)));
        assertEquals("scene", function.apply(query(266008)));
        assertEquals(7, function.apply(query(266104)));
        // One key hands back the raw slot object rather than a value read from it.
        assertSame(slot, function.apply(query(8260031)));
        // Nested objects come back wrapped as further functions, which the host then queries with
        // their own keys.
        Function<Object, Object> splash = (Function<Object, Object>) function.apply(query(266102));
        assertEquals("adn", splash.apply(query(267001)));
        // the nested banner wrapper holds a null listener and answers null
        Function<Object, Object> banner = (Function<Object, Object>) function.apply(query(266101));
        assertNull(banner.apply(query(266013, new Object())));
        // A key the wrapper does not know answers null.
        assertNull(function.apply(query(1)));
        assertNull(new MediationAdSlotFunction(null).apply(query(8260031)));
    }

    @Test
    public void dislikeEventsAreForwarded() {
        List<String> calls = new ArrayList<>();
        MediationDislikeFunction function = new MediationDislikeFunction(
                answering(IMediationDislikeCallback.class, Collections.emptyMap(), calls));

        // Both payload slots become onSelected arguments, and the wrapper itself returns null for
        // the event.
        assertNull(function.apply(query(268013, 2, "not interested")));
        function.apply(query(268014));
        function.apply(query(268015));
        // An unknown key forwards nothing, as the expected call list shows.
        function.apply(query(999));

        assertEquals(List.of("onSelected[2, not interested]", "onCancel", "onShow"), calls);
        assertNull(new MediationDislikeFunction(null).apply(query(268014)));
    }

    @Test
    public void expressRenderEventsAreForwardedWithTheirPayload() {
        List<String> calls = new ArrayList<>();
        MediationExpressRenderFunction function = new MediationExpressRenderFunction(
                answering(MediationExpressRenderListener.class, Collections.emptyMap(), calls));
        View view = new View(RuntimeEnvironment.getApplication());

        // Payload slots 0 to 3 become the four onRenderSuccess arguments in order, with the floats
        // and the boolean unchanged.
        function.apply(query(142101, view, 320f, 50f, true));
        function.apply(query(142102, view, "timeout", 3));
        function.apply(query(142103));
        function.apply(query(142104));

        assertEquals(List.of(
                "onRenderSuccess[" + view + ", 320.0, 50.0, true]",
                "onRenderFail[" + view + ", timeout, 3]",
                "onAdClick", "onAdShow"), calls);
    }

    @Test
    public void nativeAdInSlotZeroIsWrappedAndTurnedIntoABanner() {
        View banner = new View(RuntimeEnvironment.getApplication());
        List<IMediationNativeAdInfo> received = new ArrayList<>();
        // The converter records what it receives, so the test can check the type handed to the
        // app.
        MediationNativeToBannerFunction function = new MediationNativeToBannerFunction(nativeAd -> {
            received.add(nativeAd);
            return banner;
        });
        // Stands for the host's native ad, which the host puts in payload slot 0 as a query
        // function.
        Function<SparseArray<Object>, Object> hostNativeAd = map -> "host ad";

        assertSame(banner, function.apply(query(266013, hostNativeAd)));
        // The host function reaches the app wrapped in MediationNativeAdInfoAdapter, not as it is.
        assertTrue(received.get(0) instanceof MediationNativeAdInfoAdapter);
        // A different key builds no banner.
        assertNull(function.apply(query(266014, hostNativeAd)));
        assertNull(new MediationNativeToBannerFunction(null).apply(query(266013, hostNativeAd)));
    }

    @Test
    public void shakeViewDismissIsForwarded() {
        // A one-element array, so the lambda can count calls.
        int[] dismissed = {0};
        MediationShakeViewFunction function = new MediationShakeViewFunction(() -> dismissed[0]++);

        function.apply(query(270012));
        function.apply(query(270013));

        // Only one of the two keys triggers the dismiss callback.
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void splashRequestInfoGivesEmptyStringsWhenMissing() {
        IMediationSplashRequestInfo info = answering(IMediationSplashRequestInfo.class,
                Map.of("getAdnSlotId", "slot-9"), new ArrayList<>());
        MediationSplashRequestInfoFunction function = new MediationSplashRequestInfoFunction(info);
        MediationSplashRequestInfoFunction missing = new MediationSplashRequestInfoFunction(null);

        assertEquals("slot-9", function.apply(query(267002)));
        // A getter the proxy has no answer for comes back as an empty string, not null.
        assertEquals("", function.apply(query(267004)));
        assertEquals("", missing.apply(query(267001)));
        // Without an info object, string keys still give empty strings, while this key gives null.
        assertNull(missing.apply(query(267005)));
    }

    @Test
    public void viewBinderIdsAndUnknownKeysToTheFallback() {
        Map<String, Object> extras = Map.of("k", "v");
        IMediationViewBinder binder = answering(IMediationViewBinder.class,
                Map.of("getLayoutId", 11, "getShakeViewContainerId", 23, "getExtras", extras), new ArrayList<>());
        MediationViewBinderFunction function = new MediationViewBinderFunction(binder);

        assertEquals(11, function.apply(query(271021)));
        assertEquals(23, function.apply(query(271033)));
        // Extras are passed through as the same map instance.
        assertSame(extras, function.apply(query(271034)));
        assertNull(function.apply(query(271099)));
        assertNull(new MediationViewBinderFunction(null).apply(query(271021)));
    }
}
