/*
 * Keeps native libraries in a private lib folder next to the app's cache directory in step with
 * copies packed under an assets subfolder. guard checks each named file by existence, then byte
 * length, then an MD5 comparison, and copies from assets when a check fails. It records
 * per-version, per-file flags in a private SharedPreferences file so that a file already copied
 * under the current version name skips the MD5 check. simpleGuard supplies the installed version
 * name. The static helpers cover path building, hex digests, asset copying and recursive deletion.
 */
package com.tencent.base.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.base.debug.Trace;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 为了防止如下情况，包括data/data下的so库
 * <li>升级时，data/data会有同名的so库</li>
 * <li>so库与assets下的文件不一致</li>
 * 需要在使用so库之前加上此类的判断
 */
public class LibProtect {

    // 用来判断所copy的文件是否是在当前版本已经操作过
    private static String PREFERENCE_NAME = "guarder";
    private String libDirName;
    private String assetSoDirName;

    private static final String DEFAULT_LIB_DIR_NAME = "qzlib";
    private static final String DEFAULT_ASSETS_SO_DIR_NAME = "so";

    /**
     * Unchecked wrapper that guard, simpleGuard and forceCopySoFile throw when a copy fails or no
     * Context is given; copySoFile keeps the original failure as its cause.
     */
    public static class LibraryException extends RuntimeException {

        private static final long serialVersionUID = 411247780482311098L;

        public LibraryException() {
            super();
        }

        public LibraryException(String string) {
            super(string);
        }

        public LibraryException(String string, Throwable e) {
            super(string, e);
        }
    }

    public LibProtect() {
        this(DEFAULT_LIB_DIR_NAME, DEFAULT_ASSETS_SO_DIR_NAME);
    }

    /**
     * @param libDirName data/data下面的lib文件夹名字
     */
    public LibProtect(String libDirName) {
        this(libDirName, DEFAULT_ASSETS_SO_DIR_NAME);
    }

    /**
     * @param libDirName 在data/data下面as的lib文件夹名字
     * @param assetSoDirName 外面为assets文件夹，它的下一级目录名字
     */
    public LibProtect(String libDirName, String assetSoDirName) {
        this.libDirName = libDirName;
        this.assetSoDirName = assetSoDirName;
    }

    /**
     * 判断某个so文件当前是否存在，基本的操作
     *
     * @param context
     * @param fileName so文件名
     * @return true表示文件已存在
     */
    private boolean isSoFileExist(Context context, String fileName) {
        // Only checks presence; length and content are compared by the later steps in guard.
        File libPath = getLibDir(context);
        File soFile = new File(libPath, fileName);
        return soFile.exists();
    }

    private File getLibDir(Context context) {
        // The lib folder is a sibling of the cache directory: if the cache dir is "<app>/cache"
        // and libDirName is "qzlib", the result is "<app>/qzlib".
        File cache = context.getCacheDir();
        String path = cache.getParent();
        File libPath = new File(new StringBuilder(String.valueOf(path)).append(File.separator)
                .append(libDirName).toString());
        return libPath;
    }

    private String getAssetsPath(String fileName) {
        // Builds a path relative to the assets root, e.g. "so/libfoo.so" with the default folder
        // name.
        return new StringBuilder(String.valueOf(assetSoDirName)).append(File.separator)
                .append(fileName).toString();
    }

