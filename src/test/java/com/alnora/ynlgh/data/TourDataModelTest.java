/*
 * Pins down the geometry, distance, zoom, nearby-search, route and JSON behaviour of the tour data
 * model: countries, scenes, sub-objects and spots. Each test builds objects with the static
 * factories below. Several register them in TourDataTool's static caches through addTourData, so
 * that a sub-object whose id and type match resolves to the cached object and answers through it.
 * setUp clears both caches before every test, so registrations from one test cannot change
 * another. The device position is set with TestSupport.setLocation, where null means no fix, and
 * most expected distances are derived from LocalLocationService.compDist rather than written out.
 */
package com.alnora.ynlgh.data;

import android.graphics.Point;
import android.util.SparseArray;

import com.alnora.ynlgh.service.GeoCoordinate;
import com.alnora.ynlgh.service.LocalLocationService;
import com.alnora.ynlgh.service.MapZoomCache;
import com.alnora.ynlgh.service.Rectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.alnora.ynlgh.TestSupport.setLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TourDataModelTest {
    /**
     * Rebuilt for every test: scene 10 with the box 39.985..40.005 latitude, 116.255..116.285
     * longitude, centred on 39.995, 116.27.
     */
    private SceneObject park;

    @Before
    public void setUp() {
        // Both caches are static, so without clearing them a scene registered by an earlier test
        // would still answer lookups here.
        TourDataTool.allSpotCacheList.clear();
        TourDataTool.allExploreCacheList.clear();
        park = scene(10, 39.985, 116.255, 40.005, 116.285);
    }

    /**
     * Scene bounds go through setters, while the sub-object and country factories below assign
     * fields directly.
     */
    static SceneObject scene(int id, double minLat, double minLng, double maxLat, double maxLng) {
        SceneObject scene = new SceneObject();
        scene.setScene_id(id);
        scene.setScene_name("scene " + id);
        scene.setMinLat(minLat);
        scene.setMinLng(minLng);
        scene.setMaxLat(maxLat);
        scene.setMaxLng(maxLng);
        return scene;
    }

    /**
     * Tests pass 999, 999 as the position where only the bounds or the cached object should decide
     * the result.
     */
    static SubObject sub(int id, int type, int score, double lat, double lng) {
        SubObject sub = new SubObject();
        sub.complex_id = id;
        sub.object_type_id = type;
        sub.score_value = score;
        sub.lat = lat;
        sub.lng = lng;
        return sub;
    }

    static SpotPlace spot(int id, double lat, double lng, int score, int radius) {
        SpotPlace spot = new SpotPlace();
        spot.complex_id = id;
        spot.name = "spot " + id;
        spot.setType(1);
        spot.score_value = score;
        spot.radius = radius;
        spot.setLat(lat);
        spot.setLon(lng);
        return spot;
    }

    private static CountryObject country(int id, double minLat, double minLng, double maxLat, double maxLng) {
        CountryObject country = new CountryObject();
        country.setCountry_id(id);
        country.minLat = minLat;
        country.minLng = minLng;
        country.maxLat = maxLat;
        country.maxLng = maxLng;
        return country;
    }

    @Test
    public void inSceneOfCountriesScenesStripsAndSubObjects() {
        GeoCoordinate nearSpots = new GeoCoordinate(39.990, 116.280);
        GeoCoordinate farFromSpots = new GeoCoordinate(40.003, 116.280);
        assertTrue(country(1, 39, 115, 41, 117).inScene(nearSpots));
        assertFalse(country(1, 39, 115, 41, 117).inScene(new GeoCoordinate(42, 116)));
        // A country with no bounds set contains no point at all.
        assertFalse(new CountryObject().inScene(nearSpots));
        assertTrue(park.inScene(farFromSpots));
        assertFalse(park.inScene(new GeoCoordinate(40.006, 116.27)));
        // The point lies 0.001 degrees north of maxLat, so it passes only with a nonzero
        // extension.
        assertTrue(park.inScene_extend(new GeoCoordinate(40.006, 116.27), 10));
        assertFalse(park.inScene_extend(new GeoCoordinate(40.006, 116.27), 0));

        // Type 2 with id 10 makes this sub-object refer to the park scene; its own box equals the
        // park's, yet it answers false until the park is cached.
        SubObject parkSub = sub(10, 2, 80, 999, 999);
        parkSub.minLat = 39.985;
        parkSub.minLng = 116.255;
        parkSub.maxLat = 40.005;
        parkSub.maxLng = 116.285;
        assertFalse(parkSub.inScene(nearSpots)); // the complete scene is not cached

        // Two spots in the first strip give every strip their band around 39.990.
        park.setIrregular_range(1);
        // Once irregular range 1 is set and spots are added, the full box no longer decides:
        // 39.990 lies in the spots' band, while 40.003, inside the box, falls out.
        park.addOnsiteSpot(spot(1, 39.990, 116.256, 80, 100));
        park.addOnsiteSpot(spot(2, 39.9905, 116.257, 80, 100));
        assertTrue(park.inScene(nearSpots));
        assertFalse(park.inScene(farFromSpots));
        // Registering the park under type 2 lets parkSub follow the cached scene's band instead of
        // its own box.
        TourDataTool.addTourData(2, park);
        assertTrue(parkSub.inScene(nearSpots));
        assertFalse(parkSub.inScene(farFromSpots));
        // With type 0 the sub-object no longer follows the park, so a point inside its own box
        // counts again.
        parkSub.object_type_id = 0;
        assertTrue(parkSub.inScene(farFromSpots));
    }

    @Test
    public void distancesAndRanges() {
        // One degree of latitude at the equator gives about 111319 m, so compDist takes latitude
        // and longitude pairs and returns metres.
        assertEquals(111319.49, LocalLocationService.compDist(0, 0, 1, 0), 0.01);
        CountryObject country = country(1, 39, 115, 41, 117);
        setLocation(null, null);
        // Without a location fix the distance is -1.
        assertEquals(-1, country.getToSelfDistance());
        setLocation(41.0, 116.0);
        // At 41.0, 116.0 the device sits on the north edge, yet the result is one full degree
        // (111319 m), so the distance is measured to the box centre at 40, 116 and truncated.
        assertEquals(111319, country.getToSelfDistance());
        // The object range runs from the south-west corner to the centre.
        assertEquals((int) LocalLocationService.compDist(39, 115, 40, 116), country.getObjectRange());
        // The X distance is the east-west width taken along the centre latitude, 40.
        assertEquals((int) LocalLocationService.compDist(40, 115, 40, 117), country.getTourDataDistanceX(), 0);

        double diagonal = LocalLocationService.compDist(39.985, 116.255, 40.005, 116.285);
        // Without an explicit value the tour radius is half the corner-to-corner diagonal;
        // setTourRadius overrides it.
        assertEquals((int) (diagonal / 2), park.getTourRadius(), 0);
        park.setTourRadius(50);
        assertEquals(50, park.getTourRadius(), 0);
        // getRadius still measures corner to centre and ignores the tour radius of 50 set above.
        assertEquals((int) LocalLocationService.compDist(39.985, 116.255, 39.995, 116.27), park.getRadius());
        double height = LocalLocationService.compDist(39.985, 116.255, 40.005, 116.255);
        double width = LocalLocationService.compDist(39.985, 116.255, 39.985, 116.285);
        park.spotNum = 4;
        // Density is the square root of area per spot: the height times width in square metres,
        // divided by spotNum 4, cast to long, then square-rooted, which makes it half of
        // sqrt(area). A scene with no bounds gives 0.
        assertEquals((int) Math.sqrt((long) (height * width / 4)), park.getScene_densitys());
        assertEquals(0, new SceneObject().getScene_densitys());

        SubObject sub = sub(3, 2, 80, 999, 999);
        sub.minLat = 39.985;
        sub.minLng = 116.255;
        sub.maxLat = 40.005;
        sub.maxLng = 116.285;
        assertEquals((int) Math.sqrt((long) (height * width)), sub.getDensity()); // spotNum 0 counts as 1
        assertEquals(1, sub.getSpotNum());

        // The rectangle is in map coordinates: a point just inside the west edge falls out of it.
        assertTrue(park.inScene(new GeoCoordinate(39.995, 116.256)));
        // The rectangle's edges are shifted like autoConvertCoord: the raw point at 116.256 fails,
        // while its converted form, about 0.006 further east, passes.
        assertFalse(Rectangle.InRectangle(park.getRectangle(), new GeoCoordinate(39.995, 116.256)));
        assertTrue(Rectangle.InRectangle(park.getRectangle(), GeoCoordinate.autoConvertCoord(39.995, 116.256)));
    }

    @Test
    public void geometryRules() {
        // Conversion moves this point by about +0.0014 latitude and +0.0062 longitude, within
        // 0.0005, but leaves the Paris point exactly as given.
        GeoCoordinate beijing = GeoCoordinate.autoConvertCoord(39.9, 116.4);
        assertEquals(0.0014, beijing.getLatitude() - 39.9, 0.0005);
        assertEquals(0.0062, beijing.getLongitude() - 116.4, 0.0005);
        GeoCoordinate paris = GeoCoordinate.autoConvertCoord(48.85, 2.35);
        assertEquals(48.85, paris.getLatitude(), 0);
        assertEquals(2.35, paris.getLongitude(), 0);

        // The assertions treat the four numbers as the corners (2, 3) and (1, 1), with edges
        // inclusive, since the corner itself passes.
        Rectangle rect = new Rectangle(2, 3, 1, 1);
        assertTrue(Rectangle.InRectangle(rect, new GeoCoordinate(2, 3)));
        assertTrue(Rectangle.InRectangle(rect, new GeoCoordinate(1.5, 1)));
        assertFalse(Rectangle.InRectangle(rect, new GeoCoordinate(2.01, 2)));

        // The passing cases have centres 5 and 10 apart, within the larger radius 10. At 11 apart
        // both orders fail, although 11 is below the radius sum of 15.
        assertTrue(Algorithm.checkIsCross(new Point(0, 0), 10, new Point(0, 5), 10));
        assertTrue(Algorithm.checkIsCross(new Point(0, 10), 5, new Point(0, 0), 10));
        assertFalse(Algorithm.checkIsCross(new Point(0, 0), 10, new Point(0, 11), 5));
        assertFalse(Algorithm.checkIsCross(new Point(0, 11), 5, new Point(0, 0), 10));

        SubObject lake = sub(5, 2, 80, 40.01, 116.0);
        lake.radius = 1000;
        setLocation(null, null);
        // Without a fix nothing is inside the fence, whatever the range.
        assertFalse(TourDataTool.isTourDataFenceRange(lake, 5000));
        setLocation(40.0, 116.0); // 1113 m from the centre, 113 m from the edge
        // The range is compared with the 113 m to the lake's edge, not the 1113 m to its centre.
        assertTrue(TourDataTool.isTourDataFenceRange(lake, 120));
        assertFalse(TourDataTool.isTourDataFenceRange(lake, 100));
    }

    @Test
    public void maxZoomSpreadsMinZoomOverSubObjectsAndSpots() {
        CountryObject country = country(1, 18, 73, 53, 134);
        for (int i = 0; i < 25; i++)
            country.subObjectList.add(sub(10 + i, i == 0 ? 2 : 1, 80, 40, 116));
        // Sub-object 0 is type 2 with id 10, so resetMaxZoom also reaches the cached park.
        TourDataTool.addTourData(2, park); // the cached scene of sub-object 0
        country.resetMaxZoom(4);
        assertEquals(4, country.subObjectList.get(19).minZoom, 0);
        // Indices 0 to 19 keep zoom 4; index 20 gets one 0.8 step.
        assertEquals(4.8f, country.subObjectList.get(20).minZoom, 0.0001);
        assertEquals(4, park.minZoom, 0);
        country.subObjectList.get(19).minZoom = 1;
        country.resetMaxZoom(4); // unchanged: nothing is spread again
        assertEquals(1, country.subObjectList.get(19).minZoom, 0);

        SceneObject scene = scene(20, 39, 116, 40, 117);
        scene.subObjectList.add(sub(21, 1, 80, 39.5, 116.5));
        for (int i = 0; i < 35; i++)
            scene.addOnsiteSpot(spot(100 + i, 39.5, 116.5, 80, 10));
        // The sub-object and spots 0 to 28 stay at 15, and spot 29 gets one 0.5 step.
        scene.resetMaxZoom(15);
        assertEquals(15, scene.subObjectList.get(0).minZoom, 0);
        assertEquals(15, scene.getSpotList().get(28).minZoom, 0);
        assertEquals(15.5f, scene.getSpotList().get(29).minZoom, 0);
        // Id 134 and type 3 match the last spot added above, so reloadMaxZoom takes 15.5 from
        // MapZoomCache.
        SubObject spotRef = sub(134, 3, 80, 39.5, 116.5);
        spotRef.reloadMaxZoom();
        assertEquals(15.5f, spotRef.maxZoom, 0);
        SubObject uncached = sub(999, 3, 80, 0, 0);
        uncached.maxZoom = 7;
        uncached.reloadMaxZoom();
        assertEquals(7, uncached.maxZoom, 0);
        // MapZoomCache reports -1 for an unknown id, and reloadMaxZoom then leaves the existing
        // maxZoom of 7 in place.
        assertEquals(-1, MapZoomCache.getInstance().getZoom(uncached.getTourId()), 0);
    }

    @Test
    public void resetMinZoomFollowsScoreTypeAndParent() {
        SubObject sceneSub = sub(1, 2, 85, 0, 0);
        sceneSub.maxZoom = 10;
        sceneSub.resetMinZoom();
        // With a base of 1, one 0.5 step gives 1.5.
        assertEquals(1.5f, sceneSub.minZoom, 0.0001); // scene step 0.5, one step for 81..90
        SubObject low = sub(2, 1, 60, 0, 0);
        low.maxZoom = 3;
        low.resetMinZoom();
        assertEquals(4.2f, low.minZoom, 0.0001); // four steps of 0.8
        assertEquals(5, low.maxZoom, 0); // raised once by 2
        SubObject underCountry666 = sub(3, 1, 95, 0, 0);
        // Under parent country 666, score 95 yields minZoom 1 and maxZoom 5.5.
        underCountry666.parentObjectType = 1;
        underCountry666.parentObjectId = 666;
        underCountry666.resetMinZoom();
        assertEquals(1, underCountry666.minZoom, 0);
        assertEquals(5.5f, underCountry666.maxZoom, 0);
        SubObject big = sub(4, 2, 95, 0, 0);
        // On a sub-object, resetMaxZoom sets the value that getMaxZoom then returns.
        big.resetMaxZoom(12);
        assertEquals(12, big.getMaxZoom(), 0);
    }

    @Test
    public void nearbyObjects() {
        CountryObject country = country(1, 18, 73, 53, 134);
        SubObject lake = sub(11, 2, 90, 40.01, 116.0);
        lake.radius = 1000;
        SubObject far = sub(12, 2, 90, 30.0, 120.0);
        country.subObjectList.addAll(Arrays.asList(lake, far));
        setLocation(null, null);
        assertTrue(country.getNearbyObjects(500).isEmpty()); // no fix yet: asked again next time
        setLocation(40.0, 116.0);
        // The lake's edge is 113 m away, inside 500 m; the other sub-object, at 30, 120, is far
        // outside.
        assertEquals(Arrays.asList(lake), country.getNearbyObjects(500));
        assertEquals(Arrays.asList(lake), country.getNearbyObjects(0)); // kept for five minutes
        // getNearbyObjectList does not reuse the kept result: with range 0 it finds nothing.
        assertTrue(country.getNearbyObjectList(0).isEmpty());
        assertTrue(sub(40, 2, 90, 35, 100).getNearbyObjectList(500).isEmpty()); // not cached yet

        // A type-1 sub-object with id 1 now resolves to this country and returns the country's
        // nearby list.
        TourDataTool.addTourData(1, country);
        SubObject countryRef = sub(1, 1, 90, 35, 100);
        assertEquals(Arrays.asList(lake), countryRef.getNearbyObjectList(500));
        TourDataTool.addTourData(2, lake);
        assertEquals(Arrays.asList(lake), lake.getNearbyObjectList(500)); // cached as itself

        // A type-0 sub-object with the city's id resolves through the type-0 cache, and its list
        // holds the city.
        CityObject city = new CityObject();
        city.setScene_id(7);
        TourDataTool.addTourData(0, city);
        assertEquals(Arrays.<ITourData>asList(city), sub(7, 0, 90, 35, 100).getNearbyObjectList(500));

        // The device now sits at the park's centre.
        setLocation(39.995, 116.27);
        SpotPlace tower = spot(1, 39.9950, 116.2710, 98, 60); // about 85 m away
        SpotPlace bridge = spot(2, 39.9930, 116.2781, 92, 50); // about 700 m away
        park.addOnsiteSpot(tower);
        park.addOnsiteSpot(bridge);
        SubObject parkSub = sub(10, 2, 90, 39.995, 116.27);
        TourDataTool.addTourData(2, parkSub); // registered by its parent, then replaced by the loaded scene
        TourDataTool.addTourData(2, park);
        // With a 100 m range the list holds the tower and then the park itself; the bridge, about
        // 700 m away, is left out.
        assertEquals(Arrays.asList(tower, park), sub(10, 2, 90, 0, 0).getNearbyObjectList(100));
        // getNearbyObjects returns only the spots in range, without the scene itself.
        assertEquals(Arrays.<ITourData>asList(tower), park.getNearbyObjects(100));

        SceneObject outer = scene(30, 39.9, 116.2, 40.1, 116.4);
        outer.subObjectList.add(parkSub);
        assertEquals(Arrays.asList(tower, parkSub), outer.getNearbyObjects(100)); // the cached sub-scene is searched
        setLocation(39.0, 116.27);
        // About 110 km south, the tower is beyond 100 km, and only the park remains.
        assertEquals(Arrays.<ITourData>asList(park), park.getNearbyObjectList(100000));
    }

    @Test
    public void routesOfASceneAndItsCachedSubScenes() {
        SceneObject lakeScene = scene(11, 39.99, 116.26, 40.0, 116.27);
        lakeScene.setMaxZoom(14);
        lakeScene.getRouteList().add(new Route("Lake path", 15));
        // Lake scene 11 is cached under type 2, so park's sub-object with id 11 reaches its
        // routes.
        TourDataTool.addTourData(2, lakeScene);
        park.subObjectList.add(sub(11, 2, 80, 39.995, 116.265));
        park.getRouteList().add(new Route("Main gate", 12));
        // Matching ignores case and also searches the cached sub-scene's routes; a key with no
        // match gives null.
        assertSame(lakeScene.getRouteList().get(0), park.searchRouteForKey("LAKE PATH"));
        assertSame(park.getRouteList().get(0), park.searchRouteForKey("main gate"));
        assertNull(park.searchRouteForKey("nowhere"));

        GeoCoordinate min = new GeoCoordinate(39.98, 116.25), max = new GeoCoordinate(40.01, 116.29);
        // At zoom 16 the sub-scene's route comes before the park's own.
        assertEquals(Arrays.asList(lakeScene.getRouteList().get(0), park.getRouteList().get(0)),
                park.getALLRouteList(16, min, max));
        assertEquals(park.getRouteList(), park.getALLRouteList(13, min, max)); // below the sub-scene's zoom
        assertEquals(park.getRouteList(), park.getALLRouteList(15, min, max)); // not above the route's zoom
        // The sub-scene's centre is north of this view and far from its corner, but their longitudes overlap.
        GeoCoordinate southMin = new GeoCoordinate(39.90, 116.265), southMax = new GeoCoordinate(39.95, 116.30);
        // The view's longitudes include the sub-scene centre's 116.265, so both routes are
        // returned.
        assertEquals(2, park.getALLRouteList(16, southMin, southMax).size());
        GeoCoordinate eastMin = new GeoCoordinate(39.90, 116.40), eastMax = new GeoCoordinate(39.95, 116.45);
        // A view wholly east of the sub-scene leaves only the park's own route.
        assertEquals(1, park.getALLRouteList(16, eastMin, eastMax).size());
    }

    @Test
    public void countryRecommendJsonAndSortedData() {
        CountryObject country = country(86, 18, 73, 53, 134);
        country.setCountry_name("China");
        country.setCollect_num(5);
        country.setThumb_file_id(42);
        // With no score set the JSON reports 70, and every value, numeric ones included, is
        // written as a string.
        assertEquals("{\"name\":\"China\",\"id\":\"86\",\"score\":\"70\",\"collect_num\":\"5\",\"thumb_file_id\":\"42\"}",
                country.getRecommendJson());

        SubObject a = sub(1, 2, 90, 40, 116), b = sub(2, 2, 70, 30, 120), c = sub(3, 2, 80, 23, 113);
        country.subObjectList.addAll(Arrays.asList(a, b, c));
        List<ITourData> sorted = country.getAllITourData();
        // Sorted by ascending score: 70, 80, 90.
        assertEquals(Arrays.<ITourData>asList(b, c, a), sorted);

        SparseArray<GeoCoordinate> coords = new SparseArray<>();
        // Fills the array keyed by tour id, each value a converted coordinate tagged with its
        // sub-object.
        country.getAllGeoCoordinate(coords);
        assertEquals(3, coords.size());
        assertSame(a, coords.get(a.getTourId()).getTag());
        assertEquals(GeoCoordinate.autoConvertCoord(40, 116).getLongitude(), coords.get(a.getTourId()).getLongitude(), 0);
    }
}
