/*
 * Robolectric tests of how scene and sub-scene objects read their spot, alike, guide and data
 * files, fetch missing files from a stub HTTP server, and shift coordinates. Each test starts with
 * empty static spot caches, zero move offsets and a fresh temporary folder served by the stub,
 * whose address is written into the server_url setting. Scene 10 already has its spot.xml and
 * alike.xml in local storage. The SPOTS fixture varies score, thumb, is_play, type and position,
 * so each list getter can be told apart. The server is stopped after every test.
 */
package com.alnora.ynlgh.data;

import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.happytour.utils.DefinitionAdv;
import com.alnora.ynlgh.happytour.utils.FileHandler;
import com.alnora.ynlgh.service.GeoCoordinate;
import com.alnora.ynlgh.service.GlobalParam;
import com.alnora.ynlgh.service.NetWorkTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.alnora.ynlgh.TestSupport.serve;
import static com.alnora.ynlgh.TestSupport.setLocation;
import static com.alnora.ynlgh.TestSupport.waitUntil;
import static com.alnora.ynlgh.TestSupport.write;
import static com.alnora.ynlgh.data.TourDataModelTest.scene;
import static com.alnora.ynlgh.data.TourDataModelTest.sub;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TourDataFilesTest {
    /**
     * setUp writes this name under files/ on the stub, so any file request for this md5 returns
     * "thumbnail bytes". The tests read it back both as a thumbnail and as audio.
     */
    private static final String MD5 = "0123456789abcdef0123456789abcdef";
    /**
     * Spots 1–4 have full positions. Spot 5 has no lat or lng and spot 6 no lng; the tests expect
     * these two as explore spots. Spot 2 has no thumb, and spot 4 has type 150 and the top score.
     */
    private static final String SPOTS = "<spots>"
            + "<spot id='1' name='Tower' lat='39.9998' lng='116.2706' type='1' score='98' is_play='1' radius='60' thumb='" + MD5 + "'/>"
            + "<spot id='2' name='Corridor' lat='39.9975' lng='116.2710' type='1' score='95' is_play='1'/>"
            + "<spot id='3' name='Boat' lat='39.9990' lng='116.2627' type='1' score='90' thumb='" + MD5 + "'/>"
            + "<spot id='4' name='Lesson' lat='39.9931' lng='116.2781' type='150' score='100' is_play='1' thumb='" + MD5 + "'/>"
            + "<spot id='5' name='Garden' type='1' score='80'/><spot id='6' name='Cave' lat='39.99' score='70'/></spots>";
    /**
     * A single alike marker at the Tower's position grouping spots 1 and 3. The space after the
     * comma is part of what the parser must cope with.
     */
    private static final String ALIKE = "<alikes><alike id='1' lat='39.9998' lng='116.2706' spots='1, 3'/></alikes>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private HttpServer server;
    private SceneObject park;

    @Before
    public void setUp() throws Exception {
        // The spot caches are static and shared across tests, so entries left by an earlier test
        // are removed first.
        TourDataTool.allSpotCacheList.clear();
        TourDataTool.allExploreCacheList.clear();
        // The move offsets are global as well, and resetMoveLatLngShiftsEverything changes them,
        // so they are zeroed before each test.
        MyApp.moveLat = 0;
        MyApp.moveLng = 0;
        data = tmp.newFolder();
        write(data, "files/" + MD5, "thumbnail bytes");
        // After this, every URL the app builds during the test goes to the stub serving the data
        // folder.
        server = serve(data);
        // Scene 10 spans latitudes 39.985–40.005 and longitudes 116.255–116.285, which contains
        // spots 1–4.
        park = scene(10, 39.985, 116.255, 40.005, 116.285);
        write(new File(DefinitionAdv.getScenePath(10)), "spot.xml", SPOTS);
        write(new File(DefinitionAdv.getScenePath(10)), "alike.xml", ALIKE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Maps spots to their folder names, which the assertions compare as spot ids.
     */
    private static List<Integer> ids(List<? extends SpotPlace> spots) {
        List<Integer> ids = new ArrayList<>();
        for (SpotPlace spot : spots)
            ids.add(spot.getFoldername());
        return ids;
    }

    @Test
    public void spotListIsReadSortedAndSplit() throws Exception {
        SubObject lake = sub(11, 2, 60, 39.99, 116.26);
        park.subObjectList.add(lake);
        List<SpotPlace> spots = park.getSpotList();
        // Spot 2 outscores spot 3 (95 to 90) yet comes after it.
        assertEquals(Arrays.asList(4, 1, 3, 2), ids(spots)); // by score, the spot without a thumb last
        // Spots 5 and 6 lack a full position, so they stay out of getSpotList and appear as
        // explore spots. A set is compared because their order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(5, 6)), new HashSet<>(ids(park.getExploreSpotList())));
        // Index 1 and 2 hold spots 1 and 3, the alike marker's members; spot 4 at index 0 is not
        // one of them.
        assertTrue(spots.get(1).isAlike() && spots.get(2).isAlike() && !spots.get(0).isAlike());
        assertEquals(10, spots.get(0).parentObjectId);
        // Reading the list registers each spot in the shared cache under its tour id, and
        // registers explore spots in allExploreCacheList.
        assertSame(spots.get(0), TourDataTool.getTourDataCacheForId(spots.get(0).getTourId()));
        assertSame(park.getExploreSpotList().get(0), TourDataTool.getTourDataForId(TourDataTool.allExploreCacheList,
                park.getExploreSpotList().get(0).getTourId()));

        // getAllSpotList keeps file order and leaves out spot 4, the only type 150 spot. Asking
        // for type 0 returns all four positioned spots.
        assertEquals(Arrays.asList(1, 2, 3), ids(park.getAllSpotList()));
        assertEquals(Arrays.asList(4), ids(park.getSpotListForType(150)));
        assertEquals(4, park.getSpotListForType(0).size());
        // getSceneTourData keeps spots 4, 1 and 2, the ones marked is_play='1', and drops spot 3.
        assertEquals(Arrays.asList(spots.get(0), spots.get(1), spots.get(3)), park.getSceneTourData());
        assertEquals(5, park.getAllSpotSize());
        List<ITourData> all = park.getAllITourData();
        // The sub-scene added to subObjectList comes first in getAllITourData.
        assertSame(lake, all.get(0));
        assertEquals(4, all.size());

        // The marker read from alike.xml is cached under its tour id and resolves back to spots 1
        // and 3.
        AlikeMarkerObject marker = park.getSceneAlikeMarkerList().get(0);
        assertEquals(Arrays.asList(1, 3), marker.getSpotIdList());
        assertSame(marker, TourDataTool.getTourDataCacheForId(marker.getTourId()));
        assertEquals(Arrays.asList(1, 3), ids(park.getAllAlikeSpotList(marker)));

        // Scene 13 has only alike.xml. Reading spots twice while spot.xml is missing must not
        // fail, and the marker list still holds exactly one entry.
        write(new File(DefinitionAdv.getScenePath(13)), "alike.xml", ALIKE);
        SceneObject waiting = scene(13, 39.985, 116.255, 40.005, 116.285);
        waiting.getSpotList();
        waiting.getSpotList(); // its spot file is still missing
        assertEquals(1, waiting.getSceneAlikeMarkerList().size());

        TourDataTool.addTourData(2, park);
        SparseArray<GeoCoordinate> coords = new SparseArray<>();
        park.getAllGeoCoordinate(coords);
        assertEquals(1 + 4 + 1 + 1, coords.size());
        // The coordinates are keyed by tour id, and the explore object's entry is tagged with the
        // scene that owns it.
        assertSame(park, coords.get(park.getExploreObject().getTourId()).getTag());
    }

    @Test
    public void exploreSpotsChangeAndMove() {
        // Scene 12 has no spot file here, so it has no explore object.
        assertNull(scene(12, 39, 116, 40, 117).getExploreObject());
        // getAllExploreSpotList returns a copy, so clearing it leaves the scene's two explore
        // spots untouched.
        List<SpotPlace> copy = park.getAllExploreSpotList();
        copy.clear();
        assertEquals(2, park.getExploreSpotList().size());
        assertEquals(2, park.getExploreObject().getExploreSpotList().size());
        // Removing explore spot 5 moves it into the ordinary spot list.
        assertTrue(park.removeExploreSpotForId(5));
        assertEquals(Arrays.asList(6), ids(park.getExploreSpotList()));
        assertTrue(ids(park.getSpotList()).contains(5));

        // A found spot with complex_id 6 and a position replaces explore spot 6. Once no explore
        // spot is left, the explore object is dropped and the found spot is appended to the end of
        // the spot list.
        SpotPlace found = new SpotPlace();
        found.complex_id = 6;
        found.setLat(39.99);
        found.setLon(116.26);
        assertTrue(park.exploreSpotChange(found));
        assertTrue(park.getExploreSpotList().isEmpty());
        assertNull(park.getExploreObject());
        assertSame(found, park.getSpotList().get(park.getSpotList().size() - 1));
        assertFalse(park.exploreSpotChange(null));

        // fresh is registered under id 10 so that outer, which holds only a SubObject for id 10,
        // can reach its explore spots; an unknown id such as 77 gives false.
        SceneObject fresh = scene(10, 39.985, 116.255, 40.005, 116.285);
        TourDataTool.addTourData(2, fresh);
        SceneObject outer = scene(30, 39, 116, 41, 117);
        outer.subObjectList.add(sub(10, 2, 80, 39.995, 116.27));
        assertTrue(outer.removeExploreSpotForId(5)); // found in the cached sub-scene
        assertFalse(outer.removeExploreSpotForId(77));
    }

    @Test
    public void resetMoveLatLngShiftsEverything() {
        park.getExploreObject();
        SpotPlace tower = park.getSpotList().get(1);
        MyApp.moveLat = 0.001;
        MyApp.moveLng = 0.002;
        park.resetMoveLatLng();
        // The bounds move by the offsets: 39.985 + 0.001 = 39.986 and 116.285 + 0.002 = 116.287.
        assertEquals(39.986, park.getMinLat(), 1e-9);
        assertEquals(116.287, park.getMaxLng(), 1e-9);
        // The raw latitude is shifted, and the map coordinate is the converted shifted point, so
        // the move is applied before the datum conversion.
        assertEquals(39.9998 + 0.001, tower.getLat(), 1e-9);
        assertEquals(GeoCoordinate.autoConvertCoord(39.9998 + 0.001, 116.2706 + 0.002).getLongitude(),
                tower.getGeoCoordinate().getLongitude(), 1e-9);
        // The alike marker moves too: 116.2706 + 0.002.
        assertEquals(116.2706 + 0.002, park.getSceneAlikeMarkerList().get(0).getLongitude(), 1e-9);
        // Explore spots with no longitude hold 999, so after the shift they read 999.002: the
        // offset is added even to that placeholder.
        for (SpotPlace explore : park.getExploreObject().getExploreSpotList())
            assertEquals(999.002, explore.getLon(), 1e-9);
        // A sub-scene with a centre shifts both the centre and its bounds: 39.99 becomes 39.991,
        // 39.98 becomes 39.981, and 116.26 becomes 116.262.
        SubObject lake = sub(11, 2, 60, 39.99, 116.26);
        lake.minLat = 39.98;
        lake.resetMoveLatLng();
        assertEquals(39.991, lake.lat, 1e-9);
        assertEquals(39.981, lake.minLat, 1e-9);
        assertEquals(116.262, lake.lng, 1e-9);
        // With 999 as its centre, the sub-scene's latitude comes from the shifted bounds: (39.981
        // + 40.001) / 2 = 39.991.
        SubObject noCentre = sub(12, 2, 60, 999, 999);
        noCentre.minLat = 39.98;
        noCentre.maxLat = 40.0;
        noCentre.resetMoveLatLng();
        assertEquals(39.991, noCentre.getTourLat(), 1e-9);

        SceneObject fresh = scene(10, 39.985, 116.255, 40.005, 116.285); // no centre given, spots not read
        fresh.getMinCoord();
        fresh.resetMoveLatLng();
        assertEquals(116.2706 + 0.002, fresh.getSceneAlikeMarkerList().get(0).getLongitude(), 1e-9);
        // With no centre given, the latitude is the middle of the shifted bounds: (39.986 +
        // 40.006) / 2 = 39.996.
        assertEquals(39.996, fresh.getLatitude(), 1e-9);
        // getMinCoord was first read before the shift, yet afterwards it gives the converted
        // shifted corner (39.986, 116.257).
        assertEquals(GeoCoordinate.autoConvertCoord(39.986, 116.257).getLatitude(), fresh.getMinCoord().getLatitude(), 1e-9);
    }

    @Test
    public void missingSpotFileIsDownloadedInAppType2() throws Exception {
        // The stub has spot.xml for scene 12 under 2/12/, while the local copy is missing.
        write(data, "2/12/spot.xml", SPOTS);
        SceneObject scene = scene(12, 39.985, 116.255, 40.005, 116.285);
        // With irregular_range 1, the bounding box alone does not place the Tower inside; only
        // after the spot file arrives does inScene accept it.
        scene.setIrregular_range(1);
        GeoCoordinate tower = new GeoCoordinate(39.9998, 116.2706);
        assertFalse(scene.inScene(tower));
        assertTrue(scene.getSpotList().isEmpty()); // app type 1: no download
        // The pause leaves time for any download to land before asserting that app type 1 wrote no
        // file.
        Thread.sleep(200);
        assertFalse(new File(DefinitionAdv.getScenePath(12) + "spot.xml").exists());
        // With app_type 2 the next read starts a background download, but that call still returns
        // an empty list.
        GlobalParam.getSettings().edit().putInt("app_type", 2).commit();
        assertTrue(scene.getSpotList().isEmpty());
        waitUntil(() -> new File(DefinitionAdv.getScenePath(12) + "spot.xml").exists());
        // Once the file exists, the next read returns the four positioned spots.
        assertEquals(4, scene.getSpotList().size());
        assertTrue(scene.inScene(tower));
    }

    @Test
    public void mediaPathsFetchOrMakeMissingFiles() throws Exception {
        SubObject lake = sub(11, 2, 60, 39.99, 116.26);
        lake.thumbMd5 = MD5;
        // Asking for the thumb path starts a fetch by md5, and the file appears afterwards.
        final String thumb = lake.getThumbPath();
        waitUntil(() -> new File(thumb).exists());
        assertEquals("thumbnail bytes", new String(java.nio.file.Files.readAllBytes(new File(thumb).toPath()), "UTF-8"));
        // A fresh CountryObject has no thumb path.
        assertNull(new CountryObject().getThumbPath());

        park.setScene_thumb(MD5);
        String icon = park.getIconPath();
        String selectIcon = park.getSelectIconPath();
        // Until the marker images exist, the icon paths point at the default "scene" and
        // "scene_select" images, which differ in their first pixel.
        assertEquals(DefinitionAdv.getSpotCoodDefPath("scene"), icon);
        assertEquals(DefinitionAdv.getSpotCoodDefPath("scene_select"), selectIcon);
        assertNotEquals(BitmapFactory.decodeFile(icon).getPixel(0, 0), BitmapFactory.decodeFile(selectIcon).getPixel(0, 0));
        // After the thumb arrives, both icon paths switch to generated marker images; the normal
        // one is 64 pixels wide.
        waitUntil(() -> park.getIconPath().equals(park.getSceneMarkerPath()));
        assertEquals(64, BitmapFactory.decodeFile(park.getSceneMarkerPath()).getWidth());
        waitUntil(() -> park.getSelectIconPath().equals(park.getSceneSelectMarkerPath()));

        CountryObject country = new CountryObject();
        country.setCountry_id(86);
        country.setCountry_name("China");
        // The label path stays "" until a label image for the country name has been written, and
        // then that image is wider than 16 pixels.
        assertEquals("", country.getLabelPath());
        waitUntil(() -> country.getLabelPath().length() > 0);
        assertTrue(BitmapFactory.decodeFile(country.getLabelPath()).getWidth() > 16);

        assertFalse(lake.isAudio());
        // isAudio turns true once a matching file exists in the audio folder: s_11.mp3 for
        // sub-scene 11 and s2_10.mp3 for scene 10.
        write(new File(DefinitionAdv.getAudioPath()), "s_11.mp3", "audio");
        assertTrue(lake.isAudio());
        assertFalse(sub(12, 1, 60, 0, 0).isAudio());
        // park's audio path is "" until s2_10.mp3 exists, and then it is the file's full path.
        assertEquals("", park.getAudioPath());
        write(new File(DefinitionAdv.getAudioPath()), "s2_10.mp3", "audio");
        assertEquals(DefinitionAdv.getAudioPath() + "s2_10.mp3", park.getAudioPath());
        assertTrue(park.isAudio());
        assertFalse(country.isAudio());

        lake.audioMd5 = MD5;
        // Fetching the audio URL through open returns the same bytes as the thumbnail, because
        // both requests use MD5.
        InputStream in = NetWorkTools.open(lake.getAudioUrl());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        FileHandler.copy(in, body);
        in.close();
        assertEquals("thumbnail bytes", body.toString("UTF-8"));
        assertNull(country.getAudioUrl());
        park.scene_audio_md5 = MD5;
        // The scene's audio URL is the type 4 file URL for its md5.
        assertEquals(NetWorkTools.getAudioUrl(MD5), park.getSceneAudioUrl());
    }

    @Test
    public void guideListsReadTheGuideFile() throws Exception {
        // Guide files live in the object's data directory. Loading twice still gives two guides,
        // so a second load does not add duplicates.
        write(new File(DataDownTool.getDataBasePath(1, 1)), "guide.xml", "<guides><guide name='Trains'/><guide name='Visas'/></guides>");
        CountryObject country = new CountryObject();
        country.setCountry_id(1);
        country.loadGuideList();
        country.loadGuideList();
        assertEquals(2, country.getGuideList().size());
        assertEquals("Visas", country.getGuideList().get(1).name);
        park.loadGuideList();
        // Loading while the file is missing leaves the list empty, and a later load reads the file
        // once it exists.
        assertTrue(park.getGuideList().isEmpty());
        write(new File(DataDownTool.getDataBasePath(10, 2)), "guide.xml", "<guides><guide name='Best time'/></guides>");
        park.loadGuideList();
        assertEquals("Best time", park.getGuideList().get(0).name);
    }

    @Test
    public void preloadDownloadsThenLoadsTheObject() throws Exception {
        // The stub's data.xml for object 12 describes a scene with one sub-scene and one route.
        write(data, "2/12/data.xml", "<object name='Lake park' minLat='39.99' minLng='116.26' maxLat='40' maxLng='116.27' maxZoom='14'>"
                + "<sub id='13' type='2' name='Island' score='80' lat='39.995' lng='116.265'/><route name='Shore' minZoom='15'/></object>");
        SubObject lakePark = sub(12, 2, 80, 39.995, 116.265);
        // While local data is missing, PreloadData(true) returns false and starts the download.
        assertFalse(lakePark.PreloadData(true));
        waitUntil(() -> new File(DataDownTool.getDataBasePath(12, 2) + "data.xml").exists());
        // With the file present, PreloadData(false) loads it and registers the complete scene
        // under the sub-scene's tour id.
        assertTrue(lakePark.PreloadData(false));
        SceneObject loaded = (SceneObject) TourDataTool.getCompleteTourDataForId(lakePark.getTourId());
        assertEquals("Lake park", loaded.getTourName());
        assertEquals(14, loaded.getMaxZoom(), 0);
        // The key "shore" matches the route named "Shore", so the search ignores case.
        assertEquals("Shore", loaded.searchRouteForKey("shore").getName());
        SubObject island = loaded.subObjectList.get(0);
        // Sub-scenes read from the file get the loaded object as their parent and go into the
        // cache, but are not complete objects themselves.
        assertEquals(12, island.getParentId());
        assertSame(island, TourDataTool.getTourDataCacheForId(island.getTourId()));
        assertNull(TourDataTool.getCompleteTourDataForId(island.getTourId()));
        // With no local file and no download requested, the result is false.
        assertFalse(sub(99, 2, 80, 0, 0).PreloadData(false));
    }

    @Test
    public void nearbySubSceneWithoutLocalDataIsDownloaded() throws Exception {
        write(data, "2/12/data.xml", "<object name='Lake park'/>");
        SceneObject outer = scene(30, 39.9, 116.2, 40.1, 116.4);
        SubObject lakePark = sub(12, 2, 80, 39.995, 116.265);
        outer.subObjectList.add(lakePark);
        // The device stands 0.001° of longitude, about 85 m, east of the sub-scene's centre.
        setLocation(39.995, 116.266);
        assertEquals(Arrays.<ITourData>asList(lakePark), outer.getNearbyObjects(100));
        // Finding the nearby sub-scene without local data starts its download, after which the
        // data loads.
        waitUntil(() -> new File(DataDownTool.getDataBasePath(12, 2) + "data.xml").exists());
        assertTrue(DataLoad.startDataLoad(12, 2, DataDownTool.data_type_all_zip));
    }

    @Test
    public void parseRules() throws Exception {
        File dir = tmp.newFolder("parse");
        // A spot with only an id and a name gets lat 999, type 0 and radius -1 as defaults.
        List<SpotPlace> spots = DataLoad.loadSpotList(write(dir, "spot.xml", "<spots><spot id='7' name='Gate'/></spots>").getPath());
        assertEquals(7, spots.get(0).getFoldername());
        assertEquals(999, spots.get(0).getLat(), 0);
        assertEquals(0, spots.get(0).getType());
        assertEquals(-1, spots.get(0).getRadius());
        // A missing file and a truncated file both give an empty list rather than an exception.
        assertTrue(DataLoad.loadSpotList(new File(dir, "none.xml").getPath()).isEmpty());
        assertTrue(DataLoad.loadSpotList(write(dir, "bad.xml", "<spots><spot").getPath()).isEmpty());
        // Alike spot ids are trimmed: " 4,9 " gives 4 and 9.
        assertArrayEquals(new Object[]{4, 9}, FileHandler.parseAlikeInfo(
                write(dir, "alike.xml", "<alikes><alike id='2' lat='1' lng='2' spots=' 4,9 '/></alikes>").getPath())
                .get(0).getSpotIdList().toArray());

        // Country 5 has no local data yet, so the load fails.
        assertFalse(DataLoad.startDataLoad(5, 1, 0));
        write(new File(DataDownTool.getDataBasePath(5, 1)), "data.xml", "<object name='Peru' minLat='-18' minLng='-81' maxLat='0' maxLng='-68'>"
                + "<sub id='10' type='2' name='Cusco'/><sub id='11' type='0' name='Lima'/></object>");
        TourDataTool.addTourData(2, park);
        assertTrue(DataLoad.startDataLoad(5, 1, 0));
        CountryObject peru = (CountryObject) TourDataTool.getCompleteTourDataForId(8005);
        assertEquals("Peru", peru.getTourName());
        // The point (-12, -77) lies within latitudes -18..0 and longitudes -81..-68.
        assertTrue(peru.inScene(new GeoCoordinate(-12, -77)));
        assertSame(park, TourDataTool.getTourDataCacheForId(park.getTourId())); // a loaded scene stays
        // Lima, with type 0 and id 11, is cached under getTourDataId(0, 11).
        assertSame(peru.subObjectList.get(1), TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(0, 11)));
        // The same id under type 7 has no data, so the load fails.
        assertFalse(DataLoad.startDataLoad(5, 7, 0));
    }
}
