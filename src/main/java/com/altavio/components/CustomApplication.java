/*
 * Holds process-wide setup and state as a single Application instance, reachable through
 * getInstance. onCreate records that instance, configures the image loader, starts the map, XMPP,
 * Volley and hxHelper libraries, then creates the LocationUtil. The signed-in user, the source
 * info and the last location are loaded lazily from PreferenceUtils strings; the user and the
 * location are also written back when set. Chat contacts, friends and groups live in in-memory
 * maps, and hx account data is delegated to the static hxHelper.
 */
package com.altavio.components;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.easemob.EMCallBack;
import com.zalnovia.controler.DemoHXSDKHelper;
import com.zalnovia.domain.User;
import com.altavio.handle.VolleyHandler;
import com.altavio.models.FriendModel;
import com.altavio.models.GroupModel;
import com.altavio.models.SourceModel;
import com.altavio.models.UserModel;
import com.altavio.utils.LocationUtil;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomApplication extends Application {
    private static CustomApplication instance;
    public static String channel = "";
    private SourceModel sourceModel;
    private UserModel user = null;
    private BDLocation location = null;
    private LocationUtil locationUtil = null;
    private ImageLoader imageLoader;
    private MultiUserChat multiUserChat = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load on
        // platform versions without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that any code run from here on can reach this object through getInstance.
        instance = this;
        initImageLoader();
        locationUtil = new LocationUtil(getApplicationContext());
    }

    private void initImageLoader() {
        // Besides configuring the image loader, this method switches off both logging flags and
        // initializes the map SDK, Smack, Volley (starting its request queue) and hxHelper.
        LogUtil.enabled = false;
        L.enabled = false;
        com.renrelin.frame.utils.LogUtil.setContext(this);
        File cacheDir = FileUtils.getImageCacheDir(this);
        //缓存文件的目录

        int memoryCache = 2 * 1024 * 1024;
        // Sizes are in bytes. The memory cache above is 2 × 1024 × 1024 = 2,097,152, and this disk
        // limit is 52,428,800.
        int diskCahe = 50 * 1024 * 1024;

        imageLoader = ImageLoader.getInstance();
        // The loader uses three threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), and LIFO order
        // loads the most recently requested image first. By default, images are decoded with
        // power-of-two sampling into RGB_565, which uses 2 bytes per pixel instead of 4 for
        // ARGB_8888, and are cached in memory and on disk. Downloads use a 5 s connect timeout and
        // a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new MyFileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(memoryCache))
                .memoryCacheSize(memoryCache)
                .diskCacheSize(diskCahe)//50 Mb sd卡(本地)缓存的最大值
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)  // 可以缓存的文件数量
                .diskCache(new MyUnlimitedDiscCache(cacheDir))//自定义缓存路径
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                                .delayBeforeLoading(0)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new SimpleBitmapDisplayer())
                                .handler(new Handler())
                                .build()
                ).imageDownloader(new BaseImageDownloader(this
                , 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .build();
        imageLoader.init(config);

        //百度定位
        SDKInitializer.initialize(getApplicationContext());
        //xmpp
        SmackAndroid.init(getApplicationContext());

        VolleyHandler.init(this);
        VolleyHandler.getRequestQueue().start();
        //环信
        hxHelper.init(this);
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        // Falls back to the library's singleton while the field is null. Otherwise it returns the
        // field of the static instance, which is this object once onCreate has run.
        return imageLoader == null ? ImageLoader.getInstance() : getInstance().imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        // Writes to the static instance rather than to this, so onCreate must have run first.
        getInstance().imageLoader = imageLoader;
    }

    public static class MyFileNameGenerator implements FileNameGenerator {
        @Override
        public String generate(String imageUri) {
            // The name is the URI's String hash code plus ".jpg", so the same URI always maps to
            // the same file name. A negative hash gives a name such as -12345.jpg.
            return imageUri.hashCode() + ".jpg";
        }
    }

    //================================登录状态===================================
    private boolean loggedIn = false;


    /**
     * Kept only in memory and false at each process start; nothing here persists it.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }


    //================================用户信息===================================
    public UserModel getUserModel() {
        // Always returns a non-null UserModel. With no cached user and an empty USER preference,
        // it returns a fresh empty model and keeps the field null, so the next call reads the
        // preference again. Otherwise it parses the JSON, caches and re-saves it via setUser, and
        // tries the LKEY preference if the key is empty. If LKEY is empty too, it returns an empty
        // model but leaves the parsed user cached, so later calls retry LKEY through the else
        // branch.
        if (user == null) {
            //如果user为空，看看有没有缓存,如果有还需要判断用户的key是否有，没有就提示出去
            String jsonContent = PreferenceUtils.getString2(CustomApplication.this, "USER", "");
            if (TextUtils.isEmpty(jsonContent)) {
                LogUtil.debug("HCDebug_recieve","Model-----缓存为空");
                return new UserModel();
            } else {
                try {
                    user = new UserModel();
                    user.setDatas(new JSONObject(jsonContent));
                    // setUser writes the model's JSON back to the USER preference, so the stored
                    // text becomes whatever getJsonContent produces.
                    setUser(user);
                    if (TextUtils.isEmpty(user.getKey())) {
                        //这个时候再取key试一下
                        String key = PreferenceUtils.getString2(CustomApplication.this, "LKEY", "");
                        if (TextUtils.isEmpty(key)) {
                            //依然拿不到key就会转返回空model
                            LogUtil.debug("HCDebug_recieve","Model-----有缓存，但是转为model的key为空:"+jsonContent);
                            return new UserModel();
                        } else {
                            user.setKey(key);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.debug("HCDebug_recieve","Model-----有缓存，解析出错");
                    // On a parse failure, this broadcasts the backLogin action and returns the
                    // model created before parsing. That model stays in the field, and the USER
                    // preference is left unchanged.
                    sendBroadcast(new Intent().setAction("com.altavio.backLogin"));
                    return user;
                }
            }
        }else {
            //但是如果user不为空的话,key有可能为空
            if (TextUtils.isEmpty(user.getKey())) {
                //这个时候再取key试一下
                String key = PreferenceUtils.getString2(CustomApplication.this, "LKEY", "");
                if (TextUtils.isEmpty(key)) {
                    //依然拿不到key就会转返回空model
                    LogUtil.debug("HCDebug_recieve","Model-----key为空");
                    return new UserModel();
                } else {
                    user.setKey(key);
                }
            }
        }
        return user;
    }

    /**
     * Gives the same result as getUserModel, as do getLoginUser and getLoginInfo.
     */
    public UserModel getCurrentUser() {
        return getUserModel();
    }

    public UserModel getLoginUser() {
        return getUserModel();
    }

    public UserModel getLoginInfo() {
        return getUserModel();
    }

    public void setUser(UserModel user) {
        this.user = user;
        // getJsonContent is called on the argument, so user must not be null.
        PreferenceUtils.putString2(CustomApplication.this, "USER", user.getJsonContent());
    }

    public SourceModel getSource() {
        // Loaded once from the source_info preference. It stays null, and null is returned, while
        // that preference is empty.
        if (sourceModel == null) {
            String sourceModelJson = PreferenceUtils.getString2(CustomApplication.this, "source_info", "");
            if (!TextUtils.isEmpty(sourceModelJson)) {
                sourceModel = new SourceModel();
                sourceModel.setDatas(sourceModelJson);
            }
        }
        return sourceModel;
    }

    public void setSource(SourceModel sourceModel) {
        // Only replaces the in-memory copy; the source_info preference is not written here.
        this.sourceModel = sourceModel;
    }

    public BDLocation getLocation() {
        // Built once from the two saved strings, each of which defaults to "0" when nothing was
        // saved. The returned object is never null.
        if (location == null) {
            location = new BDLocation();
            location.setLatitude(StringUtil.parseDoubleSafe(PreferenceUtils.getString2(CustomApplication.this, "LOCATION_LATITUDE", "0")));
            location.setLongitude(StringUtil.parseDoubleSafe(PreferenceUtils.getString2(CustomApplication.this, "LOCATION_LONGITUDE", "0")));
        }
        return location;
    }

    public BDLocation getLastLocation() {
        return getLocation();
    }

    public void setLocation(BDLocation location) {
        // location must not be null, because the log line reads it. Coordinates are saved as
        // strings built by concatenation (e.g. 31.2 becomes "31.2") for getLocation to read after
        // a restart.
        LogUtil.debug("HCLocation","----定位成功：location="+location.getLatitude()+",--"+location.getLongitude());
        this.location = location;
        PreferenceUtils.putString2(CustomApplication.this, "LOCATION_LATITUDE", "" + location.getLatitude());
        PreferenceUtils.putString2(CustomApplication.this, "LOCATION_LONGITUDE", "" + location.getLongitude());
    }

    public LocationUtil getLocationUtil() {
        return locationUtil;
    }

    /**
     * Returns the same object as getLocationUtil.
     */
    public LocationUtil getLocationService() {
        return locationUtil;
    }

    public void setLocationUtil(LocationUtil locationUtil) {
        this.locationUtil = locationUtil;
    }

    public MultiUserChat getMultiUserChat() {
        return multiUserChat;
    }

    public void setMultiUserChat(MultiUserChat multiUserChat) {
        this.multiUserChat = multiUserChat;
    }

    /**
     * A disk cache built on BaseDiskCache with no size limit of its own. The shorter constructors
     * fill in a null reserve directory and a MyFileNameGenerator.
     */
    class MyUnlimitedDiscCache extends BaseDiskCache {
        /**
         * @param cacheDir directory for file caching
         */
        public MyUnlimitedDiscCache(File cacheDir) {
            this(cacheDir, null);
        }

        /**
         * @param cacheDir        directory for file caching
         * @param reserveCacheDir null-ok; reserve directory for file caching. It's used when the primary directory isn't available
         */
        public MyUnlimitedDiscCache(File cacheDir, File reserveCacheDir) {
            this(cacheDir, reserveCacheDir, new MyFileNameGenerator());
        }

        /**
         * @param cacheDir          directory for file caching
         * @param reserveCacheDir   null-ok; reserve directory for file caching. It's used when the primary directory isn't available
         * @param fileNameGenerator {@linkplain FileNameGenerator Name generator} for cached files
         */
        public MyUnlimitedDiscCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
            super(cacheDir, reserveCacheDir, fileNameGenerator);
        }
    }

    /**
     * Created when the Application object is constructed, so it is tied to the looper of the
     * thread that builds it.
     */
    public Handler handler = new Handler();

    public class Events {
        /**
         * 第一个事件
         */
        public static final int EVENT_FIRST = 101;
        /**
         * 第二个事件
         */
        public static final int EVENT_SECOND = 102;
    }


    //环信
    public static DemoHXSDKHelper hxHelper = new DemoHXSDKHelper();

    // ============================环信工具======================================

    public void logout(EMCallBack emCallBack) {
        // This method and the hx methods that follow only pass through to the static hxHelper.
        hxHelper.logout(emCallBack);
    }

    public String getHxAccount() {
        return hxHelper.getHxAccount();
    }

    public String getHxPassword() {
        return hxHelper.getHxPassword();
    }

    public void saveHxAccount(String account) {
        hxHelper.setHxAccount(account);
    }

    public void saveHxPassword(String password) {
        hxHelper.setHxPassword(password);
    }

    public Map<String, User> getHxContacts() {
        return hxHelper.getContactList();
    }

    public void setHxContacts(Map<String, User> map) {
        hxHelper.setContactList(map);
    }

    public void addHxContact(User user) {
        // Locks the map returned at this call. A username already present replaces its entry. Once
        // the map holds more than 20 entries, 20 keys are removed, each being the first key the
        // key-set iterator yields at that moment; for example, at 21 entries one is left.
        synchronized (getHxContacts()) {
            getHxContacts().put(user.getUsername(), user);
            //超过20个，移除20个
            if (getHxContacts().size() > 20) {
                for (int i = 0; i < 20; i++) {
                    String key = getHxContacts().keySet().iterator().next();
                    getHxContacts().remove(key);
                }
            }
        }
    }

    public void removeHxContact(User user) {
        // Removing a username that is not present leaves the map as it was.
        getHxContacts().remove(user.getUsername());
    }

    //================================联系人===================================
    private Map<String, FriendModel> friendMap;

    public void setFriends(Map<String, FriendModel> friendMap) {
        this.friendMap = friendMap;
    }

    public Map<String, FriendModel> getFriends() {
        // A null map, whether at start-up or after setFriends(null), is replaced by a new empty
        // HashMap, so callers never get null.
        if (friendMap == null) {
            friendMap = new HashMap<String, FriendModel>();
        }
        return friendMap;
    }

    //================================xmpp===================================
    //群
    private final Map<String, GroupModel> groupMap = new HashMap<String, GroupModel>();

    public void addGroup(GroupModel group) {
        // Keyed by groupId; adding a group with an existing id replaces the earlier entry.
        // getGroup returns null for an unknown id.
        synchronized (groupMap) {
            groupMap.put(group.groupId, group);
        }
    }

    public GroupModel getGroup(String key) {
        return groupMap.get(key);
    }
}
