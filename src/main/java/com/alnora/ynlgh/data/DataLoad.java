/*
 * Turns XML files from an object's data folder into tour objects: spots from spot.xml, guide names
 * from guide.xml, and a country, city or scene with its routes and sub-objects from data.xml.
 * startDataLoad caches what it reads in TourDataTool, so later calls and getCompleteTourDataForId
 * find it without reading again. Absent number attributes take fixed defaults: 999 for coordinates
 * and bounds, and -1 for ids, scores and radii. A missing or broken file reads as no elements.
 */
package com.alnora.ynlgh.data;

import com.alnora.ynlgh.happytour.utils.FileHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import static com.alnora.ynlgh.happytour.utils.FileHandler.attr;

/**
 * 读取数据目录中的 XML 文件（格式见 README）
 */
public class DataLoad {

    /**
     * spot.xml: &lt;spot id name lat lng type score is_play radius thumb audio/&gt;; a spot
     * without lat or lng keeps 999 there.
     */
    public static List<SpotPlace> loadSpotList(String path) {
        List<SpotPlace> list = new ArrayList<>();
        for (Element e : FileHandler.readElements(path, "spot")) {
            SpotPlace sp = readSub(e, new SpotPlace());
            // The number is cut to an int, so type="2.9" becomes 2.
            sp.setType((int) attr(e, "type", 0));
            sp.setIs_play((int) attr(e, "is_play", 0));
            list.add(sp);
        }
        return list;
    }

    /**
     * guide.xml in the object's data folder: &lt;guide name/&gt; entries; none without the file.
     */
    public static List<GuideObject> loadGuide(int id, int type, int dataType) {
        List<GuideObject> list = new ArrayList<>();
        // The folder path ends with "/", so the file name is appended directly.
        for (Element e : FileHandler.readElements(DataDownTool.getDataBasePath(id, type) + "guide.xml", "guide")) {
            GuideObject guide = new GuideObject();
            guide.name = e.getAttribute("name");
            list.add(guide);
        }
        return list;
    }

    /**
     * True when the complete object is cached, or is read now from data.xml in its data folder
     * and cached together with its sub-objects that are not cached yet.
     */
    public static boolean startDataLoad(int id, int type, int dataType) {
        // Type 2, id 5 looks for tour id 100005; a SubObject standing for it does not count, so
        // the read goes ahead and replaces it.
        if (TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(type, id)) != null)
            return true;
        // Only city (0), country (1) and scene (2) have a data.xml read here.
        if (type < 0 || type > 2)
            return false;
        List<Element> objects = FileHandler.readElements(DataDownTool.getDataBasePath(id, type) + "data.xml", "object");
        // If data.xml is missing, broken or has no object element, nothing is cached and the
        // caller gets false.
        if (objects.isEmpty())
            return false;
        // Only the first object element is read.
        Element e = objects.get(0);
        ITourData data;
        List<SubObject> subs;
        if (type == 1) {
            CountryObject country = new CountryObject();
            country.setCountry_id(id);
            country.setCountry_name(e.getAttribute("name"));
            country.setThumb(e.getAttribute("thumb"));
            country.setLatitude(attr(e, "lat", 999));
            country.setLongitude(attr(e, "lng", 999));
            country.minLat = attr(e, "minLat", 999);
            country.minLng = attr(e, "minLng", 999);
            country.maxLat = attr(e, "maxLat", 999);
            country.maxLng = attr(e, "maxLng", 999);
            // maxZoom is -1 when absent.
            country.maxZoom = (float) attr(e, "maxZoom", -1);
            country.spotNum = (int) attr(e, "spotNum", 0);
            data = country;
            subs = country.subObjectList;
        } else {
            // Type 0 builds a CityObject, whose tour id is 1000000 + id rather than the scene's
            // 100000 + id.
            SceneObject scene = type == 0 ? new CityObject() : new SceneObject();
            scene.setScene_id(id);
            scene.setScene_name(e.getAttribute("name"));
            scene.setScene_thumb(e.getAttribute("thumb"));
            scene.setLatitude(attr(e, "lat", 999));
            scene.setLongitude(attr(e, "lng", 999));
            scene.setMinLat(attr(e, "minLat", 999));
            scene.setMinLng(attr(e, "minLng", 999));
            scene.setMaxLat(attr(e, "maxLat", 999));
            scene.setMaxLng(attr(e, "maxLng", 999));
            scene.setMaxZoom((float) attr(e, "maxZoom", -1));
            scene.setIrregular_range((int) attr(e, "irregular_range", 0));
            scene.setIs_play((int) attr(e, "is_play", 0));
            scene.spotNum = (int) attr(e, "spotNum", 0);
            // getElementsByTagName finds route elements at any depth below the object, not only
            // its direct children.
            NodeList routes = e.getElementsByTagName("route");
            for (int i = 0; i < routes.getLength(); i++) {
                Element r = (Element) routes.item(i);
                scene.getRouteList().add(new Route(r.getAttribute("name"), (float) attr(r, "minZoom", 0)));
            }
            data = scene;
            subs = scene.subObjectList;
        }
        NodeList nodes = e.getElementsByTagName("sub");
        for (int i = 0; i < nodes.getLength(); i++) {
            SubObject sub = readSub((Element) nodes.item(i), new SubObject());
            // A sub without a type attribute gets -1.
            sub.object_type_id = (int) attr((Element) nodes.item(i), "type", -1);
            sub.parentObjectId = id;
            sub.parentObjectType = type;
            subs.add(sub);
        }
        // Replaces any cached entry with the same tour id.
        TourDataTool.addTourData(type, data);
        for (SubObject sub : subs) {
            // Subs already in either cache list stay as they are; only new ones are added, with
            // type 3 ones going to the explore list.
            if (TourDataTool.getTourDataCacheForId(sub.getTourId()) == null)
                TourDataTool.addTourData(sub.getTourType(), sub);
        }
        return true;
    }

    /**
     * The attributes that sub-objects and spots share.
     */
    private static <T extends SubObject> T readSub(Element e, T sub) {
        // Absent id, score and radius give -1, absent coordinates and bounds give 999, and absent
        // text attributes give an empty string. The same object is returned, so each caller keeps
        // its own subtype.
        sub.complex_id = (int) attr(e, "id", -1);
        sub.name = e.getAttribute("name");
        sub.score_value = (int) attr(e, "score", -1);
        sub.radius = (int) attr(e, "radius", -1);
        sub.lat = attr(e, "lat", 999);
        sub.lng = attr(e, "lng", 999);
        sub.minLat = attr(e, "minLat", 999);
        sub.minLng = attr(e, "minLng", 999);
        sub.maxLat = attr(e, "maxLat", 999);
        sub.maxLng = attr(e, "maxLng", 999);
        sub.spotNum = (int) attr(e, "spotNum", 0);
        sub.thumbMd5 = e.getAttribute("thumb");
        sub.audioMd5 = e.getAttribute("audio");
        return sub;
    }
}
