/*
 * Two-way bridge between Unity and native code using JSON strings. UnityNativeMethod takes a
 * request naming a class and method, builds the bridge class by reflection, runs the method, and
 * returns a JSON reply with a numeric code and an optional result. nativeCallbackUnity goes the
 * other way, wrapping a callback code and parameters in JSON and sending them to a fixed Unity
 * GameObject.
 */
package and.ixriza.moderndead;

import android.app.Activity;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Unity调用原生的通用桥接类
 */
public class OneMTSDKUnityBridge {
    
    /**
     * Keys for the incoming request (method name, class, params) and the outgoing reply (code,
     * result).
     */
    static final String OneMTSDKUnityBridgeParamTypeMethodNameKey = "method_name"; //方法名
    static final String OneMTSDKUnityBridgeParamTypeMethodParamKey = "method_params"; //方法参数
    static final String OneMTSDKUnityBridgeParamTypeMethodResultDataKey = "result"; //执行结果
    static final String OneMTSDKUnityBridgeParamTypeMethodResultCodeKey = "code"; //执行结果码
    static final String OneMTSDKUnityBridgeParamTypeMethodClassNameKey = "method_class"; //类名
    
    /**
     * The ordinal is sent as the reply code, so order matters: Fail is 0, Success 1,
     * MethodNameNoFound 2. Reordering the entries changes the numbers Unity sees. Only the first
     * three are set here.
     */
    private enum BridgeErrorCode //执行返回结果
    {
        Fail,
        Success,
        MethodNameNoFound,
        OriginalJsonNoMap,//Json转换Map出错
        ResultNoJson,//执行结果转换Json出错
        UnityError //Json转String出错
    }

    public static Activity activity;

    /**
     * unity调用原生通用桥接
     * 按method_class反射创建"and.ixriza.moderndead.<类名>Bridge"并调用method_name方法
     * @param json json字符串
     * @return String
     */
    public static String UnityNativeMethod(String json) {
        String temp = "参数====:";
        temp += json;
        BridgeErrorCode errorCode = BridgeErrorCode.Success;
        Object result = null;
        try {
            //json解析
            JSONObject jsonObject = new JSONObject(json);
            String methodName = jsonObject.getString(OneMTSDKUnityBridgeParamTypeMethodNameKey);
            String tempName = jsonObject.getString(OneMTSDKUnityBridgeParamTypeMethodClassNameKey);
            // A method_class of "OneMTIM" resolves to and.ixriza.moderndead.OneMTIMBridge. The
            // class needs an accessible no-arg constructor for newInstance.
            String name = "and.ixriza.moderndead." + tempName + "Bridge";
            // A missing class, a failing constructor or an exception thrown by the invoked method
            // all fall into the generic catch and report Fail.
            Class<?> tempclass = Class.forName(name);
            Object object = tempclass.newInstance();
            if (jsonObject.has(OneMTSDKUnityBridgeParamTypeMethodParamKey)) {
                JSONObject param = jsonObject.getJSONObject(OneMTSDKUnityBridgeParamTypeMethodParamKey);
                // The parameter type is always JSONObject, so the target must declare exactly one
                // JSONObject parameter. getDeclaredMethod also finds package-private methods,
                // which this same-package class may invoke.
                Method method = tempclass.getDeclaredMethod(methodName, param.getClass());
                result = method.invoke(object, param);
                
            }
            else {
                Method method = tempclass.getDeclaredMethod(methodName);
                result = method.invoke(object);
            }
        }catch (NoSuchMethodException e) {
            // This catch must come before the Exception catch, or a missing method would be
            // reported as Fail instead of MethodNameNoFound.
            LogUtil.e(e.getMessage());
            errorCode = BridgeErrorCode.MethodNameNoFound;
        }  catch (Exception e) {
            LogUtil.e(e.getMessage());
            errorCode = BridgeErrorCode.Fail;
        }
        JSONObject resultObject = new JSONObject();
        try {
            // The code is always written. A method that returns null, as every OneMTIMBridge
            // method does, yields only {"code":1}.
            resultObject.put(OneMTSDKUnityBridgeParamTypeMethodResultCodeKey, errorCode.ordinal());
            if (result != null) {
                resultObject.put(OneMTSDKUnityBridgeParamTypeMethodResultDataKey, result);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return resultObject.toString();
    }
    /**
     *     回调消息给Unity 回调都用这个方法
     *     @param method_name 调用方法名
     *     @param method_params 参数
     */
    public static void nativeCallbackUnity(int method_name, Object method_params){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("method_name", method_name);
        // method_params is left out of the JSON when null rather than sent as null.
        if (method_params != null) {
            params.put("method_params", method_params);
        }
        String json = new Gson().toJson(params);


        //将数据返回给Unity
        //第一个参数：GameObjec对象的名字，第二个参数：方法名（一般与Unity前端约定好），第三个参数：数据，一般为JSON或文本信息
        UnityPlayer.UnitySendMessage("NativeCallbackManager", "NativeCallback", json);
    }
}
