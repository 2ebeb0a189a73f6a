/*
 * Shared body of the survey pages: each subclass passes its page number, title and text to the
 * protected constructor, and onCreateView puts them into one common layout. Continue reports the
 * page number and Skip reports the tap, both through the host activity taken in onAttach.
 * withArguments gives each subclass's newInstance the same argument bundle.
 */
package com.torrono.ipictorialmusic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the survey after sign-up: a title, a line of text, Continue, which hands the host
 * this page's number, and Skip.
 */
public abstract class SurveyPageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Fixed by each subclass's constructor; the four pages here use 0, 1, 2 and 3.
     */
    private final int pageNum;
    private final String title;
    private final String text;
    private OnBtnPressedListener mListener;

    protected SurveyPageFragment(int pageNum, String title, String text) {
        this.pageNum = pageNum;
        this.title = title;
        this.text = text;
    }

    /**
     * Generic so each subclass gets its own type back; SurveyPage2Fragment.newInstance returns a
     * SurveyPage2Fragment with no cast. The two strings go in under param1 and param2 and are not
     * read in this class.
     */
    protected static <T extends SurveyPageFragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_page, container, false);
        ((TextView) v.findViewById(R.id.survey_title)).setText(title);
        ((TextView) v.findViewById(R.id.survey_text)).setText(text);
        v.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageNum is final per instance, so Continue on SurveyPage3Fragment reports 2.
                mListener.onContinueBtnPressed(pageNum);
            }
        });
        v.findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSkipBtnPressed();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The page interfaces all extend this base one, so an activity implementing any of
            // them passes this cast.
            mListener = (OnBtnPressedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnBtnPressedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Continue gets the page number so one host can tell the pages apart; Skip carries no page.
     */
    public interface OnBtnPressedListener {
        void onContinueBtnPressed(int pageNum);
        void onSkipBtnPressed();
    }
}
