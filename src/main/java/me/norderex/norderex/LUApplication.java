/*
 * Application subclass that prepares process-wide state at startup. It records the screen size,
 * touches each socket client, and initializes the VK and Facebook SDKs, the image loader, the
 * image path, preferences and the database. Only then may it start the server connection on its
 * own thread. That step comes last, so the thread starts after everything it could rely on is
 * initialized, and only when the reported server version equals SERVER_VERSION.
 */
package me.norderex.norderex;

import android.app.Application;
import android.graphics.Point;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.vk.sdk.VKSdk;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.socket.AttachmentClient;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.ServerClient;
import me.norderex.norderex.socket.SupportClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Prefs;
import me.norderex.norderex.utils.Utils;

public class LUApplication extends Application {

    /**
     * Screen size in pixels, written once in onCreate; any read before onCreate runs sees 0.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static final int SERVER_VERSION = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        Point screenSize = new Point();
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        // getSize fills screenSize with the default display's size in pixels.
        wm.getDefaultDisplay().getSize(screenSize);
        SCREEN_WIDTH = screenSize.x;
        SCREEN_HEIGHT = screenSize.y;
        // Each getInstance result is discarded; these calls all run before the server thread
        // starts.
        UserClient.getInstance();
        FriendsClient.getInstance();
        GlobalClient.getInstance();
        AttachmentClient.getInstance();
        ChatClient.getInstance();
        SupportClient.getInstance();
        MarkersClient.getInstance();
        VKSdk.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Default options for every ImageLoader display call that passes none: images are not
        // scaled and are cached neither in memory nor on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
        Images.initPath(getFilesDir().getPath());
        Prefs.init(this);

        DB.getInstance().init(getApplicationContext());

        // Start the server connection only when the expected protocol version is in use
        if (Utils.getServerVersion() == SERVER_VERSION) {
            new Thread(ServerClient.getInstance()).start();
        }
    }

}
