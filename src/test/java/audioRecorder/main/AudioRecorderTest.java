/*
 * Robolectric tests of the AudioRecorder screen, driven through its own widgets. One click on the
 * record button starts a clip and a second click stops and stores it; the clip then appears in the
 * expandable play list, plays through a ShadowMediaPlayer, and is deleted with a long press
 * confirmed by Yes. The comment goes back to the caller when the screen pauses. The shadow
 * MediaRecorder writes no file, so each test creates the file at recorder.filePath between the two
 * clicks and registers MediaInfo for that path so the player can prepare it. openRecorder and
 * recordClip open the recorder for image row 7 of type IMG. FailingRecorder makes the microphone
 * throw, controlled by static flags.
 */
package audioRecorder.main;

import static com.zalranor.inspectionreporttool.ImagesTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalranor.inspectionreporttool.EditImage;
import com.zalranor.inspectionreporttool.R;

import helperClass.CommentsCustom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import renviVik.CommonDAO;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /** From an image's comment box, record, list, play and delete, and return the comment. */
    @Test
    public void voiceCommentIsRecordedPlayedDeletedAndTheCommentReturned() throws Exception {
        setUp();
        // The recorder is opened while external storage reads as mounted, because the clip files
        // are made under recorder.filePath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is the Attachment row behind the Additional page's comment box, as the RefRowId
        // assertion below checks.
        long imageId = 84;
        CommonDAO dao = new CommonDAO(app());
        EditImage edit = openEditImage("Additional", 0);
        CommentsCustom box = edit.findViewById(R.id.include);
        ((TextView) box.findViewById(R.id.comments)).setText("Hull paint");
        // The mic icon of the comment box starts AudioRecorder for a result. The intent is read
        // back next.
        box.findViewById(R.id.icon).performClick();

        // The same request intent builds the recorder, so it carries the box's extras. It is also
        // passed to receiveResult at the end to deliver the reply.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(imageId, request.getLongExtra("RefRowId", 0));
        ActivityController<AudioRecorder> controller = Robolectric.buildActivity(AudioRecorder.class, request).setup();
        AudioRecorder recorder = controller.get();
        assertEquals("Hull paint", recorder.edtComments.getText().toString());

        recorder.record.performClick();
        File audio = new File(recorder.filePath);
        // The shadow MediaRecorder writes nothing: the file a device would have written.
        audio.createNewFile();
        // The second click stops the clip, which must store exactly one row for image 84 with the
        // file's path.
        recorder.record.performClick();
        ArrayList<AudioModel> stored = dao.fetchAudioFiles(imageId, "IMG");
        assertEquals(1, stored.size());
        assertEquals(audio.getPath(), stored.get(0).getFilePath());
        ExpandableListView playList = recorder.playList;
        assertEquals(1, playList.getExpandableListAdapter().getGroupCount());
        View group = playList.getExpandableListAdapter().getGroupView(0, false, null, playList);
        // The first clip's group is labelled "Audio 1".
        assertEquals("Audio 1", ((TextView) group.findViewById(R.id.txtName)).getText().toString());

        // A 4000 ms duration is registered for this path. Without it, the shadow player cannot
        // prepare the file when its group opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Opening a recording prepares its player, which then starts playing; the button pauses.
        playList.expandGroup(0);
        // Draining the looper runs the prepared callback, which starts playback.
        idle();
        PlayListAdapter adapter = recorder.playListAdapter;
        assertTrue(adapter.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, recorder.mVisualizerView.getVisibility());
        adapter.btnPlay.performClick();
        assertFalse(adapter.mediaPlayer.isPlaying());
        adapter.btnPlay.performClick();
        assertTrue(adapter.mediaPlayer.isPlaying());

        // Row 0 is the group's own row even while it is expanded, so this long press targets the
        // only recording.
        playList.getOnItemLongClickListener().onItemLongClick(playList, null, 0, 0);
        clickYes();
        assertEquals(0, dao.fetchAudioFiles(imageId, "IMG").size());
        // Deleting removes both the stored row and the file on disk.
        assertFalse(audio.exists());
        assertEquals(View.VISIBLE, recorder.txtEmpty.getVisibility());

        recorder.edtComments.setText("Hull paint blistered");
        // Pausing sets result code 200 with Type IMG and Index 0. Feeding that result to the
        // editor stores the edited text as the image description.
        controller.pause();
        assertEquals(200, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals("IMG", result.getStringExtra("Type"));
        assertEquals(0, result.getIntExtra("Index", -1));
        shadowOf(edit).receiveResult(request, 200, result);
        assertEquals("Hull paint blistered", dao.fetchImage(imageId).getFile_desc());
    }

    /** Players are released when replaced; a long press below an open group deletes that recording. */
    @Test
    public void playersAreReleasedAndTheLongPressedRecordingIsDeleted() throws Exception {
        AudioRecorder recorder = openRecorder().get();
        File first = recordClip(recorder);
        // Each recordClip stores a new clip. The newest clip is listed first.
        File second = recordClip(recorder);
        ExpandableListView playList = recorder.playList;
        playList.expandGroup(0);
        idle();
        MediaPlayer played = recorder.playListAdapter.mediaPlayer;
        recorder.playListAdapter.btnPlay.performClick();
        File third = recordClip(recorder);
        // Recording another clip while the first one plays releases the old player, which is now
        // in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        playList.expandGroup(0);
        idle();
        played = recorder.playListAdapter.mediaPlayer;
        playList.collapseGroup(0);
        // Collapsing the group and opening it again creates a new player and releases the previous
        // one.
        playList.expandGroup(0);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        playList.expandGroup(1);
        // Groups third, second (open, its player row below it), first: the last is at row 3.
        playList.getOnItemLongClickListener().onItemLongClick(playList, null, 3, 0);
        clickYes();
        assertFalse(first.exists());
        assertTrue(second.exists() && third.exists());
        assertEquals(2, playList.getExpandableListAdapter().getGroupCount());

        // A recording whose file cannot be read opens without a player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(third.getPath()), new IOException("missing"));
        playList.expandGroup(0);
        idle();
    }

    /** Leaving while a recording runs stops it and keeps it. */
    @Test
    public void leavingWhileRecordingSavesTheRecording() throws Exception {
        ActivityController<AudioRecorder> controller = openRecorder();
        AudioRecorder recorder = controller.get();
        recorder.record.performClick();
        MediaRecorder mic = recorder.mediaRecorder;
        // Pausing while recording stops and releases the recorder, and still stores the clip for
        // row 7.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        assertEquals(1, new CommonDAO(app()).fetchAudioFiles(7, "IMG").size());
    }

    /** A recording that cannot start, or stops too soon, is neither shown running nor saved. */
    @Test
    @Config(shadows = FailingRecorder.class)
    public void aFailedRecordingIsNotShownAsRunningNorSaved() throws Exception {
        AudioRecorder recorder = openRecorder().get();
        FailingRecorder.failStart = true;
        // The start failure leaves blnRecord false, hides the recording label and releases the
        // recorder.
        recorder.record.performClick();
        assertFalse(recorder.blnRecord);
        assertEquals(View.INVISIBLE, recorder.txtRecording.getVisibility());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder.mediaRecorder)).getState());

        FailingRecorder.failStart = false;
        FailingRecorder.failStop = true;
        // Start now works and stop throws. The pair of clicks must still release the recorder,
        // re-enable the list and store no row.
        recorder.record.performClick();
        recorder.record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder.mediaRecorder)).getState());
        assertEquals(View.INVISIBLE, recorder.txtRecording.getVisibility());
        assertTrue(recorder.listViewLayout.isEnabled());
        assertEquals(0, new CommonDAO(app()).fetchAudioFiles(7, "IMG").size());
    }

    /** The microphone as a device fails it: start when it is busy, stop right after start. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * These flags are read on each start and stop call, so a test can switch failure on and
         * off between clicks.
         */
        static boolean failStart, failStop;

        @Implementation
        protected void start() {
            if (failStart) throw new IllegalStateException("start failed.");
            super.start();
        }

        @Implementation
        protected void stop() {
            if (failStop) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    /** The recorder as an image's comment box opens it, for image row 7. */
    private static ActivityController<AudioRecorder> openRecorder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // RefRowId is put as a long, 7L, and is read back as that type.
        Intent intent = new Intent(app(), AudioRecorder.class).putExtra("RefRowId", 7L).putExtra("FileType", "IMG");
        return Robolectric.buildActivity(AudioRecorder.class, intent).setup();
    }

    /** Records a clip with the mic button, writing the file a device would, and makes it playable. */
    private static File recordClip(AudioRecorder recorder) throws Exception {
        // Without this pause, two clips made in the same millisecond would get the same path.
        Thread.sleep(2); // file names are made from the time in milliseconds
        recorder.record.performClick();
        File audio = new File(recorder.filePath);
        audio.createNewFile();
        // The media info is registered before the stop click, so the clip can be played once it is
        // listed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        recorder.record.performClick();
        return audio;
    }
}
