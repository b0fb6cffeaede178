/*
 * Works out camera adaptation settings for the running device from three bundled XML assets,
 * applies them to the shared PhoneProperty instance and saves them as strings in the private
 * deviceConfig_Preference store, from which sharedPreferencesParse can restore them later.
 * partModel runs first and looks the model up in model.xml to pick a device-type tag name.
 * perfectMatchParse then copies that tag's attributes from devicetype.xml, while partMatchParse
 * instead sets a rule-match flag when the manufacturer and model appear in partmatch.xml. Outside
 * those lookups, thresholds on screen pixels, data-partition size and maximum CPU frequency decide
 * device support and whether the front filter is closed. Each parser reads PhoneProperty state set
 * by an earlier step, so the device type must be resolved before the per-type parsing runs.
 */
package com.tencent.snslib.camera.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tencent.snslib.camera.ApiHelper;
import com.tencent.snslib.camera.FileEncryptUtils;
import com.tencent.snslib.statistics.TSLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 适配规则
 *      仅使用特机特适处理得不到效果时，才使用category规则。
 *      抽象为两步：
 *              第一步：特机特适。
 *              第二步：无--->category规则
 */
public class DeviceMatchParse {

    /**
     * With RELEASE false, every parser reads the plain XML assets; setting it true makes them
     * decrypt the encrypt_-prefixed assets through FileEncryptUtils instead, so those assets must
     * then exist.
     */
    private static final Boolean RELEASE = false;  //正式版本标志
    /**
     * Four int codes in one range; change2SystemCamera stores whatever int it is given under
     * CAMERA_START_FLAG without checking it against these.
     */
    public static final int CAMERA_NORMAL = 20000;
    public static final int CAMERA_SHOW_TIPS = 20001;
    public static final int RESTART_TO_GALLARY = 20002;
    public static final int RESTART_TO_SYSTEMCAMERA = 20003;
    /**
     * Preference keys in deviceConfig_Preference: the first holds the int from
     * change2SystemCamera, the second the boolean set by initCameraDemonsUsedFlag and
     * resetCameraDemonsUsedFlag.
     */
    public static final String CAMERA_START_FLAG = "camera_start_flag";
    public static final String CAMERADEMONS_USED = "camerademons_used";

    /**
     * Attribute read from tags in model.xml and partmatch.xml; it holds one model fragment or
     * several separated by commas.
     */
    private static final String DEVICE_MODEL = "model";
    /**
     * Preference key for the resolved device-type tag name, written by perfectMatchParse and read
     * back by sharedPreferencesParse.
     */
    private static final String DEVICETYPE = "devicetype";
    /**
     * Both are written at the end of perfectMatchParse whether or not the XML parsed, so they
     * record that a pass ran and with which app version.
     */
    public static final String DEVICECONFIG_SAVED = "deviceconfig_saved";
    public static final String APP_VERSION = "app_version";

    /**
     * Saved booleans are compared with TRUE through equals, so any stored text other than exactly
     * "true" reads back as false.
     */
    public static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * Name of the private preference file that every writer and reader in this class shares.
     */
    public static final String DEVICECONFIG_PREFERENCE = "deviceConfig_Preference";

    /**
     * Set to TRUE by partMatchParse when the manufacturer and model are listed, and restored by
     * sharedPreferencesParse.
     */
    private static final String PARTMATCH = "partMatch";
    /**
     * Apart from ZOOMSUPPORT, which only sharedPreferencesParse reads, each of these names is both
     * an attribute looked up on the device-type tag in devicetype.xml and the preference key its
     * raw value is stored under, so renaming one stops values already saved from being read back.
     */
    private static final String SUPPORTAUTOFOCUS = "supportAutoFocus";
    public static final String CLOSEFRONTFILTER = "closeFrontFilter";
    private static final String ZOOMSUPPORT = "zoomSupport";
    private static final String USEORIGINALCAMERA = "useOriginalCamera";
    private static final String MIRRORFRONTCAMERA = "mirrorFrontCamera";
    private static final String NOTUSESURFACETEXTURE = "notUseSurfaceTexture";
    private static final String PREVIEWORIENTATION23 = "previewOrientation23";
    private static final String FRONTPREVIEWORIENTATION23 = "frontPreviewOrientation23";

    /**
     * Rotation attributes for back and front photos, one per orientation suffix; values must parse
     * as int, and one that does not is skipped in both perfectMatchParse and
     * sharedPreferencesParse. The same names serve as preference keys.
     */
    private static final String BACKPHOTOROTATEDEGREE_40_0 = "backPhotoRotateDegree_40_0";
    private static final String BACKPHOTOROTATEDEGREE_40_90 = "backPhotoRotateDegree_40_90";
    private static final String BACKPHOTOROTATEDEGREE_40_180 = "backPhotoRotateDegree_40_180";
    private static final String BACKPHOTOROTATEDEGREE_40_270 = "backPhotoRotateDegree_40_270";
    private static final String FRONTPHOTOROTATEDEGREE_40_0 = "frontPhotoRotateDegree_40_0";
    private static final String FRONTPHOTOROTATEDEGREE_40_90 = "frontPhotoRotateDegree_40_90";
    private static final String FRONTPHOTOROTATEDEGREE_40_180 = "frontPhotoRotateDegree_40_180";
    private static final String FRONTPHOTOROTATEDEGREE_40_270 = "frontPhotoRotateDegree_40_270";

