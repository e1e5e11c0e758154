/*
 * Runs the photo editor screen: it loads the cropped image from external storage, lets the user
 * place animated effect stickers over it, tune each sticker's alpha and colour, and draw a mask,
 * then exports a video. On save, an ExportTask locks the editor and writes a square background
 * frame and a flattened PNG thumbnail. If that succeeds, it loads the FFmpeg binary and runs a
 * command built from per-sticker transforms. FFmpeg output drives the progress bar, and when
 * FFmpeg finishes the scratch frames are deleted and the preview screen opens. The processing
 * flag, outputSize and the folder paths are shared by the activity callbacks and the export chain.
 */
package galneria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;

import com.vuluo.photomotion.R;

import effects.FfmpegCommandBuilder;

import app.media.EffectCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.regex.Pattern;

import util.ImageUtils;

import lake.EffectListFragment;
import lake.EffectListFragment.EffectClickListener;

import model.EffectTransform;

import unnamed.AdsManager;
import unnamed.AppLogger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import galneria.activity.effects.EffectsActivity;
import galneria.activity.gallery.GalleryActivity;
import galneria.activity.gallery.PreviewActivity;
import galneria.activity.mask.DrawingView;

import editor.EditTool;
import editor.ToolAdapter;

/**
 * Acts as listener for the effect list fragment (bottom and effect clicks), the sticker layout
 * (flip and more) and the tool adapter. These callbacks mostly switch which panel is visible: the
 * effect list, the tools row, the seek bar or the progress layout.
 */
public class MainActivity extends AppCompatActivity implements EffectListFragment.BottomClickListener, EffectClickListener, StickerViewLayout.OnFlipSelectedLayoutListener, StickerViewLayout.OnMoreSelectedLayoutListener, ToolAdapter.OnToolSelectedListener {

    /**
     * Set to this in onCreate and used by onBottomClick to build its intent.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private StickerViewLayout stickerLayout;
    /**
     * Static, so it is shared by every instance. onCreate assigns it, and each export calls
     * loadBinary on it and then execute.
     */
    private static FFmpeg ffmpegRunner;
    /**
     * The video and its thumbnail are written here. onCreate creates the folder with mkdir, which
     * makes only the last path level.
     */
    private String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/";
    /**
     * Scratch folder for background.png. onCreate empties it, doInBackground recreates it if
     * missing, and deleteFrames removes it after FFmpeg finishes.
     */
    private String framesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/frames/";
    /**
     * onCreate decodes this file as the source image and finishes the activity if it cannot be
     * decoded.
     */
    private String croppedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/cropper/cropped.png";
    /**
     * Whether this view has content decides whether the mask is saved, composited into the
     * thumbnail and passed to the FFmpeg command.
     */
    private DrawingView maskView;
    private TextView saveButton;
    private ImageView backButton;
    private EffectListFragment effectListFragment;
    private ProgressBar progressBar;
    private TextView statusText, titleText;
    private LinearLayout progressLayout;
    private RelativeLayout toolsLayout, seekBarLayout;
    private TextView toolBack, seekBack, seekClear;
    private RecyclerView toolsRecycler;
    private SeekBar seekBar;
    /**
     * True from onPreExecute until the export succeeds or fails. While it is set, onResume does
     * not call resetEditor, so the progress layout stays up.
     */
    private boolean processing = false;
    /**
     * Tells the seek bar listener and the clear button which tool the seek bar currently drives;
     * onToolSelected sets it.
     */
    private EditTool editMode = null;
    private ImageView srcImage;

    /**
     * Mutable ARGB_8888 copy of the cropped image, shown in srcImage and scaled to an outputSize
     * square on export.
     */
    private Bitmap sourceBitmap;

    private ToolAdapter toolsAdapter = new ToolAdapter(this);
    /**
     * isPurchased("remove_ads") decides the sticker limit in onEffectClick and whether
     * doInBackground draws the app name onto the export.
     */
    AdsManager adsManager = new AdsManager(this);

    /**
     * Side length in pixels of the square export and of the scaled mask. 720 is the only value
     * ever assigned.
     */
    private int outputSize = 720;


