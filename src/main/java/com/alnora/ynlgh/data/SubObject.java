/*
 * Holds one map point of interest with its id, type, score, bounding box, zoom range and thumbnail
 * and audio hashes, and exposes it through ITourData. Many fields start at 999 or -1 to mean
 * unset. Getters fill in the centre, density, fence range and width on first use and keep the
 * result. Path getters check local files and, when a file is missing, start a background download
 * or render task and return a fallback. Zoom values are set by resetMinZoom from the score, loaded
 * by reloadMaxZoom from MapZoomCache, and copied to the cached full object by
 * syncSubObjectMinZoom.
 */
package com.alnora.ynlgh.data;

import android.util.Log;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.happytour.utils.DefinitionAdv;
import com.alnora.ynlgh.runnable.CreateMarkerLableRunnable;
import com.alnora.ynlgh.runnable.DataDownloadRunnable;
import com.alnora.ynlgh.runnable.ImageDownloadRunnable;
import com.alnora.ynlgh.service.GeoCoordinate;
import com.alnora.ynlgh.service.GlobalParam;
import com.alnora.ynlgh.service.LocalLocationService;
import com.alnora.ynlgh.service.MapZoomCache;
import com.alnora.ynlgh.service.NetWorkTools;
import com.alnora.ynlgh.service.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubObject implements ITourData, Comparable<SubObject> {
	// This class for scene sub object
	public String name = "";
	public String name_en = "";
	public int complex_id = -1;
	public int object_type_id = -1;
	public int score_value = -1;
	public int radius = -1;
	/**
	 * 999 means unset, for the centre and for each bound; getTourLat and getTourLng replace an
	 * unset centre with the midpoint of the bounds.
	 */
	public double lat = 999;
	public double lng = 999;
	public double minLat = 999;
	public double maxLat = 999;
	public double minLng = 999;
	public double maxLng = 999;
	public int audio = -1;
	public String audioMd5 = "";
	public int scene_audio = -1;
	public String scene_audio_md5 = "";
	public String thumbMd5 = "";
	public int spotNum = 0;
	public float minZoom = 1;
	public float maxZoom = -1;
	public float maplevel = 0;
	/**
	 * A negative value means not yet computed; getDensity only computes it while it is below zero.
	 */
	public int density = -1;// cached density=sqrt((long)(x*y/this.spotNum))
	public int parentObjectId = -1;
	public int parentObjectType = -1;

	private long lastCompDistTimer = 0;
	/**
	 * Holds the last result of getToSelfDistance(double, double).
	 */
	private int toSelfDist = -1;
	/**
	 * Built once by getGeoCoordinate; setLatlng and resetMoveLatLng set it to null so it is
	 * rebuilt from the new centre.
	 */
	private GeoCoordinate mGeoCoordinate = null;

	public String desc = "";// 描述
	private String speaker = "";
	/**
	 * -1 until getObjectRange computes it; distanceValue uses the same -1 rule in
	 * getTourDataDistanceX.
	 */
	private int fenceValue = -1;// 景点围栏范围值
	private double distanceValue = -1;
	
	public SubObject() {
		super();
	}
	
	public int getDensity() {
		// x is the north-south extent along minLng and y is the east-west extent along minLat. The
		// result is the side of a square holding one spot's share of the box. For example, x=2000,
		// y=800 and spotNum=4 give d=400000 and a density of 632.
		if (this.density < 0) {
			double x = LocalLocationService.compDist(this.minLat,
					this.minLng, this.maxLat, this.minLng);
			double y = LocalLocationService.compDist(this.minLat,
					this.minLng, this.minLat, this.maxLng);
			if (this.spotNum == 0) {
				// spotNum itself is set to 1, so getSpotNum returns 1 after this call, and the
				// area is never divided by zero.
				this.spotNum = 1;
			}
			long d = (long) (x * y / this.spotNum);
			density = (int) Math.sqrt(d);
		}
		return density;
	}
	
	@Override
	public int getTourId() {
		return TourDataTool.getTourDataId(object_type_id, complex_id);
	}
	
	/**
	 * reset subobject maxZoom
	 * @param maxZoom
	 */
	public void resetMaxZoom(float maxZoom){
		if(this.maxZoom != maxZoom){
			this.maxZoom = maxZoom;
		}
	}
	
	/**
	 * reset subobject minZoom in allcachepool
	 */
	public void syncSubObjectMinZoom(){
		// Only an entry in allSpotCacheList that is not a SubObject gets updated. It is cast by
		// this object's own type: 1 is country, 0 is city, 2 is scene. Other types are left
		// unchanged.
		ITourData obj = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, getTourId());
		if(obj != null){
			int type = this.object_type_id;
			if(!(obj instanceof SubObject)){//not a subobject
				if(type == 1){
					CountryObject country = (CountryObject)obj;
					if(country != null){
						country.minZoom = this.minZoom;
					}
				}else if(type == 0){
					CityObject city = (CityObject)obj;
					if(city != null){
						city.minZoom = this.minZoom;
					}
				}else if(type == 2){
					SceneObject scene = (SceneObject)obj;
					if(scene != null){
						scene.minZoom = this.minZoom;
					}
				}
			}
		}
	}

	/**
	 * MapZoomCache load maxZoom.
	 */
	public void reloadMaxZoom() {
		float maxZoomR = MapZoomCache.getInstance().getZoom(getTourId());//从缓存中获取最大级别
		// A cache result of -1 means no stored zoom, and maxZoom keeps its value.
		if(maxZoomR != -1){
			this.maxZoom = maxZoomR;
		}
	}

	/**
	 * 重置子景点的最小级别
	 */
	public void resetMinZoom() {
		// A lower score pushes minZoom further in, so the point appears only at closer zoom. For
		// example, a type 2 object with score 75 gets step 0.5 and addValue 1.0, so minZoom goes
		// from 1 to 2. A score above 90 adds nothing.
		float step = 0.8f;
		float addValue = 0.0f;
		if(this.object_type_id == 2){
			step = 0.5f;
		}
		// This parent override replaces the type 2 step and forces maxZoom to 5.5 before the score
		// is applied.
		if(this.parentObjectType == 1 && this.parentObjectId == 666){
			this.maxZoom = 5.5f ;
			step = 1.2f;
		}
		if (score_value <= 60) {
			addValue = step * 4;
		} else if (score_value <= 70) {
			addValue = step * 3;
		} else if (score_value <= 80) {
			addValue = step * 2;
		} else if (score_value <= 90) {
			addValue = step * 1;
		}
		this.minZoom = this.minZoom + addValue;// 将级别往里移级别
		// maxZoom is raised by 2 once, with no further comparison.
		if(this.minZoom> this.maxZoom){
			this.maxZoom = this.maxZoom +2;
		}
		MyApp.saveLog(" SubObject resetMinZoom :"+getTourName()+" id "+getId()+" type "+getTourType()+" score_value "+score_value+" minZoom "+ this.minZoom+" maxZoom "+ this.maxZoom, "asub.log");
	}
	
	/**
	 * 将子景点的经纬度按 MyApp.moveLat/moveLng 偏移
	 */
	public void resetMoveLatLng() {
		// Each call adds the offset again, so calling this twice shifts the object twice.
		double changelat = MyApp.moveLat;
		double changelng = MyApp.moveLng;
		minLat = minLat + changelat;
		minLng = minLng + changelng;
		maxLat = maxLat + changelat;
		maxLng = maxLng + changelng;
		// An unset (999) centre stays unset, so getTourLat/getTourLng still take the bounds' midpoint.
		if (lat != 999)
			lat = lat + changelat;
		if (lng != 999)
			lng = lng + changelng;
		mGeoCoordinate = null;
	}

	public boolean inScene(GeoCoordinate coord) {
		if (coord != null) {
			// Math.abs also catches -999, so any unset bound makes the point count as outside.
			if (Math.abs(minLat) == 999 || Math.abs(minLng) == 999
					|| Math.abs(maxLat) == 999 || Math.abs(maxLng) == 999) {
				return false;
			} else {
				Rectangle rec = new Rectangle(minLat, minLng, maxLat, maxLng);
				if (object_type_id == 2) {// 景区: use the complete scene object's check
					ITourData tdata = TourDataTool
							.getCompleteTourDataForId(getTourId());
					// If the complete scene object is not loaded, control falls through to return
					// false.
					if (tdata != null) {
						SceneObject sceneObject = (SceneObject) tdata;
						if (sceneObject != null) {
							return sceneObject.inScene(coord);
						}
					}
				} else {
					if (Rectangle.InRectangle(rec, coord)) {
						MyApp.saveLog("subobject "+getTourName()+"  inScene  "+coord.getLatitude()+"  lng "+coord.getLongitude(), "trace.txt");
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public int getParentType() {
		return this.parentObjectType;
	}

	@Override
	public int getParentId() {
		return this.parentObjectId;
	}

	@Override
	public int getId() {
		return this.complex_id;
	}

	@Override
	public String getTourName() {
		return this.name;
	}

	@Override
	public String getTourNameEn() {
		return this.name_en;
	}

	@Override
	public double getTourLat() {
		// If the bounds are unset too, the midpoint is (999+999)/2 = 999, so lat stays unset.
		if (lat == 999) {
			lat = (maxLat + minLat) / 2;
		}
		return this.lat;
	}

	@Override
	public double getTourLng() {
		if (lng == 999) {
			lng = (maxLng + minLng) / 2;
		}
		return this.lng;
	}

	@Override
	public String getThumbPath() {
		// The path is returned even while the download is still pending, so the file may not exist
		// yet.
		String str = DefinitionAdv.getThumbPath() + this.thumbMd5;
		File f = new File(str);
		if (!f.exists()) {
			ImageDownloadRunnable.startTask(getTourId(), this.thumbMd5, str);
		}
		return str;
	}

	@Override
	public String getThumbName() {
		return thumbMd5;
	}

	@Override
	public double getTourScore() {
		return this.score_value;
	}

	@Override
	public int getTourType() {
		return this.object_type_id;
	}

	@Override
	public int getTourDataType() {
		return this.object_type_id;
	}

	@Override
	public boolean isAudio() {
		// Only types 0, 2 and 3 get a file path from getAudioPath; any other type gives an empty
		// path.
		File f = new File(getAudioPath());
		return f.exists();
	}

	@Override
	public String getAudioPath() {
		String audioPath = "";
		// Scene and city audio files are named by a prefix plus id, and spot audio files by the
		// spot's name.
		if(getTourType()==2){//景区: s_id
			audioPath = DefinitionAdv.getAudioPath()
					 + "s_"+getId()+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick","-------------> 景区  path = "+audioPath);
		}else if(getTourType()==0){//城市: c_id
			audioPath = DefinitionAdv.getAudioPath()
					+ "c_"+getId() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick","-------------> 城市   path = "+audioPath);
		}
		else if(getTourType()==3){//景点: 景点名字
			audioPath = DefinitionAdv.getAudioPath()
					 + getTourName()+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick","-------------> 景点 path = "+audioPath);
		}
		Log.e("testclick","-------------> 1 getAudioPath() called in SubObject ");
		return audioPath;
	}
	
	@Override
	public String getAudioPath_only() {
		return getAudioPath();
	}

	@Override
	public String getTtsBrief() {
		// Brief text comes only from the complete loaded object; an empty string is returned when
		// it is not loaded.
		ITourData tdata = TourDataTool.getCompleteTourDataForId(getTourId());
		if (tdata != null) {
			return tdata.getTtsBrief();
		}
		return "";
	}

	@Override
	public float getMinZoom() {
		return this.minZoom;
	}

	@Override
	public float getMaxZoom() {
		return this.maxZoom;
	}

	@Override
	public int getToSelfDistance() {
		GeoCoordinate mycoord = GlobalParam.getInstance().getLocationRough();
		return getToSelfDistance(mycoord.getLatitude(),
				mycoord.getLongitude());
	}

	@Override
	public int getToSelfDistance(double lat, double lng) {
		// A coordinate within 0.01 of zero on either axis counts as no position fix and gives -1
		// without touching toSelfDist.
		if (Math.abs(lat) > 0.01 && Math.abs(lng) > 0.01) {
			if (minLat == 999 || maxLat == 999 || minLng == 999
					|| maxLng == 999) {
				// getTourLat and getTourLng may write the centre fields as a side effect here.
				toSelfDist = (int) LocalLocationService.compDist(lat, lng,
						getTourLat(), getTourLng());
			} else {
				toSelfDist = (int) LocalLocationService.compDist(lat, lng,
						(minLat + maxLat) / 2, (minLng + maxLng) / 2);
			}
			return toSelfDist;
		}
		return -1;
	}

	@Override
	public double getTourRadius() {
		return this.radius;
	}

	@Override
	public void setTourRadius(double radius) {
		// The fractional part is dropped, so 12.9 is stored as 12.
		this.radius = (int) radius;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(),
					getTourLng());
			// The tag links the coordinate back to this object.
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	@Override
	public String getLabelPath() {
		// The icons directory is created on every call so the render task has somewhere to write
		// its output.
		String dirPath = DataDownTool
				.getDataBasePath(this.complex_id, this.object_type_id)
				+ "/icons/";
		File f = new File(dirPath);
		f.mkdirs();
		String str = dirPath + this.complex_id;
		if (!new File(str).exists()) {
			CreateMarkerLableRunnable.startTask(getTourId(), getTourName(), str,
					isPlay());
			// An empty string tells the caller that the label is still being created.
			return "";
		} else {

			return str;
		}
	}

	@Override
	public String getIconPath() {
		String dirPath = DataDownTool
				.getDataBasePath(this.complex_id, this.object_type_id)
				+ this.thumbMd5 + "_" + complex_id;
		// A missing marker image is requested with variant 0, and the default scene icon is shown
		// meanwhile.
		if (!new File(dirPath).exists()) {
			TourDataTool.checkMarkerImage(this, 0, dirPath, spotNum);
			return DefinitionAdv.getSpotCoodDefPath("scene");
		}
		return dirPath;
	}

	@Override
	public String getSelectIconPath() {
		String md5 = getThumbName();
		String dirPath;
		int length = md5.length();
		// Only a 32-character thumbnail hash can name a selected-marker file; any other length
		// goes straight to the default icon without a request.
		if (length != 32) {
			dirPath = DefinitionAdv.getSpotCoodDefPath("scene_select");
		} else {
			dirPath = DataDownTool.getDataBasePath(complex_id, object_type_id)
					+ md5 + "_" + complex_id + "_s";
			if (!new File(dirPath).exists()) {
				TourDataTool.checkMarkerImage(this, 1, dirPath, spotNum);
				return DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
		}
		return dirPath;
	}

	@Override
	public boolean isPlay() {
		return true;
	}

	@Override
	public boolean isTrueAudio() {
		// Like getAudioUrl, this accepts only a 32-character hash.
		return this.audioMd5.length()==32;
	}

	@Override
	public int getGuideNum() {
		return 0;
	}

	@Override
	public void loadGuideList() {
	}

	@Override
	public List<GuideObject> getGuideList() {
		return null;
	}

	@Override
	public String getDesc() {
		return this.desc;
	}

	public boolean PreloadData(boolean needDownload) {
		Log.e("PreloadData","PreloadData ... getTourDataType()= "+getTourDataType());
		// Type 100 skips loading. Otherwise true means the local zip data loaded. When it did not
		// load, a download may be started, but the result is still false.
		if (getTourDataType() != 100) {// check data here
			if (DataLoad.startDataLoad(getId(), getTourType(),
					DataDownTool.data_type_all_zip)) {
				return true;
			} else if (needDownload) {
				DataDownloadRunnable.startDownTask(getId(), getTourType(),
						DataDownTool.data_type_all_zip);
			}
		}
		return false;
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

	public void resetRadiusAndLatlng() {
	}

	@Override
	public String getAudioUrl() {
		int length = this.audioMd5.length();
		if(length == 32){
			String url = NetWorkTools.getImageUrl()  + "type=4&md5=" + this.audioMd5;
			return url;
		}
		return null;
	}

	@Override
	public float getMapLevel() {
		return this.maplevel;
	}

	@Override
	public void setLatlng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		this.mGeoCoordinate = null;
	}

	@Override
	public int getSpotNum() {
		return this.spotNum;
	}

	@Override
	public String getTourSpeaker() {
		return speaker;
	}

	@Override
	public void setTourSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public int getObjectRange() {
		// The distance from the min corner to the centre, half the box diagonal, truncated to an
		// int and kept.
		if (fenceValue == -1) {
			double x = LocalLocationService.compDist(minLat,
					minLng, (minLat + maxLat) / 2, (minLng + maxLng) / 2);
			fenceValue = (int) x;
		}
		return fenceValue;
	}

	public double getTourDataDistanceX() {
		if (distanceValue == -1) {
			// The east-west width measured along the centre latitude, truncated to an int before
			// it is stored.
			double x = LocalLocationService.compDist((minLat + maxLat) / 2, minLng,
					(minLat + maxLat) / 2, maxLng);
			distanceValue = (int) x;
		}
		return distanceValue;

	}
	
	public List<ITourData> getNearbyObjectList(int fenceRange){
		List<ITourData> array = new ArrayList<ITourData>();
		MyApp.saveLog(" SubObject： "+ getTourName()+" getNearbyObjectList... ", "fenceDataRefresh.log");
		ITourData obj = TourDataTool.getTourDataCacheForId(getTourId());
		// A SubObject in the cache gives a list of just this object. For types 0 and 2 the list is
		// replaced by the full object's list. Any other type, or an id not yet cached, gives an empty list.
		if(obj instanceof SubObject){
			MyApp.saveLog(" SubObject： "+ getTourName()+" getNearbyObjectList... add this sub ", "fenceDataRefresh.log");
			array.add(this);
		}
		else if(obj != null){
			if(object_type_id == 1){
				MyApp.saveLog(" SubObject： "+ getTourName()+" getNearbyObjectList... add 国家 obj", "fenceDataRefresh.log");
				CountryObject country = (CountryObject)obj;
				array.addAll(country.getNearbyObjectList(fenceRange));
			}
			else if(object_type_id == 0){
				CityObject city = (CityObject)obj;
				MyApp.saveLog(" SubObject： "+ getTourName()+" getNearbyObjectList... add 城市 sub ", "fenceDataRefresh.log");
				array = city.getNearbyObjectList(fenceRange);
			}
			else if(object_type_id == 2){
				SceneObject scene = (SceneObject)obj;
				MyApp.saveLog(" SubObject： "+ getTourName()+" getNearbyObjectList... add 景区 sub ", "fenceDataRefresh.log");
				array = scene.getNearbyObjectList(fenceRange);
			}
		}
		return array;
	}

	@Override
	public int compareTo(SubObject o) {
		// Sorting is by score, highest first: scores 80 and 90 sort as 90, then 80. Equal scores
		// compare as 0.
		if(this.score_value < o.getTourScore()){
			return 1;
		}
		else if(this.score_value == o.getTourScore()){
			return 0;
		}
		else{
			return -1;
		}
	}
}
