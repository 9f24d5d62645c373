package com.norririx.norririx.panel;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 添加图片: takes a photo with the camera or picks one from the gallery for a show. The picture is
 * copied to a file of the app, whose path goes to DataStorageManager.setFilePath (the editor uploads
 * that file and the show screen displays it); the editor PanelHomeSendExhibitionEdit gets it as the
 * "bitmap" extra (JPEG bytes of a scaled copy) together with "isExistShow" as this screen got it.
 */
public class PanelHomeSendExhibition extends BaseSimpleActivity implements View.OnClickListener {
    private static final int CAMERA_REQUEST = 1;
    private static final int PHOTO_REQUEST = 2;
    /** Longest side of the copy handed to the editor. */
    private static final int MAX_SIDE = 1280;

    private boolean isExistShow;
    /** Where the camera writes the photo. */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isExistShow = getIntent().getBooleanExtra("isExistShow", false);
        findViewById(R.id.send_exhibition_camera).setOnClickListener(this);
        findViewById(R.id.send_exhibition_album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_exhibition_camera:
                // A new media row gives the camera a place to write the full-size photo.
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(capture, CAMERA_REQUEST);
                break;
            case R.id.send_exhibition_album:
                Intent pick = new Intent(Intent.ACTION_PICK, null);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pick, PHOTO_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel nothing is copied and this screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            handOver(cameraUri);
        } else if (requestCode == PHOTO_REQUEST && data != null) {
            handOver(data.getData());
        }
    }

    /**
     * Copies the picture into the app's image folder, records that file as the one to upload and
     * opens the editor with a scaled JPEG copy; this screen then closes.
     */
    private void handOver(Uri uri) {
        // The millisecond time in the name gives each pick a new file, so an earlier picture is
        // not overwritten.
        File file = new File(Constant.getImageCachePath(mContext, "image"), "show_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is recorded even if the copy threw, and the editor still opens.
        DataStorageManager.getInstance().setFilePath(file.getAbsolutePath());

        Intent intent = new Intent(mContext, PanelHomeSendExhibitionEdit.class);
        Bitmap bitmap = decodeScaled(file.getAbsolutePath());
        // Without a decodable picture the editor gets no "bitmap" and says "请重试" itself.
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The editor gets a JPEG of the scaled copy at quality 85. The upload uses the full
            // file at the recorded path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
            intent.putExtra("bitmap", bytes.toByteArray());
        }
        intent.putExtra("isExistShow", isExistShow);
        startActivity(intent);
        // Closing here means back from the editor does not return to this screen.
        finish();
    }

    /**
     * The first pass reads only the size. The sample then doubles until both sides fit MAX_SIDE:
     * 4000×3000 gives 4, so the result is 1000×750. If the file cannot be decoded, the size is
     * unknown, the sample stays 1 and the decode returns null.
     */
    private Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public View getMainView() {
        return View.inflate(mContext, R.layout.panel_home_send_exhibition, null);
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.cp_add_image;
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return R.drawable.nav_close;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return 0;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return null;
    }
}
