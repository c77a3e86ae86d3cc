// Stand-in for the Yixin SDK (im.yixin.sdk.api): only the members the app calls.
package im.yixin.sdk.api;

public class SendMessageToYX {
    public static class Req {
        public String transaction;
        public YXMessage message;
        public int scene;
    }
}
