/*
 * Builds a four-row expandable achievement list: questions asked, answers given, answers adopted,
 * and a monthly leaderboard entry. Each row shows a level title, a coin reward and a claim button,
 * and its child shows the requirement text. The constructor reads the user id from the "config"
 * preferences and posts two requests whose replies reach handlerMy. handlerMy stores the counts
 * and the leaderboard flag, rebuilds both lists and refreshes the view. A button click posts a
 * claim request, and the per-bind handler records the claimed level or month and re-enables the
 * clicked button.
 */
package com.belvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Group positions 0 to 3 carry a fixed meaning, shared by getListGroup, getListChild, getGroupView
 * and the click listener. The counts are kept as decimal strings and parsed again by every level
 * helper.
 */
public class TaskAchievementExpandableAdapter extends BaseExpandableListAdapter {
	private List<Map<String, Object>> listGroup,listChild;
	private Context context;
	
	private String myQueNumber = "0";//我的提问数
	private String myAnswerNumber = "0";//我的回答数
	private String myCaiNumber = "0";//我的采纳数
	
	/**
	 * Holds the "YesOrNo" value from reply 101. Row 3 treats only "Yes" as being on the
	 * leaderboard, so the starting empty string reads as not listed.
	 */
	private String rankingFlag = "";
	/**
	 * Reassigned on every getGroupView call, so color() always styles the button of the row being
	 * bound at that moment.
	 */
	private Button btFlag;
	private Button btClick;//点击领取的按钮
	/**
	 * Recreated on each group bind; a click posts its request to whichever handler was assigned
	 * last.
	 */
	private Handler handler;
	
	/**
	 * The requests started by number() are asynchronous, so the lists are first built from the "0"
	 * counts (titles "LV1", targets "10") and rebuilt when the replies arrive.
	 */
	public TaskAchievementExpandableAdapter(Context context){
		this.context = context;
		
		number();
		getListGroup(title(myQueNumber, "提问"),title(myAnswerNumber, "回答"), title(myCaiNumber, "采纳"));
		getListChild(number(myQueNumber),number(myAnswerNumber),number(myCaiNumber));

	}
	
	//获取数量
	private void number(){
		// An empty id means no logged-in user; in that case no request is sent and the rows keep
		// their zero state.
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String id = sp.getString("id", "");
		
		if(!id.equals("")&&id!=null){
			//我的成就
			
			String personData = "aid="+id;
			// The reply is delivered to handlerMy with what = 100 and carries the three
			// achievement counts.
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvTXlhY2hpZXZl"), personData, handlerMy, 100);
			
			//排行榜
			String phbData = "uid="+id;
			// The reply comes back with what = 101 and sets rankingFlag.
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvWWVzT3JOb1JpbmtMaXN0"), phbData, handlerMy, 101);
		}
	}
	
