/*
 * Pairs a URL with a timestamp under the Gson keys url and timeStamp.
 */
package app.media;

import com.google.gson.annotations.SerializedName;

public class TimedUrl {

    @SerializedName("url")
    public String url;

    @SerializedName("timeStamp")
    public Long timeStamp;

    public TimedUrl(String url, long timeStamp) {
        this.url = url;
        this.timeStamp = timeStamp;
    }

}
