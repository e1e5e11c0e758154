/*
 * Models a Gson-mapped list of effects. Each Effect carries media links as TimedUrl values
 * (buffer, preview video, thumbnail), frame data (fps, frame count, per-frame sizes) and boolean
 * flags. The fields are public, so Gson, the accessors and direct assignment all read and write
 * the same state. No accessor checks or converts its value.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class EffectCollection {

    /**
     * Gson fills this from the JSON key "effects". It stays null when that key is absent from the
     * parsed input.
     */
    @SerializedName("effects")
    public ArrayList<Effect> effects;

    /**
     * Each annotated field is read from the JSON key named in its SerializedName. Renaming a Java
     * field therefore leaves parsing intact, but changing the annotation string does not.
     */
    public static class Effect {

        @SerializedName("id")
        public String id;

        @SerializedName("buffer")
        public TimedUrl buffer;

        @SerializedName("fps")
        public int fps;

        @SerializedName("frameSizesInBytes")
        public List<Integer> frameSizesInBytes;

        @SerializedName("free")
        public boolean free;

        @SerializedName("fullScreen")
        public boolean fullScreen;

        @SerializedName("name")
        public String name;

        @SerializedName("numberOfFrames")
        public int numberOfFrames;

        @SerializedName("previewVideo")
        public TimedUrl previewVideo;

        @SerializedName("thumbnail")
        public TimedUrl thumbnail;

        /**
         * The JSON key "isOnline" maps to a field named online, so isOnline() and
         * setOnline(boolean) refer to this key.
         */
        @SerializedName("isOnline")
        public boolean online;

        /**
         * This is the only field without a SerializedName annotation, and it changes only through setReady
         * or direct assignment.
         */
        public boolean ready;

        public TimedUrl getBuffer() {
            return buffer;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public void setBuffer(TimedUrl buffer) {
            this.buffer = buffer;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFree(boolean free) {
            this.free = free;
        }

        /**
         * Returns the list object itself, so changes made by a caller show up inside this effect.
         */
        public List<Integer> getFrameSizesInBytes() {
            return frameSizesInBytes;
        }

        public void setPreviewVideo(TimedUrl previewVideo) {
            this.previewVideo = previewVideo;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setThumbnail(TimedUrl thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public String getName() {
            return name;
        }

        public int getNumberOfFrames() {
            return numberOfFrames;
        }

        public TimedUrl getPreviewVideo() {
            return previewVideo;
        }

        public boolean isOnline() {
            return online;
        }

        public TimedUrl getThumbnail() {
            return thumbnail;
        }

        public boolean isReady() {
            return ready;
        }
    }

}
