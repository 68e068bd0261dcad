/*
 * Lets the user pick a chat or login wallpaper from a bottom sheet with four options: the bundled
 * wallpaper gallery, the camera, the system image picker, or a reset. Camera and picker images
 * first go through a crop activity that writes to outputUri, sized to the screen in portrait. The
 * crop result (GALERY_CAPTURE), or the URI returned by the gallery screen, goes to the listener,
 * and then the sheet is dismissed. The static imageUri carries the image to crop from one step to
 * the next and is cleared after each result. setupDialog must run before any crop, because it
 * derives outputUri from the policy arguments.
 */
package unique.packagename.features.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.camera.CropImageActivityNew;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.File;

import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

public final class WallpaperChooserDialog extends BottomSheetDialogFragment {

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell the four flows
     * apart.
     */
    private static final int CAMERA_CAPTURE = 11;
    private static final int GALERY_CAPTURE = 12;
    private static final int WALLPAPER_CODE = 13;
    private static final int WALLPAPER_GALERY_CODE = 100;
    /**
     * Static, so it is shared by every instance; it holds the source image for the next crop.
     */
    static Uri imageUri;
    /**
     * Where the crop activity writes its image; a gallery result replaces it with the chosen
     * wallpaper's URI.
     */
    private static Uri outputUri;
    /**
     * Optional; every callback checks it for null first.
     */
    public WallpaperChooserListener listener;
    BottomSheetBehavior behavior;
    private Policy.FetchValues policyValues;

    public WallpaperChooserDialog() {
    }

    @Override
    public final void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The fragment arguments must hold Policy.FetchValues, which decides the output file name
        // below.
        policyValues = Policy.FetchValues.fromBundle(getArguments());

        // The file name is "login", or "login_gc" for policy type 1, followed by the identifier.
        // For example, type 1 and identifier 42 give login_gc42.jpg in the wallpaper storage
        // directory.
        String key = "login";
        switch (policyValues.type) {
            case 1:
                key += "_gc";
                break;
        }
        outputUri = Uri.fromFile(new File(StorageUtils.getStoragePath("wallpaper/") + key + policyValues.identifier + ".jpg"));

        View contentView = View.inflate(getContext(), R.layout.wallpaper_chooser_dialog, null);
        dialog.setContentView(contentView);

        contentView.findViewById(R.id.wallpaper_galery).setOnClickListener(this::onGaleryImage);
        contentView.findViewById(R.id.camera).setOnClickListener(this::onCamera);
        contentView.findViewById(R.id.choose_galery).setOnClickListener(this::onGaleryCamera);
        contentView.findViewById(R.id.reset).setOnClickListener(this::onReset);

        // The content view's parent is the bottom sheet container, so the behavior is read from
        // it.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());

