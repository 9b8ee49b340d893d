package com.alnora.ynlgh.happytour.utils;

import android.graphics.Bitmap;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.data.AlikeMarkerObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class FileHandler {

    /**
     * Writes the stream to a temporary file beside dest and then renames it, so a reader never
     * sees half a file. The stream is closed.
     */
    public static void saveStream(InputStream in, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        File tmp = File.createTempFile(dest.getName() + ".part", null, dest.getParentFile());
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!tmp.renameTo(dest))
            throw new IOException("cannot write " + dest);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
    }

    /**
     * Writes the bitmap as a PNG file.
     */
    public static void saveBitmap(Bitmap bmp, String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            saveStream(new ByteArrayInputStream(out.toByteArray()), new File(path));
        } catch (IOException e) {
            MyApp.saveLog(path + ": " + e, "error.log");
        }
    }

    /**
     * The elements of that tag in an XML file; an empty list when the file is missing or broken.
     */
    public static List<Element> readElements(String path, String tag) {
        List<Element> list = new ArrayList<>();
        if (!new File(path).exists())
            return list;
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(path)).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++)
                list.add((Element) nodes.item(i));
        } catch (Exception e) {
            MyApp.saveLog(path + ": " + e, "error.log");
        }
        return list;
    }

    /**
     * A number attribute, or def when it is absent.
     */
    public static double attr(Element e, String name, double def) {
        String value = e.getAttribute(name);
        return value.length() == 0 ? def : Double.parseDouble(value);
    }

    /**
     * alike.xml: &lt;alike id lat lng spots="1,2"/&gt;, one marker standing for spots at one place.
     */
    public static List<AlikeMarkerObject> parseAlikeInfo(String path) {
        List<AlikeMarkerObject> list = new ArrayList<>();
        for (Element e : readElements(path, "alike")) {
            AlikeMarkerObject amo = new AlikeMarkerObject();
            amo.complex_id = (int) attr(e, "id", -1);
            amo.setLatitude(attr(e, "lat", 999));
            amo.setLongitude(attr(e, "lng", 999));
            for (String id : e.getAttribute("spots").split(",")) {
                if (id.trim().length() > 0)
                    amo.getSpotIdList().add(Integer.valueOf(id.trim()));
            }
            list.add(amo);
        }
        return list;
    }
}
