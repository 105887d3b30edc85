package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The content the stand-in ships: every *.json file of the data folder (System property stub.data) by its base name,
 * static files under it (h5/), images made at start.
 */
final class Data {
    static volatile JsonElement config;   // config.json: the Browser configuration
    static volatile JsonArray ads;        // ads.json: the Advertising list
    static volatile JsonArray hotWords;   // hotwords.json: the hot search words
    static volatile byte[] splashPng;
    static volatile File dir;
    private static volatile Map<String, JsonElement> files = new TreeMap<>();

    private Data() {}

    static synchronized void load() throws IOException {
        dir = new File(System.getProperty("stub.data", "stubs/server/data"));
        Map<String, JsonElement> all = new TreeMap<>();
        File[] list = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (list != null) for (File f : list) all.put(f.getName().replace(".json", ""), read(f));
        files = all;
        config = read(new File(dir, "config.json"));
        ads = read(new File(dir, "ads.json")).getAsJsonArray();
        hotWords = read(new File(dir, "hotwords.json")).getAsJsonArray();
        splashPng = png(360, 640, 0x3F51B5);
    }

    /** The parsed data file name.json. */
    static JsonElement json(String name) {
        JsonElement e = files.get(name);
        if (e == null) throw new IllegalStateException("stand-in data file missing: " + name + ".json in " + dir);
        return e;
    }

    /** A static file under the data folder, or null. */
    static byte[] file(String relative) throws IOException {
        File f = new File(dir, relative);
        return relative.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
    }

    private static JsonElement read(File f) throws IOException {
        if (!f.isFile()) throw new IOException("stand-in data file missing: " + f.getAbsolutePath() + " (set -Dstub.data)");
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        }
    }

    /** A solid-colour PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
