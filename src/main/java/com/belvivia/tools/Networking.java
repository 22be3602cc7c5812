/*
 * Each request runs on its own new thread and reports to the caller's Handler, which delivers on
 * that handler's looper. doPost and doGet return the HTTP body as text, picPost a decoded Bitmap
 * and getFile a downloaded APK while filling a ProgressDialog. Three ksoap2 calls send an upload,
 * question or post to one SOAP endpoint whose address Method.net decodes. Results travel as
 * Message.obj; most failures use Constant.CODE_CATCH with a network-error text.
 */
package com.belvivia.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.belvivia.baseactivity.Constant;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Networking {
	/**
	 * post传值请求有返回的方法
	 * @param path 发送请求的uri
	 * @param data 发送的数据
	 * @param handler 接收返回信息
	 * @param handlerCode 信息序号
	 * */
	public static void doPost(final String path,final String data,
			final Handler handler,final int handlerCode){
		new Thread(new Runnable(){
			public void run() {
				try{
					URL url = new URL(path);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setReadTimeout(6000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					OutputStream outputStream = connection.getOutputStream();
					// The body is encoded in the platform default charset. It must be written
					// before getResponseCode, which sends the request and waits for the reply.
					outputStream.write(data.getBytes());
					// Only status 200 counts as success; any other code, for example 404 or 500,
					// is reported as CODE_CATCH.
					if(connection.getResponseCode() == 200){
						InputStream inputStream = connection.getInputStream();
						byte [] bs = new byte [1024];
						int len;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while((len = inputStream.read(bs)) != -1){
							baos.write(bs,0,len);
						}
						// Response bytes are decoded with the platform default charset, so the
						// caller receives the body as one String in obj.
						String json = new String(baos.toByteArray());
						handler.sendMessage(handler.obtainMessage(handlerCode,json));
						inputStream.close();
					}else{
						handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH,"请检查网络"));
					}
					outputStream.flush();
					outputStream.close();
				}catch(Exception e){
					// Any exception, including a malformed URL or a read timeout, is reported with
					// the same message and logged under this tag.
					handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH,"请检查网络"));
					Log.d("Networking_doPost",Log.getStackTraceString(e));
				}
			}
		}).start();
	}
	/**doGet
	 * @param path 要传递的地址
	 * @param handler
	 */
	public static void doGet(final String path,final Handler handler){
		new Thread(new Runnable(){
			public void run() {
				try{
					URL url = new URL(path);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					// The read timeout is twice doPost's, at 12 seconds.
					connection.setReadTimeout(12000);
					connection.setRequestMethod("GET");
					if(connection.getResponseCode() == 200){
						InputStream inputStream = connection.getInputStream();
						byte [] bs = new byte [1024];
						int len;
						ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
						while((len = inputStream.read(bs)) != -1){
							arrayOutputStream.write(bs,0,len);
						}
						String json = new String(arrayOutputStream.toByteArray());
						// The success message always uses what = 1 rather than a caller-supplied
						// code, so the handler must treat 1 as the result of doGet.
						handler.sendMessage(handler.obtainMessage(1, json));
						inputStream.close();
						arrayOutputStream.close();
					}else{
						handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH,"请检查网络"));
					}
				}catch(Exception e){
					handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH,"请检查网络"));
				}
			}
		}).start();
	}
	/**
	 * 照片上传
	 * @param id 当前登陆账号名
	 * @param uploadPic 上传图片转换成的String文件
	 * @param handler 返回操作信息
	 * @param handlerCode 
	 * @throws IOException 
	 */
	public static void uploadPic(final String id,final String uploadPic,final Handler handler,final int handlerCode) throws IOException{
		new Thread(){
			public void run(){
				SoapObject soapObject = new SoapObject("http://tempuri.org/","FileUploadImage");
				soapObject.addProperty("UserID", id);
				soapObject.addProperty("bytestr", uploadPic);
				// dbType is sent as the string "-1", not a number.
				soapObject.addProperty("dbType", "-1");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				// Set for a .NET-style SOAP service, matching the tempuri.org namespace and SOAP
				// 1.0 envelope above.
				envelope.dotNet = true;
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				// The endpoint address is Base64 text decoded at run time by Method.net, the same
				// for all three SOAP methods.
				HttpTransportSE se = new HttpTransportSE(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFzbXg"));
				try {
					// Success is reported as soon as call returns without throwing; the response
					// in the envelope is never read.
					se.call("http://tempuri.org/FileUploadImage",envelope);
					handler.sendMessage(handler.obtainMessage(handlerCode, "上传成功"));
					System.out.println("上传成功");
				} catch (Exception e) {
					// Any failure goes out as CODE_CATCH, unlike uploadQuestion and uploadWeiBo,
					// which report failures under handlerCode.
					handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH, "上传失败,请检查网络"));
					System.out.println("上传失败,请检查网络");
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**上传问题
	 * @param id 当前账号名
	 * @param question 提问的问题
	 * @param subjectName 研究的科目
	 * @param Q_Que_GradeName 当前科目年级
	 * @param uploadPic 问题图形化处理
	 * @param coin 悬赏金币
	 * @param handler
	 * @param handlerCode
	 * @throws IOException
	 */
	public static void uploadQuestion(final String id,final String question,final String subjectName,final String Q_Que_GradeName,
			final String uploadPic,final int coin,final Handler handler,final int handlerCode) throws IOException{
		new Thread(){
			public void run(){
				SoapObject soapObject = new SoapObject("http://tempuri.org/","TwoStuQuesting");
				soapObject.addProperty("UserID", id);
				soapObject.addProperty("subjectName", subjectName);
				soapObject.addProperty("Q_Que_GradeName", Q_Que_GradeName);
				soapObject.addProperty("question", question);
				// The coin amount goes out as an int property, while every other parameter is a
				// String.
				soapObject.addProperty("QuesMoney",coin);
				soapObject.addProperty("bytestr", uploadPic);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				envelope.dotNet = true;
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				HttpTransportSE se = new HttpTransportSE(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFzbXg"));
				try {
					se.call("http://tempuri.org/TwoStuQuesting",envelope);
					handler.sendMessage(handler.obtainMessage(handlerCode, "提问成功"));
					System.out.println("提问成功");
				} catch (IOException e) {
					e.printStackTrace();
					// The failure uses the same handlerCode as success, so the caller must tell
					// them apart by the text in obj.
					handler.sendMessage(handler.obtainMessage(handlerCode, "提问失败"));
					System.out.println("提问失败");
					//XML解析异常时按提问成功处理
				}catch (XmlPullParserException e) {
					handler.sendMessage(handler.obtainMessage(handlerCode, "提问成功"));
					System.out.println("提问成功");
					e.printStackTrace();
					System.out.println("XmlPullParserException");
				}
			}
		}.start();
	}
	
	/**上传微博
	 * @param userId 当前账号名
	 * @param BBSContent 帖子内容
	 * @param bytestr 图片转换成的String
	 * @param handler
	 * @param handlerCode
	 * @throws IOException
	 */
	public static void uploadWeiBo(final String userId,final String BBSContent,
			final String bytestr,final Handler handler,final int handlerCode) throws IOException{
		new Thread(){
			public void run(){
				SoapObject soapObject = new SoapObject("http://tempuri.org/","StuPostBBS");
				soapObject.addProperty("userId", userId);
				soapObject.addProperty("BBSContent", BBSContent);
				soapObject.addProperty("bytestr", bytestr);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				envelope.dotNet = true;
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				HttpTransportSE se = new HttpTransportSE(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFzbXg"));
				try {
					se.call("http://tempuri.org/StuPostBBS",envelope);
					// Success is assumed when call returns, as in the other SOAP methods.
					handler.sendMessage(handler.obtainMessage(handlerCode, "发帖成功"));
					System.out.println("发帖成功");
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O failure shares handlerCode with success; only the text in obj
					// differs.
					handler.sendMessage(handler.obtainMessage(handlerCode, "发帖失败"));
					System.out.println("发帖失败");
					//XML解析异常时按发帖成功处理
				}catch (XmlPullParserException e) {
					handler.sendMessage(handler.obtainMessage(handlerCode, "发帖成功"));
					System.out.println("发帖成功");
					e.printStackTrace();
					System.out.println("XmlPullParserException");
				}
			}
		}.start();
	}
	/**pic网络下载
	 * @param path 下载路径
	 * @param handler
	 * @param handlerCode 状态码
	 */
	public static void picPost(final String path,final Handler handler,final int handlerCode){
		new Thread(new Runnable(){
			public void run(){
				try {
					URL url = new URL(path);
					InputStream inputStream = url.openStream();
					// decodeStream returns null when the data is not a decodable image, and that
					// null is then sent with handlerCode rather than as a failure.
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					handler.sendMessage(handler.obtainMessage(handlerCode, bitmap));
					inputStream.close();
				}catch(Exception e){
					handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH, "图片获取失败"));
					Log.d("catch_Networking_picPost",Log.getStackTraceString(e));
				}
			}
		}).start();
	}
	public static void getFile(final String path,final ProgressDialog pd,final Handler handler,final int handlerCode){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Without mounted external storage, no download is attempted and only the path
				// error is sent.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					
					try {
						URL url = new URL(path);
						HttpURLConnection connection = (HttpURLConnection)url.openConnection();
						connection.setReadTimeout(5000);
						// getContentLength returns -1 when the server sends no length, leaving the
						// dialog without a usable maximum.
						pd.setMax(connection.getContentLength());
						InputStream inputStream = connection.getInputStream();
						// 安装包存在本应用的私有目录, 别的应用不能替换; 安装器可以读
						File file = pd.getContext().getFileStreamPath("WenZuoYe.apk");
						FileOutputStream fileOutputStream = pd.getContext().openFileOutput("WenZuoYe.apk", Context.MODE_WORLD_READABLE);
						BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
						byte [] buffer = new byte [1024];
						int len,total = 0;
						while((len = bufferedInputStream.read(buffer)) != -1){
							fileOutputStream.write(buffer,0,len);
							total += len;
							// Progress counts bytes written, the same unit as the maximum set from
							// the content length.
							pd.setProgress(total);
						}
						fileOutputStream.close();
						bufferedInputStream.close();
						inputStream.close();
						// The File is sent only after every stream is closed, so the receiver gets
						// a complete file.
						handler.sendMessage(handler.obtainMessage(handlerCode, file));
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the dialog is closed and the partial file deleted, so no
						// truncated APK remains for a later install.
						pd.dismiss();
						pd.getContext().deleteFile("WenZuoYe.apk");
						handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH,"请检查网络"));
					}
					}else{
						handler.sendMessage(handler.obtainMessage(Constant.CODE_CATCH, "路径获取失败"));
					}
			}
		}).start();
	}
}
