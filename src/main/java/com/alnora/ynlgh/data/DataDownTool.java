/*
 * Names the data kinds that loads are asked for and maps each object to its own data folder, so
 * type 2, id 5 maps to files/data/2/5/.
 */
package com.alnora.ynlgh.data;

import com.alnora.ynlgh.happytour.utils.DefinitionAdv;

public class DataDownTool {
    public static final int data_type_all_zip = 0;
    public static final int data_type_country_guide = 1;
    public static final int data_type_scene_guide = 2;
    public static final int data_type_scene_spot = 3;

    /**
     * The object's data folder, files/data/type/id/.
     */
    public static String getDataBasePath(int id, int type) {
        return DefinitionAdv.getDir("data/" + type + "/" + id);
    }
}
