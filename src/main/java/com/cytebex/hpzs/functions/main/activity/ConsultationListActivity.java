/*
 * Shows the signed-in user's own guestbook posts and the replies to them. initView binds one
 * shared list to a ConsultationAdapter. initData creates the Gson parser and requests up to 1000
 * entries. The success callback fills that list and shows or hides the no-data image. For each row
 * the adapter calls back setData, which fills in the text and an image grid built from the entry's
 * comma-separated attachment paths. Tapping an image opens PicViewerActivity with the full image
 * URLs and the tapped index.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.main.adapter.ConsultationAdapter;
import com.cytebex.hpzs.functions.main.bean.GuestbookInfo;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultationListActivity extends ToolbarActivity implements ConsultationAdapter.DetailViewHolderListener {
    /**
     * The same list instance is handed to the adapter, so appending to it and then calling
     * notifyDataSetChanged is how rows appear.
     */
    private List mList;
    private ConsultationAdapter mAdpter;
    private Gson gson;
    private ListView mListView;
    private ImageView mImgNodata;

    @Override
    public View setRootView() {
        return LayoutInflater.from(ConsultationListActivity.this).inflate(R.layout.activity_consultation_list, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("我的吐槽");

        mListView = (ListView) this.findViewById(R.id.listView);
        mList = new ArrayList();
        // Passing this as the listener makes the adapter call setData below for every row it
        // binds.
        mAdpter = new ConsultationAdapter(ConsultationListActivity.this, mList, this);
        mListView.setAdapter(mAdpter);

        mImgNodata = (ImageView) this.findViewById(R.id.img_nodata);

    }

    @Override
    public void initData() {
        gson = new Gson();
        // gson is assigned before the request is sent, so the callback that parses with it always
        // finds it set.
        getGuestbookList();
    }

    private void getGuestbookList() {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("token", App.getToken());
        requestMap.put("time", MyTimeUtils.getTimestamp());
        // A page size of 1000 fetches everything in one call; no further pages are requested.
        requestMap.put("pagesize", "1000");
        HttpBaseUtil.postRequest(ConsultationListActivity.this, "https://z.admissions.example/api/Guestbook/getList", requestMap, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object resultData) {
                // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds
                // the GuestbookInfo objects inside the ListInfo wrapper rather than plain maps.
                Type jsonType = new TypeToken<ResponseInfo<ListInfo<GuestbookInfo>>>() {
                }.getType();
                ResponseInfo<ListInfo<GuestbookInfo>> info = gson.fromJson(resultData.toString(), jsonType);
                // Only code 1 counts as success; any other code, or an unparsed body, shows the
                // no-data image, and the server message is toasted only when a response object
                // exists.
                if (info != null && info.getCode() == 1) {
                    List<GuestbookInfo> list = info.getData().getData();
                    if (list != null && list.size() > 0) {
                        // The new items are appended without clearing first, so a second call to
                        // this method would show every entry twice.
                        mList.addAll(list);
                        mImgNodata.setVisibility(View.GONE);
                    } else {
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImgNodata.setVisibility(View.VISIBLE);
                    if (info != null) {
                        ToastUtil.showShort(ConsultationListActivity.this, info.getMsg());
                    }
                }
                // The adapter is notified in every success branch, so the list and the no-data
                // image stay in step.
                mAdpter.notifyDataSetChanged();

            }

            @Override
            public void responseFaild(String resultData) {
                // A network failure only shows the error text; the list and the no-data image keep
                // their current state.
                ToastUtil.showShort(ConsultationListActivity.this, resultData);
            }
        });
    }

    @Override
    public void setData(ConsultationAdapter.ViewHolder holder, int position) {
        final GuestbookInfo info = (GuestbookInfo) mList.get(position);
        holder.tv_title.setText("标题："+info.getTitle());
        holder.tv_content.setText(info.getContent());
        // The reply label is always set, and the reply text is added only when is_reply is 1, so a
        // recycled row never keeps an older reply.
        if (info.getIs_reply() == 1) {
            holder.tv_answer.setText("回复：" + info.getReply());
        } else {
            holder.tv_answer.setText("回复：");
        }
        String attachment = info.getAttachment();
        final List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(attachment)) {
            // Empty pieces are skipped, so "/a.jpg,,/b.jpg," yields two paths and a null or empty
            // attachment yields an empty grid.
            String[] strs = attachment.split(",");
            for (String str : strs) {
                if (str.length() > 0) {
                    list.add(str);
                }
            }
        }

        // A new ImageAdapter is built on each bind because the image list belongs to this one row.
        ImageAdapter imageAdapter = new ImageAdapter(ConsultationListActivity.this, list);
        holder.gridView.setAdapter(imageAdapter);
        // The click listener is replaced on each bind and captures this row's final list, so taps
        // open the images of the row that is shown.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> pathList = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    // The stored paths are relative, so the server origin is put in front of each
                    // one; "/a.jpg" becomes the origin followed by "/a.jpg".
                    pathList.add("http://z.admissions.example" + list.get(i));
                }
                Intent intent = new Intent(ConsultationListActivity.this, PicViewerActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", pathList);
                // This position is the tapped image within the grid, not the row's position, which
                // it shadows.
                data.putInt("index", position);
                intent.putExtras(data);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
