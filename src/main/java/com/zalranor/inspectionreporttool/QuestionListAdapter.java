/*
 * Binds a list of inspection questions to an expandable list in which each question is a header
 * row with exactly one detail row beneath it. The header shows the question number, its text,
 * badges for attached images and audio, a help and attachment menu, and a colour strip for the
 * chosen risk score. The detail row edits the answer, severity, risk score, free text and comment.
 * Every edit is written straight back into the shared QuestionModel objects. All positions index
 * searchResult, which the filter can swap for a narrower list built from the same objects, so
 * edits made while filtered still reach the full list.
 */
package com.zalranor.inspectionreporttool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import audioRecorder.main.AudioRecorder;

import com.google.android.material.tabs.TabLayout;

import helperClass.BannerViewPager;
import helperClass.CommentsCustom;
import helperClass.IdNameObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import renviVik.CommonDAO;
import renviVik.SectionsListDAO;

/**
 * Section and filter support both work over searchResult. Because the filter keeps the same
 * QuestionModel references, a filtered view and the full list always share one set of answers.
 */
public class QuestionListAdapter extends BaseExpandableListAdapter implements SectionIndexer,Filterable {
    private Context _context;
    /**
     * The list every position refers to. It starts as the constructor's list and is replaced on
     * each filter result.
     */
    private List<QuestionModel> searchResult;
    private List<QuestionModel> _listQuestionModel;
    private List<RiskScoreModel> _listRiskScoreModel;
    /**
     * Holds the answers from whichever row's background load finished last. getSelectedAnswer
     * reads it, so it is only meaningful right after it is assigned.
     */
    List<AnswerMappingModel> answerModel = new ArrayList<>();

    private HashMap<Integer, Integer> alphaIndexer;

    private ArrayList<IdNameObject> severityList;
    FragmentManager fragmetManager;
    int SectionID;
    CommonDAO commonDAO;
    /**
     * One adapter shared by every row's severity spinner. It is built once from severityList, so
     * the choices are the same for all questions.
     */
    ArrayAdapter severityAdapter;
    /**
     * Request code passed to startActivityForResult when the audio recorder is opened from a
     * header row.
     */
    private static final int SET_COMMENTS = 200;
    /**
     * Request code used when the attachments screen is opened from the header popup menu.
     */
    private static final int FROM_QUESTION = 546;
    /**
     * Name of the PopupMenu field that the reflection in getGroupView looks up. The next constant
     * names the method it calls on that field's value.
     */
    private static String POPUP_CONSTANT = "mPopup";
    private static String POPUP_FORCE_SHOW_ICON = "setForceShowIcon";
    private Integer[] sections;
    SectionsListDAO sectionListDAO;
    AnswerTypeListAdapter mPagerAdapter;
    private List<QuestionModel> mDisplayedValues;
    /**
     * Unfiltered source list for the filter. Filtering never reassigns it; only searchResult
     * changes.
     */
    private List<QuestionModel> mOriginalValues;
    /**
     * Scratch field written in onPageSelected and used at once, so it holds no state between
     * calls.
     */
    private int scoreId;

    public QuestionListAdapter (Context context, List< QuestionModel > menuQues,
                                List< RiskScoreModel > listRiskScore, ArrayList< IdNameObject > sevList, FragmentManager fragmetManager, int SectionID) {
        super ();
        _context = context;
        searchResult = menuQues;
        _listRiskScoreModel = listRiskScore;
        this.fragmetManager = fragmetManager;
        this.SectionID = SectionID;
        severityList = sevList;
        // ArrayAdapter with the plain spinner layout shows each IdNameObject through its
        // toString().
        severityAdapter = new ArrayAdapter (_context, android.R.layout.simple_spinner_item, severityList);
        sectionListDAO = new SectionsListDAO (_context);
        commonDAO = new CommonDAO (_context);
        // Shares one list object with searchResult until the first filter result replaces
        // searchResult.
        mOriginalValues=menuQues;

    }

