/*
 * Locates the agreement HTML files that HttpUtil writes into the files directory, and can copy the
 * bundled locale_user.html asset to user.html there.
 */
package com.jalnenor.statement;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveFileUtil {
    private static final String TAG = SaveFileUtil.class.getSimpleName();

    /**
     * Returns null when no downloaded user agreement exists yet, so callers must handle null; the
     * privacy lookup below works the same way.
     */
    public static String getNewUserAgreementPath(Context context){
        File file =new File(context.getFilesDir(),"user_agreement.html");
        if(file.exists()){
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getNewPrivacyPath(Context context){
        File file =new File(context.getFilesDir(),"privacy.html");
        if(file.exists()){
            return file.getAbsolutePath();
        }
        return null;
    }
    /**
     * createNewFile leaves an existing file as it is, and the copy then overwrites it from the
     * start. Errors are only logged, so callers cannot tell whether the copy worked.
     */
    public static void saveFile(Context context) {
        File file = new File(context.getFilesDir(),"user.html");
        try {
            file.createNewFile();
            Log.d(TAG, "html isExists:"+file.exists());
            copyAssetsToDst(context, file);
        }catch (IOException e){
            Log.d(TAG, "files err:"+e.getMessage());
        }
    }

    /**
     * Copies in 1024-byte chunks; any exception is printed and swallowed.
     */
    private static void copyAssetsToDst(Context context, File outFile) {
        try {
            InputStream inputStream = context.getAssets().open("locale_user.html");
            FileOutputStream outputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int len =0;
            while ((len =inputStream.read(buffer))!=-1){
                outputStream.write(buffer,0,len);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
