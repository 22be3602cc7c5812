/*
 * Feeds an expandable list of four daily reward tasks (sign in, answer, ask, get an answer
 * adopted). Each group has exactly one child row, and the group and child data come from two
 * parallel lists indexed by group position. getGroupView picks each group's status label from day
 * stamps in preferences, read through Method.isToday. For the adoption task it also posts a query
 * while none is pending. Replies arrive on two Handler fields: handler takes the sign-in reward
 * reply (what 100) and the adoption count (what 200). A found adoption triggers a second reward
 * post, answered on handlerCoin (what 101), which stamps the day and redraws the list.
 */
package com.belvivia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TaskExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Map<String, Object>> listGroup;
    private List<Map<String, Object>> listChild;
    /**
     * Button of the group view built most recently; buttonText writes to it, so getGroupView must
     * assign it before calling buttonText.
     */
    private Button btFlag;
    /**
     * A new Handler is stored here each time a group view is drawn; a post uses whatever instance
     * sits in this field at the moment the post is made.
     */
    private Handler handler;
    /**
     * Whether the sign-in stamp under the key "date" is today; refreshed on every group draw and
     * on every sign-in tap.
     */
    private boolean flag;
    /**
     * Receives the reply (what 101) to the three-coin reward post made from handler's what 200
     * case; it is also rebuilt on every group draw.
     */
    private Handler handlerCoin;
    private boolean caiAsking; // 采纳的查询或它的奖励还没有结果

    /**
     * Both lists are built before the adapter is handed to a list, so counts and lookups are valid
     * from the start.
     */
    public TaskExpandableAdapter(Context context) {
        this.context = context;
        getListGroup();
        getListChild();
    }

    /**
     * Group rows in display order; getGroupView switches on positions 0 to 3, so reordering
     * changes which row gets the sign-in button and which preference key it reads.
     */
    private void getListGroup() {
        listGroup = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("img", R.drawable.qiandao);
        map1.put("title", "每日签到");
        map1.put("coin", "+1");
        listGroup.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("img", R.drawable.huida);
        map2.put("title", "回答1个问题");
        map2.put("coin", "+2");
        listGroup.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("img", R.drawable.fatie);
        map3.put("title", "提问1个问题");
        map3.put("coin", "+2");
        listGroup.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("img", R.drawable.caina);
        map4.put("title", "获得1个采纳");
        map4.put("coin", "+3");
        listGroup.add(map4);
    }

    /**
     * Child rows in the same order as the groups; getChild and getChildView index this list by
     * group position, so both lists must keep the same length.
     */
    private void getListChild() {
        listChild = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("detail", "点击【签到】按钮，即可拿到奖励，一天只能签到一次");
        map1.put("button", "签 到");
        listChild.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("detail", "在问作业页面回答任意1道问题，即可完成任务");
        map2.put("button", "去答题");
        listChild.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("detail", "在问作业页面提问1次，即可完成任务");
        map3.put("button", "去提问");
        listChild.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("detail", "回答任意问题并在当天得到提问者的采纳，即可完成任务");
        map4.put("button", "去答题");
        listChild.add(map4);
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every task has exactly one detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listChild.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With a single child per group, a constant id is enough.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Read on every draw, so the sign-in label follows the stamp that handler saves after a
        // successful reward reply.
        flag = Method.isToday(context, "date");
        if (convertView == null) {
            // A recycled view keeps its old content, so the title, image, coin text, label and
            // arrow below are set again for this group.
            convertView = LayoutInflater.from(context).inflate(R.layout.task_group_item, null);
        }
        ImageView ivTitle = (ImageView) convertView.findViewById(R.id.imageView_taskGroup_item_left);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.imageView_taskGroup_item_right);
        TextView tvTitle = (TextView) convertView
                .findViewById(R.id.textView_taskGroup_item_title);
        TextView tvCoin = (TextView) convertView
                .findViewById(R.id.textView_taskGroup_item_coinNumber);
        btFlag = (Button) convertView.findViewById(R.id.button_taskGroup_item_flag);
        ivTitle.setImageResource((Integer) listGroup.get(groupPosition).get("img"));
        tvTitle.setText((String) listGroup.get(groupPosition).get("title"));
        tvCoin.setText((String) listGroup.get(groupPosition).get("coin"));
        // Group 0 shows the sign-in state in deep blue; groups 1 to 3 get 已完成 or 0/1 from
        // buttonText, which also sets the text color back to black.
        if (groupPosition == 0) {
            // 设置是否签到
            if (flag) {
                btFlag.setText("已签到");
            } else {
                btFlag.setText("签 到");
                btFlag.setBackgroundResource(R.drawable.shape_deepblue_edge);
            }
            btFlag.setTextColor(context.getResources().getColor(R.color.deep_blue));
        } else if (groupPosition == 1) {
            buttonText("dateAnswer");
        } else if (groupPosition == 2) {
            buttonText("dateQuestion");
        } else if (groupPosition == 3) {
            // The query runs only while today's adoption stamp is missing and no earlier query is
            // pending. For example, on the first draw of a day caiAsking is false, so one post
            // goes out with what 200 and caiAsking becomes true, which blocks repeat posts on
            // later scrolls.
            if (!Method.isToday(context, "dateCai") && !caiAsking) {
                // 当天没有获得过采纳，请求数据，判断是否获得1个采纳
                SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                String userId = preferences.getString("id", "");
                // With no stored user id nothing is posted and caiAsking stays false, so the next
                // draw tries again.
                if (!userId.equals("") && userId != null) {
                    String data = "R_UserId=" + userId;
                    Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvTXlUYXNr"), data, handler,
                            200);
                    caiAsking = true;
                }
            }
            // The label follows only the stored stamp; it turns to 已完成 after handlerCoin saves
            // dateCai and calls notifyDataSetChanged.
            buttonText("dateCai");
        }
        if (isExpanded) {
            ivArrow.setImageResource(R.drawable.top_gray);
        } else {
            ivArrow.setImageResource(R.drawable.bottom_gray);
        }
        // Handles the reply to the adoption reward post; success means the first parsed record has
        // UpdateLeaMoneyYesOrNo equal to "Yes".
        handlerCoin = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        String json = (String) msg.obj;
                        if (!json.equals("") && json != null) {
                            try {
                                List<Map<String, Object>> list = JSONParsing.personalJSON(json);
                                if (list != null && list.size() > 0) {
                                    if (list.get(0).get("UpdateLeaMoneyYesOrNo").toString().equals("Yes")) {
                                        // 添加【dateCai】标记到配置文件
                                        Preferences.dateCai(context, Method.date());
                                        // The redraw makes group 3's buttonText read the new
                                        // dateCai stamp; from then on the isToday check stops
                                        // further adoption queries that day.
                                        notifyDataSetChanged();
                                        // The same broadcast follows each successful reward, from
                                        // sign-in as well as from adoption.
                                        Intent intent = new Intent("com.belvivia.homework.DialogActivity");
                                        context.sendBroadcast(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        // what 100 is the sign-in reward reply posted by GroupOnClickListener; what 200 is the
        // adoption count posted from group 3 above.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        String json = (String) msg.obj;
                        if (!json.equals("") && json != null) {
                            try {
                                List<Map<String, Object>> list = JSONParsing.personalJSON(json);
                                if (list != null && list.size() > 0) {
                                    if (list.get(0).get("UpdateLeaMoneyYesOrNo").toString().equals("Yes")) {
                                        // 提示好学币+1
                                        MyToast.centerToast(context, "好学币+1", Toast.LENGTH_SHORT);
                                        // 添加【date】标记到配置文件
                                        Preferences.date(context, Method.date());
                                        Intent intent = new Intent("com.belvivia.homework.DialogActivity");
                                        context.sendBroadcast(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 200:
                        String jsonCai = (String) msg.obj;
                        if (!jsonCai.equals("") && jsonCai != null) {
                            try {
                                List<Map<String, Object>> list = JSONParsing.personalJSON(jsonCai);
                                if (list != null && list.size() > 0) {
                                    // Any count other than the string "0" means adopted; for
                                    // example, "2" leads to one wealth=3 post, and caiAsking stays
                                    // true so redraws meanwhile do not query again.
                                    if (!list.get(0).get("AdoptedCount").toString().equals("0")) {
                                        // 获得采纳
                                        // 好学币+3
                                        SharedPreferences preferences = context
                                                .getSharedPreferences("config", Context.MODE_PRIVATE);
                                        String userId = preferences.getString("id", "");
                                        if (!userId.equals("") && userId != null) {
                                            String data = "UserID=" + userId + "&wealth=3";
                                            Networking
                                                    .doPost(
                                                            Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"),
                                                            data, handlerCoin, 101);
                                        }
                                    } else {
                                        caiAsking = false; // 还没有采纳, 重画时再查
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Group 0's button gets a new sign-in listener bound to the button from this draw.
        if (groupPosition == 0) {
            btFlag.setOnClickListener(new GroupOnClickListener(btFlag, "已签到"));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.task_child_item, null);
        }
        TextView tvDetail = (TextView) convertView
                .findViewById(R.id.textView_taskChild_item_introduce);
        Button button = (Button) convertView.findViewById(R.id.button_taskChild_item_submit);
        // getGroupId returns the position itself, so this reads the child entry at the same index
        // as its group.
        tvDetail.setText((String) listChild.get((int) (getGroupId(groupPosition))).get("detail"));
        button.setText((String) listChild.get((int) (getGroupId(groupPosition))).get("button"));
        // Sign-in is done from the group button, so that task's child hides its action button.
        if (groupPosition == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        // Every visible child button runs the same action, HomePage.showHead(), whichever task it
        // belongs to.
        ChildOnClickListener listener = new ChildOnClickListener();
        button.setOnClickListener(listener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * The parameter is a preference key holding a day stamp; for example, "dateAnswer" stamped
     * today gives 已完成, and otherwise 0/1.
     */
    private void buttonText(String flag) {
        btFlag.setTextColor(Color.BLACK);
        if (Method.isToday(context, flag)) {
            btFlag.setText("已完成");
        } else {
            btFlag.setText("0/1");
        }
    }

    /**
     * Tap handler for the sign-in button; text is the label shown once the reward post has been
     * sent.
     */
    private class GroupOnClickListener implements OnClickListener {
        private Button button;
        private String text;

        public GroupOnClickListener(Button button, String text) {
            this.button = button;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            // Checked again at tap time, because the stamp may have been saved after the view was
            // drawn.
            flag = Method.isToday(context, "date");
            if (!flag) {
                SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                String userId = preferences.getString("id", "");
                if (!userId.equals("") && userId != null) {
                    String data = "UserID=" + userId + "&wealth=1";
                    Networking
                            .doPost(
                                    Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"),
                                    data, handler, 100);
                }
                // The label changes as soon as the tap is handled, before any reply. The stamp
                // that blocks a second sign-in is saved only in handler's what 100 case.
                button.setText(text);
            } else {
                MyToast.centerToast(context, "今日已签到", Toast.LENGTH_SHORT);
            }
            System.out.println("flag=====" + flag);

        }

    }

    private class ChildOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            HomePage.showHead();

        }
    }
}
