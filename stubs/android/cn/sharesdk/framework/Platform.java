// Stands in for a ShareSDK platform: share(params) is answered at once through the listener; nothing leaves the device.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private ShareParams shared;

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<>();

        public Object get(String key) {
            return values.get(key);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The last share handed to the platform. */
    public ShareParams getShared() {
        return shared;
    }

    /**
     * ShareSDK answers later and may call onError or onCancel; this stub only calls onComplete, at
     * once, with the parameters copied.
     */
    public void share(ShareParams params) {
        shared = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>(params.values));
        }
    }
}
