/*
 * Holds one large scenic area's data for a tour map: its bounds, texts and audio, the spots read
 * from its spot file, its sub-scenes, its routes, and markers for spots that share a coordinate.
 * Most list getters go through getSpotList, which reads alike.xml and spot.xml the first time both
 * the spot and explore lists are empty, and starts a download when the spot file is missing in app
 * type 2. Sub-scenes are looked up by tour id in TourDataTool.allSpotCacheList and recursed into
 * for routes, explore spots and nearby objects. Bounds use 999 to mean unset. Several derived
 * values (centre, corners, strips, radius, range) are cached in fields, and only some of them are
 * cleared by resetMoveLatLng or the coordinate setters.
 */
package com.alnora.ynlgh.data;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.happytour.utils.DefinitionAdv;
import com.alnora.ynlgh.happytour.utils.FileHandler;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 大景区数据，包含景点、子景区、路线及范围判断
 */
public class SceneObject implements ITourData, Serializable {


	public List<HotSpot> hotSpotList = new ArrayList<>();
	/**
	 * Sub-scenes. Their own coordinates and radius are used directly, and their full SceneObject
	 * is fetched from TourDataTool.allSpotCacheList by tour id when recursing. getAllITourData
	 * reorders this list in place.
	 */
	public List<SubObject> subObjectList = new ArrayList<>() ;
	public List<RefObject> refList = new ArrayList<>();

	public int guide_num = 0 ;
	public int link_data_type_id = 1 ;//导览类型

	private int is_hot = 0 ;//是否热门景区 [0否 1是]
	/**
	 * Built lazily by getExploreObject from exploreSpotList, and cleared when
	 * removeExploreSpotForId empties that list.
	 */
	private ExploreObject sceneExploreObject = null ;//景区探索物体
	/**
	 * Divides the bounding area in getScene_densitys and is passed to marker image generation.
	 */
	public int spotNum = 0 ;



	private static final long serialVersionUID = -6120135917369611024L;
	public static final String Scene_Marker_Image_Name= "scene.png" ;

	private int scene_id = -1;
	private String scene_name = "" ;
	private String scene_name_en = "" ;		//大景区英文名称

	private String search_key = "";		//搜索关键字
	private String version = "0" ;
	private int is_play = 0 ;
	private String scene_tts = "" ;
	private String city_tts = "" ;	//县级的播报词
	/**
	 * 999 marks latitude and longitude as unset; the getters then fill them from the centre of the
	 * bounds.
	 */
	private double latitude = 999.0 ;
	private double longitude = 999.0 ;
	/**
	 * Read and filled by getTourRadius; getRadius ignores it and works from the bounds instead.
	 */
	private int radius = -1 ;
	private int scene_level = -1 ;//风景等级
	private int scene_type = -1 ;//风景类型
	private int scene_scroe = -1 ;//点评分数
	private int scene_audio = -1 ;
	private int city_audio = -1 ;	//县级的有没有播报
	public String audio_md5 = "" ;
	public String scene_audio_md5 = "" ;
	private String scene_note = "" ;//景区简介

	private String scene_tips = "" ;//景区Tips
	private String scene_thumb = "" ;//景区缩略图
	private String scene_traffic = "" ;
	private String scene_ticket = "" ;//门票

	private List<String> images = null ;//景区多张图片数据

	/**
	 * Filled by getSpotList with the spots that have coordinates: first sorted, then followed by
	 * those without a 32-character thumb name. This list and exploreSpotList both being empty is
	 * what triggers a reload.
	 */
	private List<SpotPlace> spotList = new ArrayList<SpotPlace>();//景区下景点/美食等其他点
	/**
	 * Spots whose latitude or longitude is 999 in the spot file.
	 */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();//探索景点列表
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/**
	 * Markers loaded from alike.xml; each lists the folder ids of the spots that sit on its
	 * coordinate.
	 */
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>() ;//坐标相同的标记



	private boolean isIndexScene = false ;//是否是首页点击的scene景区
	private int scene_densitys = -1 ;//景点平均间距
	/**
	 * Bounding box. 999 means unset, and an unset bound blocks inScene, inScene_extend and the
	 * density calculation.
	 */
	private double minLat = 999 ;
	private double minLng = 999 ;
	private double maxLat = 999 ;
	private double maxLng = 999 ;
	//不规则边界范围类别
	private int irregular_range = 0 ;

	//景区边框范围扩展
	private int extended = 0;

	/**
	 * Number of equal-longitude strips that readRectList cuts the bounds into.
	 */
	private int iRectCounter = 10 ;
	public float minZoom = 1 ;
	/**
	 * Base for the minimum zoom given to spots and sub-scenes; changeSubMinzoom adds a step to it
	 * according to position.
	 */
	public float maxZoom = -1 ;//最大显示级别
	public float maplevel = 0 ;//地图显示级别
	
	private List<Route> routeList = new ArrayList<Route>();

	/**
	 * Converted corners, built on first use and cleared by resetMoveLatLng.
	 */
	private GeoCoordinate minCoord = null ;
	private GeoCoordinate maxCoord = null ;
	/**
	 * Scales degrees to integers for the longitude overlap test: 116.3 becomes 1163000000, which
	 * still fits in an int.
	 */
	private static int coordScale = 10000000;

	private long lastUpdateLatlngTimer = 0 ;//更新景点坐标计时器
	/**
	 * Two minutes in milliseconds, compared against by isUpdateLatLngTimer.
	 */
	private static final int UpdateLatLngTimer = 1000 * 60 * 2 ;	//2分钟更新1次经纬度范围

	/**
	 * Cache of the strips from readRectList; empty means not yet built.
	 */
	private List<Rectangle> listRect = new ArrayList<Rectangle>();

	private long lastCompDistTimer = 0 ;
	/**
	 * Last result of getToSelfDistance; lastCompDistTimer holds the time it was computed.
	 */
	private int toSelfDist = -1 ;
	public int parentObjectId = -1 ;
	public int parentObjectType = -1 ;
	private GeoCoordinate mGeoCoordinate = null ;//保存这个坐标，避免频繁new

	/**
	 * Cache for getRectangle, built once from the converted corners.
	 */
	Rectangle rect = null ;		//边界矩形



	//=======以下为封装的 ITourData 的数据变量
	List<GuideObject> guideList = new ArrayList<GuideObject>();
	public String desc = "" ;
	/**
	 * Cached by getObjectRange, and distanceValue by getTourDataDistanceX; -1 means not yet
	 * computed.
	 */
	private int fenceValue = -1 ;			//景区围栏范围
	private double distanceValue = -1 ;		//景区东西向距离
	private String speaker = "" ;//默认语音

	@Override
	public int getGuideNum(){
		return guide_num;
	}