    //使用4.0以下sdk生成bitmap并旋转角度
    private static final String BACKPHOTOROTATEDEGREE_23_0 = "backPhotoRotateDegree_23_0";
    /**
     * Handled exactly like the group above: parsed as int, stored as raw text under the same name.
     */
    private static final String BACKPHOTOROTATEDEGREE_23_90 = "backPhotoRotateDegree_23_90";
    private static final String BACKPHOTOROTATEDEGREE_23_180 = "backPhotoRotateDegree_23_180";
    private static final String BACKPHOTOROTATEDEGREE_23_270 = "backPhotoRotateDegree_23_270";
    private static final String FRONTPHOTOROTATEDEGREE_23_0 = "frontPhotoRotateDegree_23_0";
    private static final String FRONTPHOTOROTATEDEGREE_23_90 = "frontPhotoRotateDegree_23_90";
    private static final String FRONTPHOTOROTATEDEGREE_23_180 = "frontPhotoRotateDegree_23_180";
    private static final String FRONTPHOTOROTATEDEGREE_23_270 = "frontPhotoRotateDegree_23_270";

    /**
     * Assigned only by createEncrypXmlFiles, to the app's internal files directory; being static,
     * it is shared by all calls.
     */
    private static File fileDir;

    /**
     * Runs the two-step matching at startup: partModel resolves the device type, then
     * PhoneProperty's adaptive flag chooses between copying the per-type attributes and the
     * manufacturer/model rule check. perfectMatchParse returns without writing anything when
     * partModel found no type, so that branch can end with no settings applied.
     */
    public static void deviceMatchParse(Context context) {
        TSLog.i(PhoneProperty.MODEL);
        // Has to run before the branch below, because perfectMatchParse reads the device type this
        // call sets or clears.
        partModel(context, PhoneProperty.MODEL);    //识别机型
        // 步骤1
        if (PhoneProperty.instance().isAdaptive()) {
            DeviceMatchParse.perfectMatchParse(context); //特机特适
        } else {
            // 步骤2
            partMatchParse(context, PhoneProperty.MANUFACTURER, PhoneProperty.MODEL); //厂商型号规则适配
        }
        // The adaptive flag is checked again here instead of reusing the first result; when it is
        // false the camerademons_used preference is reset to false.
        if(!PhoneProperty.instance().isAdaptive()) {
            DeviceMatchParse.initCameraDemonsUsedFlag(context);
        }
    }

