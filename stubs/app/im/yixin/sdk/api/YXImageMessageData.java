// Stand-in for the Yixin SDK (im.yixin.sdk.api): only the members the app calls.
package im.yixin.sdk.api;

public class YXImageMessageData {
    public final byte[] imageData;

    public YXImageMessageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
