// Stand-in for the Yixin SDK (im.yixin.sdk.api): only the members the app calls.
package im.yixin.sdk.api;

public class YXMessage {
    public YXImageMessageData messageData;
    public byte[] thumbData;
}
