/*
 * Shows a paged list of homework questions fetched over HTTP, with a popup for filtering them by
 * grade and subject. onCreateView inflates the list and popup and onActivityCreated wires the
 * listeners and requests the first page. Every request in the class passes the handler field,
 * whose switch on the message code fills the list, appends pages, grants moderation or shows
 * errors. Grade buttons only record a choice, while subject buttons also set the title and dismiss
 * the popup, whose dismiss listener reloads page one. Scrolling to the bottom requests further
 * pages, which are appended to the static list shared through listData and handed to
 * AnswerFragment on item clicks.
 */
package com.belvivia.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.adapter.QuestionAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomeworkFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	public ListView listView;
	private ImageView ivTitle;
	private TextView tvTitle;
	private Button btGrade;
	private Button btGrade1;
	private Button btGrade2;
	private Button btGrade3;
	private Button btGrade4;
	private Button btGrade5;
	private Button btGrade6;
	private Button btSubject;
	private Button btMath;
	private Button btChinese;
	private Button btEnglish;
	private LinearLayout layout;
	private LinearLayout layoutProgress;
	private PopupWindow popupWindow;
	private QuestionAdapter adapter;
	private View footer;

	/**
	 * Current question records, static so listData can return them to other classes; each
	 * first-page reply replaces it, each later page is appended to it, and the long-click dialog
	 * reads it by list position.
	 */
	private static List<Map<String, Object>> list;
	/**
	 * Records of the most recently parsed extra page, held until they are merged into list.
	 */
	private List<Map<String, Object>> tempList;

	/**
	 * Starts as the all-grades label and is sent as Q_Que_GradeName in filtered requests.
	 */
	private String grade = "全部年级";
	/**
	 * Null until a subject button is clicked, but it is only read when totalSelect differs from
	 * its default, which also needs a subject click first.
	 */
	private String subject;
	/**
	 * "全部问题" selects the unfiltered endpoint; any other value is grade plus subject and selects
	 * the filtered one.
	 */
	private String totalSelect = "全部问题";
	/**
	 * Gate for paging: while true, reaching the list bottom triggers one next-page request and
	 * clears it.
	 */
	private boolean flagFooter = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.homework_fragment, container, false);

		listView = (ListView) v.findViewById(R.id.listView_homeworkFragment);
		ivTitle = (ImageView) v.findViewById(R.id.imageView_homeworkFragment);
		tvTitle = (TextView) v.findViewById(R.id.textView_homeworkFragment);
		layout = (LinearLayout) v
				.findViewById(R.id.linearlayout_homeworkFragment_title);
		layoutProgress = (LinearLayout) v
				.findViewById(R.id.linearLayout_homeworkFragment);
		// Inflated once and reused by every add and remove of the list footer.
		footer = View.inflate(getActivity(), R.layout.listview_footer, null);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_homework, null);

		btGrade = (Button) view
				.findViewById(R.id.button_popupwindow_homework_grade);
		btGrade1 = (Button) view
				.findViewById(R.id.button_popupwindow_homework_grade1);
		btGrade2 = (Button) view
				.findViewById(R.id.button_popupwindow_homework_grade2);
		btGrade3 = (Button) view
				.findViewById(R.id.button_popupwindow_homework_grade3);
		btGrade4 = (Button) view
				.findViewById(R.id.button_popupwindow_homework_grade4);
		btGrade5 = (Button) view
				.findViewById(R.id.button_popupwindow_homework_grade5);
		btGrade6 = (Button) view
				.findViewById(R.id.button_popupwindow_homework_grade6);
		btSubject = (Button) view
				.findViewById(R.id.button_popupwindow_homework_subject);
		btMath = (Button) view
				.findViewById(R.id.button_popupwindow_homework_subject_math);
		btChinese = (Button) view
				.findViewById(R.id.button_popupwindow_homework_subject_chinese);
		btEnglish = (Button) view
				.findViewById(R.id.button_popupwindow_homework_subject_english);
		// Focusable and outside-touchable with a background drawable, so a tap outside closes the
		// popup and fires the dismiss listener.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupwindow_animation);

		Networking.doGet(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRh" +
				"LmFz bXgveXVl"), handler);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setOnClick();
		listView.setDividerHeight(0);
		layoutProgress.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// The first page always asks for rows 0 to 9.
		String data = "startNum=0&endNum=9";
		Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRh" +
				"LmFz bXgvUXVzZXN0aW9uUGFnZQ"), data, handler, Constant.CODE_HOMEWORK_QUESTION_HEAD);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { //PopupWindow关闭时还原图标并重新加载数据
			@Override
			public void onDismiss() {
				Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.homework_rotate_return);
				ivTitle.startAnimation(rotate);	
				// Dismissing always reloads page one, whether it was closed by a subject button or
				// by a tap outside.
				if(totalSelect.equals("全部问题")) {
					layoutProgress.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					String data = "startNum=0&endNum=9";
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRh" +
							"LmFz bXgvUXVzZXN0aW9uUGFnZQ"), data, handler, Constant.CODE_HOMEWORK_QUESTION_HEAD);
				}else {
					layoutProgress.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					// With grade "全部年级" and subject math, the body carries both labels along with
					// the same 0 to 9 range.
					String data = "startNum=0&endNum=9&Q_Que_SubjectName="+subject+"&Q_Que_GradeName="+
							grade;
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRh" +
							"LmFz bXgvUXVzZXN0aW9uUGFnZUxpa2VTZWxlY3Q"), data, handler, Constant.CODE_HOMEWORK_QUESTION_SELECT);
				}
			}
		});
	}

	/**
	 * 绑定点击事件
	 */
	private void setOnClick() {
		// Needs the views found in onCreateView, which is why it is called from onActivityCreated.
		listView.setOnItemClickListener(this);
		layout.setOnClickListener(this);
		btGrade.setOnClickListener(this);
		btGrade1.setOnClickListener(this);
		btGrade2.setOnClickListener(this);
		btGrade3.setOnClickListener(this);
		btGrade4.setOnClickListener(this);
		btGrade5.setOnClickListener(this);
		btGrade6.setOnClickListener(this);
		btSubject.setOnClickListener(this);
		btMath.setOnClickListener(this);
		btChinese.setOnClickListener(this);
		btEnglish.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Looks up AnswerFragment and posts to its handler; Handler.sendMessage can be called from
		// any thread and delivers on that handler's own looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AnswerFragment f = (AnswerFragment) getActivity()
						.getSupportFragmentManager().findFragmentById(
								R.id.fragment_answerFragment);

				Handler handler = f.handler;
				// Code 101 with arg1 as the tapped position, arg2 as 1 and the shared list as
				// payload.
				handler.sendMessage(handler.obtainMessage(101, position, 1,list)); 
			}
		}).start();
		((Homework) getActivity()).showAnswerFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_homeworkFragment_title:
			// Opens the filter popup pinned to the top of the window, offset 140 pixels down, and
			// rotates the title arrow; the dismiss listener plays the reverse rotation.
			popupWindow.showAtLocation(layout, Gravity.TOP, 0, 140);
			Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.homework_rotate);
			ivTitle.startAnimation(rotate);
			break;
		case R.id.button_popupwindow_homework_grade:
			// Grade buttons store the choice and highlight it but leave the popup open, so a
			// subject must be picked to apply it.
			grade = (String) btGrade.getText();

			buttonGradeColor(btGrade, btGrade1, btGrade2, btGrade3, btGrade4,
					btGrade5, btGrade6);
			break;
		case R.id.button_popupwindow_homework_grade1:
			grade = (String) btGrade1.getText();

			buttonGradeColor(btGrade1, btGrade2, btGrade3, btGrade4, btGrade5,
					btGrade6, btGrade);
			break;
		case R.id.button_popupwindow_homework_grade2:
			grade = (String) btGrade2.getText();

			buttonGradeColor(btGrade2, btGrade1, btGrade3, btGrade4, btGrade5,
					btGrade6, btGrade);
			break;
		case R.id.button_popupwindow_homework_grade3:
			grade = (String) btGrade3.getText();

			buttonGradeColor(btGrade3, btGrade1, btGrade2, btGrade4, btGrade5,
					btGrade6, btGrade);
			break;
		case R.id.button_popupwindow_homework_grade4:
			grade = (String) btGrade4.getText();

			buttonGradeColor(btGrade4, btGrade1, btGrade2, btGrade3, btGrade5,
					btGrade6, btGrade);
			break;
		case R.id.button_popupwindow_homework_grade5:
			grade = (String) btGrade5.getText();

			buttonGradeColor(btGrade5, btGrade1, btGrade2, btGrade3, btGrade4,
					btGrade6, btGrade);
			break;
		case R.id.button_popupwindow_homework_grade6:
			grade = (String) btGrade6.getText();

			buttonGradeColor(btGrade6, btGrade1, btGrade2, btGrade3, btGrade4,
					btGrade5, btGrade);
			break;
		case R.id.button_popupwindow_homework_subject:
			buttonSubjectColor(btSubject, btMath, btChinese, btEnglish);
			
			subject = btSubject.getText().toString();
			// Only the all-grades and all-subjects pair resets to unfiltered; any other pair
			// switches to the filtered endpoint.
			if ((grade + subject).equals("全部年级全部科目")) {				
				totalSelect = "全部问题";
				
				tvTitle.setText(totalSelect);
				
			} else {
				totalSelect = grade+subject;
				tvTitle.setText(grade + " " + subject);
			}
			Log.d("grade+subject", grade + subject);
			popupWindow.dismiss();
			break;
		case R.id.button_popupwindow_homework_subject_math:
			buttonSubjectColor(btMath, btChinese, btEnglish, btSubject);
			subject = btMath.getText().toString();			

			// Picking a single subject always filters, even when the grade is still the all-grades
			// label.
			totalSelect = grade+subject;
			tvTitle.setText(grade + " " + subject);
			Log.d("grade+subject", grade + subject);
			popupWindow.dismiss();
			break;
			
		case R.id.button_popupwindow_homework_subject_chinese: 
			buttonSubjectColor(btChinese, btMath, btEnglish, btSubject); 
			 subject = btChinese.getText().toString();
			 
			 totalSelect = grade+subject;
			 tvTitle.setText(grade+" "+subject); 
			 popupWindow.dismiss(); 
			 break;
			 
		case R.id.button_popupwindow_homework_subject_english: 
			buttonSubjectColor(btEnglish, btMath, btChinese, btSubject); 
			subject = btEnglish.getText().toString();
			
			totalSelect = grade+subject;
			tvTitle.setText(grade+" "+subject); 
			popupWindow.dismiss(); 
			break;
 
		default:
			break;
		}
	}

	/**
	 * Highlights the first button with the blue-edged drawable and paints the other six white, so
	 * exactly one grade looks selected.
	 */
	private void buttonGradeColor(Button bt, Button bt1, Button bt2, Button bt3,
			Button bt4, Button bt5, Button bt6) {
		int white = 0xFFFFFFFF;

		bt.setBackgroundResource(R.drawable.shape_blue_edge);
		bt1.setBackgroundColor(white);
		bt2.setBackgroundColor(white);
		bt3.setBackgroundColor(white);
		bt4.setBackgroundColor(white);
		bt5.setBackgroundColor(white);
		bt6.setBackgroundColor(white);
	}

	/**
	 * Gives the chosen subject the white-edged drawable and the other three a pale cyan
	 * background.
	 */
	private void buttonSubjectColor(Button bt, Button bt1, Button bt2,
			Button bt3) {
		int paleCyan = 0xFFBBFFFF;

		bt.setBackgroundResource(R.drawable.shape_white_edge);
		bt1.setBackgroundColor(paleCyan);
		bt2.setBackgroundColor(paleCyan);
		bt3.setBackgroundColor(paleCyan);
	}
	
	/**
	 * Runs on the thread that built the fragment and dispatches each network reply by the code
	 * passed to Networking.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case Constant.CODE_HOMEWORK_QUESTION_SELECT:
				String jsonSelect = (String) msg.obj;
				
				list = JSONParsing.questionHead(jsonSelect);
				if(list != null) {
					// More than 7 rows means more pages may exist, so paging is enabled; with 7 or
					// fewer it stays off.
					if (list.size() > 7) {
						flagFooter = true;
					}else {
						flagFooter = false;
					}
					layoutProgress.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					queSelect(list);
					adapter = new QuestionAdapter(getActivity(), list);
					adapter.notifyDataSetChanged();
					listView.addFooterView(footer);
					listView.setAdapter(adapter);
					listView.removeFooterView(footer);// 设置适配器前先加脚布局,之后才能再添加脚布局
					listView.setOnScrollListener(new MyOnScrollListener());
				}
				break;

			// Code 1 carries a JSON record whose yue, yin and mao values are compared with the id
			// stored in the config preferences.
			case 1: {
				String jsonGet = (String) msg.obj;
				if (jsonGet != null && getActivity() != null) {
					try {
						List<Map<String, Object>> listId = JSONParsing
								.personalJSON(jsonGet);
						if (listId == null) {// 没有管理员配置.
							break;
						}
						String yue = (String) listId.get(0).get("yue");
						String yin = (String) listId.get(0).get("yin");
						String mao = (String) listId.get(0).get("mao");
						
						SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
						String id = sp.getString("id", "");
						
						// Only on a match is the long-click dialog for forbidding questions
						// attached to the list.
						if(id.equals(yue) || id.equals(yin) || id.equals(mao)) {
							listView.setOnItemLongClickListener(new QuestionOnItemLongClick());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}

			case Constant.CODE_HOMEWORK_QUESTION_HEAD:
				String json = (String) msg.obj;
				list = JSONParsing.questionHead(json);

				if (list != null && getActivity() != null) {
					if (list.size() > 7) {
						flagFooter = true;
					}else {
						flagFooter = false;
					}
					layoutProgress.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					queSelect(list);
					adapter = new QuestionAdapter(getActivity(), list);
					adapter.notifyDataSetChanged();
					listView.addFooterView(footer);
					listView.setAdapter(adapter);
					listView.removeFooterView(footer);// 设置适配器前先加脚布局,之后才能再添加脚布局
					listView.setOnScrollListener(new MyOnScrollListener());
					
					SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
					boolean tag = sp.getBoolean("shuo", true);
					
					if (tag) {
						Intent intent = new Intent("com.belvivia.weibo");
						getActivity().sendBroadcast(intent);
					}
				}
				break;
			case Constant.CODE_LISTVIEW_FOOTER:
				String jsonFooter = (String) msg.obj;
				if (TextUtils.isEmpty(jsonFooter)) {// 当数据加载完后,移除脚布局
					if(listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footer);
					// Returning here leaves flagFooter false, so no more page requests are sent
					// after an empty reply.
					return;// 数据为空就结束处理
				} else {
					tempList = JSONParsing.questionHead(jsonFooter);// 开始获取新数据
				}

				if (tempList != null) {
					list.addAll(tempList);// 获取新数据后,合并到当前数据
				}
				// Forbidden rows from the appended page are dropped before the records are wrapped
				// again.
				queSelect(list);
				adapter = new QuestionAdapter(getActivity(),
						list);
				adapter.notifyDataSetChanged();
				// The footer is only present while a page request is pending, so this also re-arms
				// paging exactly once per loaded page.
				if(listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footer);// 加载新数据后移除脚布局
					flagFooter = true;
				}
				break;
			case Constant.CODE_PB:
				String jsonPB = (String) msg.obj;
				if (jsonPB != null) {
					try {
						List<Map<String, Object>> listPB = JSONParsing
								.personalJSON(jsonPB);
						
						if (listPB != null) {
							// IsForbid of "1" in the first record confirms the question was
							// forbidden; any other value shows nothing.
							String result = listPB.get(0).get("IsForbid").toString();
							if(result.equals("1"))
								MyToast.centerToast(getActivity(), "屏蔽成功", Toast.LENGTH_SHORT);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case Constant.CODE_CATCH:
				// On a network failure the spinner is hidden and the list shown again; the toast
				// needs an attached activity.
				layoutProgress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				if(getActivity() != null) {
					MyToast.centerToast(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
				}
				break;

			default:
				break;
			}
		}
	};
		
	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * A new listener is made for every first-page load, so the page counters restart with each
		 * new list.
		 */
		private int start = 1;
		/**
		 * Evaluated with start already 1, so end begins at 9.
		 */
		private int end = start + 8;
		
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItem = firstVisibleItem + visibleItemCount;
			// Together with flagFooter this sends one request per bottom hit instead of one per
			// scroll event.
			if (lastItem == totalItemCount && flagFooter) {// 第一个可见条目+可见条目数=总条目数,说明已滑到最后一条
				flagFooter = false;// 如果到了最后一条,就不再执行
				listView.addFooterView(footer);// 开始加载脚布局
				// 请求下一页数据
				start += 8;
				// Each request moves the window by 8: the first asks for 9 to 17, the next for 17
				// to 25.
				end += 8;
				// The request is sent off the UI thread; its reply returns through handler as
				// CODE_LISTVIEW_FOOTER.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(totalSelect.equals("全部问题")) {
							String data = "startNum=" + start + "&endNum=" + end;
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRh" +
									"LmFz bXgvUXVzZXN0aW9uUGFnZQ"), data, handler, Constant.CODE_LISTVIEW_FOOTER);
						}else {
							String data = "startNum=" + start + "&endNum=" + end + "&Q_Que_SubjectName="+subject
									+ "&Q_Que_GradeName=" +grade;
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRh" +
									"LmFz bXgvUXVzZXN0aW9uUGFnZUxpa2VTZWxlY3Q"), data, handler, Constant.CODE_LISTVIEW_FOOTER);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Returns the same list object this fragment fills, not a copy.
	 */
	public static List<Map<String, Object>> listData() {
		return list;
	}
	
	/**
	 * Removes in place every record whose Q_IsForbid is "1"; stepping i back after a removal keeps
	 * the shifted next record from being skipped.
	 */
	public void queSelect(List<Map<String, Object>> list){
		for(int i=0; i < list.size(); i++) {
			if(list.get(i).get("Q_IsForbid").toString().equals("1")) {
				list.remove(i);
				i--;
			}
		}
	}
		
	/**
	 * Shows a confirm dialog with the nickname and question of the pressed row and, on confirm,
	 * posts a forbid request answered as CODE_PB.
	 */
	private class QuestionOnItemLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
				long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder.setTitle("屏 蔽 问 题 !");
			builder.setMessage("昵称: "+list.get(position).get("昵称").toString()+"\n"+"问题: "+ list.get(position).get("问题").toString());
			builder.setNegativeButton("取 消", null);
			builder.setPositiveButton("确定屏蔽",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Position indexes list directly, since the long-click listener is only
					// attached after a first-page load has set list.
					String questionId = list.get(position).get("Q_Quest_Id").toString();
					String data = "Q_Quest_Id="+questionId+"&operate=屏蔽&operateObject=问题";
					
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRh" +
							"LmFz bXgvSXNGb3JiaWQ"), data, handler, Constant.CODE_PB);
				}
			});
			builder.show();
			
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}
}
