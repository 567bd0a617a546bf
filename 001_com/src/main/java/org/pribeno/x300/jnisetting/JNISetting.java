/*
 * Bridges Java code to the native library juikersetting, which is loaded once when the class
 * initialises, with a fallback that extracts the .so from the APK. Each public wrapper calls a
 * native method on a new instance and turns RuntimeException or UnsatisfiedLinkError into an empty
 * string, so callers cannot tell a failure from an empty result. doEncode and doDecode are a pair:
 * a fixed prefix is added, the bytes pass through a native transform, and the result is Base64
 * text, and decoding reverses these steps in the opposite order.
 */
package org.pribeno.x300.jnisetting;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Base64;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.utils.LTLog;
import com.syvatix.sdk.utils.MessageEncryptUtil;
import com.syvatix.sdk.utils.Unzip;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class JNISetting {

    private static final String TAG = JNISetting.class.getSimpleName();

    /**
     * Lazy holder for the shared instance that getInstance returns.
     */
    private static class LazyHolder {
        private static final JNISetting instance = new JNISetting();
    }

    // Declare Native Method
    public native String getA();

    public native String getP();

    public native String getJP();

    public native String getH();

    public native byte[] setE(byte[] bytes);

    public native byte[] setD(byte[] bytes);

    // Load the native library
    static {
        // Runs once at class initialisation, before any native method can be called. Catching
        // Throwable keeps a failed load from breaking class initialisation, so the wrappers later
        // catch UnsatisfiedLinkError instead.
        try {
            initNativeLib("juikersetting");
        } catch (Throwable t) {
            LTLog.w(TAG, "Unable to load optional library lib xxxsetting");
        }
    }

    public static JNISetting getInstance() {
        return LazyHolder.instance;
    }

    // Get Authorization Account
    public String getAuthorizationAccount() {
        try {
            // The native method needs the library loaded by the static block; if loading failed,
            // UnsatisfiedLinkError is caught and "" is returned.
            return new JNISetting().getA();
        } catch (RuntimeException e) {
            return "";
        } catch (UnsatisfiedLinkError er) {
            return "";
        }
    }

    // Decode the given encoded Authorization Account
    public String getAuthorizationAccount(String account){
        // Only calls messageDecode, so it works even when the native library is missing.
        return MessageEncryptUtil.messageDecode(account);
    }


    // Get Authorization Password
    public String getAuthorizationPassword() {
        try {
            // Same pattern as getAuthorizationAccount: a fresh instance, and "" on any runtime or
            // link failure.
            return new JNISetting().getP();
        } catch (RuntimeException e) {
            return "";
        } catch (UnsatisfiedLinkError er) {
            return "";
        }
    }

    // Decode the given encoded Authorization Password
    public String getAuthorizationPassword(String password){
        return MessageEncryptUtil.messageDecode(password);
    }

    // Get LT Password
    public String getLTPassword() {
        try {
            return new JNISetting().getJP();
        } catch (RuntimeException e) {
            return "";
        } catch (UnsatisfiedLinkError er) {
            return "";
        }
    }

    // Get HashNumber
    public String getHashNumber(){
        try {
            return new JNISetting().getH();
        } catch (RuntimeException e) {
            return "";
        } catch (UnsatisfiedLinkError er) {
            return "";
        }
    }

    // Encode
    public String doEncode(String s_data) {
        try {
            // "juikerjuikerjuiker" is 18 characters, and doDecode strips exactly 18, so the two
            // must stay the same length.
            s_data = "juikerjuikerjuiker" + s_data;
            byte[] byte_data = s_data.getBytes();
            byte[] byte_endata = new JNISetting().setE(byte_data);
            // Base64.DEFAULT wraps long output with line breaks and adds a trailing newline, and
            // Base64.decode accepts both.
            String en_data = Base64.encodeToString(byte_endata, Base64.DEFAULT);
            return en_data;
        } catch (RuntimeException e) {
            return "";
        } catch (UnsatisfiedLinkError er) {
            return "";
        }
    }

    // Decode
    public String doDecode(String en_data) {
        try {
            // Malformed Base64 throws IllegalArgumentException, a RuntimeException, so it yields
            // "".
            byte[] byte_dedata = new JNISetting().setD(Base64.decode(en_data, Base64.DEFAULT));
            String de_data = new String(byte_dedata, "UTF-8");
            // A decoded string shorter than 18 characters throws StringIndexOutOfBoundsException,
            // which is also caught and yields "".
            de_data = de_data.substring(18);
            return de_data;
        } catch (RuntimeException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError er) {
            return "";
        }
        // Reached only after UnsupportedEncodingException, which is printed, not returned.
        return "";
    }

    /**
     * First tries System.loadLibrary from the app's native library directory. On failure it tries
     * a copy cached in files/libs; if that copy is missing or will not load, it extracts
     * lib/<Build.CPU_ABI>/lib<name>.so from the installed APK and loads it by path. If extraction
     * throws IOException, it repeats the extraction into the external cache directory.
     */
    private static void initNativeLib(String libName) {
        try {
            LTLog.i(TAG, "initNativeLib");
            System.loadLibrary(libName);
            LTLog.i(TAG, "initNativeLib finish");

        } catch (UnsatisfiedLinkError er) {
            LTLog.e(TAG, er.getMessage());
            er.printStackTrace();
            LTLog.i(TAG, "context=" + LTSDK.getContext());
            // Fall back to extracting the library from the APK and loading it by path
            final ApplicationInfo appInfo = LTSDK.getContext().getApplicationInfo();
            // For "juikersetting" this gives "libjuikersetting.so", the entry name that is
            // searched for inside the APK.
            final String libFilename = "lib" + libName + ".so";
            LTLog.e("NativeLib", "UnsatisfiedLinkError: " + libFilename);
            String destPath = LTSDK.getContext().getFilesDir().toString() + File.separator + "libs";
            new File(destPath).mkdirs();
            try {
                final String pathFileSo = destPath + File.separator + libFilename;
                final File file = new File(pathFileSo);
                if (file.exists()) {
                    try {
                        System.load(pathFileSo);
                        return;
                    } catch (final UnsatisfiedLinkError er1) {
                        // A cached copy that will not load is deleted so that a fresh extraction
                        // can replace it.
                        file.delete();
                    }
                }
                // If the APK has no such entry, unzip writes nothing, and System.load then throws
                // UnsatisfiedLinkError, which passes up to the static block.
                Unzip.unzip(appInfo.sourceDir, "lib/" + Build.CPU_ABI + "/" + libFilename, destPath);
                System.load(pathFileSo);
            } catch (final IOException e) {
                destPath = LTSDK.getContext().getExternalCacheDir().toString() + File.separator + "libs";
                new File(destPath).mkdirs();
                final String pathFileSo = destPath + File.separator + libFilename;
                // Removes any earlier copy before extracting again.
                new File(pathFileSo).delete();
                try {
                    Unzip.unzip(appInfo.sourceDir, "lib/" + Build.CPU_ABI + "/" + libFilename, destPath);
                    System.load(pathFileSo);
                } catch (IOException er2) {
                    LTLog.e("NativeLib", "Exception in InstallInfo.init(): " + e);
                    e.printStackTrace();
                }
            }
        }
    }

}
