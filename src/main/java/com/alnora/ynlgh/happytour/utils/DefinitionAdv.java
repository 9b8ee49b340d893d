/*
 * Builds local paths under the app's files directory and creates each folder when it is asked for,
 * so callers can append file names straight away. Country and scene folders come from
 * DataDownTool. Default marker icons are copied out of res/raw the first time they are asked for.
 */
package com.alnora.ynlgh.happytour.utils;

import android.content.Context;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.data.DataDownTool;

import java.io.File;
import java.io.IOException;

/**
 * 本地文件路径，都在应用自己的 files 目录下；目录按需创建，路径以 "/" 结尾
 */
public class DefinitionAdv {
    public static final String SUMMERPALACE_SPOT_BRIEF_AUDIO = ".mp3";

    /**
     * For "thumb" this gives the files directory's path plus "/thumb/"; existing folders are left
     * as they are.
     */
    public static String getDir(String name) {
        File dir = new File(MyApp.getInstance().getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static String getAudioPath() {
        return getDir("audio");
    }

    public static String getThumbPath() {
        return getDir("thumb");
    }

    public static String getSmPath() {
        return getDir("sm");
    }

    /**
     * Scene id 5 gives files/data/2/5/.
     */
    public static String getScenePath(int sceneId) {
        return DataDownTool.getDataBasePath(sceneId, 2);
    }

    public static String getCountryPath(int countryId) {
        return DataDownTool.getDataBasePath(countryId, 1);
    }

    public static String getCountryMapTextIconPath() {
        return getDir("label/country");
    }

    public static String getSceneMapTextIconPath() {
        return getDir("label/scene");
    }

    /**
     * The default marker icon of that name ("scene", "scene_select"), copied from res/raw on
     * first use.
     */
    public static String getSpotCoodDefPath(String name) {
        File file = new File(getDir("icon"), name + ".png");
        // An icon already on disk is reused and never copied again.
        if (!file.exists()) {
            Context context = MyApp.getInstance();
            // The raw resource is looked up by the same name, such as "scene".
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            try {
                FileHandler.saveStream(context.getResources().openRawResource(id), file);
            } catch (IOException e) {
                // A failed copy is logged, and the path is still returned.
                MyApp.saveLog("default icon " + name + ": " + e, "error.log");
            }
        }
        return file.getPath();
    }
}
