package com.torrono.ipictorialmusic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SurveyPageEndFragment extends Fragment {
    //region Variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnBtnPressedListener mListener;
    //endregion

    //region Public Static Methods
    public static SurveyPageEndFragment newInstance(String param1, String param2) {
        SurveyPageEndFragment fragment = new SurveyPageEndFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Life Cycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_page, container, false);
        ((TextView) v.findViewById(R.id.survey_title)).setText("You're all set");
        ((TextView) v.findViewById(R.id.survey_text)).setText("Tap Continue to start listening.");
        Button btnContinue = v.findViewById(R.id.continue_button);
        Button btnSkip = v.findViewById(R.id.skip_button);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onContinueBtnPressed(3);
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSkipBtnPressed();
            }
        });
        return v;
    }
    //endregion

    //region Interface Methods
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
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

    public interface OnBtnPressedListener {
        void onContinueBtnPressed(int pageNum);
        void onSkipBtnPressed();
    }
    //endregion
}
