/*
 * Holds one country's tour data: its bounding box, centre, thumbnail and audio file paths, its
 * guide list and the list of sub objects it contains, and it answers the ITourData queries the
 * rest of the app makes about it. Unset coordinates carry the sentinel 999 and unset computed
 * values carry -1; getters then fill them lazily, from the bounding box midpoint or a distance
 * calculation, and cache the result in the field. Several path getters check the local file and,
 * when it is missing, start a background download or render task and return a fallback path. Sub
 * object zoom levels are derived from this object's maxZoom and each sub object's position in
 * subObjectList, so reordering that list changes them.
 */
package com.alnora.ynlgh.data;

import android.util.SparseArray;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.happytour.utils.DefinitionAdv;
import com.alnora.ynlgh.runnable.CreateMarkerLableRunnable;
import com.alnora.ynlgh.runnable.ImageDownloadRunnable;
import com.alnora.ynlgh.service.GeoCoordinate;
import com.alnora.ynlgh.service.GlobalParam;
import com.alnora.ynlgh.service.LocalLocationService;
import com.alnora.ynlgh.service.NetWorkTools;
import com.alnora.ynlgh.service.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryObject implements ITourData {
    private String version;
    public int spotNum;
    private long loadTimer = 0;
    public int guide_num = 0;
    //语音导览
    public String audio_md5 = "";

    /**
     * Built lazily by getRectangle from the bounds and kept afterwards; later changes to the
     * min/max fields do not rebuild it.
     */
    Rectangle rect = null;
    public List<HotSpot> hotSpotList;
    public List<SubObject> subObjectList;
    public List<RefObject> refList;
    private int country_id;
    private String country_name;
    private String country_name_en;
    private int collect_num;
    private String thumb;
    private int thumb_file_id;
    private int score_value;
    public String province_desc;
    public int link_data_type_id;
    private double latitude;
    private double longitude;
    private List<String> images;
    /**
     * Last result of getToSelfDistance, overwritten on every call that has a usable location.
     */
    private int toSelfDist;
    public int parentObjectId;
    public int parentObjectType;
    private GeoCoordinate mGeoCoordinate;

    public double minLat;
    public double maxLat;
    public double minLng;
    public double maxLng;
    public String desc;
    public float minZoom;
    public float maxZoom;
    public float maplevel;

    public int radius;

    /**
     * Distance from the south-west corner to the box centre, cached by getObjectRange; -1 means
     * not yet computed.
     */
    private int fenceValue;
    /**
     * Cached east-west span from getTourDataDistanceX; -1 means not yet computed.
     */
    private double distanceValue;
    public CountryObject() {
        version = "0";
        spotNum = 0;
        hotSpotList = new ArrayList<>();
        subObjectList = new ArrayList<>();
        refList = new ArrayList<>();
        country_id = -1;
        country_name = "";
        country_name_en = "";
        collect_num = 0;
        thumb = "";
        thumb_file_id = -1;
        score_value = 70;
        province_desc = "";

        link_data_type_id = 1;
        // 999 is the "unset" marker for every coordinate here; getLatitude, getLongitude,
        // getToSelfDistance and inScene all test for it.
        latitude = 999;
        longitude = 999;
        images = new ArrayList<>();
        toSelfDist = -1;
        parentObjectId = -1;
        parentObjectType = -1;
        mGeoCoordinate = null;
        minLat = 999;
        maxLat = 999;
        minLng = 999;
        maxLng = 999;
        desc = "";
        minZoom = 1;
        maxZoom = -1;
        maplevel = 0;
        radius = -1;
        fenceValue = -1;
        distanceValue = -1;
        // Load time is the moment of construction.
        loadTimer = System.currentTimeMillis();
    }

    @Override
    public int getGuideNum() {
        return guide_num;
    }

    public Rectangle getRectangle() {
        if (rect == null) {
            GeoCoordinate min = GeoCoordinate.autoConvertCoord(minLat, minLng);
            GeoCoordinate max = GeoCoordinate.autoConvertCoord(maxLat,
                    maxLng);
            rect = new Rectangle(min.getLatitude(), min.getLongitude(), max.getLatitude(),
                    max.getLongitude());
        }
        return rect;
    }

    public List<ITourData> getAllITourData() {
        List<ITourData> list = new ArrayList<>();
        // Sorts subObjectList itself, not a copy, in ascending score_value order, so after this
        // call the field's order changes for every other user of the list, including
        // changeSubMinzoom, which ranks by index.
        Collections.sort(subObjectList, new Comparator<SubObject>() {
            @Override
            public int compare(SubObject objectBase, SubObject t1) {
                return objectBase.score_value > t1.score_value?1:(objectBase.score_value < t1.score_value?-1:0);
            }
        });
        list.addAll(subObjectList);
        return list;
    }

    public void clear() {
    }

    public long getLoadTimer() {
        return loadTimer;
    }

    public void setLoadTimer(long loadTimer) {
        this.loadTimer = loadTimer;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_name_en() {
        return country_name_en;
    }

    public void setCountry_name_en(String country_name_en) {
        this.country_name_en = country_name_en;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

    public void setThumb_file_id(int thumb_file_id) {
        this.thumb_file_id = thumb_file_id;
    }

    public int getScore_value() {
        return score_value;
    }

    public void setScore_value(int score_value) {
        this.score_value = score_value;
    }


    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getRecommendJson() {
        // Builds JSON by plain string concatenation, with every value quoted as a string;
        // country_name is inserted without escaping.
        String recJson = "{\"name\":\"" + country_name + "\",\"id\":\""
                + country_id + "\"" + ",\"score\":\"" + score_value + "\""
                + ",\"collect_num\":\"" + collect_num + "\"" + ",\"thumb_file_id\":\"" + thumb_file_id + "\"}";
        return recJson;
    }

    public String getAuidoPath() {
        return null;
    }

    public float getLabelZoom() {
        return 0;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    public float getMinZoom() {
        return minZoom;
    }

    public String getSearchJson() {
        return null;
    }

    @Override
    public String getThumbName() {
        return thumb;
    }

    @Override
    public String getThumbPath() {
        // Only a 32-character thumb name produces a path; any other length returns null. A missing
        // file starts a download keyed by getTourId, and the path is still returned even though
        // the file may not exist yet.
        String path = null;
        if (thumb.length() == 32) {
            path = DefinitionAdv.getThumbPath() + thumb;
            File file = new File(path);
            if (!file.exists()) {
                ImageDownloadRunnable.startTask(getTourId(), thumb, path, 2);
            }
        }
        return path;
    }

    @Override
    public int getToSelfDistance() {
        // Uses the app-wide rough location; see the two-argument overload for when this yields -1.
        GeoCoordinate coord=GlobalParam.getInstance().getLocationRough();
        return getToSelfDistance(coord.getLatitude(),coord.getLongitude());
    }

    @Override
    public int getToSelfDistance(double lat, double lng) {
        // A coordinate within 0.01 of zero is treated as no fix yet, so the result is -1 and
        // toSelfDist keeps its old value. With a fix, the target is the stored point, or the box
        // midpoint when either coordinate is still 999.
        if (Math.abs(lat) > 0.01 && Math.abs(lng) > 0.01) {
            if (latitude == 999 || longitude == 999) {
                toSelfDist = (int) LocalLocationService.compDist(lat,
                        lng, (minLat + maxLat) / 2, (minLng + maxLng) / 2);
            } else {
                toSelfDist = (int) LocalLocationService.compDist(lat,
                        lng, getLatitude(), getLongitude());
            }
        } else
            return -1;
        return toSelfDist;
    }

    @Override
    public int getTourDataType() {
        return 1;
    }

    @Override
    public int getTourId() {
        // Offsets the id so countries get their own id range, e.g. country_id 12 gives 8012; this
        // id keys the download and label tasks below.
        return country_id+8000;
    }

    @Override
    public double getTourLat() {
        return getLatitude();
    }

    @Override
    public double getTourLng() {
        return getLongitude();
    }

    @Override
    public String getTourName() {
        return getCountry_name();
    }

    @Override
    public String getTourNameEn() {
        return getCountry_name_en();
    }

    @Override
    public double getTourRadius() {
        return 0;
    }

    @Override
    public double getTourScore() {
        return 0;
    }

    @Override
    public int getTourType() {
        return 1;
    }

    @Override
    public String getTtsBrief() {
        return province_desc;
    }

    @Override
    public boolean isAudio() {
        // getAudioPath returns "" when the file is absent, so this is true only when the local
        // audio file exists.
        return getAudioPath().length() >= 2;
    }

    @Override
    public void setTourRadius(double v) {

    }

    @Override
    public int getParentType() {
        return parentObjectType;
    }

    @Override
    public int getParentId() {
        return parentObjectId;
    }

    @Override
    public int getId() {
        return country_id;
    }

    @Override
    public String getAudioPath() {
        // Blanks the path when the file is absent, so callers can test for an empty string instead
        // of checking the disk.
        String path = getAudioPath_only();
        if (!new File(path).exists())
            path = "";
        return path;
    }

    @Override
    public String getAudioPath_only() {
        String path = DefinitionAdv.getAudioPath() + "country_" + country_id
                + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        return path;
    }

    @Override
    public GeoCoordinate getGeoCoordinate() {
        if (mGeoCoordinate == null) {
            // Cached after the first call; setLatlng clears it so the next call rebuilds it from
            // the new position. The tag lets holders of the coordinate find this object.
            mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
            mGeoCoordinate.setTag(this);
        }
        return mGeoCoordinate;
    }

    @Override
    public String getLabelPath() {
        // The label image is named by country_id inside the country text-icon directory.
        String name = DefinitionAdv.getCountryMapTextIconPath()
                + country_id;
        File f = new File(name);
        // Missing label: an image-rendering task is started and "" is returned, so the caller
        // shows no label until a later call finds the file.
        if (!f.exists()) {
            CreateMarkerLableRunnable.startTask(getTourId(), country_name, name, true);
            return "";
        }
        return name;
    }

    @Override
    public String getIconPath() {
        String str = getThumbName();
        // Default scene icon, used when the thumb name is not 32 characters or the per-country
        // icon file has not been produced yet.
        String icPath = DefinitionAdv.getSpotCoodDefPath("scene");
        if (str.length() == 32) {
            // Icon file name is thumb name, underscore, country id; for example thumb "abc…" and
            // id 5 give "<country dir>abc…_5".
            icPath = DefinitionAdv
                    .getCountryPath(country_id) + str + "_"
                    + country_id;
            File f = new File(icPath);
            if (!f.exists()) {
                // Asks TourDataTool to produce the marker image (variant 0 = normal), then falls
                // back to the default for this call.
                TourDataTool.checkMarkerImage(this, 0, icPath, spotNum);
                icPath = DefinitionAdv.getSpotCoodDefPath("scene");
            }
        }
        return icPath;
    }

    @Override
    public String getSelectIconPath() {
        String str = getThumbName();
        String icPath = DefinitionAdv.getSpotCoodDefPath("scene");
        if (str.length() == 32) {
            icPath = DefinitionAdv
                    .getCountryPath(country_id) + str + "_"
                    + country_id + "_s";
            File f = new File(icPath);
            if (!f.exists()) {
                TourDataTool.checkMarkerImage(this, 1, icPath, spotNum);
                // Fallback here is the selected default, but a thumb name that is not 32
                // characters still returns the plain "scene" default set above.
                icPath = DefinitionAdv.getSpotCoodDefPath("scene_select");
            }
        }
        return icPath;
    }

    @Override
    public boolean isPlay() {
        return true;
    }

    @Override
    public boolean isTrueAudio() {
        return false;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public double getLatitude() {
        // Lazily replaces the sentinel with the box midpoint and stores it, so later calls return
        // that value without recomputing. If the bounds are also unset the result is 999.
        if (latitude == 999)
            latitude = (maxLat + minLat) / 2;
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        if (longitude == 999) {
            longitude = (maxLng + minLng) / 2;
        }
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public void loadGuideList() {
        // Loads from DataLoad only while the list is empty, so repeated calls do not duplicate
        // entries; an empty load result leaves it empty and the next call tries again.
        if (guideList.size() < 1) {
            List<GuideObject> list = DataLoad.loadGuide(
                    country_id, 1, DataDownTool.data_type_country_guide);
            if (list.size() > 0)
                guideList.addAll(list);
        }
    }

    @Override
    public List<GuideObject> getGuideList() {
        return guideList;
    }

    List<GuideObject> guideList = new ArrayList<>();

    public boolean inScene(GeoCoordinate coord) {
        if (coord == null)
            return false;
        // Any bound still at ±999 means the box is unknown, so no point is inside.
        if (Math.abs(minLat) == 999 || Math.abs(minLng) == 999
                || Math.abs(maxLat) == 999 || Math.abs(maxLng) == 999)
            return false;
        // Builds the rectangle from the raw bounds, unlike getRectangle, which converts them
        // through autoConvertCoord first.
        Rectangle rect = new Rectangle(minLat, minLng, maxLat,
                maxLng);
        return Rectangle.InRectangle(rect, coord);
    }


    /**
     * 获取所有 景点的坐标
     *
     * @param array
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> array) {
        if (array != null) {
            for (int i = 0; i < subObjectList.size(); i++) {
                // Keys are the sub objects' tour ids; an existing entry with the same id is
                // replaced.
                array.put(subObjectList.get(i).getTourId(),
                        subObjectList.get(i).getGeoCoordinate());
            }
        }
    }

    @Override
    public String getDesc() {
        return desc;
    }
    public int getObjectRange() {
        if (fenceValue == -1) {
            // Distance from the south-west corner to the centre, roughly half the box diagonal,
            // computed once and cached.
            fenceValue = (int) LocalLocationService.compDist(minLat,
                    minLng, (minLat + maxLat) / 2, (minLng + maxLng) / 2);
        }
        return fenceValue;
    }


    public double getTourDataDistanceX() {
        if (distanceValue == -1) {
            // Measures the box width along its middle latitude; the cast to int truncates the
            // result before it is stored as a double.
            distanceValue = (int) LocalLocationService.compDist((minLat + maxLat) / 2,
                    minLng, (minLat + maxLat) / 2, (maxLng));
        }
        return distanceValue;
    }
    /**
     * Ascending index thresholds for changeSubMinzoom: index i takes the level j of the first
     * threshold with i < coutArray[j].
     */
    int[] coutArray = {20,30,40,50,60,75,360,480,600,5000000};
    // 设置景点的 minzoom
    public void changeSubMinzoom(){
        MyApp.saveLog(getTourName() +" 国家 changeSubMinzoom ："+subObjectList.size(),"asub.log");
        // Each level adds 0.8 to maxZoom. With maxZoom 5: index 0 gets 5, index 25 gets 5.8
        // (threshold 30), and index 100 gets 9.8 (threshold 360, j = 6).
        float step  = 0.8f;
        for (int i = 0; i <subObjectList.size() ; i++) {
            SubObject sub = subObjectList.get(i);
            // Country id 666 skips the ranking and lets each sub object reset its own minZoom.
            if(getId()!=666){
                for (int j = 0; j < coutArray.length; j++)
                {
                    if(i<coutArray[j]){
                        sub.minZoom = maxZoom + j*step;
                        // Copies the new minZoom into the sub object's own dependents.
                        sub.syncSubObjectMinZoom();
                        MyApp.saveLog(sub.getTourName()+" 层级 ："+sub.minZoom+"  maxz "+sub.maxZoom,"asub.log");
                        break;
                    }
                }
            }else {
                sub.resetMinZoom();
            }
        }

    }


    // 获取该对象列表下的 范围内数据列表
    public List<SubObject> getNearbyObjectList(int range) {
        List<SubObject> array = new ArrayList<>();
        for (int i = 0; i < subObjectList.size(); i++) {
            // Builds a new list on each call with no caching, unlike getNearbyObjects.
            if (TourDataTool.isTourDataFenceRange(subObjectList.get(i), range)) {
                array.add(subObjectList.get(i));
            }
        }
        MyApp.saveLog(" 国家 "+getTourName()+" getNearbyObjectList... "+array.size(),"fenceDataRefresh.log");
        return array;
    }

    private long lastListTimer;
    /**
     * Shared result list for getNearbyObjects: the same instance is returned, cleared and
     * refilled, so callers holding it see it change on the next refresh.
     */
    List<SubObject> list = new ArrayList<>();

    public List<SubObject> getNearbyObjects(int range) {
        MyApp.saveLog("getNearbyObjects called  fenceRange="+range,"FenceTool.log");
        long tmpTimerNow = System.currentTimeMillis();
        // Results are reused for 5 minutes (300000 ms) after a successful refresh, whatever range
        // is passed; lastListTimer is 0 until the first refresh.
        if (tmpTimerNow - lastListTimer < 300000L
                && lastListTimer > 0) {
            MyApp.saveLog("getNearbyObjects called list 直接返回 list size = "+list.size()+" fenceRange="+range,"FenceTool.log");
            return list;
        }
        GeoCoordinate coord = GlobalParam.getInstance()
                .getLocationRough();
        // No usable fix: the previous contents are returned and the timer is not set, so the next
        // call tries again.
        if (Math.abs(coord.getLatitude()) < 0.01
                || Math.abs(coord.getLongitude()) < 0.01) {
            // 没准备好 返回空的
            MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+list.size(),"FenceTool.log");
            return list;
        }
        list.clear();
        for (int i = 0; i < subObjectList.size(); i++) {
            SubObject object = subObjectList.get(i);
            if (TourDataTool.isTourDataFenceRange(object, range)) {
                list.add(object);
            }
        }

        // The timer is set only after a full refresh, which starts the 5-minute reuse window.
        lastListTimer = tmpTimerNow;
        return list;
    }

    @Override
    public String getAudioUrl() {
        // Only a 32-character hash is accepted; anything else, including the default "", yields
        // null.
        if (audio_md5.length() != 32) {
            return null;
        }
        return NetWorkTools.getAudioUrl(audio_md5);
    }

    @Override
    public double getMaxLat() {
        return maxLat;
    }

    @Override
    public double getMaxLng() {
        return maxLng;
    }

    @Override
    public double getMinLat() {
        return minLat;
    }

    @Override
    public double getMinLng() {
        return minLng;
    }

    @Override
    public float getMapLevel() {
        return maplevel;
    }

    @Override
    public void setLatlng(double lat, double lng) {
        setLatitude(lat);
        setLongitude(lng);
        // Drops the cached coordinate so getGeoCoordinate rebuilds it from the new position; the
        // cached rect and toSelfDist are left as they are.
        mGeoCoordinate = null;
    }

    @Override
    public int getSpotNum() {
        return spotNum;
    }

    private String speaker = "";
    @Override
    public String getTourSpeaker() {
        return speaker;
    }

    @Override
    public void setTourSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void resetMaxZoom(float maxzoom){
        MyApp.saveLog("国家 resetMaxZoom  "+maxzoom+" maxZoom "+maxZoom,"a_resetMaxZoom.log");
        // Sub object min zooms depend on maxZoom, so they are recomputed only when the value
        // actually changes.
        if(maxZoom!=maxzoom){
            maxZoom = maxzoom;
            changeSubMinzoom();
        }
    }
}