	//=======基本要素=============================
	public int getScene_id() {
		return scene_id;
	}
	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}
	public String getScene_name() {
		return scene_name;
	}
	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}
	public String getSearch_key() {
		return search_key;
	}
	public void setSearch_key(String search_key) {
		this.search_key = search_key;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public double getLatitude() {
		// Falls back to the centre of the bounds and stores it, so later changes to the bounds do
		// not move it. With the bounds still unset the centre is (999+999)/2 = 999, so the
		// fallback is tried again on the next call.
		if(latitude == 999){
			latitude = (maxLat+minLat)/2 ;
		}
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
		// Drops the cached GeoCoordinate so that getGeoCoordinate rebuilds it from the new value.
		mGeoCoordinate = null ;
	}
	public double getLongitude() {
		if(longitude == 999){
			longitude = (maxLng+minLng)/2 ;
		}
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
		mGeoCoordinate = null ;
	}
	public int getRadius() {
		// Distance from the south-west corner to the centre, recomputed on each call; the value
		// from setRadius is not used here, only by getTourRadius.
		return (int)LocalLocationService.compDist(minLat, minLng, (minLat+maxLat)/2, (minLng+maxLng)/2) ;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public int getScene_level() {
		return scene_level;
	}
	public void setScene_level(int scene_level) {
		this.scene_level = scene_level;
	}
	public int getScene_type() {
		return scene_type;
	}
	public void setScene_type(int scene_type) {
		this.scene_type = scene_type;
	}
	public int getScene_scroe() {
		return scene_scroe;
	}
	public void setScene_scroe(int scene_scroe) {
		this.scene_scroe = scene_scroe;
	}
	public int getScene_audio() {
		return scene_audio;
	}
	public void setScene_audio(int scene_audio) {
		this.scene_audio = scene_audio;
	}
	public String getScene_note() {
		return scene_note;
	}

	public void setScene_note(String scene_note) {
		// trim() needs a non-null argument; null throws NullPointerException. The same holds for
		// setScene_tts and setCity_tts.
		this.scene_note = scene_note.trim();
	}

	public String getScene_tips() {
		return scene_tips;
	}
	public void setScene_tips(String scene_tips) {
		this.scene_tips = scene_tips;
	}
	public String getScene_tts() {
		// Picks the first text longer than 10 characters, in the order scene_tts then city_tts;
		// otherwise it returns scene_note even when that is short. getCity_tts tries the first two
		// in the opposite order.
		return scene_tts.length()>10?scene_tts:(city_tts.length()>10?city_tts:scene_note);
	}

	public void setScene_tts(String scene_tts) {
		this.scene_tts = scene_tts.trim();
	}

	public String getScene_thumb() {
		return scene_thumb;
	}

	public void setScene_thumb(String scene_thumb) {
		this.scene_thumb = scene_thumb;
	}

	public void setScene_traffic(String scene_traffic) {
		this.scene_traffic = scene_traffic;
	}

	public String getScene_ticket() {
		return scene_ticket;
	}

	public void setScene_ticket(String scene_ticket) {
		this.scene_ticket = scene_ticket;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public boolean isIndexScene() {
		return isIndexScene;
	}

	public void setIndexScene(boolean isIndexScene) {
		this.isIndexScene = isIndexScene;
	}

	public List<SpotPlace> getExploreSpotList() {
		// Reading the spot file is what fills exploreSpotList, so the read is triggered while
		// nothing has been loaded.
		if(spotList.size()<1&&exploreSpotList.size()<1)
			getSpotList();
		return exploreSpotList;
	}
	//直接获取全部探索点的副本，不改变原列表
	public List<SpotPlace> getAllExploreSpotList() {
		if(spotList.size()<1&&exploreSpotList.size()<1)
			getSpotList();
		// A copy, so callers can change it without touching exploreSpotList; the SpotPlace objects
		// inside are shared.
		List<SpotPlace> tmp = new ArrayList<>() ;
		tmp.addAll(exploreSpotList);
		return tmp;
	}
	/**
	 * Returns the spots flagged alike whose folder id is in amo's id list, or an empty list for a
	 * null amo.
	 */
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
		List<SpotPlace> tmp = new ArrayList<>() ;
		if(amo != null){
			// Loads spots and alike markers when both are still empty, because the alike flag is
			// set during that load.
			if(spotList.size()<1&&alikeMarkerList.size()<1)
				getSpotList();
			for(int i =0 ; i < spotList.size() ; i++){
				if(spotList.get(i).isAlike() &&amo.getSpotIdList().contains(spotList.get(i).getFoldername()) ){
					Log.e("test","景点坐标相同 ： "+spotList.get(i).getName());
					tmp.add(spotList.get(i));
				}
			}
		}
		return tmp;
	}
	//修改探索点
	public boolean exploreSpotChange(SpotPlace sp) {
		if(sp != null){
			// Moves any explore spot with this id into spotList first, so the id stops being an
			// explore spot.
			removeExploreSpotForId(sp.getFoldername());//重复的删除
			// Replaces the first spotList entry with the same folder id, or appends sp if there is
			// none. Any non-null sp gives true.
			for(int i =0 ; i < spotList.size(); i++){
				if(spotList.get(i).getFoldername() == sp.getFoldername()){
					spotList.set(i,sp);
					return true;
				}
			}
			spotList.add(sp);
			return true;
		}
		return false;
	}
	//移除探索点，本景区没有时到子景区中查找
	public boolean removeExploreSpotForId(int id) {
		if(spotList.size()<1&&exploreSpotList.size()<1)
			getSpotList();
		int i = 0;
		for (i = 0; i < exploreSpotList.size(); i++) {
			if(exploreSpotList.get(i).getFoldername() == id){
				SpotPlace mSpotPlace = exploreSpotList.get(i) ;
				Log.e("test","删除探索景点成功："+exploreSpotList.get(i).getName());
				exploreSpotList.remove(i);	//清除缓存暂存的探索景点
				// The removed spot is moved into spotList rather than dropped, so it shows as a
				// normal spot.
				spotList.add(mSpotPlace);
				ExploreObject eo = getExploreObject() ;
				if(eo!=null){
					// Also removes the first matching entry from the explore object's list, then
					// stops looking.
					for(int s = 0; s < eo.getExploreSpotList().size() ;s++){
						if(eo.getExploreSpotList().get(s).getFoldername() == id){
							eo.getExploreSpotList().remove(s);
							break;
						}
					}
					// With no explore spots left, the explore object is taken out of
					// TourDataTool.allExploreCacheList and cleared, so getExploreObject will not
					// return it again.
					if(exploreSpotList.size() < 1){
						TourDataTool.removeTourData(TourDataTool.allExploreCacheList,sceneExploreObject.getTourId());
						sceneExploreObject = null ;
					}
					return true;
				}

				return true;
			}
		}
		// Sub-scenes that are not yet in the cache, or are not SceneObjects, are skipped.
		for(i = 0;i < subObjectList.size() ;i++){
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,subObjectList.get(i).getTourId());
			if(td!=null&&td instanceof SceneObject){
				SceneObject so = (SceneObject) td ;
				if(so.removeExploreSpotForId(id))
					return true;
			}
		}

		return false;

	}
	public List<SpotPlace> getAllSpotList() {
		List<SpotPlace> result = new ArrayList<SpotPlace>() ;
		List<SpotPlace> list = getSpotList() ;
		for(int i = 0 ; i < list.size() ; i++){
			//只取类型在(0,100)之间的景点
			if(list.get(i).getType()>0&&list.get(i).getType()<100)
				result.add(list.get(i));
		}
		
		// Uses SpotPlace's natural ordering on a new list, so the order of spotList is untouched.
		Collections.sort(result);
		return result ;
	}
	/**
	 * Adds the alike markers and, when it exists, the explore object to spotMap by tour id.
	 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap){
		List<AlikeMarkerObject>  alikeObjectList = getAlikeMarkerList() ;
		for( int i = 0 ; i <alikeObjectList.size(); i++){
			spotMap.put(alikeObjectList.get(i).getTourId(),alikeObjectList.get(i).getGeoCoordinate());
		}
		ExploreObject eo = getExploreObject() ;
		if(eo!=null){
			spotMap.put(eo.getTourId(),eo.getGeoCoordinate());
		}
	}
	/**
	 * Keys are tour ids, so a later put with the same id replaces an earlier one. The order is
	 * sub-scenes, loaded spots, alike markers, then the explore object. A null map does nothing.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		if(spotMap != null){
			for (int i = 0 ; i < subObjectList.size() ;i++){
				spotMap.put(subObjectList.get(i).getTourId(),subObjectList.get(i).getGeoCoordinate());
			}
			List<SpotPlace> list = getSpotList() ;
			Log.e("zzy","getAllGeoCoordinate list.size "+list.size()) ;
			for(int i = 0 ; i < list.size() ; i++){
				spotMap.put(list.get(i).getTourId(),list.get(i).getGeoCoordinate());
			}
			getOtherGeoCoordinate(spotMap);
		}

	}
	/**
	 * Counts the loaded spots with coordinates plus the sub-scenes; explore spots are not counted.
	 */
	public int getAllSpotSize() {
		int size = getSpotList().size();
		size += subObjectList.size() ;
		return size ;
	}

	//对景点进行排序
	public List<ITourData> getAllITourData() {
		List<ITourData> result = new ArrayList<ITourData>() ;
		// Sorts subObjectList itself by ascending score_value, which also changes the order that
		// changeSubMinzoom later walks.
		Collections.sort(subObjectList, new Comparator<SubObject>(){
			@Override
			public int compare(SubObject lhs, SubObject rhs) {
				return lhs.score_value>rhs.score_value?1:(lhs.score_value<rhs.score_value?-1:0) ;
			}	
		});
		result.addAll(subObjectList);
		// Sub-scenes come first, then the spots of type 1 to 99 in their sorted order.
		result.addAll(getAllSpotList());
		return result ;
	}
	public List<SpotPlace> getSpotListForType(int typeId){
		List<SpotPlace> list = getSpotList() ;
		List<SpotPlace> result = new ArrayList<SpotPlace>();
		// typeId 0 means every loaded spot, returned as a copy.
		if(typeId!=0){
			for(int i = 0 ; i < list.size() ; i++){
				if(list.get(i).getType()==typeId)
					result.add(list.get(i));
			}
		}
		else{
			result.addAll(list);
		}
		
		return result ;
	}
	public void addOnsiteSpot(SpotPlace sp){
		// Once a spot is added here spotList is no longer empty, so a later getSpotList will not
		// read the spot file.
		if(sp != null)
		spotList.add(sp);
	}
	public List<SpotPlace> getSpotList() {
		String spotPath = DefinitionAdv.getScenePath(scene_id) + "spot.xml" ;
		// Loads only when both lists are empty. A scene whose file is missing or yields no spots
		// is tried again on every call.
		if(spotList.size()<1&&exploreSpotList.size()<1){
			// Here only the alike markers are shifted by these offsets; the spots keep their file
			// coordinates until resetMoveLatLng.
			double moveLat = MyApp.moveLat ;
			double moveLng = MyApp.moveLng ;
			String alikePath = DefinitionAdv.getScenePath(this.scene_id)
					+ "alike.xml";
			//读取alike文件相同景点列表
			long timer = System.currentTimeMillis() ;
			// Alike markers load once, before spots, so each spot can be flagged as alike while the spots
			// are read. Marker coordinates are shifted by the current MyApp offsets as they load.
			if (alikeMarkerList.size()<1&&new File(alikePath).exists()) {
				List<AlikeMarkerObject> list = FileHandler.parseAlikeInfo(alikePath) ;
				Log.e("zzy","加载相同景点时间："+(System.currentTimeMillis()-timer) ) ;
				if(list!=null){
					for(int i = 0 ; i < list.size(); i++){
						// Ties each marker to this scene as both parent and target, with object
						// type 2, and registers it with TourDataTool under type 4.
						list.get(i).parentObjectId = this.scene_id;
						list.get(i).parentObjectType = 2;
						list.get(i).setTarget_id(this.scene_id) ;
						list.get(i).setObject_type_id(2) ;
						list.get(i).setLatitude(list.get(i).getLatitude()+moveLat);
						list.get(i).setLongitude(list.get(i).getLongitude()+moveLng);
						TourDataTool.addTourData(4,list.get(i));
					}
					getAlikeMarkerList().addAll(list);
				}
			}
			//若景点数据文件存在
			if(new File(spotPath).exists()){
				List<SpotPlace> list = DataLoad.loadSpotList(spotPath);
				Log.e("zzy","加载Spot.xml景点时间2："+(System.currentTimeMillis()-timer)+"  "+list.size() ) ;
				List<SpotPlace> noImageSpot = new ArrayList<SpotPlace>() ;
				// Walks backwards so that list.remove(i) does not shift the entries still to be
				// visited.
				for(int i = list.size()-1 ; i >= 0 ;i--){
					SpotPlace sp = list.get(i) ;
					// Every spot starts with the scene's maxZoom as its minimum zoom;
					// changeSubMinzoom later adds steps to it.
					sp.minZoom = maxZoom ;

					sp.parentObjectId = this.scene_id;
					sp.parentObjectType = 2;
					// A 999 in either coordinate makes the spot an explore spot rather than a
					// mapped one.
					if(sp.getLat() != 999&&sp.getLon() != 999){
						TourDataTool.addTourData(8,sp) ;
						//标记与相同坐标点重复的景点
						for(int s = 0 ; s < alikeMarkerList.size(); s++){
							// A spot named in any marker's id list is flagged alike;
							// getAllAlikeSpotList later selects spots by this flag.
							if(alikeMarkerList.get(s).getSpotIdList().contains(sp.getFoldername())){
								Log.e("test","清除坐标相同的景点："+list.get(i).getName() + " lat  "+alikeMarkerList.get(s).getLatitude()
										+" lng  "+alikeMarkerList.get(s).getLongitude());

								sp.setAlike(true);
							}
						}
						//没有图片的景点放到最后
						if(sp.getThumbName().length() != 32){
							// Spots without a 32-character thumb name are set aside. Because the
							// walk is backwards, they end up after the sorted spots in reverse
							// file order.
							noImageSpot.add(sp);
							list.remove(i);
						}
					}
					//没有经纬度的作为探索景点
					else{
						// Explore spots are registered under type 3 and, like the set-aside spots,
						// are kept in reverse file order.
						exploreSpotList.add(sp) ;
						TourDataTool.addTourData(3,sp) ;
						list.remove(i);
					}
				}
				// 排序后放入spotList
				Collections.sort(list);
				spotList.addAll(list) ;
				spotList.addAll(noImageSpot) ;
				MyApp.saveLog(getTourName()+" 景区读取景点数量 ："+spotList.size(),"fenceDataRefresh.log");
			}

			//如果景点数据不存在,下载
			else if(GlobalParam.getCurrentAppType()==2){
				//下载景区所属景点列表
				Log.e("FenceTool","startDownTask  66 ");
				// The list stays empty for now; a later call reads the file once the download has
				// written it.
				DataDownloadRunnable.startDownTask(scene_id,2,DataDownTool.data_type_scene_spot);
				MyApp.saveLog(getTourName()+" 景区读取景点失败，下载景点文件 ："
						,"fenceDataRefresh.log");

			}
		}

		return spotList;
	}
	public void setSpotList(List<SpotPlace> spotList) {
		this.spotList = spotList;
	}
	//不规则边界范围类别
	public void setIrregular_range(int irregular_range) {
		MyApp.saveLog("Scene setIrregular_range()："+irregular_range, "LogPT.txt");
		// The value 1 makes inScene also test the strips from readRectList after the bounding box.
		this.irregular_range = irregular_range;
	}

	public int getIrregular_range() {
		return irregular_range;
	}

	//景区边框范围扩展
	public void setExtended(int extended) {
		MyApp.saveLog("Scene setExtended()："+extended, "LogPT.txt");
		// readRectList adds this many metres to each spot's radius when it widens a strip's
		// latitude band.
		this.extended = extended;
	}

	public int getExtended() {
		return extended;
	}

	@Override
	public double getMinLat() {
		return minLat;
	}
	/**
	 * Setting a bound leaves the values already derived from the bounds cached: the centre,
	 * corners, rectangle, strips, density, range and width.
	 */
	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}
	@Override
	public double getMinLng() {
		return minLng;
	}
	public void setMinLng(double minLng) {
		this.minLng = minLng;
	}
	@Override
	public double getMaxLat() {
		return maxLat;
	}
	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}
	@Override
	public double getMaxLng() {
		return maxLng;
	}
	public void setMaxLng(double maxLng) {
		this.maxLng = maxLng;
	}
	public GeoCoordinate getMinCoord() {
		// Converted once and cached; cleared only by resetMoveLatLng.
		if(minCoord==null)
			minCoord = GeoCoordinate.autoConvertCoord(minLat, minLng);
		return minCoord;
	}

	public GeoCoordinate getMaxCoord() {
		if(maxCoord==null)
			maxCoord = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		return maxCoord;
	}
	public void initSpotData(){
		// Only forces the lazy spot load.
		getSpotList();
	}
	/**
	 * Grows the bounds on each side by dExtend pixels' worth of degrees, using the degrees per
	 * pixel of rect. A 0.01° latitude span over a 500 px tall rect with dExtend 50 gives dExt =
	 * 0.01/500*50 = 0.001°, so minLat drops and maxLat rises by 0.001.
	 */
	private void resetArea(Rect rect, double dExtend) {
		if (dExtend <= 0)
			return;

		// An empty rect would otherwise mean dividing by zero.
		if (rect.width() <= 0 || rect.height() <= 0)
			return;

		double dExt;
		dExt = Math.abs(maxLat - minLat) / rect.height() * dExtend;
		minLat -= dExt;
		maxLat += dExt;

		dExt = Math.abs(maxLng - minLng) / rect.width() * dExtend;
		minLng -= dExt;
		maxLng += dExt;
	}
	
	@Override
	public float getMaxZoom() {
		return maxZoom;
	}
	public void setMaxZoom(float maxZoom) {
		// Unlike resetMaxZoom, this does not update the minimum zooms of sub-scenes and spots.
		this.maxZoom = maxZoom;
	}
	@Override
	public float getMinZoom() {
		return minZoom;
	}
	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	public String getThumbIconPath(){
		// When the thumbnail is missing a download starts, but the path is still returned, so the
		// file may not exist yet.
		String path = DefinitionAdv.getThumbPath() + scene_thumb ;
		if(!new File(path).exists())
			ImageDownloadRunnable.startTask(getTourId(), scene_thumb,path,2);
		return  path ;
	}
	public String getSmIconPath(){
		String path = DefinitionAdv.getSmPath() + scene_thumb ;
		return  path ;
	}
	public String getSceneMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id)+scene_thumb+"_"+scene_id ;
	}
	public String getSceneSelectMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id)+scene_thumb+"_"+scene_id+"_s" ;
	}
	public String getMarkerIconPath() {
		String path = "";
		String md5  = getThumbName();
		// A thumb name that is not 32 characters long means there is no generated marker, so the
		// default scene icon is used.
		if(md5.length() != 32){
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		}else{
			path = DefinitionAdv.getScenePath(scene_id)+scene_thumb+"_"+scene_id ;
			//图片不存在时非阻塞生成，先返回默认图标
			File file = new File(path) ;
			if(!file.exists()){
				// Starts marker generation (mode 0, while the select icon uses 1) and returns the
				// default icon until the file exists.
				TourDataTool.checkMarkerImage(this, 0
						, path,spotNum);
				path = DefinitionAdv.getSpotCoodDefPath("scene") ;
			}
		}
		return path ;
	}
	@Override
	public int getTourId() {
		// Scene 25 gives tour id 100025; getId returns the plain scene_id.
		return 100000 + scene_id ;
	}
	@Override
	public String getTourName() {
		return getScene_name();
	}
	@Override
	public String getTourNameEn() {
		return getScene_name_en();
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
	public String getThumbPath() {
		return getThumbIconPath();
	}
	@Override
	public double getTourScore() {
		return getScene_scroe();
	}
	@Override
	public int getTourType() {
		// The value 2 is also set as the parent type of loaded spots and markers, and
		// getNearbyObjects checks for it before casting a sub-scene to SceneObject.
		return 2;
	}
	@Override
	public boolean isAudio() {
		Log.e("testclick","-------------> getAudioPath()="+(getAudioPath()));
		Log.e("testclick","-------------> getAudioPath_Scene()="+(getAudioPath_Scene()));
		// True when either the s_ or the s2_ audio file exists locally.
		return new File(getAudioPath()).exists()||new File(getAudioPath_Scene()).exists();
	}
	@Override
	public String getAudioPath() {
		// Prefers the s_ file. If it is missing, getAudioPath_Scene tries s2_ and then s_ again,
		// and returns an empty string when neither exists.
		String path = getAudioPath_only();
		Log.e("test","景区真人播报："+path );
		File f = new File(path) ;
		if( !f.exists()){
			path = getAudioPath_Scene() ;
		}
		return path;
	}
	@Override
	public String getAudioPath_only() {
		String path = DefinitionAdv.getAudioPath()+"s_"+scene_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO ;
		Log.e("test","景区真人播报："+path );
		return path;
	}
	public String getAudioMd5() {
		// Prefers audio_md5, then scene_audio_md5, each only when it is 32 characters long;
		// otherwise returns an empty string.
		return audio_md5.length() == 32?audio_md5: (scene_audio_md5.length()==32?scene_audio_md5:"") ;
	}
	public String getAudioPath_Scene() {
		// Checks s2_ first, the reverse of the order in getAudioPath.
		String path = DefinitionAdv.getAudioPath()+"s2_"+scene_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO ;
		Log.e("test","景区真人播报："+path );
		File f = new File(path) ;
		if( !f.exists()){
			path = DefinitionAdv.getAudioPath()+"s_"+scene_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO ;
			f = new File(path) ;
			if(!f.exists())
				path = "";
		}
		return path;
	}
	public String getAudioPath_Scene_only() {
		String path = DefinitionAdv.getAudioPath()+"s2_"+scene_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO ;
		return path;
	}
	@Override
	public String getTtsBrief() {
		// Yields city_tts when it is over 10 characters, else scene_tts, else scene_note.
		return getCity_tts();
	}
	@Override
	public int getTourDataType() {
		return getScene_type();
	}

	//景区路径,储存景区路径规划
	public List<Route> getRouteList() {
		return routeList;
	}
	public void setRouteList(List<Route> routeList) {
		this.routeList = routeList;
	}
	
	
	//查询景区/子景区包含的路径名字并返回
	public Route searchRouteForKey(String key) {
		// Depth-first: each cached sub-scene is searched fully before this scene's own routes. The
		// name match ignores case, and the result is null when nothing matches.
		Route route = null ;
		//先在子景区中查找
		for(int i = 0 ; i < subObjectList.size() ; i++){
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,subObjectList.get(i).getTourId()) ;
			if(td!=null&&td instanceof SceneObject){
				SceneObject so = (SceneObject) td ;
			route = so.searchRouteForKey(key) ;
				if(route !=null)
				return route ;
			}
		}
		//没搜到在自己景区的路径中查找
		List<Route> routeList = getRouteList();
		for(int s = 0 ; s < routeList.size() ; s++){
			//路径是否一致
			if(routeList.get(s).getName().equalsIgnoreCase(key)){
				return routeList.get(s);
			}
		}
		return route ;
	}
	


	
	//获取景区/子景区包含的所有路径
	public List<Route> getALLRouteList(float zoom,GeoCoordinate minCoord,GeoCoordinate maxCoord) {
		// Here minCoord and maxCoord are the corners of the visible area and shadow the fields. A
		// sub-scene counts only when it is cached and the zoom is at least its maxZoom.
		List<Route> list = new ArrayList<Route>() ;
		for(int i = 0 ; i < subObjectList.size() ;i++){
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,subObjectList.get(i).getTourId()) ;
			if(td!=null&&td instanceof SceneObject){
				SceneObject so = (SceneObject) td ;
				// Below a sub-scene's maxZoom its routes, and those of its own sub-scenes, are
				// skipped entirely.
				if(zoom >= so.getMaxZoom()){
					// 查看子景区是否在需要查找的范围中
					boolean isSceneArea = false ;
					Rectangle rect = new Rectangle(minCoord.getLatitude(),minCoord.getLongitude(),maxCoord.getLatitude(),maxCoord.getLongitude());
					//在矩形范围
					if(Rectangle.InRectangle(rect, new GeoCoordinate(so.latitude,so.longitude))){
						isSceneArea = true ;
					}
					//判断是否在由中心点radius的圆形中
					if(!isSceneArea){
						// Measures only from the sub-scene's centre to the view's min corner,
						// against the sub-scene's radius taken from its bounds.
						double dist = LocalLocationService.compDist(so.getLatitude(),so.getLongitude(),minCoord.getLatitude(),minCoord.getLongitude()) ;
						if(dist<so.getRadius())
						isSceneArea = true;
					}
					
					if(!isSceneArea){
						// Only longitudes take part. p.y is the view's min longitude times coordScale
						// and len1 is the view's longitude width. p2 and len2 give the same values
						// for the sub-scene's bounds.
						Point p1 = new Point((int)(minCoord.getLatitude()*coordScale),(int)(minCoord.getLongitude()*coordScale)) ;
						int m = (int)(maxCoord.getLongitude()*coordScale) ;
						int len1 = Math.abs(m - p1.y) ;
						GeoCoordinate gc = so.getMinCoord() ;
						 Point p2 = new Point((int)(gc.getLatitude()*coordScale),(int)(gc.getLongitude()*coordScale)) ;
						int len2 = Math.abs((int)(so.getMaxCoord().getLongitude()*coordScale)- p2.y) ;
						if(Algorithm.checkIsCross(p1, len1,p2, len2) ){
							isSceneArea = true;
						}
					}
					
					// 在范围中,由子景区获取路径
					if(isSceneArea){
						// Recurses with the same zoom and view, so nested sub-scenes are tested
						// the same way.
						list.addAll(so.getALLRouteList(zoom,minCoord,maxCoord)) ;
					}
				}
			}
		}
		for (int i = 0; i < routeList.size(); i++) {
			// Strictly greater, so a route whose min zoom equals the current zoom is left out.
			if(zoom>routeList.get(i).getMinZoom()){
					list.add(routeList.get(i));
			}
		}
		return list;
	}

	/**
	 * Average spot spacing is the square root of area per spot. A 2000 m by 1000 m area with
	 * spotNum 50 gives 40000 m² per spot and 200 m spacing; spotNum 0 counts as 1. Results below 1
	 * are worked out again on every call.
	 */
	public int getScene_densitys() {
		if(scene_densitys<1){
			if(minLat!=999&&minLng!=999&&maxLat!=999&&maxLng!=999){
				double dist = LocalLocationService.compDist(minLat, minLng, maxLat, minLng) ;
				double dist2 = LocalLocationService.compDist(minLat, minLng, minLat, maxLng) ;
				long sum = (long) (dist*dist2/Math.max(spotNum,1));
				scene_densitys =(int) Math.sqrt(sum);
			}else
				scene_densitys = 0 ;
		}
		return scene_densitys;
	}
	public void setScene_densitys(int scene_densitys) {
		this.scene_densitys = scene_densitys;
	}
	
	//自动更新景点坐标范围
	public long getLastUpdateLatlngTimer() {
		return lastUpdateLatlngTimer;
	}
	public void setLastUpdateLatlngTimer(long lastUpdateLatlngTimer) {
		this.lastUpdateLatlngTimer = lastUpdateLatlngTimer;
	}
	public boolean isUpdateLatLngTimer(){
		// lastUpdateLatlngTimer starts at 0, so the first check is true. The caller must call
		// setLastUpdateLatlngTimer to restart the two minutes.
		return System.currentTimeMillis()-lastUpdateLatlngTimer>UpdateLatLngTimer ;
	}





	public  boolean  inScene(GeoCoordinate coord) {
		if(coord != null) {
			// All four bounds must be set; a ±999 in any of them means the scene never reports
			// containing a point.
			if(Math.abs(minLat)!=999&&Math.abs(minLng)!=999
				&&Math.abs(maxLat)!=999&&Math.abs(maxLng)!=999	) {
				Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);

				MyApp.appendLogContext((scene_name +" inScene " + minLat + "  " + minLng + "  " + maxLat
						+ " " + maxLng + " coord " + coord.getLatitude() + "  " + coord.getLongitude()));
				if (Rectangle.InRectangle(rect, coord)) {
					//简单的矩形判断
					MyApp.saveLog("在大景区范围：<"+scene_name+"> 范围内。","LogPT.txt");
					// Most scenes stop at the bounding box. Irregular scenes (irregular_range 1,
					// or a tour name containing one fixed scene name) must also fall inside one of
					// the strips.
					if(irregular_range != 1 && !getTourName().contains("龙腾苑六区")){
						return true;
					}else{//不规则的区域,按分块矩形判断
						// With no strips (no spots yet, or zero width) the loop finds nothing and
						// the point counts as outside.
						List<Rectangle> listRect = readRectList();
						int iSize = listRect.size() ;
						MyApp.saveLog("进入小景区范围检查："+iSize+" "+coord.getLatitude()+" "+coord.getLongitude(),"LogPT.txt");
						for(int i = 0 ; i < iSize ; i++){
							Rectangle rect1 = listRect.get(i) ;
							if(Rectangle.InRectangle(rect1,coord)){
								MyApp.saveLog("在景区：<"+scene_name+"> 范围内。 第"+i+" section","LogPT.txt");
								return true ;
							}
						}
						MyApp.saveLog("进入小景区范围检查：没有一个是里面的","LogPT.txt");
					}

				}
			}
		}

		return false;
	}
	public  boolean  inScene_extend(GeoCoordinate coord,double pct) {
		if(coord != null) {
			if(Math.abs(minLat)!=999&&Math.abs(minLng)!=999
					&&Math.abs(maxLat)!=999&&Math.abs(maxLng)!=999	) {
				// pct is a percentage of each span added on every side. pct 10 with a 0.02°
				// latitude span adds 0.002° below minLat and above maxLat.
				double deltaLat = pct/100*Math.abs(maxLat -minLat);
				double deltaLng = pct/100*Math.abs(maxLng -minLng);
				Rectangle rect = new Rectangle(minLat-deltaLat, minLng-deltaLng, maxLat+deltaLat, maxLng+deltaLng);
				MyApp.appendLogContext(("inScene_extend="+ scene_name +" inScene " + minLat + "  " + minLng + "  " + maxLat
						+ " " + maxLng + " coord " + coord.getLatitude() + "  " + coord.getLongitude()));
				if (Rectangle.InRectangle(rect, coord)) {
					//简单的矩形判断
					return true;
				}
			}
		}
		
		return false;
	}
	/**
	 * 获取不规则分块数据
	 * @return 按经度分块的矩形范围列表
     */
	private List<Rectangle> readRectList(){
		// Strips are built once spots are loaded and then reused. resetMoveLatLng clears them; other
		// later changes to the bounds or spots do not rebuild them.
		if(listRect.size() > 0){
			return listRect ;
		}
		// Bounds from 116.0 to 116.1 give delta 0.01, so strip 3 starts at 116.03.
		double delta = (maxLng - minLng) / iRectCounter ;
		if(delta == 0){
			return listRect ;
		}
		List<CoordObject> listCoord = new ArrayList<CoordObject>() ;
		// -9999 marks a strip latitude as not yet set; the checks below treat anything under -9990
		// as unset.
		double lat = -9999 ;
		//构造和分块数量相同的矩形范围数据
		for (int i = 0; i < iRectCounter; i++) {
			double lng = minLng + i * delta;
			GeoCoordinate minCoord = new GeoCoordinate();
			minCoord.setLatitude(lat);
			minCoord.setLongitude(lng);

			GeoCoordinate maxCoord = new GeoCoordinate();
			maxCoord.setLatitude(lat);
			// Each strip is 1.01 strips wide, so neighbouring strips overlap by 1% and a point on
			// a boundary is inside at least one of them.
			maxCoord.setLongitude(lng + 1.01 * delta);
			CoordObject cobj = new CoordObject() ;
			cobj.geoCoordMin = minCoord ;
			cobj.geoCoordMax = maxCoord ;
			listCoord.add(cobj) ;
		}

		//根据景点半径和扩展范围，重置分块的纬度范围
		double latPerMeter = getLatPerMeter(minLat, minLng, maxLat, maxLng);
		MyApp.saveLog(" latPerMeter="+latPerMeter+" extended="+extended,"scene.log");
		//遍历所有景点,放到对应分块里
		List<SpotPlace> listSpot = getAllSpotList() ;
		// Without spots (the spot file may still be downloading) nothing is cached, as above.
		if(listSpot.size() < 1){
			return listRect ;
		}
		for(int j = 0 ; j < listSpot.size() ; j++){
			SpotPlace spot = listSpot.get(j) ;
			// With the bounds above, a spot at longitude 116.035 lands in strip 0.035/0.01 = 3. A
			// spot exactly on maxLng gives 10 and is skipped by the range check.
			int i = (int)((spot.getLon() - minLng) / delta) ;//判断这个点在哪个分块
			MyApp.saveLog(" j="+j+" spot.getTourName()="+spot.getTourName()+" index="+i+" spot.getRadius()="+spot.getRadius(),"scene.log");
			if(i<0||i>=iRectCounter)
				continue ;
			// The band is the spot's latitude plus or minus its radius plus extended, converted
			// from metres to degrees.
			double minLatTmp = spot.getLat() -(spot.getRadius()+extended) * latPerMeter;
			double maxLatTmp = spot.getLat() + (spot.getRadius()+extended) * latPerMeter;
			GeoCoordinate coordMin = listCoord.get(i).geoCoordMin;//获取当前经度对应的小范围坐标
			GeoCoordinate coordMax = listCoord.get(i).geoCoordMax;

			MyApp.saveLog(" j="+j+" minLatTmp="+minLatTmp+" coordMin.getLatitude()="+coordMin.getLatitude()+" maxLatTmp="+maxLatTmp+" coordMax.getLatitude()="+coordMax.getLatitude(),"scene.log");
			//统计每个分块范围内包含景点的个数
			listCoord.get(i).iSpotCount++ ;
			// Widens the strip's band to cover this spot. The -9990 test is what catches the first
			// spot, because -9999 is never greater than the band's lower edge.
			if(listCoord.get(i).geoCoordMin.getLatitude() > minLatTmp
					||listCoord.get(i).geoCoordMin.getLatitude()<-9990){
				listCoord.get(i).geoCoordMin.setLatitude(minLatTmp);
				MyApp.saveLog(" index="+i+" minLatTmp="+minLatTmp,"scene.log");
			}


			if(listCoord.get(i).geoCoordMax.getLatitude() < maxLatTmp
					||listCoord.get(i).geoCoordMax.getLatitude()<-9990){
				listCoord.get(i).geoCoordMax.setLatitude(maxLatTmp);
				MyApp.saveLog(" index="+i+" maxLatTmp="+maxLatTmp,"scene.log");
			}
		}


		//景点不足的分块，把范围设置和前一个分块一样
		double distanceX,distanceY ;
		int iFirstNonEmpty = -1 ;
		GeoCoordinate[] coordArrayNonEmpty = null ;
		for (int i = 0; i < iRectCounter; i++) {
			GeoCoordinate[] coordArray = new GeoCoordinate[2] ;
			coordArray[0] = listCoord.get(i).geoCoordMin ;
			coordArray[1] = listCoord.get(i).geoCoordMax ;
			double minLat = coordArray[0].getLatitude() ;
			double minLng = coordArray[0].getLongitude() ;
			double maxLat = coordArray[1].getLatitude() ;
			double maxLng = coordArray[1].getLongitude() ;
			distanceX = LocalLocationService.compDist(minLat,minLng,minLat,maxLng);
			distanceY = LocalLocationService.compDist(minLat,minLng,maxLat,minLng);

			// A strip with two or more spots keeps its band, and the first such strip is
			// remembered.
			if(listCoord.get(i).iSpotCount >= 2){
				if(iFirstNonEmpty == -1){
					iFirstNonEmpty = i ;
					coordArrayNonEmpty = coordArray ;
				}
			}else{
				// Thin strips before the first full strip are left for the pass after this loop.
				if(iFirstNonEmpty==-1)
					continue ;
				// A thin strip after the first full one copies the previous strip's band, which
				// may itself be a copy, so a run of thin strips shares the last full band. A strip
				// with a single spot loses its own band too.
				int iLast = i-1 ;
				if(iLast<0||iLast>=iRectCounter)
					continue ;

				//把上一个范围的纬度数据，赋予当前
				GeoCoordinate[] coordArrayLast = new GeoCoordinate[2] ;
				coordArrayLast[0] = listCoord.get(i-1).geoCoordMin ;
				coordArrayLast[1] = listCoord.get(i-1).geoCoordMax ;

				listCoord.get(i).geoCoordMin.setLatitude(coordArrayLast[0].getLatitude());
				listCoord.get(i).geoCoordMax.setLatitude(coordArrayLast[1].getLatitude());
			}
			MyApp.saveLog(i+" distanceX="+distanceX+" distanceY="+distanceY,"scene.log");
		}

		MyApp.saveLog(" iFirstNonEmpty="+iFirstNonEmpty,"scene.log");
		// Fills the leading thin strips with the first full strip's band. If no strip has two
		// spots, every strip keeps its own band and empty strips keep the -9999 latitudes.
		if(iFirstNonEmpty>=0){
			//处理最前面几个没有数据的情况
			for(int i = 0 ; i < iFirstNonEmpty ; i++){
				listCoord.get(i).geoCoordMin.setLatitude(coordArrayNonEmpty[0].getLatitude());
				listCoord.get(i).geoCoordMax.setLatitude(coordArrayNonEmpty[1].getLatitude());
			}
		}




		for (int i = 0; i < iRectCounter; i++) {
			GeoCoordinate[] coordArray = new GeoCoordinate[2] ;
			coordArray[0] = listCoord.get(i).geoCoordMin ;
			coordArray[1] = listCoord.get(i).geoCoordMax ;
			double minLat = coordArray[0].getLatitude() ;
			double minLng = coordArray[0].getLongitude() ;
			double maxLat = coordArray[1].getLatitude() ;
			double maxLng = coordArray[1].getLongitude() ;
			distanceX = LocalLocationService.compDist(minLat,minLng,minLat,maxLng);
			distanceY = LocalLocationService.compDist(minLat,minLng,maxLat,minLng);
			MyApp.saveLog(i + " min geo="+minLat +"," + minLng+" max geo="
							+maxLat+","+maxLng+" distanceX="+distanceX+" distanceY="+distanceY
					,"scene.log");

			// The strips are cached in listRect, so the next call returns them directly.
			Rectangle rect = new Rectangle(minLat,minLng,maxLat,maxLng) ;
			listRect.add(rect) ;
		}
		return listRect ;
	}

	/**
	 * 计算每米对应的纬度差
	 */
	private double getLatPerMeter(double startlat, double startlng, double endlat, double endlng){
		// If compDist gives 1110 m for a 0.01° latitude span, this is about 0.000009° per metre.
		double distance = LocalLocationService.compDist(startlat,startlng,endlat,startlng);
		return (endlat - startlat) / distance ;
	}
	private double getLngPerMeter(double startlat, double startlng, double endlat, double endlng){
		// Same ratio for longitude, measured along the south edge.
		double distance = LocalLocationService.compDist(startlat,startlng,startlat,endlng);
		return (endlng - startlng) / distance ;
	}
	/**
	 * Working record for one strip while readRectList builds it: its two corners and how many
	 * spots fell into it.
	 */
	public class CoordObject{
		public GeoCoordinate geoCoordMin = new GeoCoordinate() ;
		public GeoCoordinate geoCoordMax = new GeoCoordinate() ;
		public int iSpotCount = 0 ;
	}

	@Override
	public int getToSelfDistance() {
		GeoCoordinate coord = GlobalParam.getInstance().getLocationRough() ;
		return getToSelfDistance(coord.getLatitude(),coord.getLongitude()) ;
	}
	 @Override
	public int getToSelfDistance(double lat ,double lng) {
		 // A coordinate within 0.01 of zero on either axis is taken as having no fix and gives -1;
		 // the previous toSelfDist stays as it was.
		 if(Math.abs(lat)<=0.01||Math.abs(lng)<=0.01){

			 return -1 ;
		 }else if(latitude !=999&&longitude != 999){
			 // Uses the set centre when both raw fields are set; otherwise the centre of the
			 // bounds is used.
			 toSelfDist = (int) LocalLocationService.compDist(lat,lng,getLatitude(),getLongitude());
		 }	else{
			 toSelfDist = (int) LocalLocationService.compDist(lat,lng,(minLat+maxLat)/2,(minLng+maxLng)/2);
		 }
		lastCompDistTimer = System.currentTimeMillis() ;
		
		return toSelfDist;
	}
	@Override
	public double getTourRadius() {
		// When no radius above 0 was set, it is computed once as half the diagonal of the bounds
		// and stored.
		if(radius<1)
			radius = (int) (LocalLocationService.compDist(minLat, minLng, maxLat, maxLng)/2) ;
		return radius;
	}
	@Override
	public void setTourRadius(double radius) {
		// Truncated to whole metres.
		this.radius = (int) radius;
	}
	@Override
	public String getLabelPath() {
		String path = DefinitionAdv.getSceneMapTextIconPath() + getScene_id() ;
		// When the label image is missing, a creation task starts and an empty path is returned,
		// so callers must handle "". isaudio is true when either audio flag or the play flag is
		// set.
		if(!new File(path).exists()){
			boolean isaudio = getCity_audio() == 1 || getScene_audio() == 1 || isPlay();
			CreateMarkerLableRunnable.startTask(getTourId(), getTourName(), path,isaudio) ;
			path = "";
		}
		return path;
	}

	@Override
	public String getThumbName() {
		return scene_thumb;
	}
	//获得课程
	public List<ITourData> getSceneTourData() {  
		List<ITourData> list = new ArrayList<ITourData>();
		List<SpotPlace> tmpList = getSpotList() ;
		// Includes playable spots of type below 100, or of type below 300 with a score of exactly
		// 100. A type 150 spot with score 100 is included; with score 99 it is not.
		for(int s = 0 ; s  < tmpList.size(); s ++){
			//查找可播放的课程/专题
			if( tmpList.get(s).getIs_play()== 1&&(tmpList.get(s).getType()<100||tmpList.get(s).getType()<300&&tmpList.get(s).getScore()==100)){
				list.add(tmpList.get(s));
			}
		}
		return list;
	}
	
	//获得景点类型列表
	public List<SpotTypeClass> getSpotTypeList(){
		return spotTypeList;
	}
	public void setSpotTypeList(List<SpotTypeClass> spotTypeList){
		this.spotTypeList=spotTypeList;
	}
	public List<ITourData> getGoodTourData(int num) {
		List<ITourData> list = new ArrayList<ITourData>();
		return list;
	}




	public int getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}
	public ExploreObject getExploreObject(){
		// Built only when there are explore spots; otherwise it stays null and the check is
		// repeated on the next call.
		if(sceneExploreObject==null){
			List<SpotPlace> list = getExploreSpotList() ;
			if(list.size()>0){
				sceneExploreObject = new ExploreObject() ;
				sceneExploreObject.setTarget_id(scene_id);
				sceneExploreObject.setObject_type_id(2);
				// The list passed is exploreSpotList itself.
				sceneExploreObject.setExploreSpotList(list);
			}
		}
		return sceneExploreObject ;
	}

	public List<AlikeMarkerObject> getAlikeMarkerList() {
		// setAlikeMarkerList can store null, so this restores an empty list.
		if(alikeMarkerList == null){
			alikeMarkerList = new ArrayList<>() ;
		}
		return alikeMarkerList;
	}
	

	public void setAlikeMarkerList(List<AlikeMarkerObject> alikeMarkerList) {
		this.alikeMarkerList = alikeMarkerList;
	}

	//获取景区相同景点,相同景点在读取景点列表时加载
	public List<AlikeMarkerObject> getSceneAlikeMarkerList() {
		// Alike markers are read as part of the spot load, so the load is triggered while both
		// lists are empty.
		if(spotList.size()<1&&alikeMarkerList.size()<1)
			getSpotList();
		return alikeMarkerList;
	}
	//按当前偏移量平移景区、景点、相同点和探索点的坐标
	public void resetMoveLatLng() {
		// The offsets are added, not assigned, so each call moves everything again.
		double moveLat = MyApp.moveLat ;
		double moveLng = MyApp.moveLng ;
		minLat += moveLat ;
		minLng += moveLng ;
		maxLat += moveLat ;
		maxLng += moveLng ;
		// A latitude or longitude still at the 999 default stays unset, and follows the bounds.
		if(latitude != 999)
			latitude += moveLat ;
		if(longitude != 999)
			longitude += moveLng ;
		// The cached conversions and strips are rebuilt from the shifted values on next use.
		mGeoCoordinate = minCoord = maxCoord = null ;
		listRect.clear();
		// Alike markers that getSpotList loads here already carry the offset.
		boolean alikeMoved = spotList.size()<1&&alikeMarkerList.size()<1 ;
		if(alikeMoved)
			getSpotList();
		// Spots are not shifted while they load, so both newly loaded and earlier spots get the
		// offset here.
		for(int i = 0 ; i < spotList.size() ; i++){
			spotList.get(i).setLat(spotList.get(i).getLat()+moveLat);
			spotList.get(i).setLon(spotList.get(i).getLon()+moveLng);
		}
		for(int i = 0 ; !alikeMoved && i < alikeMarkerList.size() ; i++){
			alikeMarkerList.get(i).setLatitude(alikeMarkerList.get(i).getLatitude()+moveLat);
			alikeMarkerList.get(i).setLongitude(alikeMarkerList.get(i).getLongitude()+moveLng);
		}
		if(sceneExploreObject!=null){
			List<SpotPlace> list = sceneExploreObject.getExploreSpotList() ;
			for(int i = 0 ; i < list.size() ; i++){
				list.get(i).setLat(list.get(i).getLat()+moveLat);
				list.get(i).setLon(list.get(i).getLon()+moveLng);
			}
		}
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
	public GeoCoordinate getGeoCoordinate() {
		// Built once from the tour coordinates and tagged with this scene; the coordinate setters
		// and resetMoveLatLng clear it.
		if(mGeoCoordinate == null){
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng()) ;
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate ;
	}
	@Override
	public String getSelectIconPath() {
		String path = "";
		String md5  = getThumbName();
		// Same flow as getMarkerIconPath, but for the selected marker and with mode 1.
		if(md5.length() != 32){
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		}else{
			path = getSceneSelectMarkerPath() ;
			//图片不存在时非阻塞生成，先返回默认图标
			if(!new File(path).exists()){
				TourDataTool.checkMarkerImage(this, 1, path,spotNum);
				path = DefinitionAdv.getSpotCoodDefPath("scene_select") ;
			}
		}
		return path ;
	}
	public Rectangle getRectangle(){
		// Built once; neither the bound setters nor resetMoveLatLng clear it.
		if(rect == null){
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord( minLat, minLng);
			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat,maxLng);
			rect = new Rectangle(coord1.getLatitude(),coord1.getLongitude(),coord2.getLatitude(),coord2.getLongitude()) ;
		}
		return rect ;
	}

	public String getCity_tts() {
		return city_tts.length()>10?city_tts:(scene_tts.length()>10?scene_tts:scene_note);
	}

	public void setCity_tts(String city_tts) {
		this.city_tts =city_tts.trim();
	}

	public int getCity_audio() {
		return city_audio;
	}

	public void setCity_audio(int city_audio) {
		this.city_audio = city_audio;
	}

	public int getIs_play() {
		return is_play;
	}
	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}
	@Override
	public boolean isPlay() {
		return is_play==1;
	}
	@Override
	public boolean isTrueAudio() {
		// A scene flagged with audio but lacking a local audio file counts, and so does any loaded
		// spot that reports true. spotList is read directly, so no load is triggered.
		if(scene_audio==1&&!isAudio())
			return true;
		for(int i = 0 ; i < spotList.size() ;i++)
		{
			if(spotList.get(i).isTrueAudio())
				return true;
		}
		return false;
	}

	public String getScene_name_en() {
		return scene_name_en;
	}

	public void setScene_name_en(String scene_name_en) {
		this.scene_name_en = scene_name_en;
	}



	/**
	 * 加载景区封装成景点的导览内容
	 */
	@Override
	public void loadGuideList(){
		// Loads only while the list is empty, so an empty result is retried on the next call.
		if(guideList.size()<1){
			List<GuideObject> list = DataLoad.loadGuide(scene_id,2, DataDownTool.data_type_scene_guide);
			if(list.size()>0)
				guideList.addAll(list);
		}
	}
	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}
	@Override
	public String getDesc() {
		return desc;
	}

	

	public int getObjectRange() {
		// Corner-to-centre distance, computed once; -1 marks it as unset.
		if(fenceValue==-1)
			fenceValue = (int) LocalLocationService.compDist(minLat, minLng, (minLat+maxLat)/2, (minLng+maxLng)/2) ;
		return fenceValue;
	}
	public double getTourDataDistanceX() {
		// East-west width at the centre latitude, truncated to whole metres and cached.
		if(distanceValue==-1)
			distanceValue = (int) LocalLocationService.compDist((minLat+maxLat)/2, minLng, (minLat+maxLat)/2, maxLng) ;
		return distanceValue;
	}
	

	@Override
	public String getIconPath(){
		return getMarkerIconPath() ;
	}
	@Override
	public int getId() {
		return scene_id ;
	}

	//在景区范围内时获取围栏范围内的景点，并加入子景区的结果和本景区
	public List<ITourData> getNearbyObjectList(int fenceRange) {
		List<ITourData> array = new ArrayList<ITourData>();
		GeoCoordinate  coord = GlobalParam.getInstance().getLastLocation() ;
		// Uses the last location. A null location, or one outside inScene, skips this scene's own
		// spots but still checks the sub-scenes.
		if(coord!=null&&inScene(coord)) {
			MyApp.saveLog(" 在景区范围内： "+getTourName()+" getNearbyObjectList... "
					,"fenceDataRefresh.log");
			List<SpotPlace> spList = getAllSpotList() ;
			for (int i = 0; i < spList.size(); i++) {
				SpotPlace sp = spList.get(i) ;
				// Distance to the spot's edge: a spot 150 m away with a 100 m radius gives 50,
				// which is inside a fenceRange of 60.
				double dist = sp.getToSelfDistance()-sp.getTourRadius();//实际范围在圆形半径范围内
				if(dist<=fenceRange){
					array.add(sp) ;
				}else{
					MyApp.saveLog(" 景区的景点被排除： "+sp.getTourName()+" getNearbyObjectList... "+dist
							,"fenceDataRefresh.log");
				}
			}
		}else{
			MyApp.saveLog(" 跳过，不在景区范围内： "+getTourName()+" getNearbyObjectList... "
					+(coord != null ? coord.getLatitude()+" lng "+coord.getLongitude() : "null")
					,"fenceDataRefresh.log");
		}
		//查询子景区实际范围内景点列表
		for(int i = 0 ; i < subObjectList.size() ;i++) {
			if(TourDataTool.isTourDataFenceRange(subObjectList.get(i),fenceRange)) {
				array.addAll(subObjectList.get(i).getNearbyObjectList(fenceRange));
			}
		}
		// The scene itself is always appended last, even when no spot matched.
		array.add(this) ;
		MyApp.saveLog(" 景区： "+getTourName()+" getNearbyObjectList... "+array.size()
				,"fenceDataRefresh.log");
		return array ;
	}

	//获取当前位置附近的景点和子景区,位置未准备好时返回空列表
	public List<ITourData> getNearbyObjects(int iMaxDist) {
		Log.e("FenceTools","------>getNearbyObjects ：  "+getTourName()) ;
		List<ITourData> listSpotNearBy = new ArrayList<ITourData>() ;
		MyApp.saveLog("------>getNearbyObjects ：  "+getTourName(),"FenceTool.log");
		GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough() ;
		// A coordinate within 0.01 of zero on either axis counts as no fix, and an empty list is
		// returned.
		if(Math.abs(geoCoord.getLatitude())>=0.01&&Math.abs(geoCoord.getLongitude())>=0.01){
			double lat1 = geoCoord.getLatitude() ;
			double lng1 = geoCoord.getLongitude() ;
			List<SpotPlace> spotlist = getSpotList() ;
			int iSize = spotlist.size() ;
			MyApp.saveLog("getNearbyObjects spotlist size ="+iSize,"FenceTool.log");
			Log.e("FenceTools","getNearbyObjects spotlist size ="+iSize) ;
			for(int i = 0 ; i < iSize ; i++){
				// Only spots of type 1 to 99 are considered, as in getAllSpotList.
				if(spotlist.get(i).getType()>0&&spotlist.get(i).getType()<100){
					double dist = LocalLocationService.compDist(lat1,lng1,spotlist.get(i).getTourLat(),
							spotlist.get(i).getTourLng())-spotlist.get(i).getTourRadius() ;
					MyApp.saveLog("getNearbyObjects spotlist dist ="+dist+" "+spotlist.get(i).getTourId()
							+" name "+spotlist.get(i).getTourName(),"FenceTool.log");
					if(dist<=iMaxDist){
						Log.e("FenceTools","getNearbyObjects spotlist i ="+i+" "+spotlist.get(i).getTourId()+"  "
								+spotlist.get(i).getTourName()) ;
						listSpotNearBy.add(spotlist.get(i)) ;
					}
				}
			}
			iSize = subObjectList.size() ;
			Log.e("FenceTools","getNearbyObjects subObjectList size ="+iSize) ;
			for(int i = 0 ; i < iSize ; i++){
				SubObject subObj = subObjectList.get(i) ;
				// Sub-scenes use their radius field for the edge distance.
				double dist = LocalLocationService.compDist(lat1,lng1,subObj.getTourLat(),subObj.getTourLng())
						-subObj.radius ;
				if(dist<=iMaxDist){
					//子景区数据已加载时递归查询,否则下载数据
					if(DataLoad.startDataLoad(subObj.getId(),subObj.getTourType(),DataDownTool.data_type_all_zip)){
						if(subObj.getTourType()==2){
							SceneObject sceneObj = (SceneObject) TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,
									subObj.getTourId()) ;
							List<ITourData> subListSpotNearBy = sceneObj.getNearbyObjects(iMaxDist) ;
							listSpotNearBy.addAll(subListSpotNearBy) ;
						}
					}else{
						DataDownloadRunnable.startDownTask(subObj.getId(),subObj.getTourType(),
								DataDownTool.data_type_all_zip);
					}
					Log.e("FenceTools","getNearbyObjects subObjectList i ="+i+" "+subObj.getTourName()) ;
					MyApp.saveLog("getNearbyObjects subObjectList i ="+i+" "+subObj.getTourId()+"  "
							+subObj.getTourName(),"FenceTool.log");
					listSpotNearBy.add(subObj) ;
				}
			}
			Log.e("FenceTools","getNearbyObjects listSpotNearBy size = "+listSpotNearBy.size()) ;
			MyApp.saveLog("getNearbyObjects listSpotNearBy size = "+listSpotNearBy.size(),"FenceTool.log");
		}else{
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+listSpotNearBy.size(),"FenceTool.log");
		}
		return listSpotNearBy ;
	}
	//人工重新设置半径和经纬度范围
	public void resetRadiusAndLatlng() {
	}

	@Override
	public String getAudioUrl() {
		// Only a 32-character md5 yields a URL; otherwise the result is null.
		return audio_md5.length() == 32 ?
				NetWorkTools.getAudioUrl(audio_md5):null;
	}

	@Override
	public float getMapLevel() {
		return maplevel;
	}

	@Override
	public void setLatlng(double lat,double lng) {
		setLatitude(lat);
		setLongitude(lng);
		mGeoCoordinate = null ;
	}

	@Override
	public int getSpotNum() {
		return spotNum;
	}
	@Override
	public String getTourSpeaker(){
		return speaker ;
	}
	@Override
	public void setTourSpeaker(String speaker) {
		this.speaker  =speaker ;
	}

	public String getSceneAudioUrl() {
		// Prefers scene_audio_md5 and falls back to getAudioUrl, which may return null.
		return scene_audio_md5.length() == 32 ?
				NetWorkTools.getAudioUrl(scene_audio_md5):getAudioUrl();
	}

	public void resetMaxZoom(float zoom) {
		MyApp.saveLog("city resetMaxZoom "+zoom+" maxZoom "+maxZoom,"a_resetMaxZoom.log");

		// Only an actual change spreads the minimum zooms again.
		if(maxZoom != zoom){
			maxZoom = zoom ;
			changeSubMinzoom() ;
		}
	}
	/**
	 * Position thresholds for changeSubMinzoom; the last one is large enough to catch any index.
	 */
	int[] coutArray = {30,70,110,160,260,360,480,600,5000000} ;
	/**
	 * Zoom steps added to maxZoom, paired with coutArray by index.
	 */
	float[] stepArray = {0,0.5f,1,1.5f,2,2.5f,3,3.5f,4,4.5f} ;
	//按排列序号分段设置子景区和景点的最小显示级别
	public void changeSubMinzoom(){
		// Sub-scenes come first in their current order, then the loaded spotList, and the index in
		// this combined list picks the step. Index 100 is below 110, the third threshold, so it
		// gets step 1 and minZoom maxZoom+1.
		List<ITourData> sortList = new ArrayList<>() ;
		sortList.addAll(subObjectList) ;
		sortList.addAll(spotList) ;
		MyApp.saveLog(getTourName()+" 景区 changeSubMinzoom  ："+sortList.size(),"asub.log");
		for(int i = 0 ; i<sortList.size() ;i++){
			ITourData td = sortList.get(i) ;
			for(int j = 0 ; j < coutArray.length ; j ++){
				if( i < coutArray[j]){
					float step = stepArray[j] ;
					// Tour type 3 is cast to SpotPlace and its new zoom is stored in MapZoomCache
					// without saving. Sub-scenes instead pass the change on through
					// syncSubObjectMinZoom.
					if(td.getTourType() == 3 ){
						SpotPlace obj = (SpotPlace) td ;
						obj.minZoom = maxZoom+step ;
						MapZoomCache.getInstance().addZoomNoSave(td.getTourId(),td.getMinZoom()) ;
					}else  if(td  instanceof  SubObject){
						SubObject obj = (SubObject)td ;
						obj.minZoom = maxZoom+step ;
						obj.syncSubObjectMinZoom() ;
						MyApp.saveLog(obj.getTourName()+" 景区层级 ："+obj.minZoom+"  maxz "+obj.maxZoom, "asub.log");
					}
					// Stops at the first threshold above the index.
					break ;
				}	
			}

		}
	}
}