        // Expanding is posted so that it runs after layout. isAdded guards against the fragment
        // having left before the runnable runs.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A preset imageUri, for instance one from setImageFromPath, starts the crop as soon as
        // the activity exists.
        if (imageUri != null) {
            startCrop();
        }
    }

    private void onReset(View view) {
        if (listener != null) {
            listener.onReset();
        }
        dismiss();
    }

    private void onGaleryImage(View view) {
        Intent intent = new Intent(getActivity(), WallpaperGalleryActivity.class);
        startActivityForResult(intent, WALLPAPER_GALERY_CODE);
    }

    /**
     * The camera writes to the temp file, and imageUri is set before launch so the result handler
     * can crop that file. If no camera app exists, the trace is printed and nothing else happens.
     */
    private void onCamera(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = createTempUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        try {
            startActivityForResult(intent, CAMERA_CAPTURE);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Always the same file, so each capture overwrites the one before.
     */
    static Uri createTempUri() {
        return Uri.fromFile(new File(StorageUtils.getStoragePath("wallpaper/") + "temp.jpg"));
    }

    private void onGaleryCamera(View view) {
        // Images only, and on API 11 and up only local ones. The result comes back as
        // WALLPAPER_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            intent.setType("image/*");
            if (DeviceUtils.getSdkVersion() >= 11) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), WALLPAPER_CODE);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any cancelled or failed result clears imageUri, so no stale image is cropped later.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE:
                case WALLPAPER_CODE:
                    if (requestCode == WALLPAPER_CODE) {
                        Uri uriData = intent.getData();
                        String path = uriData.toString();

                        // Google Photos content URIs are kept as they are; any other URI is
                        // resolved to a file path and given a file-scheme prefix.
                        if (path.startsWith("content://com.google.android.apps.photos.content")) {
                            path = uriData.toString();
                        } else {
                            String attachmentPath = BaseMessagesFragment.queryAttachmentPath(getActivity(), uriData);
                            if (!StringUtils2.isEmpty(attachmentPath)) {
                                path = ImageCaptureFragmentActivity.withFileSchemePrefix(attachmentPath);
                            } else {
                                // With no resolvable path, the user is told, and the flow ends
                                // without cropping.
                                Toast.makeText(getContext(), getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
                                imageUri = null;
                                super.onActivityResult(requestCode, resultCode, intent);
                                return;
                            }
                        }
                        imageUri = Uri.parse(path);
                        // If the parsed URI is empty, the raw picker URI is used instead.
                        if (StringUtils2.isEmpty(imageUri.toString())) {
                            imageUri = intent.getData();
                        }
                    }
                    // For a camera result, onCamera normally set imageUri already; the temp URI
                    // names the same file the camera wrote.
                    if (imageUri == null) {
                        imageUri = createTempUri();
                    }

                    startCrop();
                    // Cleared only after startCrop, which has already copied imageUri into its
                    // intent.
                    imageUri = null;
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;

                case WALLPAPER_GALERY_CODE:
                    // Replacing outputUri lets the shared branch below pass the gallery choice to
                    // the listener.
                    outputUri = intent.getParcelableExtra("key_result_uri");
                    // a wallpaper picked from the gallery is used as is, without cropping
                case GALERY_CAPTURE:
                    // For GALERY_CAPTURE, the crop activity has written its image to outputUri.
                    if (listener != null) {
                        listener.onImageSelected(outputUri);
                    }

                    dismiss();
                    imageUri = null;
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;

                default:
                    imageUri = null;
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        } else {
            imageUri = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The crop frame is portrait: the shorter screen side becomes the width. The bar heights are
     * then taken off the height. For example, 1920x1080 gives x=1080, y=1920, and with bars of 168
     * and 144 px, y becomes 1608.
     */
    private void startCrop() {
        Intent intent = new Intent(getActivity(), CropImageActivityNew.class);
        intent.setDataAndType(imageUri, "image/*");

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int x = screenSize.x;
        int y = screenSize.y;
        if (screenSize.y < screenSize.x) {
            x = screenSize.y;
            y = screenSize.x;
        }

        y -= getheightToSubtracting();

        setCropIntentProperties(intent, x, y);
        startActivityForResult(intent, GALERY_CAPTURE);
    }

    /**
     * The toolbar and bottom bar heights in pixels, summed and cut back to an int.
     */
    private int getheightToSubtracting() {
        Resources resources = getActivity().getResources();
        float toolbarHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height);
        float bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bars_height);

        new StringBuilder("WallpaperChooserBottomDialog getheightToSubtracting: \n" +
                "toolbarHeight: ").append(toolbarHeight)
                .append("\nbottomBarHeight: ").append(bottomBarHeight);
        Log2.debug();
        return (int) (toolbarHeight + bottomBarHeight);
    }

    private void setCropIntentProperties(Intent intent, final int x, final int y) {
        new StringBuilder("WallpaperChooserBottomDialog setCropIntentProperties: \n" +
                "outputX: ").append(x)
                .append("\noutputY: ").append(y);
        Log2.debug();
        // The aspect values equal the output size, so the crop frame keeps the same ratio as the
        // final image.
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    }

    /**
     * The path becomes a file URL in the static imageUri, which onActivityCreated then crops.
     */
    public static void setImageFromPath(final String path) {
        imageUri = Uri.parse(MyProfileActivity.toFileUrl(path));
    }
}
