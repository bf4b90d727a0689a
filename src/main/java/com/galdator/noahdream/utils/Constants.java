/*
 * Server endpoint paths plus one broadcast action name, grouped by server module: login, user,
 * dream, budream, chatmanager and letter. Each path is relative with no leading slash, and
 * BASE_URL's default ends in one, so joining them by plain concatenation gives a single separator.
 * All fields are public, static and not final, so any code can reassign one at runtime and every
 * later reader sees the new value.
 */
package com.galdator.noahdream.utils;

public class Constants {
    /**
     * Read once, when the class is initialised. The system property noah.base_url wins if it is
     * set, otherwise the built-in default is used. Setting the property later has no effect unless
     * BASE_URL is reassigned. A replacement value should end with a slash, since none of the paths
     * below begins with one.
     */
    public static String BASE_URL = System.getProperty("noah.base_url", "http://203.0.113.10/");
    /**
     * Login, register, logout and password change share the app/login/login prefix, and the
     * version check further down uses it too.
     */
    public static String URL_LOGIN = "app/login/login/LoginCheck";//登录
    public static String URL_REGISTER = "app/login/login/Register";//注册
    public static String URL_USER_EXIT = "app/login/login/LoginOut";//用户退出
    public static String URL_FORGER_PSD = "app/login/login/ChangePassword";//修改密码

    /**
     * Avatar upload is a separate action from the profile edit path EditUser, though both sit
     * under app/user/user.
     */
    public static String URL_UPLOAD_PIC_USERINFO = "app/user/user/EditAvatarIOS"; // 上传用户头像

    /**
     * Dream paths share app/dream/dream, while the topic list near the end lives under
     * app/dream/topic.
     */
    public static String URL_DREAM_CREATEA = "app/dream/dream/AddDreamIOS"; // 创建梦想
    public static String URL_DREAMS_GET = "app/dream/dream/DreamList"; // 获取梦想列表
    public static String URL_DREAM_ZAN = "app/dream/dream/ClickToLike"; // 从梦想点赞
    public static String URL_DREAM_INFO = "app/dream/dream/GetDreamInfo"; //根据ID获取梦想的所有信息
    public static String URL_DREAM_DELETE = ""; // 删除从梦想
    /**
     * Collection and uncoll are the add and remove pair for the same dream collection.
     */
    public static String URL_DREAM_INFO_COLLECT = "app/dream/dream/Collection";
    public static String URL_DREAM_INFO_COLLECT_DROP = "app/dream/dream/uncoll";
    public static String URL_DREAM_COMMENT = "app/dream/dream/CommentDream"; //评论梦想
    public static String URL_DREAM_COMMENT_DELETE = "app/dream/dream/DelComm"; // 删除评论梦想
    public static String URL_DREAM_HEART_DONATION = "app/dream/dream/DonationDream"; // 捐赠一个心

    /**
     * Help-dream paths use their own budream module, and the user's own help list, MyBuDreamList,
     * sits there too rather than under the user module.
     */
    public static String URL_HELP_DREAM_TOP = "app/budream/budream/hottest"; // 获取最热门的助梦
    public static String URL_HELP_DREAM_LIST = "app/budream/budream/BuDreamList"; // 获取助梦列表
    public static String URL_HELP_DREAM_INFO = "app/budream/budream/BuDreamInfo"; // 获取助梦详细信息
    public static String URL_HELP_DREAM_NUMBER = "app/budream/budream/Donation"; // 助梦捐赠
    public static String URL_HELP_DREAM_INFO_WEB = "app/budream/budream/FetchBuDreamInfo"; //获取助梦详情

    public static String URL_HELP_DREAM_INFO_HELPERS = "app/budream/budream/DonList"; // 获取助梦详情下的助梦者列表

    public static String URL_MY_DREAMS = "app/dream/dream/MyDreamList"; // 获取我的梦想列表
    public static String URL_MY_COLLECTIONS = "app/user/myinfo/colist"; // 获取我的收藏列表

