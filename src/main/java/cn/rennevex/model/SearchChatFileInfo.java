/*
 * Represents one row in a searched chat file list: either a year-month heading or a chat message,
 * told apart by itemType.
 */
package cn.rennevex.model;

import cn.rennevex.im.ImMessage;

/**
 * 默认：年月序号yyyy-mm
 * 其他：消息
 */
public class SearchChatFileInfo {
	/**
	 * Heading rows are meant to use yearMonthTag and message rows imMessage. The constructor
	 * stores all three values without checking them against each other.
	 */
	public final static int TYPE_YEARMONTHTAG=1;//年月序号
	public final static int TYPE_IMMESSAGE=2;//消息
	private int itemType;
	private String yearMonthTag;
	private ImMessage imMessage;
	public SearchChatFileInfo() {
		super();
	}
	public SearchChatFileInfo(int itemType, String yearMonthTag,
			ImMessage imMessage) {
		super();
		this.itemType = itemType;
		this.yearMonthTag = yearMonthTag;
		this.imMessage = imMessage;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public String getYearMonthTag() {
		return yearMonthTag;
	}
	public void setYearMonthTag(String yearMonthTag) {
		this.yearMonthTag = yearMonthTag;
	}
	public ImMessage getImMessage() {
		return imMessage;
	}
	public void setImMessage(ImMessage imMessage) {
		this.imMessage = imMessage;
	}
}
