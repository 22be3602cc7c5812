/*
 * Shows one question or post from a personal list together with its answers or replies. A message
 * reaches handler with what 600 (question) or 601 (post), the list in obj and the row index in
 * arg1. handleMessage then shows the text, requests the picture and posts the item id to the
 * server. Replies come back to handlerPic as 700 or 701 and are parsed into a
 * PersonalAnswerAdapter, while pictures arrive as 6000 or 6011. position, picContent and listQue
 * are shared by both handlers, so a 700 reply depends on the 600 message that started it.
 */
package com.belvivia.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.adapter.PersonalAnswerAdapter;
import com.belvivia.dm5u.R;
import com.belvivia.homework.PicMagnify;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.Networking;

import java.util.List;
import java.util.Map;

public class AnswerPersonalFragment extends Fragment implements OnClickListener {
    private ListView listView;
    private PersonalAnswerAdapter answerAdapter;
    /**
     * Starts hidden and is shown only when a loaded answer or reply list comes back empty.
     */
    public TextView tvTag;
    private LinearLayout llBack;
    private List<Map<String, Object>> listQueA;
    private List<Map<String, Object>> listWeiA;
    private List<Map<String, Object>> listQue;
    private List<Map<String, Object>> listWei;
    private ImageView ivcontent;
    private String picContent;
    private String textContent;
    /**
     * Index of the opened row in the list from the last 600 or 601 message; the 700 case uses it
     * to pick out the same question again.
     */
    private int position;
    private TextView tvcontent;
    private String questionId;
    private String weiBoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout attributes are not resolved against
        // container.
        View v = inflater.inflate(R.layout.personal_answer_fragment, null);
        listView = (ListView) v.findViewById(R.id.listView_personalAnswerFragment);
        ivcontent = (ImageView) v.findViewById(R.id.imageView_personalAnswerFragment_question);
        tvcontent = (TextView) v.findViewById(R.id.textView_personalAnswerFragment);
        tvTag = (TextView) v.findViewById(R.id.textView_personalAnswerFragment_tag);
        llBack = (LinearLayout) v.findViewById(R.id.linearLayout_personalAnswerFragment_back);
        tvTag.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        llBack.setOnClickListener(this);
        ivcontent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linearLayout_personalAnswerFragment_back:
            PersonalCenter pc = (PersonalCenter) getActivity();
            // Back asks PersonalCenter to show the list fragment again, then hides the tag and
            // empties the loaded replies so the next opened item does not show stale rows.
            pc.showMyAnswerFragment();
            tvTag.setVisibility(View.GONE);
            personalAnswerListViewClear();
            break;
        case R.id.imageView_personalAnswerFragment_question:
            Intent intent = new Intent();
            intent.setClass(getActivity(), PicMagnify.class);
            // Only the picture path saved by the last 600 or 601 message is passed, under the key
            // picPath.
            intent.putExtra("picPath", picContent);
            getActivity().startActivity(intent);
            break;
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 600: // 问题
                position = msg.arg1;
                listQue = (List<Map<String, Object>>) msg.obj;
                // Each value is converted with toString, so every one of these keys must be
                // present in the row.
                questionId = listQue.get(position).get("Q_Quest_Id").toString();
                textContent = listQue.get(position).get("Q_Que_Content").toString();
                picContent = listQue.get(position).get("Q_Que_Figure6").toString();
                if (textContent.equals("") || textContent == null) {
                    tvcontent.setVisibility(View.GONE);
                } else {
                    tvcontent.setVisibility(View.VISIBLE);
                    // A 75-character text shows its first 60 characters followed by six dots; a
                    // text of exactly 60 characters is shown whole.
                    if (textContent.length() > 60) {
                        tvcontent.setText(textContent.substring(0, 60) + "......");
                    } else {
                        tvcontent.setText(textContent);
                    }
                }
                // A picture counts as missing when the value is null or the literal text "null".
                // Otherwise it is fetched, and the image view becomes visible only when the bitmap
                // arrives under 6000.
                if (picContent == null || picContent.equals("null")) {
                    ivcontent.setVisibility(View.GONE);
                } else {
                    Networking.picPost(picContent, handlerPic, 6000);
                }
                // Answers are requested only for a real id, by posting Q_Quest_Id=<id> to the
                // address given by Method.net; the reply comes back to handlerPic as 700.
                if (questionId != null && !questionId.equals("null")) { // 解析回答
                    String data = "Q_Quest_Id=" + questionId;
                    Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2VsZWN0QW5zd2VyQnlJZA"), data, handlerPic, 700);
                }
                break;
            case 601: // 微博
                position = msg.arg1;
                listWei = (List<Map<String, Object>>) msg.obj;
                // Unlike the question case, a null or empty list is ignored, so the earlier
                // content stays on screen.
                if (listWei != null && listWei.size() > 0) {
                    weiBoId = listWei.get(position).get("S_Tid").toString();
                    textContent = listWei.get(position).get("T_Contents").toString();
                    picContent = listWei.get(position).get("S_BBS_Figure").toString();
                    if (textContent.equals("") || textContent == null) {
                        tvcontent.setVisibility(View.GONE);
                    } else {
                        tvcontent.setVisibility(View.VISIBLE);
                        if (textContent.length() > 60) {
                            tvcontent.setText(textContent.substring(0, 60) + "......");
                        } else {
                            tvcontent.setText(textContent);
                        }
                    }
                    // Here an empty string, not the text "null", marks a post without a picture.
                    if (picContent == null || picContent.equals("")) {
                        ivcontent.setVisibility(View.GONE);
                    } else {
                        Networking.picPost(picContent, handlerPic, 6011);
                    }
                    // Posts T_RTid=<id>, and the replies come back as 701.
                    if (weiBoId != null && !weiBoId.equals("null")) { // 解析回复
                        String data = "T_RTid=" + weiBoId;
                        Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU3R1UmVwbGF5QkJTUG9zdExpa2VTZWxlY3RCeUlk"), data, handlerPic, 701);
                    }
                }
                break;
            }
        }
    };
    Handler handlerPic = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 700: // 问题回答
                String json = (String) msg.obj;
                listQueA = JSONParsing.jsonArray(json, "S_RealName", "C_Reply_Content", "头像", "myTime", "Coa_Adopt", "S_A_QueId", "R_UserId"); // json解析
                // The adapter gets the answers plus a one-element sublist holding the opened
                // question. For example, position 3 passes the listQue entries from index 3 up to,
                // but not including, index 4.
                answerAdapter = new PersonalAnswerAdapter(getActivity(), listQueA, listQue.subList(position, position + 1), listView); // 打开的问题
                answerAdapter.notifyDataSetChanged();
                listView.setAdapter(answerAdapter);
                // An empty result shows the tag, so the screen does not stay blank without
                // explanation.
                if (listQueA.size() < 1) {
                    tvTag.setVisibility(View.VISIBLE);
                }
                break;
            case 701: // 微博回复
                String jsonWei = (String) msg.obj;
                listWeiA = JSONParsing.jsonArray(jsonWei, "S_RealName", "头像", "R_Content", "myTime"); // json解析
                // Post replies use the adapter constructor that takes no question item.
                answerAdapter = new PersonalAnswerAdapter(getActivity(), listWeiA, listView);
                answerAdapter.notifyDataSetChanged();
                listView.setAdapter(answerAdapter);
                if (listWeiA.size() < 1) {
                    tvTag.setVisibility(View.VISIBLE);
                }
                break;
            case 6000:
                Bitmap bitmap = (Bitmap) msg.obj;
                // A null bitmap leaves the image view as it was, so it stays hidden if the 600 or
                // 601 step hid it.
                if (bitmap != null) {
                    ivcontent.setVisibility(View.VISIBLE);
                    ivcontent.setImageBitmap(bitmap);
                }
                break;
            case 6011:
                Bitmap bitmapWei = (Bitmap) msg.obj;
                if (bitmapWei != null) {
                    ivcontent.setVisibility(View.VISIBLE);
                    ivcontent.setImageBitmap(bitmapWei);
                }
                break;
            }
        }
    };

    // 清空回答列表
    public void personalAnswerListViewClear() {
        // Each list loaded so far is emptied in place and the current adapter is refreshed; a list
        // that was never loaded is skipped.
        if (listQueA != null) {
            listQueA.clear();
            answerAdapter.notifyDataSetChanged();
            listView.setAdapter(answerAdapter);
        }
        if (listWeiA != null) {
            listWeiA.clear();
            answerAdapter.notifyDataSetChanged();
            listView.setAdapter(answerAdapter);
        }
    }
}
