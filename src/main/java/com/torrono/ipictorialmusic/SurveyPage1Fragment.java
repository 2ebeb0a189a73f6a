/*
 * The first survey page, number 0, with a welcome title and text; newInstance stores its two
 * strings through withArguments.
 */
package com.torrono.ipictorialmusic;

public class SurveyPage1Fragment extends SurveyPageFragment {

    public SurveyPage1Fragment() {
        super(0, "Welcome",
                "Thanks for joining! Here is a quick look around before you start.");
    }

    public static SurveyPage1Fragment newInstance(String param1, String param2) {
        return withArguments(new SurveyPage1Fragment(), param1, param2);
    }

    public interface OnBtnPressedListener extends SurveyPageFragment.OnBtnPressedListener {
    }
}
