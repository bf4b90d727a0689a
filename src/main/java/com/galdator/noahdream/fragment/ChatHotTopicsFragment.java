/*
 * Shows child chat-topic labels as six names spread over three concentric circle menus, plus
 * buttons to join a random chat room, list rooms, search and create a room. Every one of those
 * buttons needs a logged-in user; otherwise it opens the login screen. On creation, initView binds
 * and sizes the circles, and initData draws whatever labels are cached in the local database. It
 * then asks the server for the label tree, rewrites the label table and redraws. labelList and
 * position are shared by the drawing code and the center button, which pages through the labels
 * six at a time.
 */
package com.galdator.noahdream.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.EaseConstant;
import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.AllChatRoomsActivity;
import com.galdator.noahdream.activity.ChatActivity;
import com.galdator.noahdream.activity.CreateDreamActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.SearchRoomActivity;
import com.galdator.noahdream.bean.LabelBaseBean;
import com.galdator.noahdream.bean.LabelBean;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.CircleMenuLayout;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChatHotTopicsFragment extends Fragment implements View.OnClickListener{

    private View view;
    private CircleMenuLayout smallCircle,middleCircle,bigCircle;
    private TextView joinTv,myChatTv,searchET,addRoomTv;
    private TextView changeTv;
    /**
     * Index in labelList of the first of the six labels on screen; it grows by 6 per center tap
     * and getTexts resets it to 0 once it passes the last full page.
     */
    private int position=0;
    /**
     * Child labels (is_father "2") read from the database; it is reassigned in initData, after
     * each server refresh and whenever getTexts wraps around.
     */
    List<LabelBean> labelList ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_hot_toptics,container,false);
        initView();
        initData();
        return view;
    }


    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.fragment_chathot_toptics_join:
                if(SharedPreUtils.getIsLogin(getActivity())){
                    joinChatRoom();
                }else{
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login);
                }
                break;
            case R.id.fragment_chathot_toptics_chat:
                if(SharedPreUtils.getIsLogin(getActivity())){
                    Intent intent = new Intent(getActivity(), AllChatRoomsActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login);
                }
                break;
            case R.id.fragment_chathot_search:
                if(SharedPreUtils.getIsLogin(getActivity())){
                    Intent intent =new Intent(getActivity(), SearchRoomActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login);
                }
                break;

            case R.id.id_circle_menu_item_center:
                // position grows before the size check, so it keeps growing even while fewer than
                // six labels exist; getTexts later detects the overrun and starts again at 0.
                position+=6;
                // size()>5 means at least six labels, the exact number getTexts reads for one
                // page.
                if(labelList != null && labelList.size()>5){
                    getTexts();
                }else{
                    Toast.makeText(getActivity(), "没有其他标签", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.head_activity_right:
                if(SharedPreUtils.getIsLogin(getActivity())){
                    Intent creatroom = new Intent(getActivity(), CreateDreamActivity.class);
                    startActivity(creatroom);
                }else{
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login);
                }
                break;
        }
    }

    private void initView(){
        ImageView backIv = (ImageView) view.findViewById(R.id.head_activity_back);
        TextView backTv = (TextView) view.findViewById(R.id.head_activity_title);
        TextView titleTv = (TextView) view.findViewById(R.id.head_activity_center_title);
        addRoomTv = (TextView) view.findViewById(R.id.head_activity_right);
        backTv.setVisibility(View.GONE);
        backIv.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        addRoomTv.setVisibility(View.VISIBLE);
        titleTv.setText("热聊");
        addRoomTv.setText("");
        addRoomTv.setBackgroundResource(R.drawable.title_add);
        searchET = (TextView) view.findViewById(R.id.fragment_chathot_search);
        joinTv = (TextView) view.findViewById(R.id.fragment_chathot_toptics_join);
        myChatTv = (TextView) view.findViewById(R.id.fragment_chathot_toptics_chat);
        changeTv = (TextView) view.findViewById(R.id.id_circle_menu_item_center);
        smallCircle = (CircleMenuLayout) view.findViewById(R.id.fragment_chathot_small);
        middleCircle = (CircleMenuLayout) view.findViewById(R.id.fragment_chathot_middle);
        bigCircle = (CircleMenuLayout) view.findViewById(R.id.fragment_chathot_big);
        joinTv.setOnClickListener(this);
        myChatTv.setOnClickListener(this);
        searchET.setOnClickListener(this);
        changeTv.setOnClickListener(this);
        addRoomTv.setOnClickListener(this);
        // Radii grow in thirds of the width with integer division. Example: a 1080-pixel screen
        // gives width 1030 and radii 167, 314 and 461.
        int width = DensityUtil.getScreenWidth()-50;
        smallCircle.setRaduis(width/7+20);
        middleCircle.setRaduis(width*2/7+20);
        bigCircle.setRaduis(width*3/7+20);


    }

    private View.OnKeyListener keyListener =new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (event.getAction()){
                case 84:
                    String searchContent = searchET.getText().toString();
                    if(searchContent == null||"".equals(searchContent)){
                        Toast.makeText(getActivity(),"请输入内容再搜索",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Fills one page: label at position goes to the small circle, position+1 to position+3 to the
     * middle one, and position+4 and position+5 to the big one. labelList must hold at least six
     * entries, which both callers check first.
     */
    private void getTexts(){
        // Wraps when a full page no longer fits. Example with 14 labels: position 0 shows 0–5, 6
        // shows 6–11, then 12 > 8 reloads and restarts at 0.
        if(position>labelList.size()-6){
            labelList = XDBHelper.getAllLabels("2");
            // After a wrap, pages run in reverse database order, whereas the first draw from
            // initData or a refresh uses query order.
            Collections.reverse(labelList);
            position = 0;
        }
        String[] small = new String[1];
        String[] middle = new String[3];
        String[] big = new String[2];
        for(int i=position;i<position+1;i++){
            small[i-position] = labelList.get(i).getTag_name();
        }
        for(int i=position+1;i<position+4;i++){
            middle[i-position-1] = labelList.get(i).getTag_name();
        }
        for(int i=position+4;i<position+6;i++){
            big[i-position-4] = labelList.get(i).getTag_name();
        }
        smallCircle.setTextChanged(small);
        middleCircle.setTextChanged(middle);
        bigCircle.setTextChanged(big);
    }

    private void initData(){
        labelList = XDBHelper.getAllLabels("2");
        // Draws cached labels immediately when there are at least six, before the server reply
        // arrives.
        if(labelList!= null&& labelList.size()>=6){
            getTexts();
        }
        // Runs asynchronously; its success callback rewrites the table and redraws over the cached
        // page.
        getLabels();
    }

    private void getLabels(){
        RequestParams params = new RequestParams(Constants.BASE_URL
                +Constants.URL_CHATROOM_CREATE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("getLabels onSuccess="+result);
                Gson gson = new Gson();
                LabelBaseBean base = gson.fromJson(result,LabelBaseBean.class);
                List<LabelBean> fatherList  = base.getList();
                // The table is cleared only when the server sends at least one parent, so an empty
                // reply leaves the previous labels in place.
                if(fatherList!= null&&fatherList.size()>0){
                    XDBHelper.deleteAllLabels();
                    for(int i=0;i<fatherList.size();i++){
                        List<LabelBean> childList = fatherList.get(i).getList();
                        LabelBean father = fatherList.get(i);
                        // Parents are stored as "1" and their children as "2"; only the "2" rows
                        // are read back for display.
                        father.setIs_father("1");
                        XDBHelper.saveOrUpdateLabel(father);
                        for(int j=0;j<childList.size();j++){
                            LabelBean bean = childList.get(j);
                            bean.setIs_father("2");
                            XDBHelper.saveOrUpdateLabel(bean);
                        }
                    }
                }

                // position is not reset here, so the redraw continues from the current page;
                // getTexts wraps it if the new list is shorter.
                labelList = XDBHelper.getAllLabels("2");
                if(labelList!= null&& labelList.size()>=6){
                    getTexts();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("getLabels onError="+ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtil.i("getLabels onCancelled="+cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void joinChatRoom(){
        // The dialog is shown before the request and is closed on the success, error and cancel
        // paths below.
        ProgressDialog dialog = CommonUtils.showProgressDialog(getActivity(),"快速加入聊天室");
        RequestParams params = new RequestParams(Constants.BASE_URL+Constants.URL_CHATROOM_ROANDOM);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("joinChatRoom onSuccess="+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a status of 1 opens the chat; any other status shows a failure toast.
                    if(object.getInt("status")==1){
                        JSONObject data = object.getJSONObject("data");
                        String roomId = data.getString("chatroom_id");
                        String chatid = data.getString("chat_id");
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // The room is opened as a chat-room conversation whose "userId" extra
                        // carries the chatroom_id from the reply, alongside chat_id and dream_id.
                        intent.putExtra("chatType", EaseConstant.CHATTYPE_CHATROOM);
                        intent.putExtra("userId", roomId);
                        intent.putExtra("chat_id",chatid);
                        intent.putExtra("dream_id",data.getString("dream_id"));
                        getActivity().startActivity(intent);
                    }else{
                        Toast.makeText(getActivity(),"加入失败了", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissal sits after the try block, so it also runs when parsing throws
                // JSONException or the status is not 1.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("joinChatRoom onError="+ex);
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtil.i("joinChatRoom onCancelled="+cex);
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
