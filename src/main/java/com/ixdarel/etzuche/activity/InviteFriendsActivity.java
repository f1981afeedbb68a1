/*
 * Builds the invite-friends screen, where tapping a text view sends the same promotional title,
 * text, image and links through a ShareSDK platform. loadContentView inflates the layout and
 * initialises ShareSDK with its timeouts before any share can run. onWidgetClick then maps the
 * tapped view's id to one share method. That method fills a platform-specific ShareParams and
 * calls share on the Platform that ShareSDK returns for that platform's NAME.
 */
package com.ixdarel.etzuche.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixdarel.etzuche.uiutil.BindView;

public class InviteFriendsActivity extends ETBaseActivity {
	
	//短信邀请
	@BindView(id=R.id.tv_sms_invite,click=true)
	private TextView tv_sms_invite;
	
	//邀请微信好友
	@BindView(id=R.id.tv_invite_weixin_friends,click=true)
	private TextView tv_invite_weixin_friends;
	
	//邀请QQ好友
	@BindView(id=R.id.tv_invite_QQ_friends,click=true)
	private TextView tv_invite_QQ_friends;
	
	//微信分享朋友圈
	@BindView(id=R.id.tv_share_weixin_friends,click=true)
	private TextView tv_share_weixin_friends;
	
	//新浪微博
	@BindView(id=R.id.tv_share_blog,click=true)
	private TextView tv_share_blog;
	
	@Override
	public void loadContentView() {
		// The layout must be inflated here so the BindView fields and their click handling have
		// views to attach to.
		setContentView(R.layout.activity_invite_friends);
		/**注册Sharesdk**/
		ShareSDK.initSDK(this);
		//设置超时时长
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
	}

	@Override
	public void loadDatas() {
	}

	@Override
	public void initWidget() {
		this.setActionBarTitle("邀请好友");
	}

	@Override
	public void handleMsg(Message msg) {
	}
	
	/**短信分享**/
	@SuppressWarnings("static-access")
	private void smsShare(){
		//shortMessage
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		sp.setTitle("随易租车-湖南本土共享租车服务平台");
		sp.setTitleUrl("http://rental.example");
		sp.setText("第一家湖南本土共享租车服务平台;服务社区，邻居与您的租车与共享;便于出行，随时随地,车就在您身边。官网地址:www.rental.example");
		sp.setImageUrl("http://www.share.example/image/yuanjiaoicon60.jpg");
		sp.setSite("随易租车官网");
		sp.setSiteUrl("www.rental.example");
		Platform sms = ShareSDK.getPlatform(InviteFriendsActivity.this, ShortMessage.NAME);
		sms.share(sp);
	}
	
	/**
	 * 新浪微博分享
	 */
	@SuppressWarnings("static-access")
	private void shareBlog(){
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setShareType(1);
		// The second setShareType call replaces the first, so the share goes out as a web page.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("随易租车-湖南本土共享租车服务平台");
		sp.setTitleUrl("http://rental.example");
		sp.setText("第一家湖南本土共享租车服务平台;服务社区，邻居与您的租车与共享;便于出行，随时随地,车就在您身边。官网地址:www.rental.example");
		sp.setImageUrl("http://www.share.example/image/yuanjiaoicon60.jpg");
		// Unlike the WeChat methods, the Weibo share sets no site or site URL, only the page URL.
		sp.setUrl("www.rental.example");
		Platform plat = ShareSDK.getPlatform(InviteFriendsActivity.this, SinaWeibo.NAME);
		plat.share(sp);
	}
	
	/**
	 * 微信好友分享
	 */
	@SuppressWarnings("static-access")
	private void shareWeiXinFriends(){
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(1);
		// The later call again leaves SHARE_WEBPAGE as the share type.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("随易租车-湖南本土共享租车服务平台");
		sp.setTitleUrl("http://rental.example");
		sp.setText("第一家湖南本土共享租车服务平台;服务社区，邻居与您的租车与共享;便于出行，随时随地,车就在您身边。官网地址:www.rental.example");
		sp.setImageUrl("http://www.share.example/image/yuanjiaoicon60.jpg");
		sp.setSite("随易租车官网");
		sp.setSiteUrl("www.rental.example");
		sp.setUrl("www.rental.example");
		Platform plat =  ShareSDK.getPlatform(InviteFriendsActivity.this, Wechat.NAME);
		plat.share(sp);
	}
	
	/**
	 * 微信朋友圈分享
	 */
	@SuppressWarnings("static-access")
	private void shareWeiXinFriendsCircle(){
		// The Moments share fills the same fields as the WeChat friends share; only the
		// ShareParams class and the platform NAME differ.
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(1);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("随易租车-湖南本土共享租车服务平台");
		sp.setTitleUrl("http://rental.example");
		sp.setText("第一家湖南本土共享租车服务平台;服务社区，邻居与您的租车与共享;便于出行，随时随地,车就在您身边。官网地址:www.rental.example");
		sp.setImageUrl("http://www.share.example/image/yuanjiaoicon60.jpg");
		sp.setSite("随易租车官网");
		sp.setSiteUrl("www.rental.example");
		sp.setUrl("www.rental.example");
		Platform plat =  ShareSDK.getPlatform(InviteFriendsActivity.this, WechatMoments.NAME);
		plat.share(sp);
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		// A view id with no case here, such as tv_invite_QQ_friends, gets only the base class
		// handling.
		switch(view.getId()){
		case R.id.tv_sms_invite://短信邀请
			smsShare();
			break;
		case R.id.tv_invite_weixin_friends://邀请微信好友
			shareWeiXinFriends();
			break;
		case R.id.tv_share_weixin_friends://微信朋友圈分享
			shareWeiXinFriendsCircle();
			break;
		case R.id.tv_share_blog://新浪微博
			shareBlog();
			break;
		}
	}
}