	/**
	 * A Handler created this way is bound to the looper of the thread that builds the adapter. Its
	 * fields and lists are therefore changed on that thread before notifyDataSetChanged redraws
	 * the rows.
	 */
	private Handler handlerMy = new Handler(){
		public void handleMessage(Message m){
			switch (m.what) {
			case 100://我的成就
				String json = (String)m.obj;
				
				if(json!=null){
					try {
						List<Map<String, Object>> data = JSONParsing.personalJSON(json);
						
						if(data!=null){
							// Only the first record of the reply is read; its three count fields
							// replace the "0" defaults.
							myQueNumber = data.get(0).get("questionCount").toString();
							myAnswerNumber = data.get(0).get("AnswerCount").toString();
							myCaiNumber = data.get(0).get("AdoptedCount").toString();
							
							// Both lists are rebuilt, so titles and target numbers follow the new
							// counts. For example, an AnswerCount of 45 gives "回答 LV3" with target
							// "50".
							getListGroup(title(myQueNumber, "提问"),title(myAnswerNumber, "回答"), title(myCaiNumber, "采纳"));
							getListChild(number(myQueNumber),number(myAnswerNumber),number(myCaiNumber));
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case 101://排行榜
				String phb = (String)m.obj;
				
				if(phb!=null){
					try {
						List<Map<String, Object>> data = JSONParsing.personalJSON(phb);
						
						if(data!=null&&data.size()>0){
							// If the reply has no records, rankingFlag keeps its previous value.
							rankingFlag = data.get(0).get("YesOrNo").toString();
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
			// Runs after every message, including ones that leave the data unchanged.
			notifyDataSetChanged();
		}
	};
	
	//返回是否可领取奖励
	private boolean canClaim(String number,int ranking){
		// The stored value is the highest level already claimed, and its preference default is 1.
		// For example, 12 questions give level 2 > 1, so a reward is claimable; after claiming, 2
		// is stored and nothing more is claimable until 30 questions reach level 3.
		return ranking(number)>ranking;
	}
	
	//返回成就等级
	private int ranking(String number){
		int i = Integer.valueOf(number);
		int ranking = 1;
		
		// Maps a count to a level from 1 to 9 using the thresholds 10, 30, 50, 100, 300, 500, 1000
		// and 3000. For example, 45 falls in 29<i<50 and gives 3, while 3500 gives 9. Any count of
		// 9 or less, negatives included, stays at level 1.
		ranking = 9<i&&i<30?2:
			  	  29<i&&i<50?3:
			  	  49<i&&i<100?4:
			  	  99<i&&i<300?5:
			  	  299<i&&i<500?6:
			  	  499<i&&i<1000?7:
			  	  999<i&&i<3000?8:
			  	  2999<i?9:
			  	  1;
		
		return ranking;
	}
	
	//显示我的成就数量
	private String myNumber(String number,int ranking){
		int i = Integer.valueOf(number);
		// Button text is "领取奖励" when a level is claimable, otherwise progress toward the next
		// threshold. For example, 45 with level 3 already claimed gives "45/50", and counts of
		// 3000 or more always show "/5000".
		String myNumber = canClaim(number, ranking)?"领取奖励":
					  i<10?number+"/10":
			  		  9<i&&i<30?number+"/30":
			  		  29<i&&i<50?number+"/50":
			  		  49<i&&i<100?number+"/100":
			  		  99<i&&i<300?number+"/300":
			  		  299<i&&i<500?number+"/500":
			  		  499<i&&i<1000?number+"/1000":
			  		  999<i&&i<3000?number+"/3000":
			  		  2999<i?number+"/5000":
			  		  "0/10";
		
		return myNumber;
	}
	
	//返回下一级目标数量
	private String number(String number){
		int i = Integer.valueOf(number);
		// Uses the same thresholds as ranking() and returns the next target used in the child
		// text. For example, 0 gives "10" and 120 gives "300".
		String myNumber = i<10?"10":
					   9<i&&i<30?"30":
					  29<i&&i<50?"50":
					  49<i&&i<100?"100":
					  99<i&&i<300?"300":
					  299<i&&i<500?"500":
					  499<i&&i<1000?"1000":
					  999<i&&i<3000?"3000":
					  2999<i?"5000":
					  "10";
		
		return myNumber;
	}
	
	//返回成就标题
	private String title(String number,String title){
		int i = Integer.valueOf(number);
		// Appends " LV1" to " LV8" for the same bands as ranking(); level 9 (3000 or more) uses
		// the suffix "之神" instead of a level number.
		String myTitle = i<10?title+" LV1":
					   i>9&&i<30?title+" LV2":
				  	   i>29&&i<50?title+" LV3":
				  	   i>49&&i<100?title+" LV4":
				  	   i>99&&i<300?title+" LV5":
				  	   i>299&&i<500?title+" LV6":
				  	   i>499&&i<1000?title+" LV7":
				  	   i>999&&i<3000?title+" LV8":
				  	   i>2999?title+"之神":
				  	   "10";
		
		return myTitle;
	}
	
	private void getListGroup(String queTitle,String answerTitle,String caiTitle){
		// A new list is built each time rather than mutating the old one, so any rebinding reads a
		// complete four-entry list. The "coin" labels match the wealth=10 and wealth=20 values
		// sent when claiming.
		listGroup = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("img", R.drawable.fatie);
		group.put("title", queTitle);
		group.put("coin", "+10");
		listGroup.add(group);
		
		group = new HashMap<String, Object>();
		group.put("img", R.drawable.huida);
		group.put("title", answerTitle);
		group.put("coin", "+10");
		listGroup.add(group);
		
		group = new HashMap<String, Object>();
		group.put("img", R.drawable.caina);
		group.put("title", caiTitle);
		group.put("coin", "+10");
		listGroup.add(group);
		
		group = new HashMap<String, Object>();
		group.put("img", R.drawable.bang);
		group.put("title", "榜上有名");
		group.put("coin", "+20");
		listGroup.add(group);
	}
	
	private void getListChild(String queNumber,String answerNumber,String caiNumber){
		// Entry order must match listGroup, because getChildView indexes this list by group
		// position.
		listChild = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> child = new HashMap<String, Object>();
		child.put("detail", "累计在问作业页面，提问问题达"+queNumber+"次");
		listChild.add(child);
		
		child = new HashMap<String, Object>();
		child.put("detail", "累计在问作业页面，回答问题达"+answerNumber+"次");
		listChild.add(child);
		
		child = new HashMap<String, Object>();
		child.put("detail", "累计回答问题，并得到提问者的采纳达到"+caiNumber+"次");
		listChild.add(child);
		
		child = new HashMap<String, Object>();
		child.put("detail", "本月进入排行榜前十名");
		listChild.add(child);
	}
	
	@Override
	public int getGroupCount() {
		return listGroup.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// Each achievement has exactly one child, its requirement text, so the child index j is
		// ignored here and in getChild.
		return 1;
	}

	@Override
	public Object getGroup(int i) {
		return listGroup.get(i);
	}

	@Override
	public Object getChild(int i, int j) {
		return listChild.get(i);
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int j) {
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int i, boolean isExpanded, View convertView,ViewGroup p) {
		if(convertView==null){
			// The row is inflated without a parent, so its own root layout parameters are not
			// applied against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.task_achievement_group_item, null);
		}
		
		ImageView ivTitle = (ImageView)convertView.findViewById(R.id.imageView_taskAchievementGroup_item_left);
		ImageView ivArrow = (ImageView)convertView.findViewById(R.id.imageView_taskAchievementGroup_item_right);
		TextView tvTitle = (TextView)convertView.findViewById(R.id.textView_taskAchievementGroup_item_title);
		TextView tvCoin = (TextView)convertView.findViewById(R.id.textView_taskAchievementGroup_item_coinNumber);
		
		btFlag = (Button)convertView.findViewById(R.id.button_taskAchievementGroup_item_flag);
		
		ivTitle.setImageResource((Integer)listGroup.get(i).get("img"));
		tvTitle.setText((String)listGroup.get(i).get("title"));
		tvCoin.setText((String)listGroup.get(i).get("coin"));
		
		if(isExpanded){
			ivArrow.setImageResource(R.drawable.top_gray);
		}else{
			ivArrow.setImageResource(R.drawable.bottom_gray);
		}
		
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// These are the last claimed levels written by the Preferences calls in the claim handler;
		// a missing key defaults to 1.
		int prizeQue = sp.getInt("prizeQue", 1);
		int prizeAnswer = sp.getInt("prizeAnswer", 1);
		int prizeCai = sp.getInt("prizeCai", 1);
	
		//改变按钮文字
		if(i==0){
			String number = myNumber(myQueNumber, prizeQue);
			
			btFlag.setText(number);
			color(number);
		}else if(i==1){
			String number = myNumber(myAnswerNumber, prizeAnswer);
			
			btFlag.setText(number);
			color(number);
		}else if(i==2){
			String number = myNumber(myCaiNumber, prizeCai);
			
			btFlag.setText(number);
			color(number);
		}else if(i==3){
			// For row 3: not "Yes" gives "未上榜"; otherwise "已领取" when Method.isMonth reports the
			// "datePHB" entry as true, else "领取奖励".
			String number = rankingFlag.equals("Yes")?
							Method.isMonth(context, "datePHB")?"已领取":
								"领取奖励":"未上榜";
			
			btFlag.setText(number);
			color(number);
		}
		
		//领取奖励Handler
		handler = new Handler(){
			// Reply codes 800 to 802 are the three count rewards and 803 is the leaderboard
			// reward. A reply is acted on only when its first record has UpdateLeaMoneyYesOrNo
			// equal to "Yes".
			public void handleMessage(Message m){
				switch (m.what) {
				case 800://提问奖励
					String json = (String)m.obj;

					if(json!=null&&!json.equals("")){
						try {
							List<Map<String, Object>> data = JSONParsing.personalJSON(json);
							
							if(data!=null&&data.size()>0){
								String flag = data.get(0).get("UpdateLeaMoneyYesOrNo").toString();
								
								if(flag.equals("Yes")){
									MyToast.centerToast(context, "好学币+10", Toast.LENGTH_SHORT);
									
									// Stores the current level, so canClaim stays false until the
									// question count reaches the next threshold.
									Preferences.prizeQue(context, ranking(myQueNumber));//记录已领取的等级
									// btClick is the button captured at click time, which the
									// click disabled while the request was pending.
									btClick.setEnabled(true);
									
									// After a successful claim, a broadcast with this action
									// string is sent through the context.
									Intent i = new Intent("com.belvivia.homework.DialogActivity");
							        context.sendBroadcast(i);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					
				case 801://回答奖励
					String answerJson = (String)m.obj;

					if(answerJson!=null&&!answerJson.equals("")){
						try {
							List<Map<String, Object>> data = JSONParsing.personalJSON(answerJson);
							
							if(data!=null&&data.size()>0){
								String flag = data.get(0).get("UpdateLeaMoneyYesOrNo").toString();
								
								if(flag.equals("Yes")){
									MyToast.centerToast(context, "好学币+10", Toast.LENGTH_SHORT);
									
									Preferences.prizeAnswer(context, ranking(myAnswerNumber));//记录已领取的等级
									btClick.setEnabled(true);
									
									Intent i = new Intent("com.belvivia.homework.DialogActivity");
							        context.sendBroadcast(i);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					
				case 802://采纳奖励
					String caiJson = (String)m.obj;

					if(caiJson!=null&&!caiJson.equals("")){
						try {
							List<Map<String, Object>> data = JSONParsing.personalJSON(caiJson);
							
							if(data!=null&&data.size()>0){
								String flag = data.get(0).get("UpdateLeaMoneyYesOrNo").toString();
								
								if(flag.equals("Yes")){
									MyToast.centerToast(context, "好学币+10", Toast.LENGTH_SHORT);
									
									Preferences.prizeCai(context, ranking(myCaiNumber));//记录已领取的等级
									btClick.setEnabled(true);
									
									Intent i = new Intent("com.belvivia.homework.DialogActivity");
							        context.sendBroadcast(i);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					
				case 803://排行榜奖励
					String rankingJson = (String)m.obj;

					if(rankingJson!=null&&!rankingJson.equals("")){
						try {
							List<Map<String, Object>> data = JSONParsing.personalJSON(rankingJson);
							
							if(data!=null&&data.size()>0){
								String flag = data.get(0).get("UpdateLeaMoneyYesOrNo").toString();
								
								if(flag.equals("Yes")){
									MyToast.centerToast(context, "好学币+20", Toast.LENGTH_SHORT);
									
									// Stores Method.month() under the leaderboard date, which the
									// Method.isMonth check reads to show "已领取" for this row.
									Preferences.datePHB(context, Method.month());
									btClick.setEnabled(true);
									
									Intent i = new Intent("com.belvivia.homework.DialogActivity");
							        context.sendBroadcast(i);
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
		
		if(i==0){//提问奖励
			// canClaim(count, ranking(count)) compares a level with itself and is false, so the
			// text passed here is always the progress form, such as "45/50".
			btFlag.setOnClickListener(new AchievementOnClickListener(btFlag, myNumber(myQueNumber, ranking(myQueNumber)),i));
		}else if(i==1){//回答奖励
			btFlag.setOnClickListener(new AchievementOnClickListener(btFlag, myNumber(myAnswerNumber, ranking(myAnswerNumber)),i));
		}else if(i==2){//采纳奖励
			btFlag.setOnClickListener(new AchievementOnClickListener(btFlag, myNumber(myCaiNumber, ranking(myCaiNumber)),i));
		}else if(i==3){//排行榜奖励
			// The leaderboard row is given "已领取" as its text to show after a click.
			btFlag.setOnClickListener(new AchievementOnClickListener(btFlag, "已领取",i));
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int i, int j, boolean b, View convertView,ViewGroup p) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.task_child_item, null);
		}
		
		TextView tvDetail = (TextView)convertView.findViewById(R.id.textView_taskChild_item_introduce);
		Button btFlag = (Button)convertView.findViewById(R.id.button_taskChild_item_submit);
		
		// The child layout's submit button is hidden because claiming happens on the group row.
		btFlag.setVisibility(View.GONE);
		// getGroupId returns the position itself, so this is listChild at the group index.
		tvDetail.setText((String)listChild.get((int)getGroupId(i)).get("detail"));
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		return false;
	}

	private void color(String flag){
		// Only the exact claim text enables the button. Progress text, "已领取" and "未上榜" turn it
		// black and disabled, so onClick is only reached for claimable rows.
		if(flag.equals("领取奖励")){
			btFlag.setTextColor(context.getResources().getColor(R.color.deep_blue));
			btFlag.setEnabled(true);
		}else{
			btFlag.setTextColor(Color.BLACK);
			btFlag.setEnabled(false);
		}
	}
	
	//领取奖励点击事件
	private class AchievementOnClickListener implements View.OnClickListener{
	    	private Button b;
	    	private int i;
	    	private String text;
	    	
	    	/**
	    	 * text is the label the button takes after any click, whatever the outcome. i is the
	    	 * group position that selects the reward type.
	    	 */
	    	public AchievementOnClickListener(Button b,String text,int i){
	    		this.b = b;
	    		this.text = text;
	    		this.i = i;
	    	}
	    	
			@Override
			public void onClick(View view) {
				SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
				String id = sp.getString("id", "");
				
				// Levels are read again at click time rather than at bind time, so a claim
				// recorded after binding blocks a repeat request.
				int prizeQue = sp.getInt("prizeQue", 1);
				int prizeAnswer = sp.getInt("prizeAnswer", 1);
				int prizeCai = sp.getInt("prizeCai", 1);
				
				if(!id.equals("")&&id!=null){
					// The count rewards send 10 coins and the leaderboard sends 20, matching the
					// "+10" and "+20" labels.
					String data = "UserID="+id+"&wealth=10";
					String phbData = "UserID="+id+"&wealth=20";
					// Captured so the reply handler can re-enable this button.
					btClick = b;
					
					if(i==0){//提问
						if(canClaim(myQueNumber,prizeQue)){
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"), data, handler, 800);
							// Disabled until a "Yes" reply re-enables it; any other reply leaves
							// it disabled.
							b.setEnabled(false);
						}else{
							MyToast.centerToast(context, "已领取", Toast.LENGTH_SHORT);
						}
					}else if(i==1){//回答
						if(canClaim(myAnswerNumber,prizeAnswer)){
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"), data, handler, 801);
							b.setEnabled(false);
						}else{
							MyToast.centerToast(context, "已领取", Toast.LENGTH_SHORT);
						}
					}else if(i==2){//采纳
						if(canClaim(myCaiNumber,prizeCai)){
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"), data, handler, 802);
							b.setEnabled(false);
						}else{
							MyToast.centerToast(context, "已领取", Toast.LENGTH_SHORT);
						}
					}else if(i==3){//排行榜
						if(rankingFlag.equals("Yes")){
							// A leaderboard reward can be claimed at most once per stored month,
							// checked by Method.isMonth on "datePHB".
							if(Method.isMonth(context,"datePHB")){
								MyToast.centerToast(context, "已领取", Toast.LENGTH_SHORT);
							}else{
								Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"), phbData, handler, 803);
								b.setEnabled(false);
							}
						}else{
							MyToast.centerToast(context, "未上榜", Toast.LENGTH_SHORT);
						}
					}					
				}

				// Runs even when no id is stored or no request was sent, replacing the button
				// label with the text given at bind time.
				b.setText(text);
			}
	    }
}
