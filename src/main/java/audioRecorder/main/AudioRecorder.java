/*
 * Records microphone audio into MPEG-4/AAC files and lists the saved recordings for one reference
 * row and file type, newest first, with long-press deletion and a comments box whose text is
 * handed back to the caller. onCreate reads the caller's extras, loads the rows through CommonDAO
 * and wires the record button as a start/stop toggle. Starting goes through record(); stopping
 * goes through recordStop(), then inserts a database row and rebuilds the list adapter. Back, any
 * menu item and onPause all route through exitAudioRecorder, which stops a running recording, sets
 * the result and finishes.
 */
package audioRecorder.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import audioRecorder.renderer.BarGraphRenderer;
import audioRecorder.utils.NotificationUtils;
import audioRecorder.utils.StorageUtils;

import com.zalranor.inspectionreporttool.R;

import helperClass.FileUploadDownload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import renviVik.CommonDAO;

public class AudioRecorder extends AppCompatActivity
{
	/**
	 * Result code sent back with the comments; the calling activity must compare against 200
	 * rather than RESULT_OK.
	 */
	private final static int	SET_COMMENTS			= 200;
	Chronometer					myChronometer;
	TextView					txtEmpty, txtRecording,
			txtPlaylist;
	Button						record;
	MediaRecorder				mediaRecorder			= null;
	VisualizerView				mVisualizerView;
	EditText					edtComments;
	/**
	 * Group position of the one expanded playlist entry; -1 means none is expanded.
	 */
	private int lastExpandedPosition	= -1;
	CommonDAO commonDao;
	/**
	 * Kept newest-first: each load reverses the DAO result, and new recordings are inserted at
	 * index 0.
	 */
	ArrayList<AudioModel> fileNames = new ArrayList<AudioModel>();
	ExpandableListView			playList;
	PlayListAdapter				playListAdapter;
	long						refRowId;
	String						fileType, comments;
	String						filePath;
	/**
	 * Toggle state of the record button: true between a successful start and the next press.
	 */
	boolean						blnRecord				= false;
	LinearLayout				listViewLayout;
	/**
	 * Both stay -1 and 0 when the activity starts without extras; fileName holds the number stored
	 * with a recording, not a path.
	 */
	int							customCommentIndex 		= -1, fileName;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_recorder_custom);
		restoreActionBar();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			refRowId = extras.getLong("RefRowId");
			customCommentIndex = extras.getInt("Index");
			comments = extras.getString("Comments");
			fileType = extras.getString("FileType");
		}

		record = (Button) findViewById(R.id.btnMic);
		edtComments = (EditText) findViewById(R.id.edtComments);
		txtPlaylist = (TextView) findViewById(R.id.txtPlaylist);
		txtRecording = (TextView) findViewById(R.id.txtRecording);
		txtEmpty = (TextView) findViewById(R.id.txtEmpty);
		playList = (ExpandableListView) findViewById(R.id.playLists);
		listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
		myChronometer = (Chronometer) findViewById(R.id.chronometer);

		txtRecording.setVisibility(View.INVISIBLE);
		myChronometer.setVisibility(View.INVISIBLE);
		playList.setGroupIndicator(null);
		playList.setClickable(true);

		edtComments.setText(comments);
		edtComments.setSelection(edtComments.getText().length());

		commonDao = new CommonDAO(getApplicationContext());
		mVisualizerView = findViewById(R.id.visualizerView);

		// On failure the method returns before the visualizer, the playlist adapter and every
		// listener are set up, so only the dialog responds.
		if (StorageUtils.checkExternalStorageAvailable() == false)
		{
			/* Inform the user about the lack of external SD Card. */
			NotificationUtils.showInfoDialog(this, "No External Storage Available");
			return;
		}

		mVisualizerView = findViewById(R.id.visualizerView);
		setupVisualizer();

		fileNames = commonDao.fetchAudioFiles(refRowId, fileType);
		Collections.reverse(fileNames);

		if (fileNames.size() == 0)
			playList.setEmptyView(txtEmpty);

		playListAdapter = new PlayListAdapter(getApplicationContext(), fileNames, mVisualizerView, record);
		playList.setAdapter(playListAdapter);

		record.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				if (blnRecord == false)
				{
					String audio = new FileUploadDownload(AudioRecorder.this).getPath(getApplicationContext(), "/VesselInspection/Audio");
					// Kept in a field because the stop branch later stores this path with the new
					// database row.
					filePath = StorageUtils.getFileName(true, audio);

					// MediaRecorder requires this order: source, then output format, then encoder
					// and output file, all before prepare() inside record().
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					mediaRecorder.setOutputFile(filePath);

					if (!record())
					{
						Toast.makeText(AudioRecorder.this, "Recording could not start", Toast.LENGTH_SHORT).show();
						return;
					}

					record.setBackgroundResource(R.drawable.stop);
					blnRecord = true;
					myChronometer.setBase(SystemClock.elapsedRealtime());
					myChronometer.start();
				}
				else
				{
					// The toggle is reset before recordStop() runs, so even a failed stop leaves
					// the button ready to start again.
					record.setBackgroundResource(com.giljulio.imagepicker.R.drawable.record);
					blnRecord = false;
					// Stopping the chronometer freezes its text, so both reads of getText() below
					// store the same duration.
					myChronometer.stop();

					// Stopping also re-enables the list and hides the recording indicators. A stop
					// that fails, as for a very short recording, leaves no audio, so nothing is saved.
					if (!recordStop())
					{
						Toast.makeText(AudioRecorder.this, "Recording too short, not saved", Toast.LENGTH_SHORT).show();
						return;
					}

					// The size is checked before the new entry is added, so the first recording
					// for this row gets number 1; otherwise the number comes from the DAO.
					if (fileNames.size() == 0)
						fileName = 1;
					else
						fileName = commonDao.fetchMaxFileName(refRowId, fileType);

					int rowId = commonDao.insertAudio(refRowId, fileType, "", fileName, filePath, (String) myChronometer.getText());
					// The new recording goes to the front, matching the newest-first order set at load.
					fileNames.add(0, new AudioModel(rowId, refRowId, fileType, "", fileName, filePath, (String) myChronometer.getText()));

					// A new adapter is built on the reordered list instead of reusing the old one; the
					// old one's player is released first.
					playListAdapter.stopPlayer();
					playListAdapter = new PlayListAdapter(getApplicationContext(), fileNames, mVisualizerView, record);
					playList.setAdapter(playListAdapter);
					playListAdapter.notifyDataSetChanged();

					Toast.makeText(AudioRecorder.this, "Audio saved successfully", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Keeps at most one group open: expanding group 2 while group 0 is open collapses 0 and
		// sets lastExpandedPosition to 2.
		playList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			public void onGroupExpand( int groupPosition )
			{
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition)
				{
					playList.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});

		playList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick( final AdapterView<?> parent, final View view, final int position, long id )
			{
				playList.collapseGroup(position);

				AlertDialog.Builder builder = new AlertDialog.Builder(AudioRecorder.this);
				builder.setTitle("Delete audio");
				builder.setMessage(R.string.audio_delete);

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						// The item is looked up only when YES is pressed, using the position
						// captured at the long press.
						AudioModel item = (AudioModel) parent.getItemAtPosition(position);
						fileNames.remove(item);

						if (fileNames.size() == 0)
						{
							playList.setEmptyView(txtEmpty);
							record.setVisibility(View.VISIBLE);
							record.setEnabled(true);
							txtRecording.setVisibility(View.INVISIBLE);
							myChronometer.setVisibility(View.INVISIBLE);
							// With nothing left to play, the recording indicators are hidden and
							// the list controls are enabled again.
							enable(listViewLayout);
						}

						// The database row and the audio file on storage are both removed; the
						// list is then reloaded from the DAO and reversed, so its order matches
						// the initial load.
						commonDao.deleteAudio(item.getId());
						File file = new File(item.getFilePath());
						file.delete();

						Toast.makeText(AudioRecorder.this, "Audio removed successfully", Toast.LENGTH_SHORT).show();
						dialog.dismiss();

						playListAdapter.stopPlayer();
						fileNames = commonDao.fetchAudioFiles(refRowId, fileType);
						Collections.reverse(fileNames);

						if (fileNames.size() == 0)
							playList.setEmptyView(txtEmpty);

						playListAdapter = new PlayListAdapter(getApplicationContext(), fileNames, mVisualizerView, record);
						playList.setAdapter(playListAdapter);
					}
				});

				builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
					}
				});
				builder.show();
				return true;
			}
		});
	}

	private void setupVisualizer() {

		Paint paint = new Paint();
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(200, 227, 69, 53));
		// The paint is a translucent red (alpha 200 of 255) with a 5-pixel stroke, used by the
		// single bar-graph renderer attached to the view.
		BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
		mVisualizerView.addRenderer(barGraphRendererBottom);
	}

	@Override
	protected void onPause()
	{
		// Leaving the screen for any reason ends the activity through the same path as Back, so a
		// running recording is stopped and saved first.
		exitAudioRecorder();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// When exitAudioRecorder has already set mediaRecorder to null, the exception this raises
		// is absorbed inside recordStop and nothing else happens.
		recordStop();
		releaseVisualizer();
		super.onDestroy();
	}

	private void releaseVisualizer() {

		mVisualizerView.release();
		mVisualizerView = null;
	}

	private boolean record()
	{
		// prepare() must come before start(); if either throws, the recorder is released and
		// cannot be reused, so the next press builds a new one.
		try
		{
			mediaRecorder.prepare();
			mediaRecorder.start();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			mediaRecorder.release();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mediaRecorder.release();
			return false;
		}

		// The indicators show and the playlist is disabled only after start succeeds, so the saved
		// files cannot be touched while recording.
		txtRecording.setVisibility(View.VISIBLE);
		myChronometer.setVisibility(View.VISIBLE);
		disable(listViewLayout);

		Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_LONG).show();
		return true;
	}

	/**
	 * Walks the whole view tree depth-first; each nested ViewGroup is disabled by the first line
	 * of its own recursive call.
	 */
	private void disable(ViewGroup layout) {
		layout.setEnabled(false);

		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				disable((ViewGroup) child);
			} else {
				child.setEnabled(false);
			}
		}
	}

	private boolean recordStop()
	{
		boolean stopped = false;
		try
		{
			// stop() throws if recording never started or captured no audio yet. The recorder is
			// still released and the UI reset; only a missing recorder skips them.
			try
			{
				mediaRecorder.stop();
				stopped = true;
			}
			catch (RuntimeException e) {}
			mediaRecorder.release();

			record.setVisibility(View.VISIBLE);
			record.setEnabled(true);
			txtRecording.setVisibility(View.INVISIBLE);
			myChronometer.setVisibility(View.INVISIBLE);
			enable(listViewLayout);
		}
		catch (Exception e) {}
		return stopped;
	}

	/**
	 * Mirror of disable(), re-enabling every view under the layout after a stop or after the last
	 * recording is deleted.
	 */
	private void enable(ViewGroup layout) {
		layout.setEnabled(true);

		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				enable((ViewGroup) child);
			} else {
				child.setEnabled(true);
			}
		}
	}

	public void restoreActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Audio Recorder");
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// A repeat count of 0 means only the first press acts, so a held Back key does not open
		// several dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			if (blnRecord == true)
			{
				// There is no cancel button; dismissing the dialog leaves the recording running,
				// while OK stops and saves it before leaving.
				AlertDialog.Builder confirmExitDialog = new AlertDialog.Builder(AudioRecorder.this);
				confirmExitDialog.setMessage(R.string.cancel_record);
				confirmExitDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						exitAudioRecorder();
					}
				});
				confirmExitDialog.create().show();
			}
			else
				exitAudioRecorder();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitAudioRecorder()
	{
		try
		{
			// A recording still running is stopped and saved as the stop button does.
			if (blnRecord)
				record.performClick();
			playListAdapter.stopPlayer();
			if (mediaRecorder != null)
				mediaRecorder= null;
		}
		catch (Exception e) {}

		// The result carries the edited comments together with the type and index received at
		// start, so the caller can tell which entry they belong to.
		Intent data = new Intent();
		data.putExtra("Comments", edtComments.getText().toString());
		data.putExtra("Type", fileType);
		data.putExtra("Index", customCommentIndex);
		setResult(SET_COMMENTS, data);

		finish();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Every menu item, including the Up arrow, leaves the screen, and the event is always
		// reported as handled.
		exitAudioRecorder();
		return true;
	}
}
