// Stand-in for the picture selector net.arvin.selector (SelectorHelper): takes a photo with the
// device's camera (ACTION_IMAGE_CAPTURE) or picks one from its gallery (ACTION_PICK), keeps a JPEG copy
// in the app's cache (cut to a centred square when isCrop), and answers the activity's
// onActivityResult under the caller's request code with the file path in the string-list extra
// "key_back_pictures" (RESULT_CANCELED and no data when the user backs out). The device's answer is
// received by a headless fragment (SelectorFragment).
package net.arvin.selector;

import android.support.v4.app.FragmentActivity;

public final class SelectorHelper {

    /** The result extra: an ArrayList of picture file paths. */
    public static final String KEY_BACK_PICTURES = "key_back_pictures";

    private SelectorHelper() {
    }

    public static void takePhoto(FragmentActivity activity, boolean isCrop, int requestCode) {
        SelectorFragment.start(activity, SelectorFragment.SOURCE_CAMERA, isCrop, requestCode);
    }

    /** {@code isShowCamera}: offer the camera beside the gallery. */
    public static void selectPicture(FragmentActivity activity, boolean isCrop, boolean isShowCamera, int requestCode) {
        SelectorFragment.start(activity, isShowCamera ? SelectorFragment.SOURCE_GALLERY_OR_CAMERA
                : SelectorFragment.SOURCE_GALLERY, isCrop, requestCode);
    }
}
