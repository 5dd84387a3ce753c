package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.ImagesTestKit.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesShotTest {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shot-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent i = new Intent(app(), audioRecorder.main.AudioRecorder.class);
        i.putExtra("Comments", "Hull paint");
        i.putExtra("RefRowId", 84L);
        i.putExtra("FileType", "IMG");
        new renviVik.CommonDAO(app()).insertAudio(84, "IMG", "", 1, "/tmp/x.mp4", "00:05");
        new renviVik.CommonDAO(app()).insertAudio(84, "IMG", "", 2, "/tmp/y.mp4", "00:07");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("/tmp/x.mp4"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("/tmp/y.mp4"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity r = start(audioRecorder.main.AudioRecorder.class, i);
        ((android.widget.ExpandableListView) r.findViewById(R.id.playLists)).expandGroup(0);
        idle();
        shot(r, "audio");
        Activity p = start(com.giljulio.imagepicker.ui.ImagePickerActivity.class, new Intent());
        shot(p, "picker");
    }
}
