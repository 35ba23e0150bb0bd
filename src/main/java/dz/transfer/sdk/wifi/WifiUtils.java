/*
 * Wraps the Android WifiManager for hotspot control and local address lookup. The hidden AP
 * methods are found by name through reflection. This happens first on WifiManager when the class
 * loads, and again on the runtime class of the system wifi service in isWifiApSupported. The
 * results are stored in static fields that the invoke wrappers use, and each wrapper logs any
 * failure and returns false, -1 or null. Some helpers read or write fields of an mWifiApProfile
 * object held inside WifiConfiguration. The public AP_STATE_ values are rebased by getWifiApState,
 * so compare state codes only after that call.
 */
package dz.transfer.sdk.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import dz.transfer.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class WifiUtils {
    /**
     * Each field holds the last declared method with that name. Parameter lists are not checked,
     * so overloads overwrite one another. A field left null makes its wrapper fail inside its try
     * block.
     */
    private static Method getWifiApStateMethod, isWifiApEnabledMethod,setWifiApEnabledMethod,setWifiApConfigurationMethod,getWifiApConfigurationMethod;
    /**
     * These are not constants, because getWifiApState shifts five of them by 10 when the platform
     * reports codes of 10 or more.
     */
    public static int
    	AP_STATE_UNKNOWN = -1, AP_STATE_DISABLING = 0, AP_STATE_DISABLED = 1,
    	AP_STATE_ENABLING = 2, AP_STATE_ENABLED = 3, AP_STATE_FAILED = 4;
    
    /**
     * 反射必须使用的函数
     */
    static{
        findMethods(WifiManager.class);
    }

    /** Also run on the class of the device's own "wifi" service, which may add or override them. */
    private static void findMethods(Class<?> cls) {
        // getDeclaredMethods lists only methods declared by cls itself, not inherited ones. A
        // later scan replaces only the names it finds and keeps the earlier finds for the rest.
        for (Method method : cls.getDeclaredMethods()) {
            String name = method.getName();
            if (name.equals("getWifiApState")) {
                getWifiApStateMethod = method;
            } else if (name.equals("isWifiApEnabled")) {
                isWifiApEnabledMethod = method;
            } else if (name.equals("setWifiApEnabled")) {
                setWifiApEnabledMethod = method;
            } else if (name.equals("setWifiApConfiguration")){
                setWifiApConfigurationMethod = method;
            }else if(name.equals("getWifiApConfiguration")){
                getWifiApConfigurationMethod = method;
            }
        }
    }

    public static boolean isWifiApSupported(Context ctx) {
        // The result also counts methods found by the class-load scan of WifiManager.
        findMethods(getWifiManager(ctx).getClass());
        return isReflectionReady();
    }

    /** 判断当前是否支持WIFI AP（所需的反射方法是否都已找到） **/
    public static boolean isReflectionReady() {
        // setWifiApConfigurationMethod is not part of this check, so true does not mean it was
        // found.
        return getWifiApStateMethod != null && isWifiApEnabledMethod != null
            && setWifiApEnabledMethod != null
            && getWifiApConfigurationMethod != null;
    }

    @SuppressWarnings("deprecation")
    public static WifiConfiguration createApConfiguration(final String SSID, boolean isPrivate) {
        WifiConfiguration wifiApConfiguration = new WifiConfiguration();
        // For example, SSID abc with isPrivate is stored as abc wrapped in double quotes;
        // otherwise the name is stored as given.
        if(isPrivate){
            wifiApConfiguration.SSID = "\"" + SSID + "\"";
        }else{
            wifiApConfiguration.SSID = SSID;
        }
        wifiApConfiguration.hiddenSSID = false;
        wifiApConfiguration.allowedAuthAlgorithms.clear();
        wifiApConfiguration.allowedGroupCiphers.clear();
        wifiApConfiguration.allowedKeyManagement.clear();
        wifiApConfiguration.allowedPairwiseCiphers.clear();
        wifiApConfiguration.allowedProtocols.clear();

        wifiApConfiguration.wepKeys[0] = "";
        // The key management set holds only NONE, which gives a network without a password.
        wifiApConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiApConfiguration.wepTxKeyIndex = 0;
        wifiApConfiguration.status = WifiConfiguration.Status.ENABLED;
        return wifiApConfiguration;
    }

    // 获取Wifi管理器
    public static WifiManager getWifiManager(Context ctx) {
        return ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE));
    }

    /**
     *java的反射
     * **/
    public static Object getPrivateField(Class<?> cls,String fieldName,Object obj) throws IllegalAccessException, NoSuchFieldException{
        //获得字段
        Field f = cls.getDeclaredField(fieldName);
        //设置对象的访问权限，保证对private的属性的访问
        f.setAccessible(true);
        // The field stays accessible after the read. A missing field or an access error reaches
        // the caller as a checked exception.
        Object ret = f.get(obj);
        return ret;
    }
    /**
     * 启动Wifi热点，通过getWifiApState函数可以获得热点的当前状态
     */
    public static boolean setWifiApEnabled(Context ctx, WifiConfiguration wcfg, boolean enabled) {
        boolean ret = false;
        try {
            // If the method was never found, the resulting NullPointerException is caught like any
            // invoke error and false is returned.
            ret = (Boolean) setWifiApEnabledMethod.invoke(getWifiManager(ctx), wcfg, enabled);
        } catch (Exception ex) {
        	Logger.error("TTWifiAPControl", ex.toString());
        }
        
        return ret;
    }

    public static boolean isWifiApEnabled(Context ctx) {
        boolean ret = false;
        try {
            // Any failure here, including a method that was not found, yields false.
            ret = (Boolean) isWifiApEnabledMethod.invoke(getWifiManager(ctx));
        } catch (Exception ex) {
        	Logger.error("TTWifiAPControl", ex.toString());
        }
        return ret;
    }
    
    // 获得热点当前状态
    public static int getWifiApState(Context ctx) {
        int ret = -1;
        try {
            ret = (Integer) getWifiApStateMethod.invoke(getWifiManager(ctx));

            int offset = 0;
            // A raw code of 10 or more moves all five state values up by 10. For example, a result
            // of 13 sets AP_STATE_ENABLED to 13, so it equals ret. AP_STATE_UNKNOWN is not
            // shifted, and a failed call returns -1 and leaves all values as before.
            if (ret >= 10) offset = 10;

            AP_STATE_DISABLING = offset + 0;
            AP_STATE_DISABLED = offset + 1;
            AP_STATE_ENABLING = offset + 2;
            AP_STATE_ENABLED = offset + 3;
            AP_STATE_FAILED = offset + 4;
        } catch (Exception ex) {
        	Logger.error("TTWifiAPControl", ex.toString());
        }
        
        return ret;
    }


    /**ip转为string*/
    public static String intToIpString(int ipInt) {   
        StringBuilder sb = new StringBuilder();   
        // The lowest byte comes first, and masking with 0xFF removes the sign extension from >>.
        // For example, 0x0101A8C0 gives 192.168.1.1.
        sb.append(ipInt & 0xFF).append(".");   
        sb.append((ipInt >> 8) & 0xFF).append(".");   
        sb.append((ipInt >> 16) & 0xFF).append(".");   
        sb.append((ipInt >> 24) & 0xFF);   
        return sb.toString();   
    }   
    

    public static void setSecureTypeOpen(WifiConfiguration wificonfig) {

        try {
            // If the field is missing, the exception is caught and logged and the config is left
            // unchanged.
            Field hideMethod = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            hideMethod.setAccessible(true);
            Object hideObj = hideMethod.get(wificonfig);
            hideMethod.setAccessible(false);

            if (hideObj != null) {
                Field htcName = hideObj.getClass().getDeclaredField("secureType");
                htcName.setAccessible(true);
                // Writes the string open into the profile's secureType field.
                htcName.set(hideObj, "open");
                htcName.setAccessible(false);
            }

        } catch (Exception ex) {
            Logger.warn("TTWifiAPControl", "EXP:setHTCNonePass " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void setProfileSsid(final WifiConfiguration wificonfig,
            final String strSsid) {
        try {
            Field hideMethod = WifiConfiguration.class
                    .getDeclaredField("mWifiApProfile");
            hideMethod.setAccessible(true);
            Object hideObj = hideMethod.get(wificonfig);
            hideMethod.setAccessible(false);

            if (hideObj != null) {
                // The SSID is copied exactly as stored, including the quotes that
                // createApConfiguration adds for private names.
                Field htcName = hideObj.getClass().getDeclaredField("SSID");
                htcName.setAccessible(true);
                htcName.set(hideObj, strSsid);
                htcName.setAccessible(false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void setDhcpEnabled(WifiConfiguration wificonfig) {
        try {
            Field hideMethod = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            hideMethod.setAccessible(true);
            Object hideObj = hideMethod.get(wificonfig);

            hideMethod.setAccessible(false);
            if (hideObj != null) {
                Field htcName = hideObj.getClass().getDeclaredField("dhcpEnable");
                htcName.setAccessible(true);
                // dhcpEnable receives the int 1. A missing field is logged like in
                // setSecureTypeOpen.
                htcName.set(hideObj, 1);
                htcName.setAccessible(false);
            }
        } catch (Exception ex) {
            Logger.warn("TTWifiAPControl", "EXP:setHTCNonePass " + ex.getMessage());
            ex.printStackTrace();
        }

    }
    
    /**
     * Each setter catches its own exceptions, so a failed step does not stop the later ones.
     */
    public static void applyProfileFixes(WifiConfiguration wcfg) {
        setProfileSsid(wcfg, wcfg.SSID);
        setSecureTypeOpen(wcfg);
        setDhcpEnabled(wcfg);
    }

    //获取当前的wifi的配置信息 返回的SSID为profile中配置的ssid
    public static WifiConfiguration getWifiApConfiguration(Context ctx) {
        WifiConfiguration wifiConfig = null;
        try {
            wifiConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(getWifiManager(ctx));
            Logger.debug("TTWifiAPControl", "getWifiApConfiguration:"+wifiConfig);
            // A null from the platform is replaced by a new config whose SSID is read from its
            // profile object. Any exception, including a method that was not found, gives null.
            if (wifiConfig == null){
                wifiConfig = new WifiConfiguration();
                wifiConfig = loadProfileSsid(wifiConfig);
                Logger.debug("TTWifiAPControl", "getHtcWifiApConfiguration:"+wifiConfig);
            }
        } catch (Exception ex) {
            Logger.error("TTWifiAPControl", ex.toString());
            wifiConfig = null;
        }
        return wifiConfig;
    }

    private static WifiConfiguration loadProfileSsid(WifiConfiguration wcfg) {
        try {
            Object hideObj = getPrivateField(wcfg.getClass(), "mWifiApProfile",
                    wcfg);
            if (hideObj != null) {
                String strSsid = (String) getPrivateField(hideObj.getClass(),
                        "SSID", hideObj);
                // When mWifiApProfile is null, the SSID keeps the default value of a new config.
                wcfg.SSID = strSsid;
            }
        } catch (Exception ex) {
            Logger.warn("TTWifiAPControl", "exp:" + ex.getMessage());
        }
        return wcfg;
    }

    public static void setWifiEnabled(Context ctx, boolean on) {
        try {
            // Errors are only logged, and the caller gets no success flag.
            getWifiManager(ctx).setWifiEnabled(on);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.warn("TTWifiAPControl", "setWifiEnable err:" + ex.getMessage());
        }
    }
    
    public static boolean isWifiEnabled(Context ctx) {
        try {
            // Any exception is reported as Wi-Fi being off.
            return getWifiManager(ctx).isWifiEnabled();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    public static String getConnectedSsid(Context ctx) {
    	 WifiManager mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
         WifiInfo info = mWifiManager.getConnectionInfo();
         String ssid = null;
         try {
        	 ssid = info.getSSID();
             if(ssid!=null) {
                 // Quotes are removed only when both ends have one, and then every quote is
                 // removed, so a quoted abc becomes abc. A failure in the lookup yields null.
                 if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                     ssid = ssid.replace("\"", "");
                 }
             } 
         } catch (Exception ex) {
        	 Logger.debug("TTWifiAPControl", "getCurSSID err:" + ex.getMessage());
         }
         
         return ssid ;
    }

    private static String getWifiIpAddress(Context mContext) {
        int i_ip = 0;

        try {
            WifiManager mWifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mWifiManager.getConnectionInfo();
            i_ip = info.getIpAddress();
        } catch (Exception ex) {
            // 获取失败时返回null
        }

        String ip = null;
        // An address of 0, which is also the value left when the lookup threw, is treated as no
        // address and gives null.
        if (i_ip != 0) {
            ip = intToIpString(i_ip);
        }
        return ip;
    }

    public static String getLocalIpAddress(Context mContext) {
        // The Wi-Fi address is preferred, and the interface scan runs only when it is null.
        String wifiIP = getWifiIpAddress(mContext);//  根据WIFI获取本机IP地址

        if (wifiIP == null) {
            try {
                Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();
                if (en == null) {
                    return null;
                }
                
                for (; en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    for (; enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // The first address that is neither loopback nor link-local wins, taken in
                        // enumeration order from any interface and of either IP version.
                        if (!inetAddress.isLoopbackAddress()
                                && !inetAddress.isLinkLocalAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            return wifiIP;
        }

        // Reached when no interface offers such an address or the enumeration threw.
        return null;
    }
    

}
