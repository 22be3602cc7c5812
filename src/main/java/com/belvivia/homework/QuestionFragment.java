/*
 * Lets a signed-in user ask a homework question: pick a grade and subject in a popup, attach a
 * cropped photo, type text, or both, then submit. A photo from the camera (written to temp.jpg) or
 * from the gallery goes to a crop activity. The returned bitmap is saved as image.jpg in external
 * storage, and `path` records that file. Submit picks one of three upload routes from whether
 * `path` and the text are empty. The replies reach `handler`, which on success switches to the
 * homework list, reloads it, clears the form, and at most once a day asks for a coin reward whose
 * reply reaches `handlerCoin`. The coin amount offered with a question arrives by broadcast from
 * DialogActivity, through a receiver registered in onCreateView and unregistered in onDestroyView.
 */
package com.belvivia.homework;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
* 提问界面的Fragment
* 选择年级和科目、添加图片或文字后提交问题，每天第一次提问成功可加好学币
* */
public class QuestionFragment extends Fragment implements View.OnClickListener {

    private ImageView imageView;//把控件声明一下
    private TextView tvTitle, tvCoin;
    private LinearLayout layout;
    public Button btSubmit;

    private Button btGrade1, btGrade2, btGrade3, btGrade4, btGrade5, btGrade6;
    private Button btMath, btChinese, btEnglish;
    public LinearLayout linearCoin;//好学币
    private EditText edContent;//输入框
    /**
     * `subject` must be non-empty before submitting; `grade` falls back to "一年级" when a subject is
     * tapped before any grade.
     */
    private String grade, subject;

    /**
     * Bitmap returned in the crop result's "data" extra; it is only used to produce the bytes of
     * image.jpg.
     */
    private Bitmap photo;//照片位图
    private Uri uri;//uri
    /**
     * Non-empty only after image.jpg has been written successfully; submit treats null or empty as
     * "no picture", and clean() sets it back to null.
     */
    private String path;//文件路径
    /**
     * Holds the last parsed reply to a text-only submission.
     */
    private List<Map<String, Object>> list;//list

    private PopupWindow popupWindow;//定义PopupWindow
    /**
     * coinNumber is the coin amount sent as QuesMoney with each question; it is set by the
     * broadcast receiver and reset to 0 by clean(). coinTotal is taken from the broadcast's
     * "netCoin" extra.
     */
    private int coinNumber, coinTotal;
    private MyBroadcastReceiver receiver;

    //请求码
    private int NONE = 0;//0 啥也没干
    private int PHOTOHRAPH = 1;//1 拍照
    private int PHOTOZOOM = 2;//2 缩放
    private int PHOTORESOULT = 3;//3 结果
    /**
     * Result of Method.stop, which also receives its previous value; a submission is sent only
     * when it comes back true.
     */
    private boolean flag;

