package audioRecorder.main;

import static com.zalranor.inspectionreporttool.ImagesTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalranor.inspectionreporttool.EditImage;
import com.zalranor.inspectionreporttool.R;

import helperClass.CommentsCustom;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import renviVik.CommonDAO;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /** Job 12: from an image's comment box, record, list, play and delete, and return the comment. */
    @Test
    public void voiceCommentIsRecordedPlayedDeletedAndTheCommentReturned() throws Exception {
        setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long imageId = 84;
        CommonDAO dao = new CommonDAO(app());
        EditImage edit = openEditImage("Additional", 0);
        CommentsCustom box = edit.findViewById(R.id.include);
        ((TextView) box.findViewById(R.id.comments)).setText("Hull paint");
        box.findViewById(R.id.icon).performClick();

        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(imageId, request.getLongExtra("RefRowId", 0));
        ActivityController<AudioRecorder> controller = Robolectric.buildActivity(AudioRecorder.class, request).setup();
        AudioRecorder recorder = controller.get();
        assertEquals("Hull paint", recorder.edtComments.getText().toString());

        recorder.record.performClick();
        File audio = new File(recorder.filePath);
        // The shadow MediaRecorder writes nothing: the file a device would have written.
        audio.createNewFile();
        recorder.record.performClick();
        ArrayList<AudioModel> stored = dao.fetchAudioFiles(imageId, "IMG");
        assertEquals(1, stored.size());
        assertEquals(audio.getPath(), stored.get(0).getFilePath());
        ExpandableListView playList = recorder.playList;
        assertEquals(1, playList.getExpandableListAdapter().getGroupCount());
        View group = playList.getExpandableListAdapter().getGroupView(0, false, null, playList);
        assertEquals("Audio 1", ((TextView) group.findViewById(R.id.txtName)).getText().toString());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Opening a recording prepares its player, which then starts playing; the button pauses.
        playList.expandGroup(0);
        idle();
        PlayListAdapter adapter = recorder.playListAdapter;
        assertTrue(adapter.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, recorder.mVisualizerView.getVisibility());
        adapter.btnPlay.performClick();
        assertFalse(adapter.mediaPlayer.isPlaying());
        adapter.btnPlay.performClick();
        assertTrue(adapter.mediaPlayer.isPlaying());

        playList.getOnItemLongClickListener().onItemLongClick(playList, null, 0, 0);
        clickYes();
        assertEquals(0, dao.fetchAudioFiles(imageId, "IMG").size());
        assertFalse(audio.exists());
        assertEquals(View.VISIBLE, recorder.txtEmpty.getVisibility());

        recorder.edtComments.setText("Hull paint blistered");
        controller.pause();
        assertEquals(200, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals("IMG", result.getStringExtra("Type"));
        assertEquals(0, result.getIntExtra("Index", -1));
        shadowOf(edit).receiveResult(request, 200, result);
        assertEquals("Hull paint blistered", dao.fetchImage(imageId).getFile_desc());
    }
}
