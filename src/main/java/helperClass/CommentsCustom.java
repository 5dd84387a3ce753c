/*
 * Compound view that inflates a comment text box with a microphone icon and carries the ids that
 * tie the comment to a record. Tapping the icon starts AudioRecorder for a result with request
 * code 200, passing the current text, refRowId, fileType and index. The hosting Activity's
 * onActivityResult must therefore route the result back to the right view. Hint, height and
 * maximum length are copied into the text box only once, in init.
 */
package helperClass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import audioRecorder.main.AudioRecorder;

import com.zalranor.inspectionreporttool.R;

public class CommentsCustom extends LinearLayout {

    private EditText commentText;
    private ImageView mic;
    private int height = 150;
    private int maxLength = 500;
    private CharSequence hint;
    private Long QuestionID;
    private Integer SectionID;
    private long ImageID;
    private int index;
    private Long refRowId;
    private String fileType;
    /**
     * Request code the host activity must match in onActivityResult to recognize a returned
     * comment.
     */
    private static final int SET_COMMENTS = 200;

    private Context mContext;

    /**
     * Calls init before any hint or height is set. The text box therefore gets a null hint and the
     * unconverted default height of 150.
     */
    public CommentsCustom(Context context) {
        super(context);
        init();
        mContext = context;
    }

    public CommentsCustom(Context context , AttributeSet attrs) {
        super(context, attrs);

        //Apply styleable attributes (hint, comment height) to the comment widget
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommentsCustom);
        // The setters run before init so that init can apply them. A missing hint attribute makes
        // setHint fall back to "Comments".
        setHint(a.getString(R.styleable.CommentsCustom_hint));
        setCommentHeight(a.getInt(R.styleable.CommentsCustom_commentHeight, 150));
        init();
        a.recycle();
    }

    public CommentsCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Apply styleable attributes (hint, comment height) to the comment widget
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommentsCustom);
        String hint = a.getString(R.styleable.CommentsCustom_hint);

        // Unlike the two-argument constructor, a missing hint attribute here leaves hint null
        // instead of using the "Comments" default.
        if(hint != null)
            setHint(hint);

        setCommentHeight(a.getInt(R.styleable.CommentsCustom_commentHeight, 150));

        init();
        a.recycle();
    }

    private void init() {

        inflate(getContext(), R.layout.comment_custom, this);
        commentText = findViewById(R.id.comments);
        mic = findViewById(R.id.icon);

        //set required attributes programmatically
        commentText.setHint(getHint());
        commentText.setHeight(getCommentHeight());
        commentText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())});

        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Intent intent = new Intent(getContext(), AudioRecorder.class);
                    intent.putExtra("Comments",commentText.getText().toString());
                    intent.putExtra("RefRowId", getRefRowId());
                    intent.putExtra("FileType",getFileType());
                    intent.putExtra("Index", index);
                    ((Activity) getContext()).startActivityForResult(intent,SET_COMMENTS);

            }
        });
    }

    public void setHint(CharSequence text) {
        if(text != null)
            this.hint = text;
        else
            this.hint ="Comments";
    }

    /**
     * Converts the value through getdipsToPixels and stores the result. Calling this after init
     * does not resize the text box.
     */
    public void setCommentHeight(int value) {
        height = CommonFunctions.getdipsToPixels(getContext(),value);
    }

    public CharSequence getHint() {
        return this.hint;
    }
    public int getCommentHeight() {
        return this.height;
    }

    /**
     * The length filter is built in init, so a new maximum set afterwards does not limit typing.
     */
    public void setMaxLength(int value) {
        this.maxLength = value;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void setQuestionID(Long value) {
        this.QuestionID = value;
    }

    public Long getQuestionID() {
        return this.QuestionID;
    }

    public void setSectionID(Integer value) {
        this.SectionID = value;
    }

    public Integer getSectionID() {
        return this.SectionID;
    }

    public long getImageID() {
        return ImageID;
    }

    public void setImageID(long imageID) {
        ImageID = imageID;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public Long getRefRowId() {
        return refRowId;
    }

    public void setRefRowId(Long refRowId) {
        this.refRowId = refRowId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
