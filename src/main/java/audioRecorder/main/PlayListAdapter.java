/*
 * Shows recordings as an expandable list. Each group row gives a name, a duration and a date, and
 * its single child row holds play controls backed by one shared MediaPlayer. Binding a child view
 * stops and releases the previous player, makes a new one for that row's file path, and points the
 * shared seek bar, time text and play button fields at that row. A self-rescheduling runnable
 * polls the player once a second to move the seek bar and time text. Listeners on the player, seek
 * bar and button keep the play/pause icon, the visualizer and the record button in step, and
 * stopPlayer tears the shared player down from outside.
 */
package audioRecorder.main;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalranor.inspectionreporttool.R;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PlayListAdapter extends BaseExpandableListAdapter {

    AudioRecorder audioRecorder;

    private Context context;
    private ArrayList<AudioModel> file;
    /**
     * The one player shared by all rows; it is replaced on every child bind and set to null by
     * stopPlayer.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Read by the play button to choose between pausing and starting the current player.
     */
    boolean playing = false;

    /**
     * The record button comes from the owner; it is hidden while playback runs and shown again
     * when playback pauses or ends.
     */
    Button rec, btnPlay;
    /**
     * These views point at the most recently bound child row, and the runnable and listeners all
     * act on them.
     */
    TextView txtcurrentDuration;
    SeekBar seekBar;
    String duration, key;
    /**
     * Both are milliseconds: startTime is the last polled position, and finalTime is the loaded
     * file's length, which is also the seek bar maximum.
     */
    int startTime, finalTime;

    Handler seekHandler;
    VisualizerView mVisualizerView;
    String strDate;

    /**
     * Holds the views of a group row, kept as the row's tag so recycled rows skip the lookups.
     */
    public class ViewHolder {
        // display duration
        TextView duration;
        // display audio file description
        TextView name;
        // display date
        TextView date;
    }

    /**
     * The list is stored by reference, so changes the owner makes to it show after the adapter is
     * notified.
     */
    public PlayListAdapter(Context context, ArrayList<AudioModel> file, VisualizerView mVisualizerView, Button rec) {
        this.context = context;
        this.file = file;
        this.mVisualizerView = mVisualizerView;
        this.rec = rec;
    }

    public int getGroupCount(){
        return file.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each recording has exactly one child, the player row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return file.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no child model; the position itself is returned as the child object.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they shift whenever the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.audio_custom_group_xml, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);
            holder.duration = (TextView) convertView.findViewById(R.id.txtDuration);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        duration = file.get(groupPosition).getDuration();
        // The date is read from the clock at bind time, not from the recording, and gets AM or PM
        // added after the locale's date-time format.
        Calendar c = Calendar.getInstance();
        int am = c.get(Calendar.AM_PM);
        String format = DateFormat.getDateTimeInstance().format(c.getTime());
        String dateText;
        if (am == Calendar.AM) {
            dateText = format + " AM";
        } else {
            dateText = format  + " PM";
        }

        String name = "Audio " + file.get(groupPosition).getFileName();

        holder.name.setText(name);
        holder.date.setText(dateText);
        holder.name.setTextColor(Color.WHITE);
        holder.duration.setText(duration);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against the parent without attaching it, so the layout's own parameters
            // apply.
            convertView = inflater.inflate(R.layout.audio_custom_child_row, parent, false);
        }

        // These fields are overwritten on each bind, so they always refer to the latest child row.
        key = file.get(groupPosition).getFilePath();
        txtcurrentDuration = (TextView) convertView.findViewById(R.id.txtcurrentDuration);
        btnPlay = (Button) convertView.findViewById(R.id.btnPlay);
        seekBar = (SeekBar) convertView.findViewById(R.id.seekBar);

        // The first time through, seekHandler and mediaPlayer are still null; the empty catch
        // swallows that exception along with any stop failure. The previous player is released.
        try {
            seekHandler.removeCallbacks(run);
            mediaPlayer.stop();
            mediaPlayer.release();
        }catch(Exception e){}

        // A new handler is made for each bind; callbacks on the old one were removed above.
        seekHandler = new Handler();
        seekBar.setProgress(0);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(key);
        } catch (IOException e) {
            // A missing or unreadable file cannot be prepared: the row stays without a player.
            e.printStackTrace();
            return convertView;
        }
        try {
            // This prepare runs synchronously; on failure the trace is printed and setup continues
            // with the unprepared player.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // When the player reports it is prepared, this starts playback, links the visualizer and
        // switches the UI into the playing state.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.start();
                playing = true;
                btnPlay.setBackgroundResource(com.giljulio.imagepicker.R.drawable.pause);
                mVisualizerView.setVisibility(View.VISIBLE);
                mVisualizerView.link(mediaPlayer);
                rec.setVisibility(View.INVISIBLE);
            }
        });

        // For example, a 1:30 clip gives 90000, which becomes the seek bar maximum, so progress
        // maps one-to-one to the player position.
        finalTime = mediaPlayer.getDuration();

        seekBar.setMax(finalTime);
        txtcurrentDuration.setText("00:00");
        // Polling starts before playback and keeps rescheduling itself until removeCallbacks runs
        // in the next bind or in stopPlayer.
        seekHandler.postDelayed(run, 1000);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The bar is pinned to its maximum, which the play button later checks to rewind.
                seekBar.setProgress(finalTime);
                btnPlay.setBackgroundResource(com.giljulio.imagepicker.R.drawable.play);
                mVisualizerView.setVisibility(View.INVISIBLE);
                rec.setVisibility(View.VISIBLE);
                playing = false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player, not the updates made by the update runnable.
                if (fromUser)
                    mediaPlayer.seekTo(progress);

                // Reaching the maximum, whether by a drag or by the polling runnable, puts the UI
                // back into the stopped state.
                if (progress == seekBar.getMax()) {
                    btnPlay.setBackgroundResource(com.giljulio.imagepicker.R.drawable.play);
                    mVisualizerView.setVisibility(View.INVISIBLE);
                    rec.setVisibility(View.VISIBLE);
                    playing = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing keeps the player's position, so a later start resumes from there.
                if (playing) {
                    btnPlay.setBackgroundResource(com.giljulio.imagepicker.R.drawable.play);
                    mediaPlayer.pause();
                    mVisualizerView.setVisibility(View.INVISIBLE);
                    rec.setVisibility(View.VISIBLE);
                    mVisualizerView.setEnabled(false);
                    playing = false;

                } else {

                    // After playback reaches the end, the seek bar is rewound to 0; start() then
                    // plays the completed player from the start.
                    if (seekBar.getProgress() == finalTime) {
                        seekBar.setProgress(0);
                    }
                    mediaPlayer.start();
                    mVisualizerView.setVisibility(View.VISIBLE);
                    rec.setVisibility(View.INVISIBLE);
                    mVisualizerView.setEnabled(true);
                    btnPlay.setBackgroundResource(com.giljulio.imagepicker.R.drawable.pause);
                    playing = true;
                }
            }
        });
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);
        // Collapsing any group stops the shared player and restores the record button, whichever
        // row the player belonged to.
        mediaPlayer.stop();
        mVisualizerView.setVisibility(View.INVISIBLE);
        rec.setVisibility(View.VISIBLE);
    }

    /**
     * The polling callback is removed first so the runnable stops reading the player, which is
     * then stopped, reset and released; nulling the field makes a second call do nothing.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            seekHandler.removeCallbacks(run);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * For example, at 75500 ms toSeconds gives 75 and toMinutes gives 1 (60 s), so the text is
     * "01:15". Minutes are not wrapped into hours, so 3725000 ms shows "62:05".
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            startTime = mediaPlayer.getCurrentPosition();
            String seconds = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));
            String minutes = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(startTime));
            String text = minutes + ":" + seconds;

            txtcurrentDuration.setText(text);
            seekBar.setProgress(startTime);
            // The runnable reschedules itself, so polling repeats every second until its callbacks
            // are removed.
            seekHandler.postDelayed(this, 1000);
        }
    };

}