    /**
     * 判断某个so在assets下和在libpath下是否相同，基本的操作，md5值相同
     *
     * @param context
     * @param fileName
     * @return true表示同名的文件是相同的文件
     */
    private boolean isSameMd5(Context context, String fileName) {
        boolean ret = false;
        FileInputStream fis = null;
        try {
            // digest closes the asset stream itself and returns null if reading fails, which the
            // empty check below turns into false.
            String assetsSoFileMd5 = getFileMd5(context.getAssets().open(
                    getAssetsPath(fileName)));
            if (TextUtils.isEmpty(assetsSoFileMd5)) {
                ret = false;
            } else {
                // This stream is also closed inside digest, so no finally block is needed here.
                fis = new FileInputStream(new File(getLibDir(context), fileName));
                String soFileMd5 = getFileMd5(fis);
                ret = (assetsSoFileMd5.equals(soFileMd5));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 判断某个so在assets下和在libPath下是否相同，即文件长度是否相同
     *
     * @param context
     * @param fileName
     * @return true表示同名的文件大小是相等的
     */
    private boolean isSameLength(Context context, String fileName) {
        boolean ret = false;
        String destFileName = new File(getLibDir(context), fileName)
                .getAbsolutePath();
        File destFilePath = new File(destFileName);
        AssetManager assetMgr = context.getAssets();
        String assetFileName = getAssetsPath(fileName);
        boolean tryToStream = false;
        try {
            /*
             * 使用AssetManager::openFd要求assets文件不能压缩，否则会抛出一个FileNotFound异常：
             * compressed file
             */
            AssetFileDescriptor afd = assetMgr.openFd(assetFileName);
            if (destFilePath.length() == afd.getLength()) {
                ret = true;
            }
            // Closed only on the success path; if the length comparison or close itself throws,
            // the descriptor is left to the catch blocks.
            afd.close();
        } catch (IOException e) {
            // Not a failure: it switches to measuring the asset through an open stream instead of
            // a file descriptor.
            tryToStream = true;
        } catch (Exception e) {
            // 其他异常视为长度不同
        }

        if (tryToStream) {
            InputStream is = null;
            try {
                is = assetMgr.open(assetFileName);
                // Fallback compares the local file length with what available() reports for the
                // freshly opened asset stream; any exception here leaves ret false, which makes
                // guard copy.
                if (destFilePath.length() == is.available()) {
                    ret = true;
                }
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 判断是否是调试版本
     *
     * @return true表示是debug版本
     */
    public boolean isDebugVersion() {
        try {
            ApplicationInfo info = Global.getApplicationInfo();
            // Tests the debuggable bit of the manifest flags; in guard a true result forces an MD5
            // comparison on every call, regardless of the per-version flag.
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            return false;
        }
    }

    private String getFileMd5(InputStream is) {
        // Returns a 32-character lowercase hex string on success, or null when reading fails.
        return digest(is, "MD5");
    }

    private void copySoFile(Context context, String fileName)
            throws LibraryException {
        String assetFileName = getAssetsPath(fileName);
        try {
            String destFileName = new File(getLibDir(context), fileName)
                    .getAbsolutePath();
            // Wraps every Throwable, including errors, so guard callers only need to handle
            // LibraryException.
            copyAssetsFile(context, assetFileName, destFileName);
        } catch (Throwable e) {
            throw new LibraryException("copy file:" + fileName + " failed!", e);
        }
    }

    /**
     * 程序入口判断是否需要替换assets中的so
     *
     * @param context
     * @param soVersionName
     * @param soFiles guard中允许有效的是
     *            <li>立即判断与assets下面的文件长度是否相同，不是则替换</li>
     *            <li>调试版本判断与assets下面的文件是否是相同的，不是则替换</li>
     *            <li>在特殊的版本判断与assets下面的文件是否是相同的，不是则替换</li>
     */
    public void guard(Context context, String soVersionName, String... soFiles)
            throws LibraryException {
        // A null array ends the call without creating the lib directory.
        if (soFiles == null) {
            return;
        }
        File libPath = getLibDir(context);
        if (!libPath.exists()) {
            // mkdirs result is ignored; a directory that still cannot be created surfaces later as
            // a failed copy.
            libPath.mkdirs();
        }

        // The checks for each file run from cheapest to most expensive: existence, length, then
        // MD5, and the first failing check decides to copy.
        for (String fileName : soFiles) {
            boolean needCopy = false;
            if (!isSoFileExist(context, fileName)) {
                Trace.w("LibProtect", "Copy Lib For NOT_EXIST");
                needCopy = true;
            } else {
                if (!isSameLength(context, fileName)) {
                    Trace.w("LibProtect", "Copy Lib For DIFF_LENGTHS");
                    needCopy = true;
                } else {
                    // In debuggable builds a matching MD5 does not stop here; control falls
                    // through to the version flag check below.
                    if (isDebugVersion() && !isSameMd5(context, fileName)) {
                        Trace.w("LibProtect", "Copy Lib For DEBUG_AND_MD5");
                        needCopy = true;
                    } else {
                        // The flag is only written after a copy, so when the MD5 already matches
                        // nothing is recorded and the MD5 comparison repeats on every later call
                        // with the same version name.
                        if (!hasCopiedInSpecifiedVersion(context, soVersionName, fileName)) {
                            if (!isSameMd5(context, fileName)) {
                                Trace.w("LibProtect", "Copy Lib For VERSION_CHANGED");
                                needCopy = true;
                            }
                        }
                    }
                }
            }
            if (needCopy) {
                // 需要copy
                copySoFile(context, fileName);
                // Marks this file as copied for soVersionName, so later calls with the same
                // version skip the MD5 check unless the build is debuggable.
                setCopiedInSpecifiedVersion(context, soVersionName, fileName,
                        true/* isCopied */);
            } else {
                Trace.w("LibProtect", "Lib is SAME_AS_PRE");
            }
        }
    }

    public void simpleGuard(Context context, String... soFiles)
            throws LibraryException {
        if (context == null) {
            throw new LibraryException("Context is NULL");
        }

        String currentVersion;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(
                    Global.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // With the time as version name, the flag key is new on each call, so guard always
            // reaches the MD5 comparison for files that pass the length check.
            currentVersion = String.valueOf(System.currentTimeMillis());
        }

        guard(context, currentVersion, soFiles);
    }
    /**
     * 强制copy so文件
     *
     * @param context
     * @param soVersionName
     * @param soFiles
     */
    public void forceCopySoFile(Context context, String soVersionName,
            String... soFiles) throws LibraryException {
        // Unlike guard, every listed file is copied unconditionally, and each one is flagged as
        // copied for the given version.
        if (soFiles == null) {
            return;
        }

        File libPath = getLibDir(context);
        if (!libPath.exists()) {
            libPath.mkdirs();
        }

        for (String soFileName : soFiles) {
            copySoFile(context, soFileName);
            setCopiedInSpecifiedVersion(context, soVersionName, soFileName,
                    true/* isCopied */);
        }
    }

    /**
     * 获取某个so文件在指定的版本中是否已经处理过
     *
     * @param context
     * @param soVersionName
     * @param soFileName
     * @return true表示已经在指定的版本中使用过了
     */
    private static boolean hasCopiedInSpecifiedVersion(Context context,
            String soVersionName,
            String soFileName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String key = getCopiedKey(soVersionName, soFileName);
        // A key that was never written reads as false, meaning "not yet handled in this version".
        return sp.getBoolean(key, false);
    }

    /**
     * 设置某个so文件在指定的版本中是否已经操作过
     *
     * @param context
     * @param soVersionName
     * @param soFileName
     * @param isCopied
     */
    private static void setCopiedInSpecifiedVersion(Context context,
            String soVersionName,
            String soFileName,
            boolean isCopied) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String key = getCopiedKey(soVersionName, soFileName);
        // commit writes synchronously, so the flag is on disk before guard moves on to the next
        // file.
        sp.edit().putBoolean(key, isCopied).commit();
    }

    private static String getCopiedKey(String soVersionName,
            String soFileName) {
        // Example: version "2.1" and file "libfoo.so" give the key "check_2.1_libfoo.so", so a new
        // version name makes every file look unhandled again.
        return new StringBuilder("check_").append(soVersionName).append("_").append(soFileName)
                .toString();
    }

    /**
     * 取得application的安装路径
     *
     * @param context Context
     * @return 安装路径
     */
    private static String getInstallPath(Context context) {
        File cache = context.getCacheDir();
        // The install path is taken to be the parent of the cache directory, the same base that
        // getLibDir uses.
        return cache.getParent();
    }

    /**
     * 得到so文件的绝对路径
     *
     * @param context
     * @param soFileName such as: libSmSdk.so
     * @return 安装路径/relitiveSoDirName/soFileName
     */
    public static String getSoPath(Context context,
            String relitiveSoDirName,
            String soFileName) {
        // Joins install path, folder and file name with the platform separator; nothing here
        // checks that the file exists.
        String libFolderPath = new StringBuilder(String.valueOf(getInstallPath(context))).append(File.separator)
                .append(relitiveSoDirName).toString();
        String soFilePath = new StringBuilder(String.valueOf(libFolderPath)).append(File.separator)
                .append(soFileName).toString();

        return soFilePath;
    }

    /**
     * 得到so文件的绝对路径
     *
     * @param context
     * @param soFileName such as: libSmSdk.so
     * @return 安装路径/qzlib/soFileName
     */
    public static String getSoPath(Context context,
            String soFileName) {
        // Uses the default folder name, matching the location that the no-argument constructor
        // writes to.
        return getSoPath(context, DEFAULT_LIB_DIR_NAME, soFileName);
    }

    /**
     * 字节数组转化为16进制字符串的字符数组
     */
    private static final char digits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * @param is 加密文件
     * @param algorithm 加密算法MD5或者SHA－1
     * @return 生成16进制加密串
     **/
    public static String digest(InputStream is, String algorithm) {
        String encSt = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[1024];
            int numRead = 0;
            // Reads in 1024-byte chunks until read returns 0 or -1, feeding only the bytes
            // actually read into the digest.
            while ((numRead = is.read(buffer)) > 0) {
                md.update(buffer, 0, numRead);
            }
            // Reached only when reading succeeded; an IOException or an unknown algorithm name
            // leaves encSt null.
            encSt = bytes2HexStr(md.digest());
        } catch (IOException ignore) {
        } catch (NoSuchAlgorithmException ignore) {
        } finally {
            if (is != null) {
                try {
                    // The stream is always closed here, even on success, so callers must not reuse
                    // it.
                    is.close();
                } catch (IOException ignore) {
                    /*
                     * do nothing.
                     */
                }
            }
        }
        return encSt;
    }

    /**
     * byte[]转为hex str
     *
     * @param md byte array
     * @return string
     */
    private static String bytes2HexStr(byte[] md) {
        // Null or empty input yields null rather than an empty string.
        if (md == null || md.length == 0) {
            return null;
        }
        int len = md.length;
        // Each byte becomes two characters, e.g. a 16-byte MD5 gives 32 characters.
        char str[] = new char[len * 2];
        int k = 0;
        for (int i = 0; i < len; i++) {
            byte byte0 = md[i];
            // 低4位在后，高4位在前
            str[k + 1] = digits[byte0 & 0xf];
            // The byte is widened to int before shifting, but the 0xf mask still picks the
            // original high nibble: 0x3c yields '3' then 'c', and -1 (0xff) yields "ff".
            byte0 >>>= 4;
            str[k] = digits[byte0 & 0xf];
            k += 2;
        }

        return new String(str);
    }

    public static void copyAssetsFile(Context context, String assetPath, String destFile) throws Throwable {
        // An empty source or destination makes the call a silent no-op, with no exception and no
        // file written.
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(destFile)) {
            return;
        }

        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            File dest = new File(destFile);
            /*
             * 如果目标文件存在的话，先将它删掉
             */
            if (dest.exists()) {
                // The old copy is removed first, so any failure afterwards leaves no file rather
                // than a mix of old and new bytes.
                delete(dest);
            }
            File parentFile = dest.getParentFile();
            // A plain file sitting where the parent directory should be is removed so that mkdirs
            // can create the directory.
            if (parentFile.isFile()) {
                delete(parentFile);
            }
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                // If the directory cannot be created, the method returns without copying and
                // without throwing, so callers see no error.
                return;
            }
            is = assetManager.open(assetPath);
            /**
             * Save with mode: MODE_WORLD_READABLE, thereafter , file can
             * be read
             */
            os = new BufferedOutputStream(getWorldReadableOutputStream(context,
                    dest));
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } catch (Throwable t) {
            // Removes a partial destination before rethrowing, so a failed copy never leaves a
            // truncated library behind.
            delete(destFile);
            throw t;
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    private static FileOutputStream getWorldReadableOutputStream(Context context, File mDbFile)
            throws FileNotFoundException {
        if (mDbFile == null) {
            return null;
        }

        File dir = context.getFilesDir();
        // Only a file whose parent is exactly getFilesDir can go through openFileOutput; the lib
        // folder used by guard is a sibling of the cache directory, so it gets a plain stream.
        if (dir != null && dir.equals(mDbFile.getParentFile())) {
            String name = mDbFile.getName();
            try {
                return context.openFileOutput(name, Context.MODE_WORLD_READABLE);
            } catch (FileNotFoundException e) {
                // ignore the exception and fall back to a plain stream
            }
        }

        // Plain stream, also used when openFileOutput throws FileNotFoundException.
        return new FileOutputStream(mDbFile);
    }

    public static void delete(String filePathName) {
        delete(filePathName, false);
    }

    public static void delete(String filePathName, boolean saveRootDir) {
        if (!TextUtils.isEmpty(filePathName)) {
            // An empty path is ignored rather than resolved against the working directory.
            delete(new File(filePathName), saveRootDir);
        }
    }

    public static void delete(File file) {
        delete(file, false);
    }

    /**
     * delete file
     *
     * @param file
     * @param saveRootDir if true , do not delete rootDir
     */
    public static void delete(File file, boolean saveRootDir) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            // The boolean result of delete is ignored; failures pass silently.
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be listed, and then nothing is removed.
        if (files == null) {
            return;
        }

        for (File f : files) {
            // saveRootDir is passed down to every level, so with true every subdirectory is kept
            // as well and only files are removed.
            delete(f, saveRootDir);
        }

        if (!saveRootDir) {
            file.delete();
        }
    }
}
