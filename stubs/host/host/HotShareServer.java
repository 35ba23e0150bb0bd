package host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the hot-share servers: the app list, the wallpaper list, their icons, thumbnails
 * and full images, and the store APK, served by one small HTTP server on localhost. It holds a
 * number of apps and images and computes each page from the request:
 * <ul>
 * <li>GET /index.php/Du/GetApplist?start=&amp;limit= : apps [start, start + limit)</li>
 * <li>GET /mobowp/topDownload?page=&amp;count= : images [page * count, (page + 1) * count),
 * nextPage = page + 1</li>
 * <li>GET /public/uploads/icons/N.png, /thumbs/N.png : 48 x 64 PNG; /images/N.png : (200 + 10 N) x 400</li>
 * <li>GET /public/uploads/store_0/static/PelleRia_transfer.apk : the store APK</li>
 * </ul>
 * Use: {@code server = new HotShareServer(port, apps, images); server.start();
 * DeviceIds.serverBase = server.baseUrl(); ... server.stop();} (port 0 takes a free one).
 */
public final class HotShareServer extends NanoHTTPD {
    public static final String STORE_APK = "/public/uploads/store_0/static/PelleRia_transfer.apk";
    private static final Pattern IMAGE = Pattern.compile("/(?:public/uploads/icons|thumbs|images)/(\\d+)\\.png");

    private final int apps;
    private final int images;

    public HotShareServer(int port, int apps, int images) {
        super("localhost", port);
        this.apps = apps;
        this.images = images;
    }

    public String baseUrl() {
        return "http://localhost:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        Map<String, String> query = session.getParms();
        if (path.equals("/index.php/Du/GetApplist")) {
            int start = Integer.parseInt(query.get("start"));
            int end = Math.min(apps, start + Integer.parseInt(query.get("limit")));
            JSONArray data = new JSONArray();
            for (int n = start + 1; n <= end; n++) {
                JSONObject app = new JSONObject();
                app.put("package", "com.example.hot" + n);
                app.put("sname", "Hot app " + n);
                app.put("all_download", n * 1000);
                app.put("icon", "icons/" + n + ".png");
                app.put("packageid", String.valueOf(n));
                app.put("size", n * 1048576);
                app.put("download_inner", "apks/" + n + ".apk");
                app.put("versioncode", n);
                app.put("versionname", "1." + n);
                data.add(app);
            }
            JSONObject page = new JSONObject();
            page.put("retCode", 0);
            page.put("hasMore", end < apps);
            page.put("data", data);
            return json(page);
        }
        if (path.equals("/mobowp/topDownload")) {
            int number = Integer.parseInt(query.get("page"));
            int count = Integer.parseInt(query.get("count"));
            int end = Math.min(images, (number + 1) * count);
            JSONArray data = new JSONArray();
            for (int n = number * count + 1; n <= end; n++) {
                JSONObject image = new JSONObject();
                image.put("id", String.valueOf(n));
                image.put("thumbnail", baseUrl() + "/thumbs/" + n + ".png");
                image.put("img", baseUrl() + "/images/" + n + ".png");
                image.put("like", n);
                image.put("download", n * 10);
                image.put("title", "Image " + n);
                image.put("width", 200 + 10 * n);
                image.put("height", 400);
                image.put("desc", "Wallpaper " + n);
                image.put("yesterday_downlaod", n);
                image.put("lastweek_download", n * 7);
                data.add(image);
            }
            JSONObject page = new JSONObject();
            page.put("errorno", 0);
            page.put("errormsg", "");
            page.put("hasmore", end < images);
            page.put("nextPage", number + 1);
            page.put("data", data);
            return json(page);
        }
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            int n = Integer.parseInt(image.group(1));
            boolean full = path.startsWith("/images/");
            return bytes("image/png", full ? png(n, 200 + 10 * n, 400) : png(n, 48, 64));
        }
        if (path.equals(STORE_APK)) {
            return bytes("application/vnd.android.package-archive", "store app package".getBytes());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
    }

    private static Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toJSONString());
    }

    private static Response bytes(String mime, byte[] body) {
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(body), body.length);
    }

    /** A solid image whose colour follows its number. */
    private static byte[] png(int n, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n % 12) / 12f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
