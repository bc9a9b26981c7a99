// Stand-in for the picture selector net.arvin.selector: the headless fragment behind SelectorHelper.
// It starts the device's camera or gallery, turns the picture it gets back into a JPEG file in the
// app's cache, and calls the activity's onActivityResult with the caller's request code and the path
// in "key_back_pictures", then removes itself.
package net.arvin.selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SelectorFragment extends Fragment {

    static final int SOURCE_CAMERA = 1;
    static final int SOURCE_GALLERY = 2;
    static final int SOURCE_GALLERY_OR_CAMERA = 3;

    private static final String ARG_SOURCE = "source";
    private static final String ARG_CROP = "crop";
    private static final String ARG_REQUEST_CODE = "requestCode";
    private static final String STATE_CAMERA_URI = "cameraUri";
    private static final int DEVICE_REQUEST = 1;
    private static final int MAX_SIDE = 1080;

    private Uri cameraUri;
    /** The picture read by keep(). */
    private Uri usedUri;

    public SelectorFragment() {
    }

    static void start(FragmentActivity activity, int source, boolean crop, int requestCode) {
        SelectorFragment fragment = new SelectorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE, source);
        args.putBoolean(ARG_CROP, crop);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, "net.arvin.selector." + requestCode).commitNowAllowingStateLoss();
        fragment.launch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    private void launch() {
        int source = getArguments().getInt(ARG_SOURCE);
        Intent camera = null;
        if (source != SOURCE_GALLERY) {
            camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = newCameraUri(requireContext());
            if (cameraUri != null) {
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        Intent launch;
        if (source == SOURCE_CAMERA) {
            launch = camera;
        } else {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            launch = pick;
            if (camera != null) {
                launch = Intent.createChooser(pick, "选择图片");
                launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        try {
            startActivityForResult(launch, DEVICE_REQUEST);
        } catch (RuntimeException e) {
            finish(Activity.RESULT_CANCELED, null);
        }
    }

    private static Uri newCameraUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != DEVICE_REQUEST) {
            return;
        }
        Context context = requireContext();
        String path = null;
        if (resultCode == Activity.RESULT_OK) {
            try {
                path = keep(context, data).getAbsolutePath();
            } catch (IOException e) {
                path = null;
            }
        }
        if (cameraUri != null && !cameraUri.equals(usedUri)) {
            try {
                context.getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        if (path == null) {
            finish(Activity.RESULT_CANCELED, null);
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        finish(Activity.RESULT_OK, new Intent().putStringArrayListExtra(SelectorHelper.KEY_BACK_PICTURES, paths));
    }

    /** The picked or taken picture as a JPEG in the app's cache. */
    private File keep(Context context, Intent data) throws IOException {
        Bitmap bitmap = null;
        Uri uri = data != null ? data.getData() : null;
        if (uri == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else {
            if (uri == null) {
                uri = cameraUri;
            }
            if (uri == null) {
                throw new IOException("no picture");
            }
            bitmap = decode(context, uri);
            usedUri = uri;
        }
        if (getArguments().getBoolean(ARG_CROP)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not a picture: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Removes this fragment and, on the next main-loop turn, gives the activity the answer through
     * its own onActivityResult (protected in Activity, so it is called reflectively).
     */
    private void finish(final int resultCode, final Intent result) {
        final FragmentActivity activity = getActivity();
        final int requestCode = getArguments().getInt(ARG_REQUEST_CODE);
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot deliver the picture to " + activity, e);
                }
            }
        });
    }
}
