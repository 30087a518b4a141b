/*
 * Keeps this user's conversation settings and favorites in step with the server.
 * requestPersonDataLog asks the server for log entries starting from a stored id. syncData applies
 * one returned batch: it writes all conversation settings in a single DAO call and applies each
 * favorite change on its own. It then saves the new start id and asks again, so the cycle repeats
 * until an empty batch arrives. The set and delete methods send changes and, on success, start
 * that same pull, so local data is only updated from the server's log.
 */
package cn.rennevex.manager;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageListView;

import com.welsanex.friendcircle.global.JsonUtil;

import im.ConversationSetting;
import im.DeleteConversationSettingRequest;
import im.FavoriteInfo;
import im.GetPersonalDataRequest;
import im.MediaType;
import im.MessageType;
import im.PersonalDataLog;
import im.ResponseType;
import im.SetConversationSettingRequest;
import im.TagType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 设置管理类
 */
public class PersonalSettingManage {
	/**
	 * Scratch list of conversation settings parsed from the current syncData batch, written to
	 * ConversationDao in one call after the loop.
	 */
	private List<ConversationSetting> mSyncConversation = new ArrayList<ConversationSetting>();
	private static PersonalSettingManage g_PersonSetting;

	/**
	 * Lazily creates the one shared instance on the first call and returns it afterwards.
	 */
	public static PersonalSettingManage instance() {
		if (g_PersonSetting == null) {
			g_PersonSetting = new PersonalSettingManage();
		}
		return g_PersonSetting;
	}

	/*
	 * 发送请求到服务器，获取历史的设置信息
	 */
	public void requestPersonDataLog() {
		GetPersonalDataRequest request = new GetPersonalDataRequest();
		request.Contact = Util.getLastLogonContact().getId();
		// Start is the id saved by the last non-empty syncData batch, so only newer log entries
		// are asked for.
		request.Start = ClientConfigDao.LastPersonDataStartId.get();
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
				MessageType.GetPersonalData, request, 0);
		ImManage.Instance().getServerSession().Send(result);
	}

	/*
	 * 同步信息
	 */
	public void syncData(List<PersonalDataLog> contents, int newMaxId) {
		// Cleared first so each batch writes only its own conversation settings.
		mSyncConversation.clear();
		for (PersonalDataLog pdl : contents) {
			// Log types other than Conversation and Favorite are skipped.
			switch (pdl.Type) {
			case Conversation:
				parseConversation(pdl);
				break;
			case Favorite:
				ParseFavorite(pdl);
				break;
			}
		}

		if (mSyncConversation.size() > 0) {
			ConversationDao.SetConversationSetting(mSyncConversation);
			if (MessageListView.getInstance() != null)
				MessageListView.getInstance().Refresh();
		}
		// Each non-empty batch saves newMaxId and requests again from there; an empty batch ends
		// the chain. For example, a batch with newMaxId 40 stores 40 and the next request starts
		// at 40.
		if (contents.size() > 0) {
			updateLastPersonDataStartId(newMaxId);
			requestPersonDataLog();
		}
	}

	private void ParseFavorite(PersonalDataLog pdl) {
		FavoriteInfo temp = getFavoriteInfo(pdl.getContent());
		FavoriteInfo info;
		
		switch (pdl.Change) {
		// temp is null here when the log content was empty or could not be parsed; nothing is
		// inserted then.
		case Add:
			if (temp != null) {
				FavoriteDao.insertServerFavorite(temp);
			}
			break;
		// A modified favorite is inserted only when no local favorite with the same Content and
		// Type exists; an existing one is left as it is.
		case Modify:
			info = null;
			if (temp != null) {
				info = FavoriteDao.getFavorite(temp.Content,temp.Type);
			}
			if (temp != null && info == null) {
				FavoriteDao.insertServerFavorite(temp);
			}
			break;
		case Delete:
			if (temp != null) {
				FavoriteDao.deleteServerFavorit(temp.getType(),
						String.valueOf(temp.getContent()));
			}
			break;
		}
		// Fired after every favorite entry, even when nothing was inserted or deleted.
		UiEventManager.FavoriteChanged.Fire(new EventArgs());
	}

	private void updateLastPersonDataStartId(int newMaxId) {
		ClientConfigDao.LastPersonDataStartId.set(newMaxId);
	}

	/*
	 * 处理会话项
	 */
	private void parseConversation(PersonalDataLog pdl) {
		ConversationSetting temp;
		switch (pdl.Change) {
		// Add, Modify and Delete are handled the same way: the parsed setting is queued, and
		// ConversationDao.SetConversationSetting receives all of them.
		case Add:
		case Modify:
		case Delete:
			temp = JsonUtil.getGson().fromJson(pdl.Content, ConversationSetting.class);
			mSyncConversation.add(temp);
			break;
		}
	}
	
	
	/*
	 * 发送设置信息到服务器
	 */
	public void setConversationSetting(String conversation, boolean noDisburb, int sortIndex) {
		SetConversationSettingRequest requst = new SetConversationSettingRequest();
		requst.Contact = Util.getLastLogonContact().getId();
		ConversationSetting setting = new ConversationSetting();
		setting.Conversation = conversation;
		setting.NoDisturb = noDisburb;
		setting.SortIndex = sortIndex;
		requst.Setting = setting;
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
				MessageType.SetConversationSetting, requst, 0);
		// The new setting is not stored locally here; on success it comes back through
		// requestPersonDataLog and syncData, and on failure the user sees an alert.
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType respon, Object errorResult) {
				if (respon == ResponseType.Success) {
					requestPersonDataLog();
				} else {
					Util.Alert("设置失败", "");
				}
			}
		});
	}

	/*
	 * 删除服务器上的会话设置
	 */
	public void deleteConversationSetting(String conversation) {
		DeleteConversationSettingRequest requst = new DeleteConversationSettingRequest();
		requst.Contact = Util.getLastLogonContact().getId();
		requst.Conversation = conversation;
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
				MessageType.DeleteConversationSetting, requst, 0);
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType respon, Object errorResult) {
				// A failed delete is not reported to the user; only success triggers a fresh pull.
				if (respon == ResponseType.Success) {
					requestPersonDataLog();
				}
			}
		});
	}

	/*
	 * 从JSON对象中获取实体
	 * @param String
	 */
	private FavoriteInfo getFavoriteInfo(String json) {
		FavoriteInfo info = new FavoriteInfo();
		// Null or empty JSON returns null. A parse error also returns null. All ten keys must be
		// present.
		if (json != null && json.length() > 0) {
			try {
				// 先读取全部字段，解析失败时不填充任何字段
				JSONObject data = new JSONObject(json);
				String content = data.getString("Content");
				String createTime = data.getString("CreateTime");
				String fileHash = data.getString("FileHash");
				int fileSize = data.getInt("FileSize");
				int favoriteId = data.getInt("Id");
				int media = data.getInt("Media");
				long sender = data.getLong("Sender");
				String senderName = data.getString("SenderName");
				String summary = data.getString("Summary");
				int type = data.getInt("Type");
				info.setContent(content);
				info.setCreateTime(createTime);
				info.setFileHash(fileHash);
				info.setFileSize(fileSize);
				info.setFavoriteId(favoriteId);
				// The numeric Media and Type values are turned into enum values through
				// findByValue.
				info.setMedia(MediaType.findByValue(media));
				info.setSender(sender);
				info.setSenderName(senderName);
				info.setSummary(summary);
				info.setType(TagType.findByValue(type));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		return info;
	}
}
