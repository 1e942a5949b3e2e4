package and.ixriza.moderndead;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneMTSDKUnityBridgeTest {

    /**
     * A bridge as Unity's method_class names one ("OneMTSDKUnityBridgeTest$Echo" resolves to this
     * class); the chat bridge, OneMTIMBridge, is tested in OneMTIMBridgeTest.
     */
    static class EchoBridge {
        Object echo(JSONObject params) throws Exception {
            return "echo " + params.getString("word");
        }

        Object ping() {
            return null;
        }

        Object fail() {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void unityNativeMethodReflectsIntoTheBridgeAndAnswersWithItsCode() throws Exception {
        String echo = "{\"method_class\":\"OneMTSDKUnityBridgeTest$Echo\",\"method_name\":";
        // Success (1), with the method's result, or without one when it returns null.
        assertEquals("{\"code\":1,\"result\":\"echo hi\"}",
                OneMTSDKUnityBridge.UnityNativeMethod(echo + "\"echo\",\"method_params\":{\"word\":\"hi\"}}"));
        assertEquals("{\"code\":1}", OneMTSDKUnityBridge.UnityNativeMethod(echo + "\"ping\"}"));
        // MethodNameNoFound (2): no such method, or the method with params called without them.
        assertEquals("{\"code\":2}", OneMTSDKUnityBridge.UnityNativeMethod(echo + "\"pong\"}"));
        assertEquals("{\"code\":2}", OneMTSDKUnityBridge.UnityNativeMethod(echo + "\"echo\"}"));
        // Fail (0): the method throws, there is no such bridge class, the JSON is bad.
        assertEquals("{\"code\":0}", OneMTSDKUnityBridge.UnityNativeMethod(echo + "\"fail\"}"));
        assertEquals("{\"code\":0}", OneMTSDKUnityBridge.UnityNativeMethod(
                "{\"method_class\":\"OneMTNone\",\"method_name\":\"u3d_initIMSDK\"}"));
        assertEquals("{\"code\":0}", OneMTSDKUnityBridge.UnityNativeMethod("not json"));
    }

    @Test
    public void nativeCallbackReachesTheGameAsJson() throws Exception {
        try (UnityMessages unity = new UnityMessages()) {
            java.util.Map<String, Object> params = new java.util.HashMap<>();
            params.put("visible", true);
            OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnUIChangedCallback, params);
            OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnUnreadMessageCountCallback, null);

            java.util.List<String> sent = unity.to("NativeCallbackManager", "NativeCallback");
            assertEquals(2, sent.size());
            JSONObject first = new JSONObject(sent.get(0));
            assertEquals(1306, first.getInt("method_name"));
            assertEquals(true, first.getJSONObject("method_params").getBoolean("visible"));
            assertEquals("{\"method_name\":1302}", sent.get(1));
        }
    }
}
