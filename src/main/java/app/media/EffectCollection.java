package app.media;

import java.util.ArrayList;
import java.util.List;

import unnamed.aeh;

public class EffectCollection {

    /**
     * Null until assigned; nothing in this class creates the list.
     */
    @aeh(a = "effects")
    public ArrayList<Effect> effects;

    /**
     * Setters and public fields write the same state, and the setters add no checks or conversion.
     */
    public static class Effect {

        @aeh(a = "id")
        public String id;

        @aeh(a = "buffer")
        public TimedUrl buffer;

        /**
         * Primitive fields such as fps and numberOfFrames read as zero or false when never
         * assigned.
         */
        @aeh(a = "fps")
        public int fps;

        @aeh(a = "frameSizesInBytes")
        public List<Integer> frameSizesInBytes;

        @aeh(a = "free")
        public boolean free;

        @aeh(a = "fullScreen")
        public boolean fullScreen;

        @aeh(a = "name")
        public String name;

        @aeh(a = "numberOfFrames")
        public int numberOfFrames;

        @aeh(a = "previewVideo")
        public TimedUrl previewVideo;

        @aeh(a = "thumbnail")
        public TimedUrl thumbnail;

        @aeh(a = "isOnline")
        public boolean online;

        /**
         * This is the only field without an aeh annotation, and it changes only through setReady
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
         * Returns the stored list itself, so changes a caller makes to it also change this effect.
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
