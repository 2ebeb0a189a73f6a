/*
 * The last survey page, number 3, telling the user to continue; newInstance stores its two strings
 * through withArguments like the others.
 */
package com.torrono.ipictorialmusic;

public class SurveyPageEndFragment extends SurveyPageFragment {

    public SurveyPageEndFragment() {
        super(3, "You're all set",
                "Tap Continue to start listening.");
    }

    public static SurveyPageEndFragment newInstance(String param1, String param2) {
        return withArguments(new SurveyPageEndFragment(), param1, param2);
    }

    public interface OnBtnPressedListener extends SurveyPageFragment.OnBtnPressedListener {
    }
}
