/*
 * Receives callbacks from the push SDK's background service and turns them into app actions. A new
 * client id is forwarded to MyApplication. A pass-through payload is parsed from JSON into a
 * PushMsg. If the user is logged in, it opens an article screen for type Notice or a video screen
 * for type Course; otherwise it opens the login screen. Command results are routed by action code
 * to tag or feedback handlers, and the other callbacks only log.
 */
package gtpush;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.activity.ArticleDetialActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.activity.PlayH5Activity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.PushMsg;
import com.sytanix.chongqing.bean.User;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class PushIntentService extends GTIntentService {

	private static int cnt;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d("GTIntentService", "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.d("GTIntentService", "onReceiveClientId -> " + clientid);
		// Message.obtain(null, 1, clientid) builds a message with what = 1, obj = the id, and no
		// target Handler attached.
		MyApplication.sendMessage(Message.obtain(null, 1, clientid));
	}
	
	public void goToLogin(Context context){
		Intent intent =new Intent(context,LoginActivity.class);
		// Android requires NEW_TASK when an activity is started from a non-activity context such
		// as this service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

		Log.e("mag", new String(msg.getPayload()));

		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// The payload bytes are decoded with the platform default charset and mapped to PushMsg,
		// whose type and id drive the branch below.
		PushMsg pushMsg=JsonUitl.stringToObject(new String(msg.getPayload()), PushMsg.class) ;
		
		// Login state is read from the User singleton when the message arrives; a logged-out user
		// goes to the login screen and the message content is not used.
		if (User.getInstance().isLogin()) {
			
			if(pushMsg.getType().equals("Notice")){     //通知动态
				Intent intent = new Intent(context, ArticleDetialActivity.class);
				intent.putExtra("URL", "https://portal.example/api/mobile/GetNoticeInfoContent?id=" + pushMsg.getId());
				
				intent.putExtra("Title", pushMsg.getTitle());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else if(pushMsg.getType().equals("Course")){    //视频
				
				CourseInfo cInfo =new CourseInfo();
				// Only the id and type Mp4 are filled in, so toplayVideo takes its video branch;
				// for example, id 42 becomes CourseId "42".
				cInfo.setCourseId(pushMsg.getId()+"");
				cInfo.setCourseType("Mp4");
					toplayVideo(cInfo,context);
			}
			
		}else{
			goToLogin(context);
		}




		Log.d("GTIntentService", "----------------------------------------------------------------------------------------------");
	}

	//播放视频
	private void toplayVideo(CourseInfo info,Context context) {
		String curriType = info.getCourseType();
		Intent intent = null;
		// 视频
		if (("Mp4").equals(curriType) || ("JYAicc").equals(curriType)) {
			 intent = new Intent(context, PlayVideoActivity.class);
			intent.putExtra("CourseId", info.getCourseId());
		}
		// h5
		if (("h5").equals(curriType)) {
			intent = new Intent(context, PlayH5Activity.class);
			// An online URL containing "http" is passed as is; otherwise the site's base address
			// is prefixed to the relative path.
			if (info.getOnlineUrl().contains("http")) {
				intent.putExtra("url", info.getOnlineUrl());
			} else {
				intent.putExtra("url", "https://portal.example" + info.getOnlineUrl());
			}
			intent.putExtra("CourseId", info.getCourseId());
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d("GTIntentService", "onReceiveOnlineState ->" + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.e("GTIntentService", "onReceiveCommandResult -> " + cmdMessage);

		int action = cmdMessage.getAction();

		// 10009: 设置标签结果, 10006: 第三方回执
		if (action == 10009) {
			setTagResult((SetTagCmdMessage) cmdMessage);
		} else if (action == 10006) {
			feedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	private void setTagResult(SetTagCmdMessage cmdMessage) {
		String sn = cmdMessage.getSn();
		String code = cmdMessage.getCode();
	}

	private void feedbackResult(FeedbackCmdMessage cmdMessage) {
		String appid = cmdMessage.getAppid();
		String taskid = cmdMessage.getTaskId();
		String actionid = cmdMessage.getActionId();
		String result = cmdMessage.getResult();
		long timestamp = cmdMessage.getTimeStamp();
		String cid = cmdMessage.getClientId();

		Log.e("GTIntentService", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid
				+ "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);

		
	}

}
