/*
 * Lets the user crop a picture and hands the result to MainActivity. onCreate creates the storage
 * folders and wires the controls, then loads the image whose path arrives in the "absPath" extra;
 * a gallery pick returned through onActivityResult goes through the same loadImage. loadImage
 * scales the bitmap so its longer side is 1280 pixels and sets the view's zoom limit, while rotate
 * and mirror act on what is shown. A crop goes through CropperView.crop, whose listener saves
 * cropped.png in the cropper folder and starts MainActivity.
 */
package galneria.activity.cropper;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vuluo.photomotion.R;

import app.config.AppConfig;

import frag.CropListener;

import app.gesture.GestureStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppLogger;

import util.BitmapUtils;

import galneria.activity.MainActivity;
import galneria.libcropper.CropperView;

public class CropperActivity extends AppCompatActivity {

    private CropperView cropperView;
    private TextView cropButton, cropLabel;
    private ImageView backButton;

    /**
     * Unscaled decode as returned by loadBitmap, kept alongside the scaled working copy.
     */
    private Bitmap originalBitmap;
    /**
     * Working copy shown in cropperView: the scaled decode, replaced by a new rotated bitmap on
     * each rotateImage call.
     */
    private Bitmap currentBitmap;

    /**
     * Records whether cropperView is mirrored, so toggleMirror knows whether to call mirror or
     * resetMirror.
     */
    private boolean mirrored = false;
    /**
     * Number of 90-degree rotations applied since the last loadImage, which resets it to 0.
     */
    private int rotationCount = 0;

    /**
     * Folders on external storage that onCreate creates when they are absent; the crop is written
     * under cropperPath.
     */
    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/";
    String cropperPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/cropper/";

    /**
     * The stream is needed only while decoding, so it is closed before the bitmap is returned.
     */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        Bitmap img = BitmapFactory.decodeStream(inputStream);
        inputStream.close();

