package me.norderex.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Server replacement: stored photos (user photos, ticket and chat attachments, marker photos), kept in memory and
 * served over HTTP by GET /photos/. A photo's name is the md5 of its base64 text, as the app names it.
 */
public class Photos {
    private final Server server;
    private final Map<String, byte[]> data = new ConcurrentHashMap<>();
    private final Map<String, int[]> sizes = new ConcurrentHashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private long nextAttachmentId = 1;

    public Photos(Server server) {
        this.server = server;
    }

    /** Stores a base64 JPEG/PNG; returns its name (the md5 of the base64 text), or null for "" . */
    public String saveBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            server.log("photo: not base64 (" + e.getMessage() + ")");
            return null;
        }
        String name = md5(base64);
        data.put(name, bytes);
        sizes.put(name, measure(bytes));
        return name;
    }

    /** A new attachment id; chat and support attachments share one table in the app, so one sequence. */
    public synchronized long newAttachmentId() {
        return nextAttachmentId++;
    }

    /** The value of "photo_url" for a stored photo (what GET /photos/?photo= takes). */
    public String url(String name) {
        return name;
    }

    /** {width, height} of a stored photo. */
    public int[] size(String name) {
        int[] s = name == null ? null : sizes.get(name);
        return s == null ? new int[]{0, 0} : s.clone();
    }

    /** The stored bytes by photo name or url, or null. */
    public byte[] bytes(String nameOrUrl) {
        return nameOrUrl == null ? null : data.get(nameOrUrl);
    }

    /** Content type of stored bytes: PNG by its signature, else JPEG. */
    static String contentType(byte[] bytes) {
        return isPng(bytes) ? "image/png" : "image/jpeg";
    }

    /**
     * The photo scaled to width x height (a missing or non-positive side keeps the aspect ratio); the
     * bytes unchanged when neither side is given or the image can't be decoded.
     */
    byte[] scaled(byte[] bytes, int width, int height) {
        if (width <= 0 && height <= 0) {
            return bytes;
        }
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null) {
                return bytes;
            }
            if (width <= 0) {
                width = Math.max(1, src.getWidth() * height / src.getHeight());
            }
            if (height <= 0) {
                height = Math.max(1, src.getHeight() * width / src.getWidth());
            }
            boolean png = isPng(bytes);
            BufferedImage dst = new BufferedImage(width, height, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, png ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            server.log("photo: scaling failed: " + e);
            return bytes;
        }
    }

    private static int[] measure(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                return new int[]{img.getWidth(), img.getHeight()};
            }
        } catch (IOException | RuntimeException ignored) {
            // not an image ImageIO reads: size unknown
        }
        return new int[]{0, 0};
    }

    private static boolean isPng(byte[] b) {
        return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
