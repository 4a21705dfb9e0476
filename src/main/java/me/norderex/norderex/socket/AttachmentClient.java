/*
 * Downloads attachment images through a Retrofit images API, saves them on the device and tells
 * registered listeners when each one has loaded. load turns an attachment's photo hash and URL
 * into a request key and keeps that key in mPhotoRequests while the call is in flight, so
 * duplicate loads are dropped. ImageCallback decodes the returned bytes, writes the bitmap size
 * into the attachment's database row, saves the image and then notifies listeners through
 * mHandler. Listener changes are posted to the same handler, so they run in order with
 * notifications. The class is a lazily created singleton.
 */
package me.norderex.norderex.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.api.Api;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AttachmentClient extends BaseClient {

    public interface AttachmentClientListener extends BaseClientListener {

        void attachmentLoaded(Attachment attachment);

    }

    private static final String ATTACHMENT_LOAD = "attachments:load";

    /**
     * Created on the first getInstance call; the mHandler field initializer needs a Looper on that
     * thread, and notifications then run on that thread.
     */
    private static AttachmentClient instance;

    private final List<AttachmentClientListener> mListeners = new ArrayList<>();
    /**
     * Keys of image requests now in flight; each key stays here from load until
     * ImageCallback.remove.
     */
    private final List<String> mPhotoRequests = new ArrayList<>();

    private Handler mHandler = new Handler();
    private Retrofit mRetrofit;

    public static AttachmentClient getInstance() {
        if (instance == null) {
            instance = new AttachmentClient();
        }
        return instance;
    }

    protected AttachmentClient() {
        mRetrofit = Api.provideRetrofit();
    }

    /**
     * Registration is posted, so the listener is not yet in the list when this returns and only
     * sees notifications queued after it.
     */
    public void addListener(final AttachmentClientListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    mListeners.add(listener);
                }
            }
        });
    }

    public void removeListener(final AttachmentClientListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    mListeners.remove(listener);
                }
            }
        });
    }

    /**
     * This client gets no server replies, so it ignores them.
     */
    public void parseResponse(JSONObject response) throws Exception {
    }

    public void load(Attachment attachment, int width, int height) {
        final String hash = attachment.getPhoto();
        final String url = attachment.getPhotoUrl();
        // The same hash with a different URL produces a different key and is fetched separately.
        final String request = Utils.md5(hash + url);

        synchronized (mPhotoRequests) {
            // A duplicate returns without its own callback; its caller hears of the image only
            // through the first request's attachmentLoaded.
            if (mPhotoRequests.contains(request)) {
                return;
            }
            mPhotoRequests.add(request);
        }

        Log.e("attach-client", "hash: " + hash);
        Log.e("attach-client", "url: " + url);

        // enqueue is asynchronous; the result arrives in ImageCallback.
        Api.provideImagesApi(mRetrofit)
                .getCustomImage(
                        hash,
                        url,
                        width,
                        height)
                .enqueue(new ImageCallback(request, attachment));
    }

    /**
     * Each call starts a new thread, so the caller never waits on ServerClient's send.
     */
    private void sendRequest(final String type, final JSONObject params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerClient.getInstance().sendRequest(type, params);
            }
        }).start();
    }

    private class ImageCallback implements Callback<ResponseBody> {

        private String request;
        private Attachment attachment;

        public ImageCallback(String request, Attachment attachment) {
            this.request = request;
            this.attachment = attachment;
        }

        @Override
        public void onResponse(Response<ResponseBody> response) {
            try {
                // An error reply without a body, or bytes that don't decode to a bitmap, throws
                // below; the catch only prints it, no listener is told, and remove() still runs.
                byte[] b = response.body().bytes();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                // The decoded pixel sizes are stored before the database update, so the saved row
                // holds them; the file is saved under the photo hash.
                attachment.setLocalSizes(bitmap.getWidth(), bitmap.getHeight());
                DB.getAttachmentDao().update(attachment);
                Images.saveImage(bitmap, attachment.getPhoto());
                // Freed after saving; listeners receive only the attachment and must load the
                // saved image themselves.
                bitmap.recycle();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mListeners) {
                            for (AttachmentClientListener listener : mListeners) {
                                listener.attachmentLoaded(attachment);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on both success and failure, so the same attachment can be requested again
            // later.
            remove();
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            remove();
        }

        private void remove() {
            synchronized (mPhotoRequests) {
                mPhotoRequests.remove(request);
            }
        }

    }

}
