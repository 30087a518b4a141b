/*
 * Carries a meeting notice's title, content text and related conversation.
 */
package cn.rennevex.model;

import cn.rennevex.im.ImConversation;

public class MeetingNotice {
	
	public String Title;
	public String Content;//"会议即将开始",会议主题，会议开始时间,会议室名
	public ImConversation Conversation;

}