        return img;
    }

    /**
     * Decodes the image at path, keeps the raw decode in originalBitmap and shows a copy scaled so
     * its longer side is 1280 pixels. The zoom limit depends on the view's width, so when the view
     * is not laid out yet (width 0) it is set from a one-shot pre-draw listener instead.
     */
    private void loadImage(final String path) {
        rotationCount = 0;

        Log.i("CropperActivity", "load image: " + path);

        // A plain file path has no scheme; getPath makes it a file uri the content resolver opens.
        Uri uri = Uri.parse(BitmapUtils.getPath(this, Uri.parse(path)));
        try {
            currentBitmap = loadBitmap(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        originalBitmap = currentBitmap;

        Log.e("CropperActivity", "bitmap: " + currentBitmap.getWidth() + " " + currentBitmap.getHeight());
        // Divisor that brings the longer side to 1280: a 4000x3000 photo gives 3.125 and a
        // 1280x960 copy, while a 640x480 image gives 0.5 and is scaled up to 1280x960.
        float scaled = (float) Math.max(currentBitmap.getWidth(), currentBitmap.getHeight()) / 1280.0F;

        Log.e("CropperActivity", "scaled: " + scaled + " - " + (float) 1 / scaled);

        // Max zoom is the view width times 2 over 1280: a 1080-pixel-wide view gives 2160 / 1280 =
        // 1.6875.
        if (cropperView.getWidth() != 0)
            cropperView.setMaxZoom(cropperView.getWidth() * 2 / 1280.0F);
        else
            cropperView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it run only once, for the first frame
                    // after layout.
                    cropperView.getViewTreeObserver().removeOnPreDrawListener(this);
                    cropperView.setMaxZoom(cropperView.getWidth() * 2 / 1280.0F);

                    // Returning true lets that frame draw.
                    return true;
                }
            });

        // The int casts drop any fraction of the scaled size.
        currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int)(currentBitmap.getWidth() / scaled), (int)(currentBitmap.getHeight() / scaled), true);
        // The view gets the scaled copy, and the crop, rotate and mirror calls all act on it.
        cropperView.setImageBitmap(currentBitmap);

        cropButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the system gallery with request code 21 when read permission is held; otherwise it
     * asks for permission, and onRequestPermissionsResult calls back here once it is granted.
     */
    private void pickImage() {
        if (hasReadPermission())
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 21);
        else
            requestReadPermission();
    }

    private boolean hasReadPermission() {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestReadPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                22);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, a denial, or an empty result array (as when the request is
        // interrupted) falls through to the toast.
        if (requestCode == 22 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else {
            Toast.makeText(CropperActivity.this, "Gallery permission not granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks cropperView to crop and reacts through the listener: onStart shows a progress dialog
     * the user cannot cancel, and both onCropped and onFailure dismiss it. The returned status
     * separately reports a crop refused because a gesture is still under way.
     */
    private void cropImage() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        GestureStatus gestureStatus = cropperView.crop(new CropListener() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.setMessage("Cropping...");
                progressDialog.show();
            }

            @Override
            public void onCropped(Bitmap cropped) {
                // A null crop saves nothing and stays here. A failed save is only logged, and
                // stays here too, so MainActivity never opens a missing or stale crop.
                if (cropped != null) {
                    try {
                        Log.e("bitmap", cropped.getWidth() + ":" + cropped.getHeight());
                        Log.e("bmResize", cropped.getWidth() + ":" + cropped.getHeight());
                        // Every crop targets the same path, cropped.png in the cropper folder.
                        BitmapUtils.saveBitmap(cropped, new File(cropperPath + "/cropped.png"), 100);
                        Intent intent = new Intent(CropperActivity.this, MainActivity.class);
                        startActivity(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Dismissed for null and non-null results alike, after MainActivity has been
                // started.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }
        });

        if (gestureStatus == GestureStatus.FAILURE_GESTURE_IN_PROCESS)
            Toast.makeText(this, "unable to crop. Gesture in progress", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rotates the working copy by 90 degrees and shows the result; each call rotates the previous
     * result. Before any image is loaded it only logs.
     */
    private void rotateImage() {
        if (currentBitmap == null) {
            Log.e("CropperActivity", "bitmap is not loaded yet");
        } else {
            currentBitmap = BitmapUtils.rotateBitmap(currentBitmap, 90);
            cropperView.setImageBitmap(currentBitmap);

            rotationCount++;
        }
    }

    private void toggleMirror() {
        if (mirrored)
            cropperView.resetMirror();
        else
            cropperView.mirror();

        // The flag flips after the view call, so successive taps alternate between mirror and
        // resetMirror.
        mirrored = !mirrored;
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Public entry points that the click listeners set in onCreate call.
     */
    public void onCropClick() {
        cropImage();
    }

    public void onRotateClick() {
        rotateImage();
    }

    public void onSnapClick() {
        toggleMirror();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Any successful result is taken as a gallery pick, whatever its request code, and the chosen
     * uri is turned into a path for loadImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String path = BitmapUtils.getPath(CropperActivity.this, data.getData());
            loadImage(path);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);

        // The root folder is created first because mkdir creates only the last path element, so
        // cropper/ needs its parent in place.
        File dir = new File(rootPath);
        if(!dir.exists()) {
            dir.mkdir();
        }

        File croppedDir = new File(cropperPath);
        if(!croppedDir.exists()) {
            croppedDir.mkdir();
        }

        cropperView = (CropperView) findViewById(R.id.imageview);
        // Starting zoom limit, which loadImage replaces with a width-based value.
        cropperView.setMaxZoom(4f);
        // Fixed answers to CropperView's grid callback: true when a gesture starts, false when it
        // completes.
        cropperView.setGridCallback(new CropperView.GridCallback() {
            @Override
            public boolean onGestureStarted() {
                return true;
            }

            @Override
            public boolean onGestureCompleted() {
                return false;
            }
        });

        backButton = (ImageView) findViewById(R.id.image_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        cropButton = (TextView) findViewById(R.id.crop_button);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCropClick();
            }
        });
        // Hidden until loadImage has set a bitmap; the crop label below starts the same crop and
        // is not hidden.
        cropButton.setVisibility(View.GONE);

        cropLabel = (TextView) findViewById(R.id.crop);
        cropLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCropClick();
            }
        });

        ImageView rotateButton = (ImageView) findViewById(R.id.rotate_button);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRotateClick();
            }
        });

        ImageView snapButton = (ImageView) findViewById(R.id.snap_button);
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSnapClick();
            }
        });

        // The path comes from the starting activity under "absPath". Any exception while loading
        // shows a toast and is logged through AppLogger, and the activity stays open.
        String path = getIntent().getStringExtra("absPath");
        try {
            loadImage(path);
        } catch (Exception e) {
            Toast.makeText(CropperActivity.this, "Load image fail!", Toast.LENGTH_LONG).show();
            AppLogger.log("CropperImage Load image fail", e.toString());
        }
    }
}
