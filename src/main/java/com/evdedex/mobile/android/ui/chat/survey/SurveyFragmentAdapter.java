/*
 * Feeds a ViewPager with survey pages. The adapter only creates page fragments that carry their
 * page index, and each page reads its questions from, and stores its answers in, the Survey held
 * by the activity's chat manager. That survey object is the one place the answers live while the
 * visitor moves between pages, and SurveyUIListener submits them from there.
 */
package com.evdedex.mobile.android.ui.chat.survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedex.mobile.android.model.Survey;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;

/**
 * One pager page for each page of the survey.
 */
public class SurveyFragmentAdapter extends FragmentPagerAdapter {

    private final Survey survey;

    public SurveyFragmentAdapter(FragmentManager fm, Survey survey) {
        super(fm);
        this.survey = survey;
    }

    @Override
    public Fragment getItem(int position) {
        // The page index is passed as an argument, not a constructor value, so a fragment the
        // system recreates still knows its page.
        Fragment page = new SurveyPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return survey.getPageCount();
    }

    /**
     * One page of the survey on screen: each question with a field for its answer, kept in the
     * survey.
     */
    public static class SurveyPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The survey is read from the chat manager, not the adapter, since a recreated
            // fragment has no adapter. The host must be ChatMainActivity with a survey in
            // progress.
            final Survey survey = ((ChatMainActivity) getActivity()).getChatManager().getSurvey();
            LinearLayout questions = new LinearLayout(getActivity());
            questions.setOrientation(LinearLayout.VERTICAL);
            questions.setPadding(24, 24, 24, 24);
            for (final String question : survey.getQuestions(getArguments().getInt("page"))) {
                TextView label = new TextView(getActivity());
                label.setText(question);
                questions.addView(label);
                EditText answer = new EditText(getActivity());
                // The stored answer is set before the listener is added, so restoring it does not
                // write it back.
                answer.setText(survey.getAnswer(question));
                answer.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // Each edit overwrites the answer stored under this question's text.
                        survey.setAnswer(question, s.toString());
                    }
                });
                questions.addView(answer);
            }
            // Nothing here but the answer fields takes a touch, so a tap elsewhere reaches the pager.
            return questions;
        }
    }
}
