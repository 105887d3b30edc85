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

import javax.imageio.ImageIO;

/** The content the stand-in ships: JSON files from the data folder (System property stub.data), images made at start. */
final class Data {
    static volatile JsonElement config;   // config.json: the Browser configuration
    static volatile JsonArray ads;        // ads.json: the Advertising list
    static volatile JsonArray hotWords;   // hotwords.json: the hot search words
    static volatile byte[] splashPng;

    private Data() {}

    static synchronized void load() throws IOException {
        File dir = new File(System.getProperty("stub.data", "stubs/server/data"));
        config = read(new File(dir, "config.json"));
        ads = read(new File(dir, "ads.json")).getAsJsonArray();
        hotWords = read(new File(dir, "hotwords.json")).getAsJsonArray();
        splashPng = png(360, 640, 0x3F51B5);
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
