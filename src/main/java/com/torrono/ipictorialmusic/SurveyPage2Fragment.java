/*
 * The second survey page, number 1, describing the library; newInstance stores its two strings
 * through withArguments like the other pages.
 */
package com.torrono.ipictorialmusic;

public class SurveyPage2Fragment extends SurveyPageFragment {

    public SurveyPage2Fragment() {
        super(1, "Your music",
                "Browse genres, artists and DJs, and save the music you like to your library.");
    }

    public static SurveyPage2Fragment newInstance(String param1, String param2) {
        return withArguments(new SurveyPage2Fragment(), param1, param2);
    }

    public interface OnBtnPressedListener extends SurveyPageFragment.OnBtnPressedListener {
    }
}
