/*
 * Static helpers that Unity Lua calls to query and drive the device: network type and signal
 * level, the clipboard, launching apps, installing an APK, reading the OAID, opening web
 * activities and running an update check found by reflection. Several take a JSON string and
 * return "" at once, and results that arrive later go back to Unity through callBackUnity as
 * "callBackFun._.json". The singleton, made by init or getInstance, registers the cellular signal
 * listener and fetches the WifiManager, so getSingnalLevel and getWifiLevel depend on it. It also
 * sets the static mainActivity, which the clipboard and startApp helpers read and getNetInfo
 * refreshes.
 */
package com.evlavia.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.evlavia.mj.gyzj.UnityCallUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
    /** 信号水平 */	
    public static final int NETLEVEL_STRENGTH_NONE_OR_UNKNOWN = 0;
    /** 信号水平很差 */
    public static final int NETLEVEL_STRENGTH_POOR = 1;
   /** 信号水平一般*/
    public static final int NETLEVEL_STRENGTH_MODERATE = 2;
    /** 信号水平良好 */
    public static final int NETLEVEL_STRENGTH_GOOD = 3;
    /** 信号水平很好 */
    public static final int NETLEVEL_STRENGTH_GREAT = 4;

    static String Tag = "Unity LUA com.evlavia.utils.SystemUtils";
    /**
     * Set by the first init or getInstance call and reused afterwards, so the signal listener is
     * registered once.
     */
    private static SystemUtils instance = null;
    /**
     * Refreshed on every getWifiLevel call.
     */
    private static WifiInfo wifiInfo = null;    //获取wifi信息
    private static WifiManager wifiManager = null;  //wifi管理器
    /**
     * Written by the OAID callback in getOAId. OAId keeps its initial value until a non-null ID
     * arrives.
     */
    static boolean supportOAId = false;
    static String OAId = "";
    /**
     * Non-null after the first getOAId call, which makes every later call skip the lookup.
     */
    static MiitHelper miitHelper = null;

    //unity  UnityPlayer.currentActivity ----> MainActivity
    static Activity mainActivity = null;

    private TelephonyManager Tel;
    private MyPhoneStateListener MyListener;

    /**
     * Written only by MyPhoneStateListener, and reads 0 until the first signal callback arrives.
     */
    public static int singnalLevel = 0;//信号强度
    public static int wifiLevel = 0;//wifi强度

    private SystemUtils()
    {
        Log.i(Tag,"SystemUtils 构造函数！！！！");
        // The constructor dereferences the current Unity activity at once, so it can only run once
        // Unity has an activity.
        mainActivity = UnityPlayer.currentActivity;
        //unity中调用，必须使用currentActivity
        MyListener = new MyPhoneStateListener();
        Tel = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);

        // Registers for signal-strength updates, which feed singnalLevel through
        // MyPhoneStateListener.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        //wifi信息 注意，获取wifi信息时需要ACCESS_WIFI_STATE权限
        wifiManager = (WifiManager)mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    public static SystemUtils getInstance()
    {
        if(instance == null)
        {
            instance = new SystemUtils();
        }
        return instance;
    }

    //LUA调用的测试函数
    public static String testFuntion()
    {
        return "";
    }

    /**
     * Does the same lazy creation as getInstance, but returns "" so Lua can call it as a
     * string-returning method.
     */
    public static String init()
    {
        if(instance == null)
        {
            instance = new SystemUtils();
        }
        return "";
    }

    //获取信号强度
    public static int getSingnalLevel()
    {
        // Returns the last cached level and does not query the radio.
        return singnalLevel;
    }

    //获取wifi强度
    public static int getWifiLevel()
    {
        // Needs the singleton, since wifiManager is only set in the constructor.
        wifiInfo = wifiManager.getConnectionInfo();//获取wifi信息
        int wifiStrength = wifiInfo.getRssi();//获取wifi强度
        // Maps RSSI in dBm to a level. For example, -65 fails the first test and meets -50 > -65
        // >= -70, giving GOOD (3). Values above 0 or below -100 fall through to NONE_OR_UNKNOWN
        // (0).
        if (wifiStrength <= 0 && wifiStrength >= -50)
        {
            wifiLevel = NETLEVEL_STRENGTH_GREAT;
        }
        else if (wifiStrength < -50 && wifiStrength >= -70)
        {
            wifiLevel = NETLEVEL_STRENGTH_GOOD;
        }
        else if (wifiStrength < -70 && wifiStrength >= -80)
        {
            wifiLevel = NETLEVEL_STRENGTH_MODERATE;
        }
        else if (wifiStrength < -80 && wifiStrength >= -100)
        {
            wifiLevel = NETLEVEL_STRENGTH_POOR;
        }
        else
        {
            wifiLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
        }
        return wifiLevel;
    }

    //获取信号强度等级
    private class MyPhoneStateListener extends PhoneStateListener
    {
        //获取外部网络信号,级别为0到4，4代表信号最好
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // GSM ASU runs from 0 to 31, with 99 for unknown. For example, 10 gives GOOD (3), 4
            // gives POOR (1), and 2 or 99 gives NONE_OR_UNKNOWN (0).
            int asu = signalStrength.getGsmSignalStrength();
            if (asu <= 2 || asu == 99) singnalLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
            else if (asu >= 12) singnalLevel = NETLEVEL_STRENGTH_GREAT;
            else if (asu >= 8) singnalLevel = NETLEVEL_STRENGTH_GOOD;
            else if (asu >= 5) singnalLevel = NETLEVEL_STRENGTH_MODERATE;
            else singnalLevel = NETLEVEL_STRENGTH_POOR;
        }
    }

    //获取网络类型（WIFI、移动网络）和强度
    public static String getNetInfo()
    {
        // Refreshing mainActivity here lets the network type work without the singleton, though
        // the wifi level still needs it for wifiManager.
        mainActivity = UnityPlayer.currentActivity;
        Log.i(Tag,"enter the function getNetInfo ----- ");
        int netType = 0;
        int netLevel = 0;
        ConnectivityManager connMgr = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null)
        {
            // Only mobile (2) and wifi (1) are recognised. Any other type, or no active network,
            // leaves both netType and netLevel at 0.
            int nType = networkInfo.getType();

            if (nType == ConnectivityManager.TYPE_MOBILE)
            {
                netType = 2;
            }
            else if (nType == ConnectivityManager.TYPE_WIFI)
            {
                netType = 1;
            }
            Log.i(Tag,"java ---- netType --- " +  netType);

            if (netType == 1)
            {
                netLevel = getWifiLevel();
            }
            else if (netType == 2)
            {
                netLevel = getSingnalLevel();
            }
        }
        Log.i(Tag,"java ---- netLevel --- " +  netLevel);
        // For example, wifi at -75 dBm yields {"netType":1,"netLevel":2}.
        return String.format("{\"netType\":%d,\"netLevel\":%d}", netType, netLevel);
    }

    /**
     * Copies copyString from the JSON to the clipboard on the UI thread and returns "" before the
     * copy runs. callBackFun must be present, because a missing key throws before the copy, and no
     * callback is sent either way. Nothing happens while mainActivity is unset.
     */
    public static String setClipboardData(final String data)
    {
        if(mainActivity != null)
        {
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        JSONObject json = new JSONObject(data);
                        json.getString("callBackFun");
                        String copyString = json.getString("copyString");
                        ClipboardManager clip = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                            clip.setPrimaryClip(ClipData.newPlainText("", copyString));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        return "";
    }

    public static String getClipboardData()
    {
        // Returns the first clip item's text, or "none" when there is no clip. Any exception, such
        // as an unset mainActivity or an item with no text, also yields "none".
        StringBuilder  stringBuilder  = new StringBuilder();
        String result = "";
        try
        {
            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip())
            {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                stringBuilder.append(item.getText().toString());
            }
            else
            {
                stringBuilder.append("none");
            }
            result = stringBuilder.toString();
        }
        catch (Exception ex)
        {
            stringBuilder.append("none");
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Launches another installed app by the packageName in the JSON. An uninstalled package throws
     * NameNotFoundException, and a package without a launch intent is skipped. In every case,
     * including no mainActivity, it returns "" and sends no callback.
     */
    public static String startApp(String param)
    {
        if(mainActivity != null)
        {
            PackageManager pm = mainActivity.getPackageManager();
            try {
                JSONObject json = new JSONObject(param);
                String packageName = json.getString("packageName");
                PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
                if (pinfo != null) {
                    Intent appIntent = pm.getLaunchIntentForPackage(packageName);
                    if (appIntent != null) {
                        mainActivity.startActivity(appIntent);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getMetaData(String jsonStr)
    {
        Log.e(Tag, "getMetaDatagetMetaData jsonStr  " + jsonStr);
        try {
            JSONObject parameters = new JSONObject(jsonStr);
            // Forwards key, and whether isInt equals 1, to UnityCallUtils.systemUtils.getMetaData
            // and returns its string. Malformed JSON or a missing key returns "".
            return UnityCallUtils.systemUtils.getMetaData(parameters.getString("key"), parameters.getInt("isInt") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return "";
    }
    public static String TakePhoto(String jsonStr)
    {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String type = json.getString("type");
            String filePath = json.getString("filePath");
            // Starts WebViewActivity with the type and filePath strings as extras and returns
            // without waiting for any result.
            Intent intent = new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("filePath", filePath);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOAId(String jsonStr)
    {
        try
        {
            JSONObject json = new JSONObject(jsonStr);
            final String callBackFun = json.getString("callBackFun");

            // Only the first call starts a lookup, and its callBackFun is the one the result goes
            // to. Later calls return "" with no callback, even when OAId is already known.
            if(miitHelper == null)
            {
                // The identifier library is initialised with the current activity before
                // getDeviceIds starts the SDK.
                JLibrary.InitEntry(UnityPlayer.currentActivity);
                miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                    @Override
                    public void OnIdsAvalid(boolean isSupport, final String oaId) {
                        Log.i(Tag,"OnIdsAvalid ===============================>>>>>>>>> ids : " + oaId);
                        supportOAId = isSupport;
                        // supportOAId is recorded even when no ID comes back, but a null ID sends
                        // nothing to Unity.
                        if(oaId != null)
                        {
                            OAId = oaId;
                            JSONObject tempRet = new JSONObject();
                            try {
                                tempRet.put("returnValue", 1);
                                tempRet.put("OAID", OAId);
                                // For example, callBackFun "onOaid" gives
                                // onOaid._.{"returnValue":1,"OAID":"<id>"}.
                                final String callBackStr = callBackFun + "._." + tempRet.toString();
                                callBackUnity(callBackStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                miitHelper.getDeviceIds(UnityPlayer.currentActivity);
                Log.e(Tag,"系统 SystemUtils api初始化 ");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public static String getImei()
    {
        return PhoneInfoUtils.getIMEI(UnityPlayer.currentActivity);
    }

    /**
     * Opens the system installer for the APK at apkPath and reports to callBackFun: returnValue 1
     * once the intent is started, or 0 when the file does not exist.
     */
    public static String  installAPK(String jsonStr)
    {
        Log.e(Tag, "SystemUtils installAPK path=" + jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            String apkPath = json.getString("apkPath");
            String callBackFun = json.getString("callBackFun");
            JSONObject tempRet = new JSONObject();
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // From Android N a file URI cannot be shared with another app, so a FileProvider
                // content URI is used instead. Its authority, the package name plus
                // ".fileprovider", must match a provider declared in the manifest, and the read
                // grant lets the installer open the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(UnityPlayer.currentActivity,
                            UnityPlayer.currentActivity.getPackageName() + ".fileprovider",
                            apkFile);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    // setFlags replaces all flags, so each branch sets just its one flag, and
                    // NEW_TASK is set only on the older path.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                UnityPlayer.currentActivity.startActivity(intent);
                tempRet.put("returnValue", 1);
            } else {
                tempRet.put("returnValue", 0);
            }
            String callBackStr = callBackFun + "._." + tempRet.toString();
            Log.e(Tag, "SystemUtils installAPK callBackStr=" + callBackStr);
            // The callback goes out right after the intent is started, before the user installs
            // anything.
            callBackUnity(callBackStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * Posts to the UI thread and delivers str to the Receive method of the Unity GameObject
     * ComSdkObservers. In both callers here, str has the form "callBackFun._.json".
     */
    public static void callBackUnity(final String str)
    {
        Log.e(Tag, "callBack" + str);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run() {
                UnityPlayer.UnitySendMessage("ComSdkObservers", "Receive", str);
            }
        });
    }

    /**
     * Hands the raw JSON to WebGameActivity under URL_PARAM, where it is parsed. Any launch
     * failure is only logged.
     */
    public static String startWebGame(String jsonStr){
        Log.i(Tag, "startWebGame:" + jsonStr);
        try{
            Intent intent = new Intent(UnityPlayer.currentActivity, WebGameActivity.class);
            intent.putExtra(WebGameActivity.URL_PARAM, jsonStr);
            UnityPlayer.currentActivity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Looks up the class by name and invokes the first public method named queryUpdate with a null
     * receiver, that is, as a static method, passing the current activity and two nulls. A missing
     * class or a failed call is logged, and "" is returned either way.
     */
    public static String CheckLB()
    {
        try
        {
            String className = "com.excelliance.lbsdk.LebianSdk";
            Class<?> clazz = Class.forName(className);
            Method[] methods = clazz.getMethods();
            for (Method method : methods)
            {
                Log.e(Tag, "methods: " + method.getName());
                if (method.getName().equals("queryUpdate"))
                {
                    method.invoke(null,UnityPlayer.currentActivity,null,null);
                    break;
                }
            }
            Log.e(Tag, "CheckLB1: ");
            return "";
        }
        catch (Exception e)
        {
            Log.e(Tag, "CheckLB2222: " + e.getMessage());
            e.printStackTrace();

        }
        return "";
    }
}
