/*
 * Shows a list of housing categories for an admission application and sends the user on to the
 * matching house-detail screen. The integer "type" extra decides which categories appear: 0 shows
 * all six, and any other value hides two of them. A tap maps the chosen label to a house code from
 * "1" to "6". It then passes the incoming planInfo, stuInfo and parentInfo extras plus that code
 * to one of four follow-up activities. A full-width help sheet anchored at the bottom is built
 * once in initView and opened from the toolbar menu, and initData fills the step indicator's three
 * labels.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.widget.FlowView;
import com.cytebex.hpzs.functions.rxsq.adapter.ChooseHouseTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseHouseTypeActivity extends ToolbarActivity implements ChooseHouseTypeAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {

    /**
     * Display labels whose positions shift with the type mode, so onItemClick routes by label text
     * rather than by index.
     */
    private List mList;
    private ListView mListView;
    private ChooseHouseTypeAdapter mAdpter;

    private ImageView mImgNodata;

    private Gson gson;
    private List<String> mLabels = new ArrayList<>();
    private FlowView mFlowView;

    /**
     * Mode taken from the "type" extra, defaulting to 0; besides filtering the list, the value 1
     * makes onItemClick forward four extra fields.
     */
    private int type;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_addhouse_type, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("入学申请");
        // Read before the list is built because the list contents depend on it.
        type = getIntent().getIntExtra("type", 0);

        mFlowView = findViewById(R.id.flowView);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        // Example: with type 0 the list has six entries and position 1 is 租房. With type 1 it has
        // four entries and position 1 is 自建房.
        mList = new ArrayList();
        mList.add("产权房");
        if (type == 0) {
            mList.add("租房");
        }
        mList.add("自建房");
        mList.add("置换房(拆迁房、还建房)");
        mList.add("公租房");
        if (type == 0) {
            mList.add("三代同堂");
        }

        mAdpter = new ChooseHouseTypeAdapter(this, mList, this);

        mListView.setAdapter(mAdpter);

        mImgNodata = (ImageView) findViewById(R.id.img_nodata);

        // Built here, once, so that onOptionsItemSelected can show the same dialog instance each
        // time the help item is picked.
        initMydialog();
    }

    @Override
    public void initData() {
        gson = new Gson();
        mLabels.add("学生信息");
        mLabels.add("家长信息");
        mLabels.add("房产信息");
        mFlowView.setLabels(mLabels);
    }

    private Dialog dialog;
    private View inflate;

    private void initMydialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_lr_help, null);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // Gravity BOTTOM pins the sheet to the screen edge, and the width below stretches it to
        // the full display width in pixels; setAttributes is required for the width change to take
        // effect.
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialogWindow.setAttributes(p);

        TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        tv_content.setText(getResources().getText(R.string.house_type_help));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.helpmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Only the help item is handled; every other id goes straight to the superclass.
            case R.id.switch_mode://onCreateOptionsMenu()方法中指定的id

                dialog.show();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

    @Override
    public void setData(ChooseHouseTypeAdapter.ViewHolder holder, int position) {
        // Concatenating with an empty string turns the raw list element into text for the row.
        holder.tv_name.setText(mList.get(position) + "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because initView only ever adds String labels.
        String item_name = (String) mList.get(position);

        // The house code string; the mode integer is the field type. Example: tapping 公租房 yields "5".
        String houseType = "";
        if ("产权房".equals(item_name)) {
            houseType = "1";
        } else if ("租房".equals(item_name)) {
            houseType = "2";
        } else if ("自建房".equals(item_name)) {
            houseType = "3";
        } else if ("置换房(拆迁房、还建房)".equals(item_name)) {
            houseType = "4";
        } else if ("公租房".equals(item_name)) {
            houseType = "5";
        } else if ("三代同堂".equals(item_name)) {
            houseType = "6";
        }

        // Each extra is copied unchanged from the incoming intent; an extra that is absent is
        // carried over as null.
        Intent intent = new Intent();
        intent.putExtra("planInfo", getIntent().getSerializableExtra("planInfo"));
        intent.putExtra("stuInfo", getIntent().getSerializableExtra("stuInfo"));
        intent.putExtra("parentInfo", getIntent().getSerializableExtra("parentInfo"));
        intent.putExtra("house_type", houseType);

        // Routing: 三代同堂 goes to AddSdttActivity with no mode or extra fields. 产权房 and 公租房 go to
        // AddHouseActivity, and 置换房 goes to AddHouseZhfActivity. The remaining labels, 租房 and 自建房,
        // fall into the final branch and go to AddWzHouseActivity.
        if ("三代同堂".equals(item_name)) {
            intent.setClass(this, AddSdttActivity.class);
            startActivity(intent);
        } else if ("产权房".equals(item_name) || "公租房".equals(item_name)) {
            intent.setClass(this, AddHouseActivity.class);
            intent.putExtra("type", this.type);
            // In mode 1 the three-generation data and related fields are passed along too. The
            // same block repeats in each non-sdtt branch, so a new field must be added to all
            // three.
            if (this.type == 1) {
                intent.putExtra("sdttInfo", getIntent().getSerializableExtra("sdttInfo"));
                intent.putExtra("is_single_family", getIntent().getStringExtra("is_single_family"));
                intent.putExtra("other_name", getIntent().getStringExtra("other_name"));
                intent.putExtra("other_membercard", getIntent().getStringExtra("other_membercard"));
            }
            startActivity(intent);
        } else if ("置换房(拆迁房、还建房)".equals(item_name)) {
            intent.setClass(this, AddHouseZhfActivity.class);
            intent.putExtra("type", this.type);
            if (this.type == 1) {
                intent.putExtra("sdttInfo", getIntent().getSerializableExtra("sdttInfo"));
                intent.putExtra("is_single_family", getIntent().getStringExtra("is_single_family"));
                intent.putExtra("other_name", getIntent().getStringExtra("other_name"));
                intent.putExtra("other_membercard", getIntent().getStringExtra("other_membercard"));
            }
            startActivity(intent);
        } else {
            intent.setClass(this, AddWzHouseActivity.class);
            intent.putExtra("type", this.type);
            if (this.type == 1) {
                intent.putExtra("sdttInfo", getIntent().getSerializableExtra("sdttInfo"));
                intent.putExtra("is_single_family", getIntent().getStringExtra("is_single_family"));
                intent.putExtra("other_name", getIntent().getStringExtra("other_name"));
                intent.putExtra("other_membercard", getIntent().getStringExtra("other_membercard"));
            }
            // This activity is not finished after starting the next screen, so Back returns to the
            // category list.
            startActivity(intent);
        }
    }
}
