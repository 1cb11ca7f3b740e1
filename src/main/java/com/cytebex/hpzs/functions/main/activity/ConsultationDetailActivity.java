/*
 * Shows a consultation's question and answer along with their times. initView sets the toolbar
 * title and binds the four text views, and initData only creates a Gson instance; nothing in this
 * file fills the views.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;

public class ConsultationDetailActivity extends ToolbarActivity {

    private TextView mTxtContentTime;
    private TextView mTxtAnswerTime;
    private TextView mTxtContent;
    private TextView mTxtAnswer;
    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_consultation_detail, null);
    }

    @Override
    public void initView() {

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("咨询内容");
        mTxtContentTime = (TextView) findViewById(R.id.tv_add_time);
        mTxtAnswerTime = (TextView) findViewById(R.id.tv_answer_time);

        mTxtContent = (TextView) findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets long content and answer text scroll inside their TextViews
        // instead of being cut off at the view's height.
        mTxtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTxtAnswer = (TextView) findViewById(R.id.tv_answer);
        mTxtAnswer.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    @Override
    public void initData() {
        gson = new Gson();
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
