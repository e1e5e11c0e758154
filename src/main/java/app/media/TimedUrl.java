package app.media;

import unnamed.aeh;

public class TimedUrl {

    @aeh(a = "url")
    public String url;

    @aeh(a = "timeStamp")
    public Long timeStamp;

    /**
     * The long is boxed into the Long field, so this constructor never leaves timeStamp null.
     */
    public TimedUrl(String url, long timeStamp) {
        this.url = url;
        this.timeStamp = timeStamp;
    }

}
