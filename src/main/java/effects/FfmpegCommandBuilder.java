/*
 * Builds the ffmpeg argument string that lays effect frame sequences over a background image and
 * writes an H.264 video. Input 0 is background.png, inputs 1 to n are the effects' frame folders
 * looped at 30 frames per second, and an optional mask is input n+1. The filter graph processes
 * each effect in turn and overlays it on the previous result, so later effects sit on top. The
 * output is written into baseDirectory under the given name.
 */
package effects;

import android.content.Context;
import android.os.Environment;

import app.config.AppConfig;

import java.util.ArrayList;

import model.EffectTransform;

import unnamed.AppLogger;

public class FfmpegCommandBuilder {


    /**
     * Computed once when the class loads, from external storage and AppConfig.folderName.
     */
    public static String baseDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/";
    public static String framesDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/frames/";


    public static StringBuilder buildFfmpegCommand(ArrayList<EffectTransform> effects, Context context, String outputName, boolean hasMask) {

        StringBuilder effectsCommandBuilder = new StringBuilder();


        effectsCommandBuilder.append("-f image2 ");
        effectsCommandBuilder.append("-i ");
        effectsCommandBuilder.append(framesDirectory).append("background").append(".png ");


        // The longest effect in seconds at 30 frames per second; 45 frames gives 1.5.
        float maxDuration = 0;
        for (EffectTransform item : effects) {
            float duration = item.getFrameCount() / 30f;
            if (duration > maxDuration) {
                maxDuration = duration;
            }
        }
        AppLogger.log("Max duration", "" + maxDuration);

        for (EffectTransform item : effects) {

            effectsCommandBuilder.append("-loop 1 ");
            AppLogger.log("-loop 1", item.getItem().getName());

            effectsCommandBuilder.append("-framerate 30 ");
            // Spaces in the effect path are replaced by the literal marker %*%; the frame files
            // read here are the ones ExtractEffectTask writes.
            String effectPath = (context.getFilesDir() + "/effects/" + item.getItem().getName() + "/").replace(" ", "%*%");
            effectsCommandBuilder.append("-i ").append(effectPath).append("frame_%04d.png ");
        }

        if(hasMask) {
            effectsCommandBuilder.append("-loop 1 -i ");
            // When present, the mask takes the input index right after the last effect.
            effectsCommandBuilder.append(context.getFilesDir()).append("/mask.png ");
        }

        effectsCommandBuilder.append("-filter_complex ");
        int k = 0;
        for (EffectTransform item : effects) {

            // Labels carry k+1 so each step of each effect's chain has a unique name; the chain is
            // an optional hflip, a scale to the item's size, argb, then colorchannelmixer.
            effectsCommandBuilder.append("[").append(k + 1).append(":").append("v").append("]");
            if (item.isFlipped()) {
                effectsCommandBuilder.append("hflip");
                effectsCommandBuilder.append("[flipped").append(k + 1).append("];");
                effectsCommandBuilder.append("[flipped").append(k + 1).append("]");
            }
            effectsCommandBuilder.append("scale=").append(item.getWidth()).append(":").append(item.getHeight());
            effectsCommandBuilder.append(",format=argb,");
            effectsCommandBuilder.append("colorchannelmixer=");
            // Only the diagonal of the 4x4 channel matrix is set, so red, green, blue and alpha
            // are each scaled on their own; red 0.5 halves the red channel.
            effectsCommandBuilder.append(item.getRed()).append(":0.0:0.0:0.0").append(":0.0:").append(item.getGreen()).append(":0.0:0.0").append(":0.0:0.0:").append(item.getBlue()).append(":0.0").append(":0.0:0.0:0.0:").append(item.getAlpha());
            effectsCommandBuilder.append("[scale").append(k + 1).append("];");
            effectsCommandBuilder.append("[scale").append(k + 1).append("]");

            effectsCommandBuilder.append("rotate=");
            // Rotates by the item's angle while keeping the input size; c=none leaves the
            // uncovered corners transparent.
            effectsCommandBuilder.append(item.getAngle()).append(":c=none:ow=iw:oh=ih");
            effectsCommandBuilder.append("[rotate").append(k + 1).append("];");

            // The first effect is overlaid on the background, and each later one on the previous
            // overlay's result, labelled effect k.
            if (k == 0) {
                effectsCommandBuilder.append("[0:v]");
                effectsCommandBuilder.append("[rotate").append(k + 1).append("]");
            } else {
                effectsCommandBuilder.append("[effect").append(k).append("]");
                effectsCommandBuilder.append("[rotate").append(k + 1).append("]");
            }

            effectsCommandBuilder.append("overlay=").append(item.getLeft()).append(":").append(item.getTop());
            // Without braces, the first else belongs to the mask check and the second to the
            // last-item check. The last overlay ends unlabelled so it becomes the output. With a
            // mask, the result is named video instead, the mask's alpha scaled to 720x720 is
            // merged onto the background, and that masked background is laid over the video.
            if (k == effects.size() - 1)
                if(!hasMask) effectsCommandBuilder.append(" ");
                else {
                    effectsCommandBuilder.append("[video];");
                    effectsCommandBuilder.append("[").append(k+2).append(":v]alphaextract,scale=720:720[mask];[0:v][mask]alphamerge[masked];");
                    effectsCommandBuilder.append("[video][masked]overlay ");
                }
            else
                effectsCommandBuilder.append("[effect").append(k + 1).append("];");

            k++;
        }

        effectsCommandBuilder.append("-vcodec libx264 ");

        // Effects shorter than five seconds run for twice their length; 1.5 seconds becomes 3.0,
        // and the float prints as "-t 00:00:3.0".
        if(maxDuration < 5) maxDuration = 2 * maxDuration;

        effectsCommandBuilder.append("-t 00:00:").append(maxDuration).append(" ");

        effectsCommandBuilder.append(baseDirectory).append(outputName);

        return effectsCommandBuilder;

    }

}
