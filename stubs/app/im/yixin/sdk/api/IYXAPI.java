// Stand-in for the Yixin SDK (im.yixin.sdk.api): only the members the app calls.
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(SendMessageToYX.Req req);
}