    @Override
    public QuestionModel getChild (int groupPosition, int childPosititon) {
        // Each group has a single child, so the child is the group's own question and
        // childPosititon plays no part.
        return searchResult.get (groupPosition);
    }

    /**
     * Row state for one expanded question. ref is the group position the listeners write back to,
     * and it is set as soon as the row state is made.
     */
    static class ViewHolder {
        int ref;
        TextView txtZero, txtOne, txtTwo, txtThree, txtFour, txtFive;
        BannerViewPager viewPager;
        TabLayout tabLayout;
        LinearLayout linVP, linTE;
        EditText edtTextEntry;
        EditText commentsCustom;
        Spinner spnSeverity;
    }

    @Override
    public long getChildId (int groupPosition, int childPosition) {
        // There is only ever child 0, so this returns 0 for every group.
        return childPosition;
    }

    @Override
    public View getChildView (final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored. Every listener below
        // is bound to this new row and its own ViewHolder.
        final View rowView = infalInflater.inflate (R.layout.question_detail_row, null);
        final QuestionModel questionModel = getGroup (groupPosition);
        final ViewHolder viewHolder = new ViewHolder ();
        // The listeners and the stored score painted below all read ref to find their question.
        viewHolder.ref = groupPosition;

        CommentsCustom commentsCustom = rowView.findViewById (R.id.customid);
        // The comment text box lives inside the CommentsCustom widget, so it is found through that
        // widget and not through the row.
        viewHolder.commentsCustom = (EditText) commentsCustom.findViewById (R.id.comments);
        viewHolder.txtZero = rowView.findViewById (R.id.txtZero);
        viewHolder.txtOne = rowView.findViewById (R.id.txtOne);
        viewHolder.txtTwo = rowView.findViewById (R.id.txtTwo);
        viewHolder.txtThree = rowView.findViewById (R.id.txtThree);
        viewHolder.txtFour = rowView.findViewById (R.id.txtFour);
        viewHolder.txtFive = rowView.findViewById (R.id.txtFive);
        BannerViewPager viewPager = new BannerViewPager (_context);
        viewPager.setBackgroundResource (R.color.white);
        viewPager.setLayoutParams (new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        viewHolder.viewPager = viewPager;
        viewHolder.tabLayout = rowView.findViewById (R.id.sliding_tabs);
        viewHolder.linVP = rowView.findViewById (R.id.linViewPager);
        viewHolder.linTE = rowView.findViewById (R.id.linTextEntry);
        viewHolder.edtTextEntry = rowView.findViewById (R.id.edtTextEntry);
        viewHolder.spnSeverity = rowView.findViewById (R.id.spnSeverity);
        viewHolder.spnSeverity.setAdapter (severityAdapter);
        // The selection is set before the listener is attached. For example, a stored severity id
        // of 3 found at list index 2 selects item 2; an id of 0, or one not in the list, selects
        // item 0.
        viewHolder.spnSeverity.setSelection (getIndex (searchResult.get (groupPosition).getSeverityId ()));
        viewHolder.spnSeverity.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected (AdapterView < ? > parent, View view, int position, long id) {
                // Item 0 counts as no severity and is stored as 0. Any other item stores the id of
                // the IdNameObject at that spinner position.
                if (position != 0) {
                    // The listener goes through viewHolder.ref, not groupPosition. The spinner
                    // reports its first selection only after this method has returned.
                    searchResult.get (viewHolder.ref).setSeverityId (severityList.get (position).getId ());
                } else {
                    searchResult.get (viewHolder.ref).setSeverityId (0);
                }
            }

            @Override
            public void onNothingSelected (AdapterView < ? > parent) {

            }
        });

        // A stored non-zero score is painted through selectScore, which also refreshes the
        // critical flag and the section score. A null or zero score clears all six buttons.
        if (searchResult.get (groupPosition).getRiskScoreId () != null && searchResult.get (groupPosition).getRiskScoreId () != 0) {
            selectScore (searchResult.get (groupPosition).getRiskScoreId (), "", viewHolder);
        } else setScoreVlaueBg (new ArrayList< String > (), viewHolder);

