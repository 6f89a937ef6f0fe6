/*
 * Holds app-wide state as static fields and sets up shared services when the application process
 * starts. A static initializer, run when the class first loads, makes a folder under the external
 * storage root and fills a table of disease-kind codes. onCreate then configures the image loader
 * and records the instance that getInstance returns. MainActivity's login handler writes token,
 * userID, userStatus and doctor, and MainActivity checks isExit at launch, so screens share these
 * values through this class.
 */
package com.evrilin.yixin;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.evrilin.yixin.entity.Doctor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppToolKit extends Application {
    /**
     * Computed once, when the class loads, from the running platform version.
     */
    public static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static boolean isExit = false;
    public static String userID = "";
    public static String token = "";
    public static String userStatus = "";
    public static String tellphone;
    public static Doctor doctor = new Doctor();
    public static final int APP_TYPE = 1;
    public static Map<String, String> diseaseKindMap;
    private static AppToolKit instance;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static AppToolKit getInstance() {
        return instance;
    }

    private static String storePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * A fixed folder name is appended to the storage root using the platform separator.
     */
    public static String rootPath = storePath + File.separator + "2131099690";
    static {
        // mkdir creates only this one level below storePath.
        File f = new File(rootPath);
        if (!f.exists()) {
            f.mkdir();
        }
        // Keys run from "1" to "5", and a lookup with any other key returns null.
        diseaseKindMap = new HashMap<String, String>();
        diseaseKindMap.put("1","冠心病");
        diseaseKindMap.put("2","结构性心脏病");
        diseaseKindMap.put("3","心律失常");
        diseaseKindMap.put("4","心衰");
        diseaseKindMap.put("5","其它");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader(this);
        instance = this;
    }

    /**
     * Sizes work out to a 2,097,152-byte memory cache and a 52,428,800-byte disk cache. Three
     * threads run in LIFO order, so the newest request loads first. ImageLoader must be
     * initialized this way before any image is displayed.
     */
    public void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024).threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();


        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
