package me.norderex.server;

/** Server replacement: stored photos, served over HTTP by GET /photos/. (Skeleton: filled by its owner; public signatures fixed.) */
public class Photos {
    private final Server server;

    public Photos(Server server) {
        this.server = server;
    }

    /** Stores a base64 JPEG/PNG; returns its name (the md5 of the base64 text), or null for "" . */
    public String saveBase64(String base64) {
        return null;
    }

    /** The value of "photo_url" for a stored photo (what GET /photos/?photo= takes). */
    public String url(String name) {
        return name;
    }

    /** {width, height} of a stored photo. */
    public int[] size(String name) {
        return new int[]{0, 0};
    }
}