    // 判断设备是否支持：特机特适、规则适配，或分辨率、存储、CPU频率满足要求
    public static boolean isDeviceSupport(Context context, String manufacturer, String model, int displayWidth, int displayHeight) {
        // Returns true as soon as either lookup succeeds: a device type found in model.xml, or a
        // rule match from partmatch.xml. Only a device with neither is judged on hardware, and
        // then only when it is not adaptive and the platform has SurfaceTexture; in every other
        // case it is reported unsupported.
        partModel(context, PhoneProperty.MODEL);    //识别机型
        // partModel has just set the type to a tag name or to null, so a non-null type here means
        // model.xml listed this model.
        if (PhoneProperty.instance().getDeviceType() == null) {
            partMatchParse(context, PhoneProperty.MANUFACTURER, PhoneProperty.MODEL);

            // partMatchParse only ever sets this flag to true, so a value left true by an earlier
            // call also passes here.
            if (!PhoneProperty.instance().isPartMatch()) {
                // 判断以下参数是否满足要求
                if (!PhoneProperty.instance().isAdaptive() && ApiHelper.HAS_SURFACE_TEXTURE) {
                    // All three thresholds must hold: more than 153600 pixels (480*320), at least
                    // 512 MB from getTotalStorage, and at least 800000 kHz (800 MHz) from the CPU
                    // file. For example, 800*480 = 384000 pixels passes the first test. If the CPU
                    // frequency cannot be read, getMaxCpuFreq returns "0" and the device fails.
                    if (displayWidth*displayHeight > SMALL_DISPLAYPIXELS && getTotalStorage() >= NORMAL_MIN_MEMORY && Long.parseLong(getMaxCpuFreq()) >= NORMAL_MIN_CPU) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Pixel counts are width times height; 480*320 = 153600 sits exactly on this limit, so it
     * fails the strict greater-than test in isDeviceSupport and closeFrontFilter but falls in the
     * small band of displayParse.
     */
    private static final long SMALL_DISPLAYPIXELS = 153600;    //最小分辨率参数适配 480*320
    /**
     * Used only by displayParse; screens between the two pixel limits, such as 640*480 = 307200,
     * match neither band there and keep their current front-filter setting.
     */
    private static final long NORMAL_DISPLAYPIXELS = 384000;   //中端分辨率参数适配 800*480
    /**
     * The memory limits are compared with getTotalStorage, which measures the data partition in
     * MB.
     */
    private static final long SMALL_MIN_MEMORY = 256;   //最小256M
    private static final long NORMAL_MIN_MEMORY = 512;  //中端512M
    /**
     * Compared with the value read by getMaxCpuFreq; a device whose frequency cannot be read
     * yields 0 and falls below both limits.
     */
    private static final long SMALL_MIN_CPU = 600000;  //最小600MHz
    private static final long NORMAL_MIN_CPU = 800000;  //中端800MHz

    //关闭前置滤镜
    public static void closeFrontFilter(int width, int height, Context context) {
        // Changes settings only for a non-adaptive device with SurfaceTexture. Passing all three
        // thresholds opens the front filter; failing any one closes it and also turns
        // SurfaceTexture use off, with each change mirrored into preferences so
        // sharedPreferencesParse restores it. Example: 800*480 = 384000 pixels and 1024 MB storage
        // with a 600000 kHz CPU fails the CPU test and closes the filter.
        if (!PhoneProperty.instance().isAdaptive() && !PhoneProperty.instance().isAdaptive() && ApiHelper.HAS_SURFACE_TEXTURE) {
            if (width*height > SMALL_DISPLAYPIXELS && getTotalStorage() >= NORMAL_MIN_MEMORY && Long.parseLong(getMaxCpuFreq()) >= NORMAL_MIN_CPU) {
                PhoneProperty.instance().setCloseFrontFilter(false);
                changeSharedPreferencesField(context, CLOSEFRONTFILTER, FALSE);
            } else {
                PhoneProperty.instance().setCloseFrontFilter(true);
                PhoneProperty.instance().setNotUseSurfaceTexture(true);
                changeSharedPreferencesField(context, NOTUSESURFACETEXTURE, TRUE);
                changeSharedPreferencesField(context, CLOSEFRONTFILTER, TRUE);
            }
        }
    }

    //根据显示像素、存储和CPU频率决定是否关闭前置滤镜
    public static void displayParse(int width, int height) {
        // Can only switch the front filter off, and only in PhoneProperty; nothing in this method
        // writes to preferences.
        if (!PhoneProperty.instance().isAdaptive()) {
            // Small screens, at most 153600 pixels, close the filter if storage is under 256 MB or
            // the CPU is under 600000 kHz; either failure alone is enough.
            if (width*height <= SMALL_DISPLAYPIXELS) {
                if (getTotalStorage() < SMALL_MIN_MEMORY || Long.parseLong(getMaxCpuFreq()) < SMALL_MIN_CPU) {
                    PhoneProperty.instance().setCloseFrontFilter(true);
                }
            }
            // Screens of at least 384000 pixels face the stricter 512 MB and 800000 kHz limits.
            // Example: 800*480 = 384000 with 400 MB storage closes the filter.
            if (width*height >= NORMAL_DISPLAYPIXELS) {
                if (getTotalStorage() < NORMAL_MIN_MEMORY || Long.parseLong(getMaxCpuFreq()) < NORMAL_MIN_CPU) {
                    PhoneProperty.instance().setCloseFrontFilter(true);
                }
            }
        }
    }

    /**
     * Builds encrypted copies of the three XML assets: each is read as text, written under its own
     * name into the app's files directory, and that path is then handed to FileEncryptUtils
     * together with a sibling path named encrypt_ plus the original name.
     */
    private static void createEncrypXmlFiles(Context context) {
        String[] fileStrs = {"model.xml", "devicetype.xml", "partmatch.xml"};
        for (int i = 0; i < fileStrs.length; i++) {
            String xmlString = null;
            try {
                // A failed asset read leaves xmlString null; writeFileData then opens the output
                // file and throws on getBytes inside its own catch, so that file is left empty
                // before encryptAllFile is called.
                xmlString = readStream(context.getAssets().open(fileStrs[i]));
            } catch (Exception e) {}
            //在data/data获取自定义文件存储路径
            fileDir = context.getFilesDir();
            // Parent path plus directory name rebuilds the files directory path itself, so
            // sourcePath is exactly where openFileOutput puts the file written below.
            String path = fileDir.getParent() + File.separator + fileDir.getName();
            String sourcePath = path + File.separator + fileStrs[i];
            String desPath = path + File.separator + "encrypt_" + fileStrs[i];
            // Writes the plain text at sourcePath, which is the path then passed as
            // encryptAllFile's first argument.
            DeviceMatchParse.writeFileData(context, fileStrs[i], xmlString);
            FileEncryptUtils.encryptAllFile(sourcePath, desPath);
        }
    }

    /**
     *  perfectMatchParse:解析XML
     * <p/>
     * @param context
     * @return void
     */
    public static void perfectMatchParse(Context context){
        // Applies the settings of one device type: every start tag in devicetype.xml whose name
        // equals the type resolved by partModel has its known attributes copied into PhoneProperty
        // and queued in a preference editor. Does nothing when no type was resolved, so partModel
        // must run first.
        PhoneProperty phoneProperty = PhoneProperty.instance();

        if (phoneProperty.getDeviceType() != null) {
            // Edits are collected in this one editor and committed together at the end, so a parse
            // error partway through still saves whatever attributes were queued before it.
            SharedPreferences.Editor sharedata = context.getSharedPreferences(DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE).edit();  //存储特机特适数据

            try {
                String typeString;
                if (RELEASE) {
                    typeString = new String(FileEncryptUtils.decryptFile(context.getAssets().open("encrypt_devicetype.xml")));
                } else {
                    // readStream gives an empty string on a read error rather than throwing;
                    // failing to open the asset throws IOException, caught below.
                    typeString = readStream(context.getAssets().open("devicetype.xml"));
                }
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
                XmlPullParser parser = factory.newPullParser();  
                parser.setInput(new StringReader(typeString));  
                int eventType = parser.getEventType();  
                // The loop scans the whole document; it does not stop at the first tag that
                // matches.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    //开始标签
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName(); 
                        // Tag names are matched exactly and case-sensitively with equals; if
                        // several tags share the name, each is applied in document order and later
                        // values overwrite earlier ones.
                        if (phoneProperty.getDeviceType().equals(name)) { //判断当前处理的节点与将要处理的节点是否一致
                            // Boolean attributes are applied and stored without a parse step; the
                            // stored raw text is later read as true only if it equals "true".
                            if (parser.getAttributeValue(null, SUPPORTAUTOFOCUS) != null) {
                                TSLog.i(SUPPORTAUTOFOCUS);
                                phoneProperty.setSupportAutoFocus(parser.getAttributeValue(null, SUPPORTAUTOFOCUS).equals(TRUE));
                                sharedata.putString(SUPPORTAUTOFOCUS, parser.getAttributeValue(null, SUPPORTAUTOFOCUS));//将是否自动聚焦写入文件
                            }
                            if (parser.getAttributeValue(null, CLOSEFRONTFILTER) != null) {
                                TSLog.i(CLOSEFRONTFILTER);
                                phoneProperty.setCloseFrontFilter(parser.getAttributeValue(null, CLOSEFRONTFILTER).equals(TRUE));
                                sharedata.putString(CLOSEFRONTFILTER, parser.getAttributeValue(null, CLOSEFRONTFILTER));//将是否关闭前置滤镜写入文件
                            }
                            if (parser.getAttributeValue(null, USEORIGINALCAMERA) != null) {
                                TSLog.i(USEORIGINALCAMERA);
                                phoneProperty.setUseOriginalCamera(parser.getAttributeValue(null, USEORIGINALCAMERA).equals(TRUE));
                                sharedata.putString(USEORIGINALCAMERA, parser.getAttributeValue(null, USEORIGINALCAMERA));//是否使用系统相机
                            }
                            if (parser.getAttributeValue(null, MIRRORFRONTCAMERA) != null) {
                                TSLog.i(MIRRORFRONTCAMERA);
                                phoneProperty.setMirrorFrontCamera(parser.getAttributeValue(null, MIRRORFRONTCAMERA).equals(TRUE));
                                sharedata.putString(MIRRORFRONTCAMERA, parser.getAttributeValue(null, MIRRORFRONTCAMERA));//是否镜像前置摄像头
                            }
                            if (parser.getAttributeValue(null, NOTUSESURFACETEXTURE) != null) {
                                TSLog.i(NOTUSESURFACETEXTURE);
                                phoneProperty.setNotUseSurfaceTexture(parser.getAttributeValue(null, NOTUSESURFACETEXTURE).equals(TRUE));
                                sharedata.putString(NOTUSESURFACETEXTURE, parser.getAttributeValue(null, NOTUSESURFACETEXTURE));
                            }
                            if (parser.getAttributeValue(null, FRONTPREVIEWORIENTATION23) != null) {
                                TSLog.i(FRONTPREVIEWORIENTATION23);
                                int rotate;
                                try {
                                    // A value that is not an int throws here, which skips both the
                                    // setter and the preference write for this one attribute;
                                    // parsing continues with the next attribute. Example: "90"
                                    // sets 90, while "ninety" is printed as a stack trace and
                                    // ignored.
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPREVIEWORIENTATION23));
                                    phoneProperty.setFrontPreviewOrientation23(rotate);
                                    sharedata.putString(FRONTPREVIEWORIENTATION23, parser.getAttributeValue(null, FRONTPREVIEWORIENTATION23));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, PREVIEWORIENTATION23) != null) {
                                TSLog.i(PREVIEWORIENTATION23);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, PREVIEWORIENTATION23));
                                    phoneProperty.setPreviewOrientation23(rotate);
                                    sharedata.putString(PREVIEWORIENTATION23, parser.getAttributeValue(null, PREVIEWORIENTATION23));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The sixteen photo-rotation attributes below follow the same pattern:
                            // back and front camera, the 40 and 23 families, and four orientation
                            // suffixes each.
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_0) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_40_0);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_0));
                                    phoneProperty.setBackPhotoRotateDegree_40_0(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_40_0, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_90) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_40_90);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_90));
                                    phoneProperty.setBackPhotoRotateDegree_40_90(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_40_90, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_90));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_180) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_40_180);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_180));
                                    phoneProperty.setBackPhotoRotateDegree_40_180(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_40_180, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_180));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_270) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_40_270);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_270));
                                    phoneProperty.setBackPhotoRotateDegree_40_270(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_40_270, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_270));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_0) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_40_0);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_0));
                                    phoneProperty.setFrontPhotoRotateDegree_40_0(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_40_0, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_90) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_40_90);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_90));
                                    phoneProperty.setFrontPhotoRotateDegree_40_90(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_40_90, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_90));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_180) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_40_180);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_180));
                                    phoneProperty.setFrontPhotoRotateDegree_40_180(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_40_180, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_180));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_270) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_40_270);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_270));
                                    phoneProperty.setFrontPhotoRotateDegree_40_270(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_40_270, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_270));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_0) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_23_0);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_0));
                                    phoneProperty.setBackPhotoRotateDegree_23_0(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_23_0, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_90) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_23_90);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_90));
                                    phoneProperty.setBackPhotoRotateDegree_23_90(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_23_90, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_90));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_180) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_23_180);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_180));
                                    phoneProperty.setBackPhotoRotateDegree_23_180(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_23_180, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_180));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_270) != null) {
                                TSLog.i(BACKPHOTOROTATEDEGREE_23_270);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_270));
                                    phoneProperty.setBackPhotoRotateDegree_23_270(rotate);
                                    sharedata.putString(BACKPHOTOROTATEDEGREE_23_270, parser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_270));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_0) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_23_0);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_0));
                                    phoneProperty.setFrontPhotoRotateDegree_23_0(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_23_0, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_90) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_23_90);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_90));
                                    phoneProperty.setFrontPhotoRotateDegree_23_90(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_23_90, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_90));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_180) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_23_180);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_180));
                                    phoneProperty.setFrontPhotoRotateDegree_23_180(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_23_180, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_180));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_270) != null) {
                                TSLog.i(FRONTPHOTOROTATEDEGREE_23_270);
                                int rotate;
                                try {
                                    rotate = Integer.valueOf(parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_270));
                                    phoneProperty.setFrontPhotoRotateDegree_23_270(rotate);
                                    sharedata.putString(FRONTPHOTOROTATEDEGREE_23_270, parser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_270));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    //结束标签
                    case XmlPullParser.END_TAG:
                    default:
                        // START_TAG has no break, so it falls through to here as every other event
                        // does; this next() is the only call advancing the parser, and the loop
                        // would never end without it.
                        eventType = parser.next();
                        break;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // These three values and the commit run even when parsing threw, since the catches
            // above only print; DEVICETYPE stores the tag name that was searched for.
            sharedata.putBoolean(DEVICECONFIG_SAVED, true);
            sharedata.putString(APP_VERSION, getAppVersionName(context));
            sharedata.putString(DEVICETYPE, phoneProperty.getDeviceType());
            // commit() writes to storage synchronously on the calling thread.
            sharedata.commit();
        }
    }

    /**
     *  《Sharedpreference解析》：从deviceConfig_Preference读取已保存的适配参数
     * <p/>
     * @param context
     * @return void
     */
    public static void sharedPreferencesParse(Context context) {
        // Restores the settings saved by earlier runs into PhoneProperty. A missing key leaves the
        // matching PhoneProperty field as it is, except the device type, which is overwritten with
        // null when absent.
        SharedPreferences deviceConfigPreference = context.getSharedPreferences(DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE);
        PhoneProperty phoneProperty = PhoneProperty.instance();

        phoneProperty.setDeviceType(deviceConfigPreference.getString(DEVICETYPE, null));
        // PARTMATCH is written by partMatchParse, not by perfectMatchParse, so it can be present
        // when no device type was saved.
        if (deviceConfigPreference.getString(PARTMATCH, null) != null) {
            TSLog.i(PARTMATCH);
            phoneProperty.setPartMatch(deviceConfigPreference.getString(PARTMATCH, null).equals(TRUE));
        }
        if (deviceConfigPreference.getString(SUPPORTAUTOFOCUS, null) != null) {
            TSLog.i(SUPPORTAUTOFOCUS);
            phoneProperty.setSupportAutoFocus(deviceConfigPreference.getString(SUPPORTAUTOFOCUS, null).equals(TRUE));
        }
        if (deviceConfigPreference.getString(CLOSEFRONTFILTER, null) != null) {
            TSLog.i(CLOSEFRONTFILTER);
            phoneProperty.setCloseFrontFilter(deviceConfigPreference.getString(CLOSEFRONTFILTER, null).equals(TRUE));
        }
        if (deviceConfigPreference.getString(ZOOMSUPPORT, null) != null) {
            TSLog.i(ZOOMSUPPORT);
            phoneProperty.setZoomSupport(deviceConfigPreference.getString(ZOOMSUPPORT, null).equals(TRUE));
        }
        if (deviceConfigPreference.getString(USEORIGINALCAMERA, null) != null) {
            TSLog.i(USEORIGINALCAMERA);
            phoneProperty.setUseOriginalCamera(deviceConfigPreference.getString(USEORIGINALCAMERA, null).equals(TRUE));
        }
        if (deviceConfigPreference.getString(MIRRORFRONTCAMERA, null) != null) {
            TSLog.i(MIRRORFRONTCAMERA);
            phoneProperty.setMirrorFrontCamera(deviceConfigPreference.getString(MIRRORFRONTCAMERA, null).equals(TRUE));
        }
        if (deviceConfigPreference.getString(NOTUSESURFACETEXTURE, null) != null) {
            TSLog.i(NOTUSESURFACETEXTURE);
            phoneProperty.setNotUseSurfaceTexture(deviceConfigPreference.getString(NOTUSESURFACETEXTURE, null).equals(TRUE));
        }
        if (deviceConfigPreference.getString(PREVIEWORIENTATION23, null) != null) {
            TSLog.i(PREVIEWORIENTATION23);
            int rotate;
            try {
                // Rotations are stored as text and parsed back to int here; a value that fails to
                // parse is printed and that field keeps its current value. Every later rotation
                // key is restored the same way.
                rotate = Integer.valueOf(deviceConfigPreference.getString(PREVIEWORIENTATION23, null));
                phoneProperty.setPreviewOrientation23(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPREVIEWORIENTATION23, null) != null)   {
            TSLog.i(FRONTPREVIEWORIENTATION23);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPREVIEWORIENTATION23, null));
                phoneProperty.setFrontPreviewOrientation23(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_0, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_40_0);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_0, null));
                phoneProperty.setBackPhotoRotateDegree_40_0(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_90, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_40_90);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_90, null));
                phoneProperty.setBackPhotoRotateDegree_40_90(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_180, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_40_180);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_180, null));
                phoneProperty.setBackPhotoRotateDegree_40_180(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_270, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_40_270);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_40_270, null));
                phoneProperty.setBackPhotoRotateDegree_40_270(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_0, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_40_0);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_0, null));
                phoneProperty.setFrontPhotoRotateDegree_40_0(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_90, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_40_90);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_90, null));
                phoneProperty.setFrontPhotoRotateDegree_40_90(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_180, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_40_180);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_180, null));
                phoneProperty.setFrontPhotoRotateDegree_40_180(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_270, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_40_270);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_40_270, null));
                phoneProperty.setFrontPhotoRotateDegree_40_270(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_0, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_23_0);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_0, null));
                phoneProperty.setBackPhotoRotateDegree_23_0(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_90, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_23_90);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_90, null));
                phoneProperty.setBackPhotoRotateDegree_23_90(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_180, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_23_180);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_180, null));
                phoneProperty.setBackPhotoRotateDegree_23_180(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_270, null) != null) {
            TSLog.i(BACKPHOTOROTATEDEGREE_23_270);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(BACKPHOTOROTATEDEGREE_23_270, null));
                phoneProperty.setBackPhotoRotateDegree_23_270(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_0, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_23_0);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_0, null));
                phoneProperty.setFrontPhotoRotateDegree_23_0(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_90, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_23_90);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_90, null));
                phoneProperty.setFrontPhotoRotateDegree_23_90(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_180, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_23_180);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_180, null));
                phoneProperty.setFrontPhotoRotateDegree_23_180(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_270, null) != null) {
            TSLog.i(FRONTPHOTOROTATEDEGREE_23_270);
            int rotate;
            try {
                rotate = Integer.valueOf(deviceConfigPreference.getString(FRONTPHOTOROTATEDEGREE_23_270, null));
                phoneProperty.setFrontPhotoRotateDegree_23_270(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  《规则适配解析》:解析PartMatch.xml
     * 
     *  
     *  有.xml文件，需要遍历比对是否是设备列表中的机型，是则执行规则匹配
     * <p/>
     * @param context   上下文
     * @param manufacturer  厂商
     * @param model     型号
     * @return void
     */
    public static void partMatchParse(Context context, String manufacturer, String model) {
        // Sets PhoneProperty's part-match flag when partmatch.xml lists this device: a start tag
        // whose name occurs anywhere in the manufacturer string, with a comma-separated model
        // fragment that occurs anywhere in the model string. The flag is only ever set to true
        // here, so a true value from an earlier call stays.
        PhoneProperty phoneProperty = PhoneProperty.instance();

        try {
            String partmatchString;
            if (RELEASE) {
                partmatchString = new String(FileEncryptUtils.decryptFile(context.getAssets().open("encrypt_partmatch.xml")));
            } else {
                partmatchString = readStream(context.getAssets().open("partmatch.xml"));//partmatch.xml存储要进行规则适配的机型列表
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
            XmlPullParser parser = factory.newPullParser();  
            parser.setInput(new StringReader(partmatchString));  
            int eventType = parser.getEventType();
                        
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //开始标签
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName(); 
                    // contains makes this a substring test, not equality: for manufacturer "ABCD",
                    // tags named "ABCD", "BC" or "A" all match.
                    if (manufacturer.contains(name)) { //比对厂商
                        if (parser.getAttributeValue(null, DEVICE_MODEL) != null) {        
                            TSLog.i(DEVICE_MODEL);
                            String modelString = parser.getAttributeValue(null, DEVICE_MODEL);
                            // split(",") does not trim, so "X1, X2" yields the fragment " X2" with
                            // its space; an empty fragment, as in "X1,,X2", matches every model
                            // because any string contains "".
                            if (modelString.contains(",")) { //多个型号
                                String[] s = modelString.split(",");
                                for (int i = 0; i < s.length; i++) {
                                    // Also a substring test: fragment "X2" matches models "X2",
                                    // "X20" and "AX2". Scanning goes on after a match, so every
                                    // tag in the file is visited.
                                    if (model.contains(s[i])) { //比对型号，是在表中，则设置规则适配
                                        phoneProperty.setPartMatch(true);
                                    }
                                }
                            } else {
                                if (model.contains(modelString)) {
                                    phoneProperty.setPartMatch(true);
                                }
                            }
                        }
                    }
                case XmlPullParser.END_TAG:
                default:
                    // Fall-through from START_TAG reaches this next() call too, so it advances the
                    // parser for every event type.
                    eventType = parser.next();
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after parsing even when a parse error was caught; a true flag is written through as
        // PARTMATCH true and CLOSEFRONTFILTER false, each with its own commit.
        if (phoneProperty.isPartMatch()) {
            changeSharedPreferencesField(context, PARTMATCH, TRUE); // 规则适配标记位
            changeSharedPreferencesField(context, CLOSEFRONTFILTER, FALSE); // 关闭前置滤镜标记位设为false
        }
    }

    //判断该机型属于哪个类型(下一步是否进行特机特适判断)
    public static void partModel(Context context, String model) {
        // Finds the device-type name for a model: the first start tag in model.xml, at any depth,
        // whose model attribute or one of its comma-separated fragments occurs inside the given
        // model string supplies its tag name as the type. If no tag matches, or reading or parsing
        // fails, the type is set to null.
        PhoneProperty phoneProperty = PhoneProperty.instance();
        try {
            String xmlString;
            if (RELEASE) {
                xmlString = new String(FileEncryptUtils.decryptFile(context.getAssets().open("encrypt_model.xml")));
            } else {
                xmlString = readStream(context.getAssets().open("model.xml"));  
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
            XmlPullParser parser = factory.newPullParser();  
            parser.setInput(new StringReader(xmlString));  
            int eventType = parser.getEventType();  
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName(); 
                    // Tags without a model attribute are passed over; the tag name is read first
                    // only so it can become the type.
                    if (parser.getAttributeValue(null, DEVICE_MODEL) != null) { 
                        String modelString = parser.getAttributeValue(null, DEVICE_MODEL);  
                        if (modelString.contains(",")) { 
                            String[] s = modelString.split(",");
                            for (int i = 0; i < s.length; i++) {
                                // Example: attribute "Q1,Q5" with model "Q50" matches on "Q5";
                                // because of the return below the first match wins, so tag order
                                // in the file decides between overlapping entries.
                                if (model.contains(s[i])) {
                                    phoneProperty.setDeviceType(name);
                                    TSLog.i("***********" + "setDeviceType: " + name);
                                    // Returning here skips the null assignment at the end, which
                                    // is reached only when nothing matched.
                                    return;
                                }
                            }
                        } else {
                            if (model.contains(modelString)) {
                                phoneProperty.setDeviceType(name);
                                TSLog.i("***********" + "setDeviceType: " + name);
                                return;
                            }
                        }
                    }
                case XmlPullParser.END_TAG:
                default:
                    break;
                }
                // Here next() sits after the switch instead of in the default branch, so every
                // event advances the parser whatever case ran.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        phoneProperty.setDeviceType(null);
    }

    //写入文件
    public static void writeFileData(Context context, String fileName, String message){
        // Creates or replaces fileName in the app's private files directory, since MODE_PRIVATE
        // does not append, and writes the string's bytes in the platform default charset. Any
        // failure, including a null message, is printed and swallowed.
        try {
            FileOutputStream fout = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            byte[] bytes = message.getBytes();
            fout.write(bytes);  //write不能添加字符串类型
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取文件
    public static String readFileData(Context context, String fileName){
        // Returns the whole file as UTF-8 text, or "" if it cannot be opened or read. The buffer
        // is sized from available() and filled by a single read call.
        String res = "";
        try {
            FileInputStream fin = context.openFileInput(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //读取InputStream文件转换为String类型
    private static String readStream(InputStream is) {
        // Copies the stream one byte at a time until read returns -1, then decodes the bytes with
        // the platform default charset. On an IOException the result stays "", because s is
        // assigned only after the loop completes.
        String s= "";
        try{
           ByteArrayOutputStream bo=new ByteArrayOutputStream();
           int i=is.read();
           while(i!=-1) {
              bo.write(i);
              i= is.read();
           }
           s= bo.toString();
        }catch(IOException ex) {}
        return s;
     }


    //得到app版本号
    public static String getAppVersionName(Context context) {  
        // Returns the versionName of this app's own package, or "" when it is null, empty or the
        // lookup throws; perfectMatchParse stores the result under APP_VERSION.
        String versionName = "";  
        try {  
            // ---get the package info---  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
            versionName = pi.versionName;  
            if (versionName == null || versionName.length() <= 0) {  
                return "";  
            }  
        } catch (Exception e) {  
            Log.e("VersionInfo", "Exception", e);  
        }  
        return versionName;  
    }  


    //获取CPU运行最大频率
    public static String getMaxCpuFreq() {  
        // Starts a child process and collects its output in 24-byte reads, returning the text as a
        // number string in kHz; callers pass the result straight to Long.parseLong.
        String result = "";
        ProcessBuilder cmd;
        try{
            // The value comes from the standard output of /system/bin/cat, so it depends on that
            // binary and on cpu0's cpufreq file being readable.
            String[] args = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};  
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re= new byte[24];
            while(in.read(re) != -1){
                result = result + new String(re);
            }
            in.close();
        }catch(IOException ex){
            ex.printStackTrace();
            // Any read failure gives an empty string, returned as "0" below.
            result = "";
        }
        // new String(re) decodes all 24 bytes, so unfilled bytes of the buffer become NUL
        // characters. trim() removes them and the trailing newline, leaving a plain number such as
        // "1512000" in kHz, or "0" when nothing was read, so the callers' thresholds fail.
        result = result.trim();
        return result.length() == 0 ? "0" : result;
    }  

    public static void initPictureSize() {
    }

    /**
     * Size of the data partition in MB, computed as block count times block size in bytes, then
     * divided by 1024 twice. Example: 262144 blocks of 4096 bytes is 1073741824 bytes, which gives
     * 1024. Both operands are long variables, so the product is taken in long arithmetic.
     */
    public static long getTotalStorage() {
        long blockSize = 0;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();    //每个Block大小
        long AllSize = stat.getBlockCount();
        long TotalSize = AllSize * blockSize / 1024 / 1024; //存储总数
        return TotalSize;
    }

    /**
     * Reads /proc/meminfo through the readProcLines method of android.os.Process, reached by
     * reflection because it is not part of the public SDK. The code treats the values left in the
     * long array as kB, so the result is MemTotal in MB rounded down, or 0 when a reflective step
     * throws one of the caught exceptions.
     */
    public static long getTotalMemory() {
        try {
            // 1 系统类名
            Class<?> procClass = Class.forName("android.os.Process");
            // 2 获取指定参数类型的方法
            Class[] parameterTypes = {String.class, String[].class, long[].class};
            Method _readProclines = procClass.getMethod("readProcLines", parameterTypes);

            // 3 准备获取内存的参数
            Object[] arglist = new Object[3];
            // Field names and values are passed as parallel arrays; the values are read back by
            // the same index, and only index 0, MemTotal, is returned.
            final String[] mMemInfoFields = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] mMemInfoSizes = new long[mMemInfoFields.length];
            mMemInfoSizes[0] = 30;
            mMemInfoSizes[1] = -30;
            arglist[0] = new String("/proc/meminfo");
            arglist[1] = mMemInfoFields;
            arglist[2] = mMemInfoSizes;

            // 4 反射方法，获取内存切片
            if (_readProclines != null) {
                // readProcLines is static, so invoke gets null as its receiver; the sizes array is
                // the third argument and is read back after the call.
                _readProclines.invoke(null, arglist);
                for (int i = 0; i < mMemInfoSizes.length; i++) {
                    Log.d("GetFreeMem", mMemInfoFields[i] + " : " + mMemInfoSizes[i] / 1024);
                }
            }

            // Integer division: for example 2048000 at index 0 gives 2048000 / 1024 = 2000.
            return mMemInfoSizes[0] / 1024;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores choose as-is under camera_start_flag with its own commit; nothing here checks it
     * against the CAMERA_ or RESTART_ codes.
     */
    public static void change2SystemCamera(Context context, int choose) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE).edit();
        sharedata.putInt(CAMERA_START_FLAG, choose);
        sharedata.commit();
    }

    /**
     * Writes camerademons_used as false; deviceMatchParse calls this for a non-adaptive device.
     */
    public static void initCameraDemonsUsedFlag(Context context) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE).edit();
        sharedata.putBoolean(CAMERADEMONS_USED, false);
        sharedata.commit();
    }

    /**
     * Counterpart of initCameraDemonsUsedFlag that sets the same key to true.
     */
    public static void resetCameraDemonsUsedFlag(Context context) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE).edit();
        sharedata.putBoolean(CAMERADEMONS_USED, true);
        sharedata.commit();
    }

    //修改sharedPreferences中field的值。context:上下文；field:要修改的字段名；value:字段值
    public static void changeSharedPreferencesField(Context context, String field, String value) {
        // Writes one string key into deviceConfig_Preference and commits at once; partMatchParse
        // and closeFrontFilter use it so their flags persist for sharedPreferencesParse.
        SharedPreferences.Editor sharedata = context.getSharedPreferences(DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE).edit();
        sharedata.putString(field, value);
        sharedata.commit();
    }
}