    //设置图片类型
    private String IMAGE_UNSPECIFIED = "image/*";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The question layout and the popup layout are inflated separately, so the grade and
        // subject buttons are looked up in `myview`, not in `v`.
        View v = inflater.inflate(R.layout.question_fragment, container, false);//布局
        imageView = (ImageView) v.findViewById(R.id.imageView_questionFragment);
        tvTitle = (TextView) v.findViewById(R.id.textView_questionFragment_grade);
        layout = (LinearLayout) v.findViewById(R.id.linearlayout_question_grade);
        btSubmit = (Button) v.findViewById(R.id.button_questionFragment_TJ);//提交按钮
        tvCoin = (TextView) v.findViewById(R.id.textView_question_fragment_coinNumber);
        linearCoin = (LinearLayout) v.findViewById(R.id.linearLayout_questionFragment_coin);
        edContent = (EditText) v.findViewById(R.id.editText_questionFragment);
//下面是popupWindow的初始化，稍微装饰下
        View myview = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_template_question, null);
        btGrade1 = (Button) myview.findViewById(R.id.button_popupwindow_template_grade1);
        btGrade2 = (Button) myview.findViewById(R.id.button_popupwindow_template_grade2);
        btGrade3 = (Button) myview.findViewById(R.id.button_popupwindow_template_grade3);
        btGrade4 = (Button) myview.findViewById(R.id.button_popupwindow_template_grade4);
        btGrade5 = (Button) myview.findViewById(R.id.button_popupwindow_template_grade5);
        btGrade6 = (Button) myview.findViewById(R.id.button_popupwindow_template_grade6);
        btMath = (Button) myview.findViewById(R.id.button_popupwindow_template_subject_math);
        btChinese = (Button) myview.findViewById(R.id.button_popupwindow_template_subject_chinese);
        btEnglish = (Button) myview.findViewById(R.id.button_popupwindow_template_subject_english);
        // The popup spans the screen width and wraps its height; it is built once per view
        // creation and reused each time the grade row is tapped.
        popupWindow = new PopupWindow(myview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 设置可获取焦点
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupwindow_animation);//设置动画
        //注册broadcastReceiver
        receiver=new MyBroadcastReceiver();
        // Listens for the same action that DialogActivity uses to report the chosen coin amount;
        // the matching unregister is in onDestroyView, so each created view owns exactly one
        // registration.
        getActivity().registerReceiver(receiver, new IntentFilter("com.belvivia.homework.DialogActivity"));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has filled every view field that
        // setOnClick uses.
        setOnClick();//设点击事件
    }
