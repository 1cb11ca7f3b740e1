/*
 * First step of the enrollment application: the user picks a student and a parent on two picker
 * screens, each started for a result, and the returned records are kept here with their names
 * shown. onClick starts the pickers. Once both records are present, it also forwards them,
 * together with the plan from the launching intent, to the house type screen. The records arrive
 * in onActivityResult, and the next button checks them only when it is pressed, so the two picks
 * can be made in either order or repeated.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.FlowView;
import com.cytebex.hpzs.functions.my.activity.FamilyActivity;
import com.cytebex.hpzs.functions.my.activity.StuListActivity;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 入学申请第一步，导入学生信息与家长信息
 */
public class AddStuActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which picker answered; the two values only need to
     * differ from each other.
     */
    private static final int CHOOSE_STU = 1001;
    private static final int CHOOSE_PARENT = 1002;

    private FlowView mFlowView;
    private LinearLayout mLayoutStu;
    private LinearLayout mLayoutParent;
    private TextView mTxtStuName;
    private TextView mTxtParentName;
    private Button mBtnNext;

    /**
     * The same three step titles are set on the house entry screen.
     */
    private List<String> mLabels = new ArrayList<>();
    private PlanInfo planInfo;
    private PersonInfo stuInfo;
    private PersonInfo parentInfo;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_add_stu, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("入学申请");

        mFlowView = (FlowView) findViewById(R.id.flowView);
        mLayoutStu = (LinearLayout) findViewById(R.id.layout_stu);
        mLayoutStu.setOnClickListener(this);
        mLayoutParent = (LinearLayout) findViewById(R.id.layout_parent);
        mLayoutParent.setOnClickListener(this);
        mTxtStuName = (TextView) findViewById(R.id.tv_stu_name);
        mTxtParentName = (TextView) findViewById(R.id.tv_parent_name);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The plan record is not read on this screen; it is only passed on unchanged when moving
        // to the next step.
        planInfo = (PlanInfo) getIntent().getSerializableExtra("planInfo");

        mLabels.add("学生信息");
        mLabels.add("家长信息");
        mLabels.add("房产信息");
        mFlowView.setLabels(mLabels);
    }

    @Override
    public void onClick(View v) {
        // All branches share one intent; each branch sets its own target class, and the default
        // branch leaves it unused.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.layout_stu:
                it.setClass(AddStuActivity.this, StuListActivity.class);
                it.putExtra("fromType", "导入");
                startActivityForResult(it, CHOOSE_STU);
                break;
            case R.id.layout_parent:
                it.setClass(AddStuActivity.this, FamilyActivity.class);
                it.putExtra("fromType", "导入");
                startActivityForResult(it, CHOOSE_PARENT);
                break;
            case R.id.btn_next:
                // The student is checked before the parent, so with both missing only the student
                // prompt appears; returning early keeps the next screen from opening without both
                // records.
                if (stuInfo == null) {
                    ToastUtil.showShort(AddStuActivity.this, "请导入学生信息");
                    return;
                } else if (parentInfo == null) {
                    ToastUtil.showShort(AddStuActivity.this, "请导入家长信息");
                    return;
                }
                it.setClass(AddStuActivity.this, ChooseHouseTypeActivity.class);
                it.putExtra("planInfo", planInfo);
                it.putExtra("stuInfo", stuInfo);
                it.putExtra("parentInfo", parentInfo);
                // The house save step reads type 1 as the case where the owner name and family id
                // come from the grandparent record; 0 is its ordinary case, which uses the parent
                // record.
                it.putExtra("type", 0);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the current selections as they were.
        if (Activity.RESULT_OK != resultCode || data == null) {
            return;
        }
        switch (requestCode) {
            case CHOOSE_STU:
                // The extra key must match the name the picker stores its result under; the name
                // label changes only when a record was actually returned.
                stuInfo = (PersonInfo) data.getSerializableExtra("stuInfo");
                if (stuInfo != null) {
                    mTxtStuName.setText(stuInfo.getName());
                }
                break;
            case CHOOSE_PARENT:
                parentInfo = (PersonInfo) data.getSerializableExtra("parentInfo");
                if (parentInfo != null) {
                    mTxtParentName.setText(parentInfo.getName());
                }
                break;
        }
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