    // Draws bmp2 scaled and rotated around centerPoint on top of a copy of bmp1.
    private Bitmap overlayRotated(Bitmap bmp1, Bitmap bmp2, float[] centerPoint, float rotateDegree, float scaleValue) {
        // A null base returns null, and composeThumbnail then passes that on as the base for the
        // next sticker.
        if (bmp1 == null) {
            return null;
        }
        int baseWidth = bmp1.getWidth();
        int baseHeight = bmp1.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Converts screen pixels to base-bitmap pixels by treating the base as spanning the
        // display width. For example, a 720-wide base on a 1080-pixel display gives 0.6667.
        float scaleRatio = baseWidth / (float) dm.widthPixels;

        int tile2Width = bmp2.getWidth();
        int tile2Height = bmp2.getHeight();


        Matrix matrix = new Matrix();
        // The tile is scaled by both the screen-to-bitmap ratio and the sticker's own scale. With
        // ratio 0.6667 and scaleValue 1.5 the factor is 1.0, so a 300-pixel tile stays 300 pixels.
        matrix.postScale(scaleRatio * scaleValue, scaleRatio * scaleValue);

        Bitmap frameBitmap = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), matrix, true);

        // Top-left of the scaled tile: the on-screen centre, made relative to the image view,
        // minus half the on-screen tile size, then converted to bitmap pixels. Centre x 540, view
        // left 0, tile 300 and scale 1.5 give (540 − 225) × 0.6667 = 210.
        float xPoint = (centerPoint[0] - srcImage.getLeft() - (tile2Width * scaleValue) / 2) * scaleRatio;
        float yPoint = (centerPoint[1] - srcImage.getTop() - (tile2Height * scaleValue) / 2) * scaleRatio;

        // Drawing into a new bitmap leaves bmp1 unchanged. The base is drawn first at the origin,
        // so the tile always lands on top.
        Bitmap bmOverlay = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.save();
        // The rotation pivots on the sticker centre in bitmap pixels, out of the image view's
        // offset as the tile is. save/restore keeps it from affecting any later draw on this canvas.
        canvas.rotate(rotateDegree, (centerPoint[0] - srcImage.getLeft()) * scaleRatio, (centerPoint[1] - srcImage.getTop()) * scaleRatio);
        canvas.drawBitmap(frameBitmap, xPoint, yPoint, null);
        canvas.restore();

        return bmOverlay;
    }

    /**
     * Puts the screen back into effect-list mode. Export failures call it, and onResume calls it
     * when no export is running.
     */
    private void resetEditor() {
        fragmentManager.beginTransaction().show(effectListFragment).commit();
        progressLayout.setVisibility(View.INVISIBLE);
        toolsLayout.setVisibility(View.INVISIBLE);
        seekBarLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        // Needed because the mask tool brings the mask view in front; without this, touches would
        // keep reaching the mask instead of the stickers.
        stickerLayout.bringToFront();
        maskView.setTouch(false);

        for (StickerViewAnimator stickerView : stickerLayout.getStickerViewList()) {
            stickerView.enableTouch();
        }
    }

    /**
     * Runs the export. onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker thread. A true result from doInBackground starts the FFmpeg chain in prepareFfmpeg.
     */
    class ExportTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * outputName and thumbnailName come from the same Date and pattern, so the video and its
         * thumbnail share one stem.
         */
        private String outputName;
        private String thumbnailName;

        private ExportTask() {
        }

        /**
         * Built in onPreExecute and used in doInBackground to draw the app name when "remove_ads"
         * is not purchased.
         */
        private Paint titlePaint;

        /**
         * Hides the effect list and edit panels, shows progress, and disables sticker touch so the
         * positions read later in doInBackground and runFfmpegExport stay as they are.
         */
        protected void onPreExecute() {
            fragmentManager.beginTransaction().hide(effectListFragment).commit();
            toolsLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);

            backButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);

            for (StickerViewAnimator stickerView : stickerLayout.getStickerViewList()) {
                stickerView.disableTouch();
            }

            progressBar.setProgress(0);
            statusText.setText("Creating");
            titleText.setVisibility(View.VISIBLE);

            processing = true;
            // White stroked text with a black shadow, in the font loaded from the app assets.
            titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setColor(0xffffffff);
            titlePaint.setStyle(Paint.Style.STROKE);
            titlePaint.setTextSize(35);
            titlePaint.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), "fonts/megrim.ttf"));
            titlePaint.setShadowLayer(3f, 0, 0, 0xff000000);
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            // The folder may be missing because deleteFrames removes it after each export.
            File folder = new File(framesDir);
            if (!folder.exists()) {
                folder.mkdir();
            }

            Date date = new Date();
            // The pattern gives names made of year, month, day, hour, minute and second joined by
            // underscores, followed by the extension.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            outputName = dateFormat.format(date) + ".mp4";

            thumbnailName = dateFormat.format(date) + ".png";
            progressBar.setProgress(1);

            if (adsManager.isPurchased("remove_ads")) {
                AppLogger.debug("Hight resolution", "720p");
                outputSize = 720;
            }

            // The result is outputSize square, e.g. 720x720, whatever the source's size and aspect
            // ratio.
            Bitmap sourceThumb = Bitmap.createScaledBitmap(sourceBitmap, outputSize, outputSize, true);

            progressBar.setProgress(3);

            // The mask is saved here, before composeThumbnail, which reads mask.png from the app
            // files directory when the mask has content.
            if (maskView.hasContent()) {
                maskView.saveMask(MainActivity.this);
            }

            if (!adsManager.isPurchased("remove_ads")) {
                // Drawing on sourceThumb changes that bitmap itself, so the app name appears both
                // in background.png and in the thumbnail.
                Canvas flatten = new Canvas(sourceThumb);
                flatten.drawText(getString(R.string.app_name), 20, 60, titlePaint);
            }
            return composeThumbnail(stickerLayout.getStickerViewList(), sourceThumb, getApplicationContext(), thumbnailName);
        }

        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            statusText.setText("Creating");
        }

        /**
         * A false result, from any failed step in composeThumbnail, shows a toast, restores the
         * editor and clears processing, so no FFmpeg run starts.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                prepareFfmpeg(stickerLayout.getStickerViewList(), outputName);
            } else {
                Toast.makeText(getApplicationContext(), "Create Photo Error!", Toast.LENGTH_LONG).show();
                resetEditor();
                processing = false;
                return;
            }
        }

        /**
         * Writes background.png into framesDir, then flattens one frame of each sticker onto a
         * copy of the scaled source, lays the masked source over that when a mask exists, and
         * saves the PNG to outputDir. It returns false on a null or empty sticker list, a failed
         * background save, or a missing effect folder.
         */
        private synchronized boolean composeThumbnail(LinkedList<StickerViewAnimator> model, Bitmap sourceThumb, Context context, String thumbnailName) {
            if (model == null) {
                return false;
            }
            // Tests the layout's list rather than model; the caller passes that same list as
            // model.
            if (stickerLayout.getStickerViewList().size() <= 0) {
                return false;
            }

            Bitmap flattenedImage = Bitmap.createBitmap(sourceThumb);
            // background.png is written before any sticker is drawn, so it holds only the scaled
            // source and any watermark.
            if (saveFrameImage(flattenedImage, "background.png")) {
                progressBar.setProgress(8);
            } else {
                return false;
            }

            for (StickerViewAnimator stickerView : model) {
                EffectCollection.Effect effect = stickerView.getEffect();
                // Each effect's frames are read from effects/<name>/ under the app files
                // directory.
                String copyFolder = context.getFilesDir() + "/effects/" + effect.getName() + "/";

                File copyFolderFile = new File(copyFolder);
                if (!copyFolderFile.exists()) {
                    return false;
                }
                // Only the first entry starting with "frame" is drawn, because both branches break
                // after it. File.list gives no guaranteed order, so which frame that is depends on
                // the listing.
                for (String fileName : copyFolderFile.list()) {
                    if (fileName.startsWith("frame")) {
                        Bitmap frame = BitmapFactory.decodeFile(new File(copyFolderFile, fileName).getPath()).copy(Bitmap.Config.ARGB_8888, true);

                        int tileWidth = frame.getWidth();
                        int tileHeight = frame.getHeight();


                        Bitmap withColor = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(withColor);

                        Paint paint = new Paint();

                        // 4×5 colour matrix that scales red, green, blue and alpha by the
                        // sticker's factors, with no offsets. An alpha of 0.5 halves each pixel's
                        // alpha.
                        float[] colorTransform = {
                                stickerView.getR(), 0, 0, 0, 0,
                                0, stickerView.getG(), 0, 0, 0,
                                0, 0, stickerView.getB(), 0, 0,
                                0, 0, 0, stickerView.getAlpha(), 0
                        };

                        AppLogger.debug("Thumnail ", "alpha" + stickerView.getAlpha());

                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0);
                        colorMatrix.set(colorTransform);

                        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                        paint.setColorFilter(colorFilter);

                        canvas.drawBitmap(frame, 0, 0, paint);

                        // Mirrors the coloured tile horizontally. Scaling x by −1 and then
                        // translating by the width maps x to width − x.
                        if (stickerView.getFlip()) {
                            Bitmap flipImg = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);

                            Canvas flipCanvas = new Canvas(flipImg);
                            Matrix flipMatrix = new Matrix();
                            flipMatrix.setScale(-1, 1);
                            flipMatrix.postTranslate(flipImg.getWidth(), 0);

                            flipCanvas.drawBitmap(withColor, flipMatrix, new Paint());


                            // Each overlay returns a new bitmap that becomes the base for the next
                            // sticker, so stickers stack in list order, with later ones on top.
                            flattenedImage = overlayRotated(flattenedImage, flipImg, stickerView.getCenterPoint(), stickerView.getDegree(), stickerView.getScaleValue());
                            break;
                        }

                        flattenedImage = overlayRotated(flattenedImage, withColor, stickerView.getCenterPoint(), stickerView.getDegree(), stickerView.getScaleValue());
                        break;
                    }
                }
            }

            // The mask is scaled to the outputSize square, applied to the scaled source, and the
            // result is overlaid after all stickers, so it sits above them.
            if (maskView.hasContent()) {
                AppLogger.debug("Create Thumbnail", " Mask");
                File maskFile = new File(context.getFilesDir() + "/mask.png");
                Bitmap mask = BitmapFactory.decodeFile(maskFile.getPath()).copy(Bitmap.Config.ARGB_8888, true);
                Bitmap originalSizeMask = Bitmap.createScaledBitmap(mask, outputSize, outputSize, true);
                Bitmap maskOverlay = ImageUtils.applyMask(sourceThumb, originalSizeMask);
                flattenedImage = ImageUtils.overlay(flattenedImage, maskOverlay);
            }

            return saveThumbnail(flattenedImage, thumbnailName);

        }

        /**
         * Writes a PNG into framesDir and closes the stream in finally. It returns true only when
         * opening, compressing and closing all complete without an exception.
         */
        private boolean saveFrameImage(Bitmap image, String name) {

            boolean response = false;

            OutputStream outStream;
            String filePath = framesDir + name;

            try {
                outStream = new FileOutputStream(filePath);
                try {
                    image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } finally {
                    outStream.close();
                }
                response = true;
                Log.e("saveImageToSDCard", filePath);
            } catch (Exception e) {
                Log.e("saveImageToSDCard", name + " - " + e);
                response = false;
            }
            return response;
        }

        /**
         * Same as saveFrameImage but writes to outputDir and moves the progress bar to 10 on
         * success.
         */
        private boolean saveThumbnail(Bitmap image, String filename) {

            boolean response = false;

            OutputStream outStream;
            String filePath = outputDir + filename;

            try {
                outStream = new FileOutputStream(filePath);
                try {
                    image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } finally {
                    outStream.close();
                }
                response = true;
                Log.e("createThumbnail", filePath);
                progressBar.setProgress(10);
            } catch (Exception e) {
                Log.e("createThumbnail", filename + " - " + e);
                response = false;
            }
            return response;
        }

        /**
         * Loads the FFmpeg binary asynchronously. Only onSuccess continues to runFfmpegExport;
         * onFailure restores the editor and clears processing, and an unsupported device also
         * shows a toast.
         */
        private void prepareFfmpeg(final LinkedList<StickerViewAnimator> model, final String outputfileName) {

            try {
                ffmpegRunner.loadBinary(new LoadBinaryResponseHandler() {

                    @Override
                    public void onStart() {
                        return;
                    }

                    @Override
                    public void onFinish() {
                        return;
                    }

                    @Override
                    public void onFailure() {
                        resetEditor();
                        processing = false;
                    }

                    @Override
                    public void onSuccess() {

                        AppLogger.debug("loadFFMPEG", "onSuccess");

                        progressBar.setProgress(15);

                        runFfmpegExport(model, outputfileName);

                    }
                });
            } catch (FFmpegNotSupportedException warning) {
                resetEditor();
                processing = false;
                Toast.makeText(MainActivity.this, "Device not supported", Toast.LENGTH_LONG).show();
                return;
            }
        }

        /**
         * Builds one EffectTransform per sticker in output-pixel units, asks FfmpegCommandBuilder
         * for the command, splits it into arguments and executes it.
         */
        private void runFfmpegExport(LinkedList<StickerViewAnimator> model, final String outputFileName) {
            ArrayList<EffectTransform> effectsData = new ArrayList<>();
            for (StickerViewAnimator stickerView : model) {
                EffectCollection.Effect effect = stickerView.getEffect();
                String copyFolder = MainActivity.this.getFilesDir() + "/effects/" + effect.getName() + "/";
                float degree = stickerView.getDegree();
                // Normalises negative angles into 0–360: −30 becomes 330, which the transform then
                // gets as about 5.76 radians.
                if (degree < 0) {
                    degree += 360;
                }

                float scaleValue = stickerView.getScaleValue();
                float[] centerPoint = stickerView.getCenterPoint();

                // The ratio here is based on the image view's measured width. With outputSize 720
                // and a 1080-pixel view it is 0.6667.
                float scaleRatio = (float) outputSize / (float) srcImage.getMeasuredWidth();

                // Size of the first frame of the effect
                Bitmap defaultTileBitmap = null;
                int i;

                String[] tilePathList = new File(copyFolder).list();


                // Decodes the first "frame" entry only to get the tile size for the geometry
                // below.
                for (i = 0; i < tilePathList.length; i++) {
                    if (tilePathList[i].startsWith("frame")) {
                        defaultTileBitmap = BitmapFactory.decodeFile(new File(copyFolder, tilePathList[i]).getPath());
                        defaultTileBitmap = defaultTileBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        break;
                    }
                }

                // The frame count is the number of folder entries minus two, e.g. 26 entries give
                // 24. Every entry is counted, not only "frame" files.
                int frameNum = tilePathList.length - 2;

                AppLogger.debug("frameNum", frameNum + "");


                // Tile 300×200, scale 1.5, ratio 0.6667 and centre (540, 400) give width 300,
                // height 200, left (540 − 225) × 0.6667 = 210 and top (400 − 150) × 0.6667 ≈
                // 166.7.
                float newWidth = defaultTileBitmap.getWidth() * scaleRatio * scaleValue;
                float newLeft = (centerPoint[0] - defaultTileBitmap.getWidth() * scaleValue / 2) * scaleRatio;
                float newTop = (centerPoint[1] - defaultTileBitmap.getHeight() * scaleValue / 2) * scaleRatio;
                float newHeight = defaultTileBitmap.getHeight() * scaleRatio * scaleValue;

                // Besides geometry, the transform carries the colour factors, the flip and the
                // frame count set below.
                EffectTransform transform = new EffectTransform(effect, newWidth, newHeight, (float) ((degree * Math.PI) / 180), newLeft, newTop);
                transform.setRed(stickerView.getR());
                transform.setBlue(stickerView.getB());
                transform.setGreen(stickerView.getG());
                transform.setAlpha(stickerView.getAlpha());
                transform.setFlipped(stickerView.getFlip());
                transform.setFrameCount(frameNum);
                effectsData.add(transform);
            }
            AppLogger.debug("checkDrawed ", maskView.hasContent() + "");
            // The mask flag is passed to the command builder along with the transforms.
            boolean hasMask = maskView.hasContent();
            StringBuilder ffmpegCommandArray = FfmpegCommandBuilder.buildFfmpegCommand(effectsData, getApplicationContext(), outputFileName, hasMask);
            // Arguments are split on single spaces, so the argument boundaries come from the
            // spaces in the builder's output.
            final String[] ffmpegCommand = ffmpegCommandArray.toString().split(" ");

            AppLogger.debug("FFMPEG Command", ffmpegCommandArray.toString());

            // "%*%" marks a space inside a single argument
            for (int i = 0; i < ffmpegCommand.length; i++) {
                // The contains check only skips tokens with no percent sign; replace then restores
                // every marker in the token.
                if (ffmpegCommand[i].contains("%")) {
                    ffmpegCommand[i] = ffmpegCommand[i].replace("%*%", " ");
                }
            }

            try {
                ffmpegRunner.execute(ffmpegCommand, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onStart() {
                        AppLogger.info("executeFFMPEG", "onStart: ");
                        statusText.setText("Creating");

                    }

                    @Override
                    public void onSuccess(String s) {
                        AppLogger.info("executeFFMPEG", "onSuccess: " + s);
                        statusText.setText("Done");

                    }

                    @Override
                    public void onProgress(String s) {
                        AppLogger.info("executeFFMPEG", "onProgress: " + s);

                        double milisecond = 0;
                        double process = 0;

                        try {
                            Scanner sc1 = new Scanner(s);
                            String answer1 = sc1.findWithinHorizon(Pattern.compile("(?<=Duration: )[\\d:.]*"), 0);
                            if (answer1 != null) {
                                String[] splitAnswer = answer1.split(":");
                                // Hours, minutes and seconds are turned into seconds and doubled,
                                // so "00:00:05.00" gives 10.
                                milisecond = (Integer.parseInt(splitAnswer[0]) * 3600 + Integer.parseInt(splitAnswer[1]) * 60 + Double.parseDouble(splitAnswer[2])) * 2;
                                AppLogger.debug("duration", (milisecond / 2) + "s");
                                milisecond = milisecond > 0 ? milisecond : 0;
                            }

                            // A chunk with no Duration, or a zero one, uses 10 as the denominator.
                            if (milisecond == 0) {
                                milisecond = 10;
                            }

                            Pattern askPattern2 = Pattern.compile("(?<=time=)[\\d:.]*");
                            String answer2 = "";

                            double duration = milisecond;
                            while ((answer2 = sc1.findWithinHorizon(askPattern2, 0)) != null) {

                                String[] splitAnswer = answer2.split(":");
                                // With "time=00:00:02.50" and a denominator of 10, the percentage
                                // is 0.25, which becomes 21.25 of the 85-point range, so the
                                // progress is 15 + 21 = 36. The cap keeps the progress at most
                                // 100.
                                process = Integer.parseInt(splitAnswer[0]) * 3600 + Integer.parseInt(splitAnswer[1]) * 60 + Double.parseDouble(splitAnswer[2]);

                                double percentage = (process / duration);
                                AppLogger.debug("Process", (percentage * 100) + "%");
                                percentage = percentage * 85;
                                percentage = percentage > 85 ? 85 : percentage;
                                int progressValue = 15 + (int) percentage;
                                progressBar.setProgress(progressValue);
                            }
                        } catch (RuntimeException e) {
                            AppLogger.debug("Could not.", " parse duration");
                        }

                    }

                    @Override
                    public void onFailure(String s) {
                        // Restores the editor and clears processing so the user can edit and save
                        // again.
                        AppLogger.info("executeFFMPEG", "onFailure: " + s);
                        resetEditor();
                        processing = false;
                        return;
                    }

                    @Override
                    public void onFinish() {
                        AppLogger.info("executeFFMPEG", "onFinish: ");
                        deleteFrames();

                        GalleryActivity.reloadRequested = true;
                        Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                        intent.putExtra("path", outputDir + outputFileName);
                        MainActivity.this.startActivity(intent);
                        processing = false;

                        ImageUtils.scanMediaFile(MainActivity.this, MainActivity.this.outputDir + outputFileName);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException warning) {
                // Another FFmpeg command is still running, so this export is dropped and the
                // editor restored.
                resetEditor();
                processing = false;
                return;
            }
        }

    }


    /**
     * Deletes every entry in framesDir and then the folder itself. File.delete removes a folder
     * only when it is empty, and any exception is logged.
     */
    private void deleteFrames() {
        try {
            File dir = new File(framesDir);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
            dir.delete();
        } catch (Exception e) {
            AppLogger.debug("clearFolderImages", e.toString());
        }
    }

    /**
     * Empties framesDir but keeps the folder. onCreate uses it when the folder already exists.
     */
    private void clearFrameImages() {
        try {
            File dir = new File(framesDir);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
        } catch (Exception e) {
            Log.e("clearFolderImages", e.toString());
        }
    }

    /**
     * Wires the views and listeners, prepares the folders and loads the source. Reaching the end
     * requires the cropped image to decode; otherwise the activity finishes early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        saveButton = (TextView) findViewById(R.id.save);

        // Each permission that is not granted is requested under its own code.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1132);
        }

        // Reassigned on each onCreate; the export chain uses it later.
        ffmpegRunner = FFmpeg.getInstance(getApplicationContext());

        fragmentManager = getSupportFragmentManager();
        effectListFragment = new EffectListFragment();
        // Added once; later code only shows or hides it, so its state survives panel switches.
        fragmentManager.beginTransaction().add(R.id.fragment_container, effectListFragment).commit();

        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
        progressLayout.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
        statusText = (TextView) findViewById(R.id.status);
        titleText = (TextView) findViewById(R.id.title);

        toolsLayout = (RelativeLayout) findViewById(R.id.layout_tools);
        toolBack = (TextView) findViewById(R.id.tool_back);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsRecycler = (RecyclerView) findViewById(R.id.rvConstraintTools);
        toolsRecycler.setLayoutManager(layoutManager);
        toolsAdapter.setSelectable(true);
        toolsRecycler.setNestedScrollingEnabled(false);
        toolsRecycler.setAdapter(toolsAdapter);

        toolsLayout.setVisibility(View.INVISIBLE);
        // Returns to the effect list. Unlike resetEditor, it leaves sticker touch and mask touch
        // unchanged.
        toolBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fragmentManager.beginTransaction().show(effectListFragment).commit();
                progressLayout.setVisibility(View.INVISIBLE);
                toolsLayout.setVisibility(View.INVISIBLE);
                seekBarLayout.setVisibility(View.INVISIBLE);
            }
        });


        seekBarLayout = (RelativeLayout) findViewById(R.id.layout_seek_bar);
        seekBarLayout.setVisibility(View.INVISIBLE);

        seekBack = (TextView) findViewById(R.id.seek_bar_back);
        // Leaves the seek bar for the tools row, bringing the stickers back above the mask and
        // stopping mask drawing.
        seekBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toolsLayout.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.INVISIBLE);
                stickerLayout.bringToFront();
                maskView.setTouch(false);
            }
        });

        seekClear = (TextView) findViewById(R.id.seek_bar_clear);
        seekClear.setOnClickListener(new View.OnClickListener() {
            // With a selected sticker it resets the current tool. For alpha and colour, 100 is
            // clamped to the maximum 99, which the listener maps to 1.0, and the value is then set
            // to 1 directly. In mask mode the drawing is cleared. Without a selection it returns
            // to the effect list.
            public void onClick(View v) {
                if (stickerLayout.getStickerSelected() != null) {
                    if (editMode == EditTool.ALPHA) {
                        seekBar.setProgress(100);
                        stickerLayout.getStickerSelected().setAlpha(1);
                    }
                    if (editMode == EditTool.COLOR) {
                        seekBar.setProgress(100);
                        stickerLayout.getStickerSelected().setColor(1);
                    }
                    if (editMode == EditTool.MASK) {
                        maskView.clear();
                    }
                } else {
                    fragmentManager.beginTransaction().show(effectListFragment).commit();
                    progressLayout.setVisibility(View.INVISIBLE);
                    toolsLayout.setVisibility(View.INVISIBLE);
                    seekBarLayout.setVisibility(View.INVISIBLE);
                }

            }
        });

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Progress 0–99 maps to values 0.01–1.00 in the listener, so neither alpha nor colour can
        // reach zero.
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = (progress + 1) / 100f;

                AppLogger.debug("Seek bar", progress + "");

                if (stickerLayout.getStickerSelected() != null) {
                    if (editMode == EditTool.ALPHA) {
                        stickerLayout.getStickerSelected().setAlpha(value);
                    }
                    if (editMode == EditTool.COLOR) {
                        stickerLayout.getStickerSelected().setColor(value);
                    }
                    if (editMode == EditTool.MASK) {
                        // Progress 0 gives stroke 100 and progress 99 gives 298.
                        maskView.setStroke((progress * 2) + 100);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Only the last path level is created, under the external storage root.
        File outputFolder = new File(outputDir);
        if (!outputFolder.exists()) {
            outputFolder.mkdir();
        }

        // Leftover frames from an earlier run are cleared so none are mixed into the next export.
        File framesFolder = new File(framesDir);
        if (!framesFolder.exists()) {
            framesFolder.mkdir();
        } else {
            clearFrameImages();
        }


        context = this;

        try {
            // decodeFile returns null for a missing or undecodable file, so copy throws
            // NullPointerException, which shows a toast and finishes the activity.
            sourceBitmap = BitmapFactory.decodeFile(croppedPath).copy(Bitmap.Config.ARGB_8888, true);
        } catch (NullPointerException e) {
            Toast.makeText(this, "Crop Error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        srcImage = (ImageView) findViewById(R.id.src);
        srcImage.setImageBitmap(sourceBitmap);

        AppLogger.debug("image in Src", sourceBitmap.getWidth() + " x " + sourceBitmap.getHeight());

        // This activity receives the layout's more and flip events; onMoreSelected toggles the
        // tools row.
        stickerLayout = (StickerViewLayout) findViewById(R.id.sticker_layout);
        stickerLayout.setOnMoreSelectedLayoutListener(this);
        stickerLayout.setOnFlipSelectedLayoutListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Export needs at least one sticker, because composeThumbnail fails on an empty
                // list.
                if (stickerLayout.getStickerViewList().size() == 0) {
                    Toast.makeText(MainActivity.this, "Please add a effect", Toast.LENGTH_LONG).show();
                    return;
                }
                // AsyncTask runs onPreExecute inside execute on the UI thread, so the editor is
                // locked before the stickers are deselected.
                new ExportTask().execute();
                for (StickerViewAnimator stickerView : stickerLayout.getStickerViewList()) {
                    stickerView.deselect();
                }
                maskView.setTouch(false);
            }
        });

        // Starts with drawing off and half transparent, so the photo shows through the mask
        // strokes.
        maskView = (DrawingView) findViewById(R.id.mask);
        maskView.setTouch(false);
        maskView.setAlpha(0.5f);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every sticker animation while the screen is hidden; onResume restarts them.
        for (StickerViewAnimator stickerView : stickerLayout.getStickerViewList()) {
            stickerView.stopAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The non-short-circuit & evaluates both sides; the editor is reset only when the fragment
        // exists and no export is running.
        if (effectListFragment != null & !processing) {
            resetEditor();
        }
        for (StickerViewAnimator stickerView : stickerLayout.getStickerViewList()) {
            stickerView.startAnimation();
        }
    }

    @Override
    public void onFlipSelected(StickerViewAnimator stickerView) {
    }

    /**
     * Toggles between the tools row and the effect list; the progress and seek bar panels are
     * hidden either way.
     */
    @Override
    public void onMoreSelected(StickerViewAnimator stickerView) {
        if (toolsLayout.getVisibility() == View.INVISIBLE) {
            fragmentManager.beginTransaction().hide(effectListFragment).commit();
            progressLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
        } else {
            fragmentManager.beginTransaction().show(effectListFragment).commit();
            progressLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
            toolsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onToolSelected(EditTool tool) {

        // With no selected sticker, any tool choice just returns to the effect list.
        StickerViewAnimator stickerViewSe = stickerLayout.getStickerSelected();
        if (stickerViewSe == null) {
            progressLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
            toolsLayout.setVisibility(View.INVISIBLE);
            fragmentManager.beginTransaction().show(effectListFragment).commit();

            return;
        }

        switch (tool) {
            case ALPHA:
                toolsLayout.setVisibility(View.INVISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
                editMode = EditTool.ALPHA;
                float transparent = stickerLayout.getStickerSelected().getAlpha();
                // The progress is value × 100 − 1, the inverse of the listener's (progress + 1)
                // / 100, so the changed progress calls the listener with the same value: 0.5 gives
                // 49, and 1.0 gives 99.
                int transparentNum = Math.round(transparent * 100) - 1;
                seekBar.setProgress(transparentNum);

                break;
            case COLOR:
                toolsLayout.setVisibility(View.INVISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
                editMode = EditTool.COLOR;
                float color = stickerLayout.getStickerSelected().getColor();
                // Same mapping as alpha: a colour of 0.75 gives progress 74.
                int colorNum = Math.round(color * 100) - 1;
                seekBar.setProgress(colorNum);

                break;
            case MASK:
                toolsLayout.setVisibility(View.INVISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
                // The sticker is deselected and the mask view brought in front, so touches draw
                // the mask. Progress 0 corresponds to stroke 100 in the listener.
                stickerLayout.getStickerSelected().deselect();
                maskView.bringToFront();
                maskView.setTouch(true);
                editMode = EditTool.MASK;
                seekBar.setProgress(0);

                break;
            default:
                break;
        }
    }

    @Override
    public void onBottomClick() {
        Intent intent = new Intent();
        intent.setClass(context, EffectsActivity.class);
        // Opens the effects screen with request code 189.
        startActivityForResult(intent, 189);
    }

    @Override
    public void onEffectClick(EffectCollection.Effect effect) {
        // Without the "remove_ads" purchase the limit is AppConfig.spanCount; with it, 5. The
        // equality tests block adding once the count reaches that number.
        if (!adsManager.isPurchased("remove_ads")) {
            if (stickerLayout.getStickerViewList().size() == AppConfig.spanCount) {
                Toast.makeText(this, "Max is " + AppConfig.spanCount + " effects", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (stickerLayout.getStickerViewList().size() == 5) {
                Toast.makeText(this, "Too many effects", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The new sticker gets the effect and its layout and is added to that layout as a child
        // view.
        final StickerViewAnimator stickerView = new StickerViewAnimator(getApplicationContext(), effect, stickerLayout);
        stickerLayout.addView(stickerView);

    }
}