//给控件设点击事件

    private void setOnClick() {
        imageView.setOnClickListener(this);
        layout.setOnClickListener(this);
        btGrade1.setOnClickListener(this);
        btGrade2.setOnClickListener(this);
        btGrade3.setOnClickListener(this);
        btGrade4.setOnClickListener(this);
        btGrade5.setOnClickListener(this);
        btGrade6.setOnClickListener(this);
        btMath.setOnClickListener(this);
        btChinese.setOnClickListener(this);
        btEnglish.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        linearCoin.setOnClickListener(this);
    }

    //复写获取返回状态的值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow: the camera result (1) goes to the crop step, the gallery result (2) goes to the
        // crop step, and the crop result (3) is saved and displayed.
        if (requestCode == NONE)
            return;
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // 拍照文件保存在外部存储根目录下
            if (getActivity().RESULT_OK == resultCode) {
                // The camera was given temp.jpg as EXTRA_OUTPUT, so the photo is read from that
                // file rather than from `data`. That is why this branch runs before the null check
                // on `data`.
                File picture = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                startPhotoZoom(Uri.fromFile(picture));
                return;
            }
        }
        // A camera result that is not RESULT_OK also reaches this point and stops here when `data`
        // is null.
        if (data == null)
            return;
        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // The gallery returns the picked image as the intent's data Uri, which is handed
            // straight to the crop step.
            uri = data.getData();
            startPhotoZoom(uri);
        }
        // 处理结果
        else if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The crop intent asked for return-data, so the cropped bitmap comes back in the
                // extras under "data".
                photo = extras.getParcelable("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (photo != null) {
                    // PNG is lossless, so the quality value of 100 has no effect; the bytes are
                    // PNG even though the file is named image.jpg.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                    FileOutputStream fos = new FileOutputStream(dir);
                    fos.write(stream.toByteArray());
                    fos.flush();
                    fos.close();
                    // `path` changes only when the write finishes; if writing throws, it keeps its
                    // previous value.
                    path = dir.getPath();
                } catch (Exception e) {
                    Log.d("文件路径错误", Log.getStackTraceString(e));
                }
                // 把图片显示在ImageView上
                Bitmap bitmap=BitmapFactory.decodeFile(path);
                imageView.setImageBitmap(bitmap);
            }
        }
        else {
            // Request codes other than 0 to 3 are left to the base Fragment handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //  缩放图片
    public void startPhotoZoom(Uri uri) {
        // Used by both the camera and gallery routes. It asks a crop activity for a 500 by 500
        // result returned inline, which comes back under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");//设置剪切
        intent.putExtra("aspectX", true);
        intent.putExtra("aspectY", true);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    @Override
    public void onClick(View v) {
        // Grade buttons only record the choice and its highlight. Subject buttons also fill the
        // title and close the popup, so choosing a subject completes the selection.
        switch (v.getId()) {
            case R.id.button_popupwindow_template_grade1: {
                // The grade value sent to the server is the button's visible text.
                grade = (String) btGrade1.getText();
                // The tapped button is passed first, because buttonGradeColor highlights its first
                // argument and whitens the rest.
                buttonGradeColor(btGrade1, btGrade2, btGrade3, btGrade4, btGrade5, btGrade6);
            }
            break;
            case R.id.button_popupwindow_template_grade2: {
                grade = (String) btGrade2.getText();
                buttonGradeColor(btGrade2, btGrade1, btGrade3, btGrade4, btGrade5, btGrade6);
            }
            break;
            case R.id.button_popupwindow_template_grade3: {
                grade = (String) btGrade3.getText();
                buttonGradeColor(btGrade3, btGrade1, btGrade2, btGrade4, btGrade5, btGrade6);
            }
            break;
            case R.id.button_popupwindow_template_grade4: {
                grade = (String) btGrade4.getText();
                buttonGradeColor(btGrade4, btGrade1, btGrade2, btGrade3, btGrade5, btGrade6);
            }
            break;
            case R.id.button_popupwindow_template_grade5: {
                grade = (String) btGrade5.getText();
                buttonGradeColor(btGrade5, btGrade1, btGrade2, btGrade3, btGrade4, btGrade6);
            }
            break;
            case R.id.button_popupwindow_template_grade6: {
                grade = (String) btGrade6.getText();
                buttonGradeColor(btGrade6, btGrade1, btGrade2, btGrade3, btGrade4, btGrade5);
            }
            break;
            case R.id.button_popupwindow_template_subject_math: {
                buttonSubjectColor(btMath, btChinese, btEnglish);
                subject = btMath.getText().toString();
                // Example: with no grade tapped, choosing a subject makes the title "一年级" plus a
                // space plus the subject's button text, and that grade is also what gets
                // submitted.
                if (TextUtils.isEmpty(grade))
                    grade = "一年级";
                tvTitle.setText(grade + " " + subject);
                popupWindow.dismiss();
            }
            break;
            case R.id.button_popupwindow_template_subject_chinese: {
                buttonSubjectColor(btChinese, btMath, btEnglish);
                subject = btChinese.getText().toString();
                if (TextUtils.isEmpty(grade))
                    grade = "一年级";
                tvTitle.setText(grade + " " + subject);
                popupWindow.dismiss();
            }
            break;
            case R.id.button_popupwindow_template_subject_english: {
                buttonSubjectColor(btEnglish, btMath, btChinese);
                subject = btEnglish.getText().toString();
                if (TextUtils.isEmpty(grade))
                    grade = "一年级";
                tvTitle.setText(grade + " " + subject);
                popupWindow.dismiss();
            }
            break;
            case R.id.linearlayout_question_grade: {
                // Shows the popup anchored to the top of the window, offset 210 pixels down, over
                // the grade row.
                popupWindow.showAtLocation(layout, Gravity.TOP, 0, 210);
            }
            break;
            //选择图片显示在imageView上
            case R.id.imageView_questionFragment: {
                // A two-item chooser: item 0 opens the camera and item 1 opens the gallery. Each
                // result returns through onActivityResult with its own request code.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("图片选择");
                String[] items = new String[]{"相机拍照", "照片选择"};
                alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                            // 调用照相机
                            {
                                Intent intentCamera = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes the photo to external storage as temp.jpg;
                                // onActivityResult reads the same file back.
                                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(
                                                Environment.getExternalStorageDirectory(),
                                                "temp.jpg")));
                                startActivityForResult(intentCamera, PHOTOHRAPH);
                                dialog.dismiss();
                            }
                            break;
                            case 1:
                            // 调用相册
                            {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        IMAGE_UNSPECIFIED);
                                // The gallery result uses PHOTOZOOM, so onActivityResult forwards
                                // the picked Uri to the crop step.
                                startActivityForResult(intent, PHOTOZOOM);
                                dialog.dismiss();
                            }
                            break;
                        }
                    }
                });
                alertDialog.show();
            }
            break;
            // 打开好学币选择界面
            case R.id.linearLayout_questionFragment_coin:
                // DialogActivity is where the coin amount is chosen; the value comes back through
                // the broadcast receiver, not as an activity result.
                Intent intent = new Intent(getActivity(), DialogActivity.class);
                startActivity(intent);
                break;
            // Checks run in order: a stored login id from "config", then a chosen subject, then at
            // least a picture or some text. The first failing check shows a toast and stops.
            case R.id.button_questionFragment_TJ://提交问题
                SharedPreferences sp = getActivity().getSharedPreferences("config", getActivity().MODE_PRIVATE);
                String id = sp.getString("id", "");
                String content = edContent.getText().toString().trim();//获取输入框的值
                if (TextUtils.isEmpty(id)) {
                    MyToast.centerToast(getActivity(), "请登录后再提问", Toast.LENGTH_SHORT);
                    // Besides the toast, the login screen is opened through HomePage.
                    HomePage.showLogin();//跳转登录
                    break;
                }
                if (TextUtils.isEmpty(subject)) {//需要选择年级科目；
                    MyToast.centerToast(getActivity(), "请选择年级和科目", Toast.LENGTH_SHORT);
                    break;
                }
                if (TextUtils.isEmpty(path) && TextUtils.isEmpty(content)) {//既没图片也没文字提交啥呀
                    MyToast.centerToast(getActivity(), "请先描述问题", Toast.LENGTH_SHORT);
                    break;
                }
                //没有图片
                if (TextUtils.isEmpty(path)) {
                    // Text-only route: gated by Method.stop with the trimmed text, then posted as
                    // a form body whose reply is tagged CODE_HOMEWORK_QUESTION_CONTENT.
                    flag = Method.stop(getActivity(), Constant.STOP, flag, content);
                    if (flag) {//没有图片提交数据
                        // The button stays disabled until `handler` re-enables it, which blocks
                        // repeat submissions while a request is in flight.
                        btSubmit.setEnabled(false);
                        // Example body:
                        // "UserID=42&Q_Que_GradeName=一年级&subjectName=…&question=<encoded
                        // text>&bytestr=&QuesMoney=0". Only the question text is form-encoded, and
                        // bytestr is empty because there is no picture.
                        String datas = "UserID=" + id + "&Q_Que_GradeName=" + grade + "&subjectName=" + subject + "&question="
                                + Method.formEncode(content) + "&bytestr=&QuesMoney=" + coinNumber;
                        Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVHdvU3R1UXVlc3Rpbmc"), datas, handler, Constant.CODE_HOMEWORK_QUESTION_CONTENT);
                    }
                    break;
                }
                //没有内容
                if (TextUtils.isEmpty(content)) {
                    // Picture-only route: no Method.stop gate; the image at `path` is turned into
                    // a string by Method.uploadString and sent with empty text.
                    try {
                        btSubmit.setEnabled(false);
                        String head = Method.uploadString(path);
                        Networking.uploadQuestion(id, "", subject, grade, head, coinNumber, handler, Constant.CODE_HOMEWORK_QUESTION);
                    } catch (Exception e) {
                        // If encoding or upload fails here, no reply will come back to re-enable
                        // the button, so it is re-enabled here.
                        btSubmit.setEnabled(true);
                        MyToast.centerToast(getActivity(), "图片出现问题", Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                    break;
                }
                //把图片转成String型，提交数据
                String value = null;
                try {
                    // Picture-plus-text route: the image is encoded before the Method.stop gate,
                    // so an unreadable file stops submission early with a toast.
                    value = Method.uploadString(path);
                } catch (IOException e) {
                    MyToast.centerToast(getActivity(), "图片出现问题", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                    break;
                }
                flag = Method.stop(getActivity(), Constant.STOP, flag, content);
                if (flag) {//提交图片数据
                    try {
                        btSubmit.setEnabled(false);
                        // The untrimmed field text is sent here, while the emptiness checks above
                        // used the trimmed `content`.
                        String detailsThing = edContent.getText().toString();
                        Networking.uploadQuestion(id, detailsThing, subject, grade, value, coinNumber, handler, Constant.CODE_HOMEWORK_QUESTION);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the reply to the daily reward request (message code 100), whose body is JSON.
     */
    Handler handlerCoin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String result = (String) msg.obj;
                    if (result.equals("") || result == null) {
                        break;
                    }
                    try {
                        List<Map<String, Object>> list = JSONParsing.personalJSON(result);
                        // The reward counts only if the first parsed entry has
                        // UpdateLeaMoneyYesOrNo equal to "Yes". Then today's date (Method.date) is
                        // recorded through Preferences.dateQuestion, and the submit success path
                        // checks the "dateQuestion" key with Method.isToday.
                        if (list != null && list.size() > 0
                                && list.get(0).get("UpdateLeaMoneyYesOrNo").toString().equals("Yes")) {
                            MyToast.centerToast(getActivity(), "好学币+2", Toast.LENGTH_SHORT);
                            Preferences.dateQuestion(getActivity(), Method.date());
                            //数据更改完成后，发送广播通知更新好学币
                            Intent intent=new Intent("com.belvivia.homework.DialogActivity");
                            getActivity().sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives replies to both kinds of question upload. CODE_HOMEWORK_QUESTION carries a
     * plain-text message, and CODE_HOMEWORK_QUESTION_CONTENT carries JSON.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The homework fragment is looked up on every message, and its handler receives the
            // list reload requested after a successful question.
            HomeworkFragment fragment=(HomeworkFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_homework);
            Handler homeworkHandler=fragment.handler;
            switch (msg.what) {
                case Constant.CODE_HOMEWORK_QUESTION:
                    // Re-enables the submit button for every reply of this kind, success or not.
                    QuestionFragment.this.btSubmit.setEnabled(true);
                    String httpResult=(String) msg.obj;
                    MyToast.centerToast(getActivity(), httpResult, Toast.LENGTH_SHORT);
                    // Success is the exact server text "提问成功". The text is shown as a toast first
                    // in every case.
                    if (httpResult.equals("提问成功")) {
                        ((Homework) getActivity()).showHomeworkFragment();
                        // Reloads the homework list by requesting items 0 to 9, with the reply
                        // tagged CODE_HOMEWORK_QUESTION_HEAD and sent to the homework handler.
                        String data = "startNum=0&endNum=9";
                        Networking.doPost(
                                Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUXVzZXN0aW9uUGFnZQ"), data, homeworkHandler, Constant.CODE_HOMEWORK_QUESTION_HEAD);
                        //提问完成清屏
                        clean();
                        // At most one reward request per day: skipped when Method.isToday finds
                        // the "dateQuestion" date is today. The id is read from preferences again,
                        // and wealth=2 matches the "好学币+2" toast in handlerCoin.
                        if (!(Method.isToday(getActivity(), "dateQuestion"))) {//今天还没加过好学币
                            SharedPreferences sp = getActivity().getSharedPreferences("config", getActivity().MODE_PRIVATE);
                            String netId = sp.getString("id", "");
                            if (netId.equals("") || netId == null) {
                                break;
                            }
                            String netData = "UserID=" + netId + "&wealth=2";
                            final String urlCoin = "aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk";
                            //上传并获取好学币
                            Networking.doPost(Method.net(urlCoin), netData, handlerCoin,
                                    100);
                        }
                    }
                    break;
                case Constant.CODE_HOMEWORK_QUESTION_CONTENT:
                    QuestionFragment.this.btSubmit.setEnabled(true);
                    String httpResult2=(String) msg.obj;
                    try {
                        // The question succeeded when the first parsed entry's questionYesOrNo is
                        // "1". A null list gives a null result, which shows "提问失败".
                        list = JSONParsing.personalJSON(httpResult2);
                        String result = list == null ? null : (String) list.get(0).get("questionYesOrNo");
                        if("1".equals(result)){
                            MyToast.centerToast(getActivity(), "提问成功", Toast.LENGTH_SHORT);
                            ((Homework) getActivity()).showHomeworkFragment();
                            String datas = "startNum=0&endNum=9";
                            Networking.doPost(
                                    Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUXVzZXN0aW9uUGFnZQ"), datas, homeworkHandler, Constant.CODE_HOMEWORK_QUESTION_HEAD);
                            //提问完成清屏
                            clean();
                            // Same daily reward step as the picture route, so both upload routes
                            // share one reward per day.
                            if (!(Method.isToday(getActivity(), "dateQuestion"))) {//今天还没加过好学币
                                SharedPreferences sp = getActivity().getSharedPreferences("config", getActivity().MODE_PRIVATE);
                                String netId = sp.getString("id", "");
                                if (netId.equals("") || netId == null) {
                                    break;
                                }
                                String netData = "UserID=" + netId + "&wealth=2";
                                final String urlCoin = "aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk";
                                //上传并获取好学币
                                Networking.doPost(Method.net(urlCoin), netData, handlerCoin,
                                        100);
                            }
                        } else {
                            MyToast.centerToast(getActivity(), "提问失败", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON also leaves the button enabled, with no toast.
                        QuestionFragment.this.btSubmit.setEnabled(true);
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Any other message code only re-enables the button.
                    QuestionFragment.this.btSubmit.setEnabled(true);
                    break;
            }

        }
    };

    /**
     * The first argument is the selected grade and gets the blue-edged drawable; the other five
     * are reset to plain white. Callers always pass the tapped button first.
     */
    public void buttonGradeColor(Button one, Button two, Button thr, Button four,
                                 Button five, Button six) {
        one.setBackgroundResource(R.drawable.shape_blue_edge);
        two.setBackgroundColor(Color.WHITE);
        thr.setBackgroundColor(Color.WHITE);
        four.setBackgroundColor(Color.WHITE);
        five.setBackgroundColor(Color.WHITE);
        six.setBackgroundColor(Color.WHITE);
    }

    /**
     * The selected subject gets the white-edged drawable; the other two get the opaque ARGB colour
     * 0xffbbffff.
     */
    public void buttonSubjectColor(Button one, Button two, Button thr) {
        one.setBackgroundResource(R.drawable.shape_white_edge);
        two.setBackgroundColor(0xffbbffff);
        thr.setBackgroundColor(0xffbbffff);
    }

    /**
     * Resets text, picture path, coin amount and preview after a successful question. Grade,
     * subject and the popup highlights are kept, so the next question reuses them.
     */
    public void clean() {
        edContent.setText(null);
        // With `path` null, the next submit takes the no-picture route unless a new image is
        // chosen.
        path = null;
        coinNumber=0;
        tvCoin.setText("" + coinNumber);
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.xiangji);
        imageView.setImageBitmap(bitmap);
    }

    //接收广播;
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //通知数据改变
            coinNumber = intent.getIntExtra("coin", 0);
            coinTotal= intent.getIntExtra("netCoin", 0);
            tvCoin.setText(""+coinNumber);
        }
    }
    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it the activity would keep a
        // receiver that points at this fragment's destroyed views.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
