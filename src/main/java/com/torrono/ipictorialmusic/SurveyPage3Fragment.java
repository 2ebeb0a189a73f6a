/*
 * The third survey page, number 2, describing Autopilot's mix; newInstance stores its two strings
 * through withArguments like the others.
 */
package com.torrono.ipictorialmusic;

public class SurveyPage3Fragment extends SurveyPageFragment {

    public SurveyPage3Fragment() {
        super(2, "Autopilot",
                "Autopilot picks a mix of songs for you. Pull down on its list to get a new mix.");
    }

    public static SurveyPage3Fragment newInstance(String param1, String param2) {
        return withArguments(new SurveyPage3Fragment(), param1, param2);
    }

    public interface OnBtnPressedListener extends SurveyPageFragment.OnBtnPressedListener {
    }
}
