/*
 * Server endpoint strings. IMAGE and USER_ICON are full URLs built from BASE_URL. Every other
 * constant is a bare path such as "Login/login", with no leading slash, which resolves correctly
 * only when appended to BASE_URL's trailing slash. Some Chinese labels repeat but point to
 * different paths: the two "bind third-party login" labels name Login/binDing and Login/editThird,
 * and the two "get verification code" labels name Login/code and Index/cphoneCode. Choose a
 * constant by its path, not its label.
 */
package com.drabedex.babypath.utils.network;

/**
 * Interface fields are implicitly public static final, so any class can read these as HttpUrl.NAME
 * or by implementing the interface.
 */
public interface HttpUrl {
	/**
	 * Every value here is a compile-time constant expression, and that includes IMAGE and
	 * USER_ICON because they concatenate only constants. Java inlines such values into the classes
	 * that use them, so a change to the host or to a path takes effect in a caller only after that
	 * caller is recompiled. The trailing slash is what separates the host from the appended folder
	 * or path.
	 */
	public final static String BASE_URL = "http://203.0.113.10/";

	/** 图片链接地址头部 **/
	public final static String IMAGE = BASE_URL + "upload/images/babyphoto/";

	/** 获取用户头像 **/
	public final static String USER_ICON = BASE_URL
			+ "upload/images/userheadpic/";

	/** 启动页 **/
	public final static String WELCOME = "Index/kpImg";

	/** 注册 **/
	public final static String REGISTER = "Login/index";

	/** 获取验证码 **/
	public final static String GETCODE = "Login/code";

	/** 登录 **/
	public final static String LOGIN = "Login/login";

	/** 第三方登录 **/
	public final static String LOGINOTHER = "Login/loginOther";

	/** 获取背景图片 **/
	public final static String LOGINBG = "Login/loginBg";

	/** 绑定第三方登录 **/
	public final static String BIND_OR_LOGIN_USER = "Login/binDing";

	/** 退出登录 **/
	public final static String LOGOUT = "Login/logout";

	/** 判断用户ID是否有效 **/
	public final static String TOKEN = "Index/tokenState";
	/**设置项目***/
	/** 获取宝宝信息入口 **/
	public final static String RELATIVE = "Index/relaTive";

	/** 我的基本信息修改 **/
	public final static String USER_DESC = "Index/personData";
	/***
	 * 登录页
	 ***/
	/** 发送密码 **/
	public final static String SENDCODE = "Login/sendCode";
	/** 忘记密码--获取验证码 **/
	public final static String FORGETCODE = "Login/forgetPassCode";
	/** 3.忘记密码输入验证码接口 **/
	public final static String FORGETPASS = "Login/forgetPass";
	/** 编辑用户 **/
	public final static String EDIT_USER = "Index/personalSet";

	/** 修改密码 **/
	public final static String EDIT_PASSWORD = "Login/editPass";

	/** 绑定第三方登录 **/
	public final static String BIND_USER = "Login/editThird";

	/** 获取验证码 **/
	public final static String EDIT_PHONE_CODE = "Index/cphoneCode";

	/** 发送验证码 **/
	public final static String EDIT_PHONE = "Index/cphoneSend";
	/**
	 * 主页
	 **/

	/** 自己宝宝列表 **/
	public final static String BABY_LIST = "Baby/myBaby";

	/** 注销宝宝 **/
	public final static String BABY_DELECT = "Baby/deleteBaby";

	/** 切换宝宝 **/
	public final static String BABYDETAIL = "Baby/myBabyDetail";

	/** 获得所有宝宝列表 **/
	public final static String BABYALL = "Baby/allBaby";
	/***
	 * 动态
	 **/
	/***
	 * 编辑动态的评论
	 ***/
	public final static String EDIT_DYNAMIC = "Baby/edit";

	/** 动态详情 **/
	public final static String DYNAMIC_DETAILS = "Baby/dtDetail";

	/** 我关注的宝宝 **/
	public final static String BABY_ATTENTION = "Baby/myAttention";

	/** 删除动态 **/
	public final static String DELETE_DYNAMIC = "Baby/delete";
	/** 评论点赞 **/
	public final static String BABY_LIKE = "Baby/zamBia";
	/** 评论 **/
	public final static String COMMENT = "Baby/comMent";
	/** 删除评论 **/
	public final static String COMMENT_DEL = "Baby/pinglundelete";
	/***
	 * 添加宝宝信息
	 ****/
	/** 添加宝宝基本信息 **/
	public final static String ADDBABY = "Baby/addBaby";

	/** 接种疫苗 **/
	public final static String BABY_CINE = "Baby/vacCine";

	/** 添加身高信息 **/
	public final static String BABY_ADD_INFO = "Baby/saveBabyHw";
	/***
	 * 编辑宝宝信息
	 ****/
	/** 编辑宝宝基本信息 **/
	public final static String EDITBABY = "Baby/saveBabyData";

	/** 宝宝身材发育信息头部 **/
	public final static String BABY_GROW = "Baby/babyGrowData";

	/** 编辑疫苗 **/
	public final static String BABY_EDITVACCINE = "Baby/editVaccine";

	/** 编辑重大事件 **/
	public final static String BABY_BIGEVENT = "Baby/bigEvents";

	/** 宝宝身高体重曲线图 **/
	public final static String BABY_GROWTH_CHART = "Baby/get_baby_recode";

	/** 编辑宝宝个性标签 **/
	public final static String BABY_PER = "Baby/personSave";
	/** 宝宝相册 **/
	public final static String BABY_PHOTOS = "Baby/babyAlbum";
	/** 宝宝相册详情 **/
	public final static String BABY_PHOTOS_DETAILS = "Baby/babyPhono";
	/** 关注 ***/
	public final static String BABY_GZDEL = "Baby/gzdelete";
	/** 添加动态 **/
	public final static String ADD_RECORD = "Baby/addBabyRecord";
	/** 分享页面详情 ***/
	public final static String SHARE_DESC = "Share/shareDesc";
	/** 分享用户列表 **/
	public final static String USER_IN = "Share/userList";
	/***
	 * 我
	 **/
	/** 打卡 **/
	public final static String ADD_SIGN = "Sign/addSign";
	/** 我的打卡 **/
	public final static String MY_SIGN = "Sign/mySign";
	/***
	 * 通知
	 **/
	/** 推送数据接口 **/
	public final static String PUSH_LIST = "Jpush/userNotices";

	/** 推送通知点击 **/
	public final static String PUSH_CLICK = "Jpush/getMsgDetail";
	/** 获取宝宝权限 **/
	public final static String BABY_POWER = "Baby/getPower";

	/***
	 * 其他
	 ****/
	/** 检查手机号码归属地 ****/
	public final static String USER_LOCATION = "Login/checkMobilePlace";
	/**用户签到**/
	public final static String USER_SIGN = "Sign/userSign";
}