    /**
     * Follow and unfollow live under app/user/user, while the follow and fan lists below are read
     * through app/user/myinfo.
     */
    public static String URL_USER_FOLLOW = "app/user/user/follow"; // 关注用户
    public static String URL_USER_FOLLOW_DROP = "app/user/user/unfollow"; // 取消关注用户
    public static String URL_USER_GETINFO = "app/user/user/getuser"; // 根据id获取用户信息
    public static String URL_USER_MY_HELP = "app/budream/budream/MyBuDreamList"; // 我的助梦
    public static String URL_USER_MODIFY_INFO = "app/user/user/EditUser"; // 修改用户信息
    public static String URL_USER_FEED_BACK = "app/user/myinfo/feedback"; // 反馈信息
    public static String URL_USER_CHECK_NEW = "app/login/login/CheckVersion"; // 检查更新
    public static String URL_USER_FOLLOWLIST = "app/user/myinfo/followlist"; // 关注列表上传owner————as string
    public static String URL_USER_FANSLIST = "app/user/myinfo/fanslist"; // 粉丝列表上传owner————as string
    //聊天室模块
    public static String URL_CHATROOM_CREATE = "app/chatmanager/chat/addchat"; //创建聊天室
    /**
     * Chat-room paths share app/chatmanager/chat. The joinchat and deljoin records of membership
     * are separate from creating and deleting the room itself.
     */
    public static String URL_CHATROOMS_GET = "app/chatmanager/chat/chatlist"; // 获取聊天室列表
    public static String URL_CHATROOMS_SEARCH = "app/chatmanager/chat/searchchatlist"; // 搜索聊天室
    public static String URL_CHATROOM_MODIFY = "app/chatmanager/chat/editchat"; // 修改聊天室信息
    public static String URL_CHATROOM_ONLINENUM = "app/chatmanager/chat/onlinenumber"; // 查询聊天室在线人数
    public static String URL_CHATROOM_DELETE = "app/chatmanager/chat/delchat"; // 删除聊天室
    public static String URL_CHATROOM_ROANDOM = "app/chatmanager/chat/randchatroom"; // 随机10条聊天室
    public static String URL_CHATROOM_BY_TAG = "app/chatmanager/chat/fetchchatroom"; // 根据tag随机10条聊天室
    public static String URL_CHATROOM_RECORD_JOIN = "app/chatmanager/chat/joinchat"; //加入聊天室记录
    public static String URL_CHATROOM_RECORD_DELE = "app/chatmanager/chat/deljoin"; //删除聊天室加入记录
    //消息模块
    public static String URL_LETTER_UNREAMD = "app/letter/letter/msgtotal"; // 未读消息数量
    /**
     * Message paths share app/letter/letter. The memory path changes a message's status, while
     * upletter updates the message.
     */
    public static String URL_LETTER_LIST = "app/letter/letter/letterlist"; // 获取消息列表
    public static String URL_LETTER_ADD = "app/letter/letter/addletter"; // 发送新消息
    public static String URL_LETTER_DELETE = "app/letter/letter/delletter"; // 删除消息
    public static String URL_LETTER_UPDATE = "app/letter/letter/upletter"; // 更新消息
    public static String URL_LETTER_ISCHAT = "app/letter/letter/private_chat"; // 是否为对话
    public static String URL_LETTER_UPDATE_STATUS = "app/letter/letter/memory"; // 修改消息状态 接口
    //个人排行榜
    public static String URL_RANK_HEARTLIST = "app/user/user/userlist"; // 获取爱心排行
    /**
     * Topic list path under app/dream/topic, unlike the other dream paths.
     */
    public static String URL_TALK_PICS = "app/dream/topic/topiclist"; // 获取新闻头条

    public static String Test = "app/dream/dream/test";


    //广播
    public static String ACTION_CHATROOM_DELETE = "chat_room_delete";

}
