/*
 * Builds Back, Next and Submit in a row and moves the pager that setViewPager attaches, which must
 * happen before any button is tapped. Each page change, whether from a swipe or from
 * setCurrentItem, updates the survey's page position and which buttons show. Submit marks the
 * survey as submitted and sends the survey's answers through the activity's chat manager.
 */
package com.evdedex.mobile.android.ui.chat.survey;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdedex.mobile.android.model.Survey;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;
import com.evdedex.mobile.android.ui.chat.UIHelper;

/**
 * The navigation view under the survey's pager: Back and Next between pages, Submit on the last
 * page. It follows the pager's page changes.
 */
public class SurveyUIListener extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Survey survey;

    private final Button back, next, submit;

    private ViewPager viewPager;

    public SurveyUIListener(final Activity activity, final Survey survey) {
        super(activity);
        this.survey = survey;
        setGravity(Gravity.CENTER);
        back = UIHelper.newButton(activity, "Survey.BackButtonStr", new OnClickListener() {
            public void onClick(View v) {
                // Back is disabled on the first page, so a tap does not ask for a page below 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        next = UIHelper.newButton(activity, "Survey.NextButtonStr", new OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        submit = UIHelper.newButton(activity, "Survey.SubmitButtonStr", new OnClickListener() {
            public void onClick(View v) {
                // Set first, so the activity's cancelSurvey sees it and does not submit a second
                // time.
                StateHandler.setSurveySubmitted(true);
                ((ChatMainActivity) activity).getChatManager().submitSurvey(survey.getAnswers());
            }
        });
        addView(back);
        addView(next);
        addView(submit);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // Called directly because the pager does not report selecting the page it is already on,
        // such as page 0 at the start.
        onPageSelected(item);
    }

    @Override
    public void onPageSelected(int position) {
        survey.setPagePosition(position);
        // With 3 pages, position 0 disables Back and shows Next, while position 2 is the last, so
        // Next gives way to Submit. With a single page, Submit shows at once.
        boolean lastPage = position == survey.getPageCount() - 1;
        back.setEnabled(position > 0);
        next.setVisibility(lastPage ? GONE : VISIBLE);
        submit.setVisibility(lastPage ? VISIBLE : GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