        // Built here but attached only in onPostExecute, once the pager and its adapter exist. It
        // fires only for the multi-answer layout.
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener () {

            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected (int position) {
                AnswerTypeListPageAdapter pg = (AnswerTypeListPageAdapter) viewHolder.viewPager.getAdapter ();
                Integer selectedAns = pg.getItem (position).getId ();
                viewHolder.viewPager.setSelection ();
                if (selectedAns.equals (searchResult.get (viewHolder.ref).getAnswerId ())) {/** Check if selected Point's Id is the same as the previous selected point */
                    selectScore (searchResult.get (viewHolder.ref).getRiskScoreId (), "", viewHolder);
                    // Choosing the question's default answer locks the score buttons. Any other
                    // answer unlocks them.
                    if (selectedAns.equals (searchResult.get (viewHolder.ref).getDefAnswerId ()))
                        setViewEnable (rowView, false);
                    else setViewEnable (rowView, true);
                } else {
                    // A new answer is stored before the default-answer check, so the model already
                    // holds it when the header is redrawn.
                    searchResult.get (viewHolder.ref).setAnswerId (selectedAns);
                    // For a non-default answer the buttons are only unlocked. The current risk
                    // score stays as it is until the user taps a score.
                    if (selectedAns.equals (searchResult.get (viewHolder.ref).getDefAnswerId ())) {
                        // Need to Display Default Risk Score
                        scoreId = searchResult.get (groupPosition).getDefRiskScoreId ();
                        searchResult.get (viewHolder.ref).setRiskScoreId (scoreId);
                        selectScore (scoreId, "", viewHolder);
                        // The header strip shows the new score.
                        notifyDataSetChanged ();
                        // Locking comes after the default score is stored and painted, so the row
                        // shows the default score in a disabled state.
                        setViewEnable (rowView, false);
                    } else {
                        // Need to Enable Risk Score
                        setViewEnable (rowView, true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        };

        // Each of the six buttons calls selectScore with its own code. Tapping the button that is
        // already selected changes nothing, because selectScore returns early when the id it looks
        // up matches the stored one.
        viewHolder.txtZero.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // The score buttons pass -1 so that selectScore looks the score up by its
                // code ("0" to "5") instead of by its id.
                selectScore (-1, "0", viewHolder);
            }
        });

        viewHolder.txtOne.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                selectScore (-1, "1", viewHolder);
            }
        });

        viewHolder.txtTwo.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                selectScore (-1, "2", viewHolder);
            }
        });
        viewHolder.txtThree.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                selectScore (-1, "3", viewHolder);
            }
        });
        viewHolder.txtFour.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                selectScore (-1, "4", viewHolder);
            }
        });
        viewHolder.txtFive.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                selectScore (-1, "5", viewHolder);
            }
        });

        // The stored text is filled in before the watcher is added, so loading the row does not
        // trigger a write back.
        viewHolder.edtTextEntry.setText (searchResult.get (groupPosition).getFreeText ());
        viewHolder.edtTextEntry.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                searchResult.get (viewHolder.ref).setFreeText (s.toString ());
            }
        });

        @SuppressLint("StaticFieldLeak")
        AsyncTask< Void, Void, List< AnswerMappingModel > > loadAnswersTask = new AsyncTask< Void, Void, List< AnswerMappingModel > > () {
            @Override
            protected List< AnswerMappingModel > doInBackground (Void... params) {
                // Runs off the main thread. The section and question ids are passed to the DAO as
                // strings.
                return sectionListDAO.getAnswerList (String.valueOf (questionModel.getSectionID ()), String.valueOf (questionModel.getQuestionId ()));
            }

            @Override
            protected void onPostExecute (List< AnswerMappingModel > answerModelList) {
                // getSelectedAnswer searches this question's answers, even when another row's
                // load finished in between.
                answerModel = answerModelList;
                // A question whose only answer has code "TE" is answered by free text. The pager
                // is hidden and the text box is shown and refilled instead.
                if (answerModelList != null && answerModelList.size () == 1 && answerModelList.get (0).getCode ().equals ("TE")) {
                    viewHolder.linVP.setVisibility (View.GONE);
                    viewHolder.linTE.setVisibility (View.VISIBLE);
                    viewHolder.edtTextEntry.setText (searchResult.get (groupPosition).getFreeText ());
                } else {
                    // A fresh pager replaces the one made earlier in getChildView. That first pager
                    // is never added to a layout, so this is the one the page listener
                    // reads its adapter from.
                    final BannerViewPager viewPager = new BannerViewPager (_context);
                    viewPager.setBackgroundResource (R.color.white);
                    viewPager.setLayoutParams (new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                    viewHolder.viewPager = viewPager;
                    viewHolder.linVP.setVisibility (View.VISIBLE);
                    viewHolder.linTE.setVisibility (View.GONE);
                    viewHolder.linVP.addView (viewHolder.viewPager);
                    viewHolder.viewPager.tabLayout = viewHolder.tabLayout;
                    // The starting page is the index of the stored answer in the list just loaded.
                    // With answer ids 7, 9 and 12 and a stored answer of 9, the index is 1. A null
                    // stored answer becomes -1 and finds no page.
                    viewHolder.viewPager.storeAdapter (new AnswerTypeListPageAdapter (_context, answerModelList), getSelectedAnswer (searchResult.get (groupPosition).getAnswerId () != null ? searchResult.get (groupPosition).getAnswerId () : -1));
                    // Attached only after storeAdapter has been given the adapter and the starting
                    // page.
                    viewHolder.viewPager.setOnPageChangeListener (pageChangeListener);
                }
            }
        };

        // The row is returned before the answers arrive. The answer panels are switched and filled
        // later, in onPostExecute on the main thread.
        loadAnswersTask.execute ();
        final CommentsCustom questionComments = (CommentsCustom) rowView.findViewById (R.id.customid);
        questionComments.setRefRowId (questionModel.getId ());
        // "QUES" is the same file type that getGroupView uses to count audio files and passes to
        // the recorder.
        questionComments.setFileType ("QUES");
        questionComments.setIndex (groupPosition);
        questionComments.setMaxLength (4000);
        // As with the free-text box, the saved comment is set before the watcher, so this fill is
        // not written back.
        viewHolder.commentsCustom.setText (searchResult.get (groupPosition).getComment ());

        viewHolder.commentsCustom.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                searchResult.get (viewHolder.ref).setComment (s.toString ());
            }
        });
        return rowView;
    }

    @Override
    public int getChildrenCount (int groupPosition) {
        // Every question always has exactly one detail row.
        return 1;
    }

    @Override
    public QuestionModel getGroup (int groupPosition) {
        return searchResult.get (groupPosition);
    }

    @Override
    public int getGroupCount () {
        return searchResult.size ();
    }

    @Override
    public long getGroupId (int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView (final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final QuestionModel questionModel = getGroup (groupPosition);
        // Header rows, unlike detail rows, reuse convertView. Every view on them is therefore set
        // again on each bind, including visibility and listeners.
        View rowView = convertView;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            rowView = infalInflater.inflate (R.layout.questions_header_row, null);
        }

        final TextView lblListHeader = (TextView) rowView.findViewById (R.id.lblListHeader);
        final TextView txtNumber = (TextView) rowView.findViewById (R.id.txtNumber);
        final TextView txtAsterix = (TextView) rowView.findViewById (R.id.txtAsterix);
        final RelativeLayout imgMore = (RelativeLayout) rowView.findViewById (R.id.imgMore);
        TextView txtNotificationCount = (TextView) rowView.findViewById (R.id.txtNotificationCount); /** Image count badge **/
        ImageView ivAudioRecord = (ImageView) rowView.findViewById (R.id.audioIcon);
        View statusView = (View) rowView.findViewById (R.id.statusView);
        // Both the audio count and the image count are queried from the database each time a
        // header is bound. The icon shows only when at least one recording exists.
        int audioCount = commonDAO.fetchAudioFiles (questionModel.getId (), "QUES").size ();
        if (audioCount == 0) {
            ivAudioRecord.setVisibility (View.GONE);
        } else {
            ivAudioRecord.setVisibility (View.VISIBLE);
        }
        txtAsterix.setVisibility (View.GONE);
        /** Show the number of attached images **/
        ArrayList< ImageModel > values = commonDAO.fetchQuestionImages (questionModel.getId ());
        int imageCount = values.size ();
        if (imageCount == 0) {
            txtNotificationCount.setVisibility (View.GONE);
        } else {
            txtNotificationCount.setVisibility (View.VISIBLE);

            txtNotificationCount.setText (String.valueOf (imageCount));
        }

        // The number shown is the position in the current list, so a filtered list renumbers from
        // 1. Position 2 shows "3.".
        txtNumber.setText (String.valueOf (groupPosition + 1) + ".");
        ivAudioRecord.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                Intent intent = new Intent (_context, AudioRecorder.class);
                // The recorder gets the question id, the file type, its current comment and its
                // list position. Its result comes back to the hosting Activity under SET_COMMENTS,
                // and this cast requires the context to be an Activity.
                intent.putExtra ("RefRowId", questionModel.getId ());
                intent.putExtra ("FileType", "QUES");
                intent.putExtra ("Comments", questionModel.getComment ());
                intent.putExtra ("Index", groupPosition);
                ((Activity) _context).startActivityForResult (intent, SET_COMMENTS);
            }
        });

        // The menu button is shown only for questions with non-empty help text. Without help text,
        // the attachments entry is unreachable from this row too.
        if (questionModel.getHelpText () == null || questionModel.getHelpText ().equals ("")) {
            imgMore.setVisibility (View.GONE);
        } else {
            imgMore.setVisibility (View.VISIBLE);
        }

        imgMore.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (final View v) {
                PopupMenu popup = new PopupMenu (_context, v);
                popup.getMenuInflater ().inflate (R.menu.popup_menu, popup.getMenu ());
                Menu menu = popup.getMenu ();
                final MenuItem infoItem = menu.findItem (R.id.menuInfo);
                MenuItem attachmentItem = menu.findItem (R.id.menuAttachments);

                // The Info entry is hidden when the question has no help text. That state cannot
                // be reached here, because the button itself is hidden in that case.
                if (questionModel.getHelpText () == null || questionModel.getHelpText ().equals ("")) {
                    infoItem.setVisible (false);
                } else {
                    infoItem.setVisible (true);
                }
                // Force the popup helper to show menu icons via reflection
                try {
                    // Searches PopupMenu's declared fields for the one named by POPUP_CONSTANT and
                    // calls the method named by POPUP_FORCE_SHOW_ICON with true on its value. If
                    // any step throws, the trace is printed and the popup opens without icons.
                    Field[] fields = popup.getClass ().getDeclaredFields ();
                    for (Field field : fields) {
                        if (POPUP_CONSTANT.equals (field.getName ())) {
                            field.setAccessible (true);
                            Object menuPopupHelper = field.get (popup);
                            Class< ? > classPopupHelper = Class.forName (menuPopupHelper
                                    .getClass ().getName ());
                            Method setForceIcons = classPopupHelper.getMethod (
                                    POPUP_FORCE_SHOW_ICON, boolean.class);
                            setForceIcons.invoke (menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                }

                popup.show ();
                popup.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener () {

                    @Override
                    public boolean onMenuItemClick (MenuItem item) {
                        // Items are told apart by their title text. Only an item titled exactly
                        // "Info" opens help; every other item opens attachments.
                        if (item.getTitle ().equals ("Info")) {
                            final Dialog dialog = new Dialog (_context);
                            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
                            dialog.setContentView (R.layout.help_text_layout);
                            WebView txtHelpText = (WebView) dialog.findViewById (R.id.txtHelpText);
                            txtHelpText.setBackgroundColor (Color.TRANSPARENT);
                            try {
                                // Help text is rendered as HTML in a WebView. If loading throws,
                                // an empty page is loaded instead.
                                txtHelpText.loadDataWithBaseURL (null, questionModel.getHelpText (), "text/html", "utf-8", null);
                            } catch (Exception e) {
                                txtHelpText.loadDataWithBaseURL (null, "", "text/html", "utf-8", null);
                            }
                            dialog.show ();
                            ImageView btnClose = (ImageView) dialog.findViewById (R.id.btnClose);
                            btnClose.setOnClickListener (new View.OnClickListener () {
                                @Override
                                public void onClick (View v) {
                                    dialog.dismiss ();
                                }
                            });
                        }
                        else {
                            // Opens the attachments screen for this question. The result returns
                            // to the hosting Activity under FROM_QUESTION.
                            Intent intent = new Intent(_context, AdditionalImages.class);
                            intent.putExtra("PAGE_NAME","Question" );
                            intent.putExtra("QUESTION_ID",questionModel.getId());
                            ((Activity) _context).startActivityForResult (intent, FROM_QUESTION);
                        }
                        return true;
                    }
                });
            }
        });

        lblListHeader.setTypeface (null, Typeface.BOLD);
        // If reading the question text throws, the header label is left blank.
        try {
            lblListHeader.setText (questionModel.getQuesStat ());
        } catch (Exception ex) {
            lblListHeader.setText ("");
        }

        // Each non-matching score resets the strip to the divider colour until the matching id is
        // found. The match's colour then stays, because the loop stops there. With an empty score
        // list, no colour is set at all.
        for (int i = 0; i < _listRiskScoreModel.size (); i++) {
            if (_listRiskScoreModel.get (i).getId ().equals (questionModel.getRiskScoreId ())) {
                statusView.setBackgroundColor (Color.parseColor (_listRiskScoreModel.get (i).getColourCode ()));
                break;
            } else {
                statusView.setBackgroundColor (_context.getResources ().getColor (R.color.list_divider_bg));
            }
        }

        return rowView;
    }

    @Override
    public boolean hasStableIds () {
        return false;
    }

    @Override
    public boolean isChildSelectable (int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object[] getSections () {
        // One section label per question, "1" to "n", built fresh on every call from the current
        // list.
        String[] sections = new String[searchResult.size ()];
        for (int i = 0; i < searchResult.size (); i++)
            sections[i] = String.valueOf (i + 1);
        return sections;
    }

    @Override
    public int getPositionForSection (int sectionIndex) {
        // The section count equals the list size, so this maps roughly back to sectionIndex. For
        // 20 questions and section 5, it gives 20 × 0.25 = 5. For an empty list, the division
        // gives NaN or infinity and the cast yields 0.
        return (int) (searchResult.size () * (sectionIndex / (float) getSections ().length));
    }

    @Override
    public int getSectionForPosition (int arg0) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Filter getFilter () {
        Filter filter=new Filter () {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the main thread after filtering. Swapping searchResult re-indexes every
                // group position.
                searchResult = (List< QuestionModel >) results.values; // has the filtered values

                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this method on a worker thread. It only reads mOriginalValues and
                // builds a new list for the result.
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List< QuestionModel > FilteredArrList = new ArrayList<>();

                // mOriginalValues is set in the constructor, so this branch runs only if the
                // constructor received a null list.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList< QuestionModel > (mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // An empty or null query returns the full original list object itself, not a
                    // copy.
                    results.values = mOriginalValues;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String title = mOriginalValues.get (i).getQuesStat ();
                        // Case-insensitive substring match on the question text. For example,
                        // "exit" matches "Fire Exits". Matches keep their original order and are
                        // the same objects as in the full list.
                        if (title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

    /**
     * scoreModel follows selectScore's layout: [id, code, colour, critical flag]. An empty
     * list clears all six buttons. A code outside "0" to "5" leaves the backgrounds unchanged.
     */
    private void setScoreVlaueBg (ArrayList< String > scoreModel, ViewHolder holder) {
        if (scoreModel.size () == 0) {
            holder.txtZero.setBackgroundResource (R.color.white);
            holder.txtOne.setBackgroundResource (R.color.white);
            holder.txtTwo.setBackgroundResource (R.color.white);
            holder.txtThree.setBackgroundResource (R.color.white);
            holder.txtFour.setBackgroundResource (R.color.white);
            holder.txtFive.setBackgroundResource (R.color.white);
        } else {
            // Index 1 holds the code and index 2 the colour. Code "3" paints only the Three button
            // in that colour and whites out the other five.
            String code = scoreModel.get (1);
            String colorCode = scoreModel.get (2);
            if (code.equals ("0")) {
                holder.txtZero.setBackgroundColor (Color.parseColor (colorCode));
                holder.txtOne.setBackgroundResource (R.color.white);
                holder.txtTwo.setBackgroundResource (R.color.white);
                holder.txtThree.setBackgroundResource (R.color.white);
                holder.txtFour.setBackgroundResource (R.color.white);
                holder.txtFive.setBackgroundResource (R.color.white);
            } else if (code.equals ("1")) {
                holder.txtZero.setBackgroundResource (R.color.white);
                holder.txtOne.setBackgroundColor (Color.parseColor (colorCode));
                holder.txtTwo.setBackgroundResource (R.color.white);
                holder.txtThree.setBackgroundResource (R.color.white);
                holder.txtFour.setBackgroundResource (R.color.white);
                holder.txtFive.setBackgroundResource (R.color.white);
            } else if (code.equals ("2")) {
                holder.txtZero.setBackgroundResource (R.color.white);
                holder.txtOne.setBackgroundResource (R.color.white);
                holder.txtTwo.setBackgroundColor (Color.parseColor (colorCode));
                holder.txtThree.setBackgroundResource (R.color.white);
                holder.txtFour.setBackgroundResource (R.color.white);
                holder.txtFive.setBackgroundResource (R.color.white);
            } else if (code.equals ("3")) {
                holder.txtZero.setBackgroundResource (R.color.white);
                holder.txtOne.setBackgroundResource (R.color.white);
                holder.txtTwo.setBackgroundResource (R.color.white);
                holder.txtThree.setBackgroundColor (Color.parseColor (colorCode));
                holder.txtFour.setBackgroundResource (R.color.white);
                holder.txtFive.setBackgroundResource (R.color.white);
            } else if (code.equals ("4")) {
                holder.txtZero.setBackgroundResource (R.color.white);
                holder.txtOne.setBackgroundResource (R.color.white);
                holder.txtTwo.setBackgroundResource (R.color.white);
                holder.txtThree.setBackgroundResource (R.color.white);
                holder.txtFour.setBackgroundColor (Color.parseColor (colorCode));
                holder.txtFive.setBackgroundResource (R.color.white);
            } else if (code.equals ("5")) {
                holder.txtZero.setBackgroundResource (R.color.white);
                holder.txtOne.setBackgroundResource (R.color.white);
                holder.txtTwo.setBackgroundResource (R.color.white);
                holder.txtThree.setBackgroundResource (R.color.white);
                holder.txtFour.setBackgroundResource (R.color.white);
                holder.txtFive.setBackgroundColor (Color.parseColor (colorCode));
            }
        }
    }

    /**
     * Works in three modes. A positive scoreId looks the score up by id and repaints. A
     * non-positive scoreId with a code looks it up by code and stores it only if it differs. A
     * non-positive scoreId with an empty code clears the buttons. Found scores are packed as [id,
     * code, colour, critical flag] for setScoreVlaueBg.
     */
    private void selectScore (int scoreId, String code, ViewHolder holder) {
        ArrayList< String > selectedScore = new ArrayList< String > ();
        // The by-id path does not change the stored score id. It only refreshes the critical flag,
        // the section total and the button colours.
        if (scoreId > 0) {
            for (int i = 0; i < _listRiskScoreModel.size (); i++) {
                if (_listRiskScoreModel.get (i).getId () != null) {
                    if (_listRiskScoreModel.get (i).getId () == scoreId) {
                        selectedScore.add (0, String.valueOf (_listRiskScoreModel.get (i).getId ()));
                        selectedScore.add (1, String.valueOf (_listRiskScoreModel.get (i).getCode ()));
                        selectedScore.add (2, String.valueOf (_listRiskScoreModel.get (i).getColourCode ()));
                        selectedScore.add (3, String.valueOf (_listRiskScoreModel.get (i).getIsCritical ()));
                        break;
                    }
                }
            }
            // The question is marked critical only when the score's critical value reads exactly
            // "Y".
            searchResult.get (holder.ref).setIsCriticalScore (selectedScore.get (3).equals ("Y"), false);  // Risk Score is Critical Flag
            setSectionScore ();
            setScoreVlaueBg (selectedScore, holder);
        } else {
            // Score buttons always pass a code. An empty code with a non-positive id, such as a
            // stored score of 0 passed from onPageSelected, clears all six buttons.
            if (!code.isEmpty ()) {
                for (int i = 0; i < _listRiskScoreModel.size (); i++) {
                    if (_listRiskScoreModel.get (i).getId () != null) {
                        if (_listRiskScoreModel.get (i).getCode ().equals (code)) {
                            selectedScore.add (0, String.valueOf (_listRiskScoreModel.get (i).getId ()));
                            selectedScore.add (1, String.valueOf (_listRiskScoreModel.get (i).getCode ()));
                            selectedScore.add (2, String.valueOf (_listRiskScoreModel.get (i).getColourCode ()));
                            selectedScore.add (3, String.valueOf (_listRiskScoreModel.get (i).getIsCritical ()));
                            break;
                        }
                    }
                }
                // If the id for the tapped code equals the stored one, nothing is stored,
                // repainted or redrawn. For example, with a stored id of 14, tapping the button
                // whose code maps to 14 does nothing.
                if (!Integer.valueOf (selectedScore.get (0)).equals (searchResult.get (holder.ref).getRiskScoreId ())) {
                    searchResult.get (holder.ref).setRiskScoreId (Integer.valueOf (selectedScore.get (0)));
                    searchResult.get (holder.ref).setIsCriticalScore (selectedScore.get (3).equals ("Y"), false);  // Risk Score is Critical Flag
                    setSectionScore ();
                    setScoreVlaueBg (selectedScore, holder);
                    // The header strip shows the new score.
                    notifyDataSetChanged ();
                }
            } else setScoreVlaueBg (selectedScore, holder);
        }
    }

    /**
     * Returns the position in answerModel of the answer with this id, or -1 when answerId is
     * negative or no answer matches. Answers with a null id are skipped.
     */
    private Integer getSelectedAnswer (int answerId) {
        int found = -1;
        int counter = -1;
        if (answerId >= 0) {
            for (AnswerMappingModel answer : answerModel) {
                counter++;
                if (answer.getId () != null && answer.getId () == answerId) {
                    found = counter;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Lets the hosting screen recompute its section score. This requires the adapter's context to
     * be a SectionActivity.
     */
    private void setSectionScore () {
        ((SectionActivity) _context).setSectionScore ();
    }


    /**
     * Sets the enabled state on each direct child of the risk-score layout. Views nested deeper
     * inside those children are not touched.
     */
    private void setViewEnable (View rowView, boolean state) {
        LinearLayout ll = (LinearLayout) rowView.findViewById (R.id.linRiskScore);
        int n = ll.getChildCount ();
        for (int i = 0; i < n; i++) {
            View v = ll.getChildAt (i);
            v.setEnabled (state);
        }
    }

    /**
     * Maps a severity id to its spinner position. A non-positive id, or one not in severityList,
     * gives 0, the position the spinner listener stores as no severity.
     */
    private int getIndex (int id) {
        if (id > 0) {
            for (int i = 0; i < severityList.size (); i++) {
                if (severityList.get (i).getId () == id) {
                    return i;
                }
            }
        }
        return 0;
    }
}
