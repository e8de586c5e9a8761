/*
 * Wraps a WebviewOauthResponse so that it can be placed in a Parcel and rebuilt in another
 * process. Writing stores only the underlying binder, and reading turns the binder back into an
 * interface through Stub.asInterface. sendResult and sendEndLoading forward to the wrapped object,
 * skip the call when there is none, and log any exception instead of throwing it.
 */
package com.evmerel.account.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.evmerel.account.aidl.WebviewOauthResponse;
import com.vivo.utils.VALog;

public class VivoOauthResponse implements Parcelable {

    private WebviewOauthResponse webviewResponse;

    public VivoOauthResponse(WebviewOauthResponse webviewResponse) {
        this.webviewResponse = webviewResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Assumes a non-null wrapped response, since asBinder is called on it directly.
        dest.writeStrongBinder(this.webviewResponse.asBinder());
    }

    public static final Parcelable.Creator<VivoOauthResponse> CREATOR = new Parcelable.Creator<VivoOauthResponse>() {
        @Override
        public VivoOauthResponse createFromParcel(Parcel source) {
            return new VivoOauthResponse(source);
        }

        @Override
        public VivoOauthResponse[] newArray(int size) {
            return new VivoOauthResponse[size];
        }
    };

    protected VivoOauthResponse(Parcel in) {
        // A null binder leaves webviewResponse null, which the send methods then skip.
        this.webviewResponse = WebviewOauthResponse.Stub.asInterface(in.readStrongBinder());
    }


    /**
     * Exceptions from the remote call, including RemoteException, are caught and logged, so the
     * caller gets no sign that delivery failed.
     */
    public void sendResult(OauthResult result) {
        if (webviewResponse != null) {
            try {
                webviewResponse.onResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                VALog.e("VivoOauthResponse", "", e);
            }
        }
    }

    /**
     * Same null check and logging as sendResult; no method here sends onStartLoading.
     */
    public void sendEndLoading() {
        if (webviewResponse != null) {
            try {
                webviewResponse.onEndLoading();
            } catch (Exception e) {
                e.printStackTrace();
                VALog.e("VivoOauthResponse", "", e);
            }
        }
    }


}
