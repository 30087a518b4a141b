/*
 * Holds one chat message's metadata and file-transfer state. It builds outgoing file messages,
 * turns stored payloads into display text, finds the message's file on local storage, and is
 * passed between Android components as a Parcelable. DisplayMediaType and DisplayText both treat
 * an incoming message whose State is neither Received nor ReceiveReaded as not yet delivered, and
 * summarise it by kind and size. GetShowContent and GeneratePersonChangeText turn group-event
 * payloads carried in a file name into sentences that name who acted. GetFilePath and
 * GetEFilesPath look up the local copy by the hex of Md5, checking plain and encrypted names in a
 * fixed order.
 */
package cn.rennevex.im;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.model.Contact;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import im.CType;
import im.MediaType;
import im.SendFileRequest;
import im.SharePlayInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImMessage implements Parcelable {

    /**
     * Creates an outgoing file message in the SendingServer state with a fresh GUID, stamped with
     * the logged-in contact's id and name. The name, MD5 and size are read from filePath here, so
     * the file must already exist when this is called. FinishedLength starts at 0 because nothing
     * has been transferred yet. ConversationName and Participants are left null.
     */
    public static ImMessage BuildMessage(String conversationId, String filePath, MediaType mediaType) {
        ImMessage message = new ImMessage();
        message.Mid = Util.generateGuid();
        message.ConversationId = conversationId;
        message.Sender = ClientConfigDao.LastLogonContactId.get();
        message.SenderName = ClientConfigDao.LastLogonContactName.get();
        message.SendTime = new Date();
        message.State = MessageState.SendingServer;
        message.IsSend = true;
        message.Text = "";
        message.FileName = FileDao.getFileNameWithPath(filePath);
        message.MediaType_2 = mediaType;
        // The MD5 is hashed from the file's contents. GetFileName, GetFilePath and GetEFilesPath
        // later use its hex form to find the stored copy.
        message.Md5 = FileUtility.Md5OfFile(filePath);
        message.FileExt = "";
        message.FileLength = FileUtility.FileSize(filePath);
        message.FinishedLength = 0;
        return message;
    }

    /**
     * 消息ID
     */
    public String Mid;
    /**
     * 会话ID，人或组
     */
    public String ConversationId;
    /**
     * 会话显示名称，多人或组必填。可能存在变更组名，变更后需要刷新到消息中。
     */
    public String ConversationName;
    /**
     * 发送人Id
     */
    public int Sender;
    /**
     * 发送人显示名称
     */
    public String SenderName;
    /**
     * 发送时间
     */
    public Date SendTime;
    /**
     * 消息状态
     */
    public MessageState State;
    /**
     * 是否自己发送的消息
     */
    public boolean IsSend;
    /**
     * 消息类型
     */
    public MediaType MediaType_2;
    /**
     * 纯文本，或附带文件的文本消息时
     */
    public String Text;
    /**
     * 文件名称，多文件、分享播放、名片、提醒等业务时，需要根据MediaType做反序列化
     */
    public String FileName;
    /**
     * 文件的md5，单文件时需要
     */
    public byte[] Md5;
    /**
     * 文件二级后缀
     */
    public String FileExt;
    /**
     * 提醒的名称。
     */
    public String AlarmTitle;
    /**
     * 提醒的Url。
     */
    public String HandleUrl;
    /**
     * 文件的长度，不可修改
     */
    public long FileLength;
    /**
     * 文件已下载的长度，不可修改
     */
    public long FinishedLength;
    /**
     * 列表标示，用于消度序列化
     */
    public int RowId;
    /**
     * 是否已读
     */
    public boolean IsReaded;
    /**
     * 是否在界面中被选中
     */
    public boolean IsSelected;

    /**
     * Contact ids. writeToParcel writes the list as it is, and the Parcel constructor reads it
     * back into a new ArrayList.
     */
    public List<Long> Participants;

    public ImMessage() {}

    /**
     * Joins the names of contacts that have an account, using "、" as the separator, and skips
     * contacts whose account is null. For example, ids [3, 5] where only 5 has an account give
     * just that contact's name. An empty list gives "".
     */
    public static String DisplayName(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            Contact contact = ContactDao.getContact(id.intValue());

            if (contact.getAccount() != null) {
                sb.append(contact.getName());
                sb.append("、");
            }
        }
        if (sb.length() > 0) {
            // The separator is a single character, so removing the last character drops exactly
            // the trailing "、".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * SystemMessage is always returned unchanged. An incoming message that is not yet received is
     * shown as Text, except for voice messages and video conferences. For example, an incoming
     * Picture in the Receiving state is reported as Text, so the view shows the placeholder
     * summary from DisplayText instead of the image.
     */
    public MediaType DisplayMediaType(){
        if(this.MediaType_2 == MediaType.SystemMessage) return this.MediaType_2;
        if( !this.IsSend && this.State != MessageState.Received && this.State != MessageState.ReceiveReaded ) {
            if (this.MediaType_2 == MediaType.VoiceMessage) return this.MediaType_2;
            if (this.MediaType_2 == MediaType.VideoConference) return this.MediaType_2;
            return MediaType.Text;
        }
        return this.MediaType_2;
    }


    public String DisplayText(){

        // SharePlay and VideoConference are handled before the delivery check, so they look the
        // same in every state. For SharePlay, FileName holds a serialized SharePlayInfo, and only
        // the last path component of its file name is shown.
        if(MediaType_2 == MediaType.SharePlay){
            SharePlayInfo finfo = ImManage.DeSerializeObject(SharePlayInfo.class, FileName);
            return "共享播放:" + Util.lastPathComponent(finfo.fileName);
        } else if(MediaType_2 == MediaType.VideoConference){
            return "视频会议";
        }
        // An incoming message that is still pending shows a kind label and its size built from
        // FileLength. System and cancel notices already carry their text in FileName. Any other
        // type falls back to the file summary.
        if( !this.IsSend && this.State != MessageState.Received && this.State != MessageState.ReceiveReaded ) {
            switch (MediaType_2) {
                case Picture:
                    return String.format("图片\n大小%s", Util.GetSizeString(FileLength));
                case VoiceMessage:
                    return String.format("语音\n大小%s", Util.GetSizeString(FileLength));
                case File:
                    return String.format("文件\n%s\n大小%s", Util.lastPathComponent(FileName), Util.GetSizeString(FileLength));
                case Video:
                    return String.format("视频\n大小%s", Util.GetSizeString(FileLength));
                case SystemMessage:
                case CancelMessage:
                    return FileName;
                default:
                    return String.format("文件\n%s\n大小%s", Util.lastPathComponent(FileName), Util.GetSizeString(FileLength));
            }
        }
        // For delivered or sent messages, the event types keep their ready-made sentence in
        // FileName, and File shows only the last path component.
        switch (MediaType_2) {
            case Text:
                return Text;
            case File:
                return Util.lastPathComponent(FileName);
            case SystemMessage:
            case CancelMessage:
            case PersonChange:
            case TitleChange:
            case RemovePerson:
                return FileName;
            case SharePlay:
                SharePlayInfo splayInfo = ImManage.DeSerializeObject(SharePlayInfo.class, FileName);
                return splayInfo.fileName;
            default:
                return Text;
        }
    }

    /**
     * Builds an event sentence from a request. For a Multiple conversation, the operator is
     * SenderName unless it is empty or equals the logged-in name, in which case "您" is used. Other
     * conversation types use "系统" and the label 群聊. For example, Multiple with sender "A" and
     * TitleChange "Team" gives "A将讨论组名称修改为“Team”".
     */
    String GetShowContent(SendFileRequest sendFileRequest, CType ctype){

        String operator = "您";
        String groupLabel = "群聊";

        switch (ctype){
            case Multiple:
                if(!TextUtils.isEmpty(SenderName) && !SenderName.equals(ClientConfigDao.LastLogonContactName.get())){
                    operator = SenderName;
                }
                groupLabel = "讨论组";
                break;
            default:
                operator = "系统";
                break;
        }

        switch (sendFileRequest.mediaType){
            case TitleChange:
                String groupKind = "群";
                switch (ctype){
                    case Multiple:
                        groupKind = "讨论组";
                        break;
                    default:
                        break;
                }

                return String.format("%s将%s名称修改为“%s”", operator, groupKind, sendFileRequest.fileName);

            case PersonChange:
                // For PersonChange, the request's fileName is a URI whose query carries the
                // membership changes.
                return GeneratePersonChangeText(sendFileRequest.fileName, ctype);
            case RemovePerson:
                return String.format("%s将您移出%s", operator, groupLabel);
            default:
                return sendFileRequest.fileName;

        }
    }

    /**
     * Reads the query parameters add, remove and exit as comma-separated contact ids, resolves
     * them to names, and builds one line per change. For example, "?add=3,5&exit=7" gives addList
     * [3, 5] and exitList [7]. A missing parameter gives no ids. A non-numeric id makes
     * Long.parseLong throw NumberFormatException.
     */
    private String GeneratePersonChangeText(String fileName, CType ctype) {
        Uri uri = Uri.parse(fileName);
        String add = uri.getQueryParameter("add");
        if(add == null) add = "";
        String remove = uri.getQueryParameter("remove");
        if(remove == null) remove = "";
        String exit = uri.getQueryParameter("exit");
        if(exit == null) exit = "";

        List<Long> addList = new ArrayList<>();
        List<Long> removeList  = new ArrayList<>();
        List<Long> exitList = new ArrayList<>();

        String[] addArray ;
        // Splitting "" would give [""], and parseLong("") would throw, so an empty parameter is
        // mapped to an empty array instead.
        if(add.length() == 0){
            addArray = new String[]{};
        }else{
            addArray = add.split(",");
        }

        for(String id : addArray){
            addList.add(Long.parseLong(id));
        }

        String[] removeArray ;
        if(remove.length() == 0){
            removeArray = new String[]{};
        }else{
            removeArray = remove.split(",");
        }

        for(String id : removeArray){
            removeList.add(Long.parseLong(id));
        }

        String[] exitArray ;
        if(exit.length() == 0){
            exitArray = new String[]{};
        }else{
            exitArray = exit.split(",");
        }

        for(String id : exitArray){
            exitList.add(Long.parseLong(id));
        }

        String removeName = DisplayName(removeList);
        String addName = DisplayName(addList);
        String exitName = DisplayName(exitList);

        StringBuilder builder = new StringBuilder();

        // This operator rule differs from the one in GetShowContent. In a Multiple conversation,
        // SenderName is compared without an empty check, and "您" is used only when it equals the
        // logged-in name.
        String operator = "系统";
        String groupLabel = "讨论组";
        switch (ctype) {
            case Multiple:
                if (SenderName.equals(ClientConfigDao.LastLogonContactName.get())) {
                    operator = "您";
                } else {
                    operator = SenderName;
                }
                break;
            default:
                groupLabel = "群聊";
                break;
        }

        //remove
        if (!TextUtils.isEmpty(removeName)) {
            builder.append(String.format("%s将%s移出%s", operator, removeName, groupLabel));
        } else if (!remove.equals("") && FileExt != null && FileExt.length() > 0) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            if (FileExt.contains(ClientConfigDao.LastLogonContactName.get())) {
                // This assignment changes the message's own FileExt, so later calls and
                // writeToParcel see "您" rather than the original text.
                FileExt = "您";
            }
            builder.append(String.format("%s将%s移出%s", operator, FileExt, groupLabel));
        }
        //add
        if (!TextUtils.isEmpty(addName)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            // The whole invitee list is replaced by "您" when the logged-in name appears anywhere
            // in it. For example, "A、B" where B is the current user becomes "您".
            if (addName.contains(ClientConfigDao.LastLogonContactName.get())) {
                addName = "您";
            }
            builder.append(String.format("%s邀请%s加入%s", operator, addName, groupLabel));
        } else if (!add.equals("") && FileExt != null && FileExt.length() > 0) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            if (FileExt.contains(ClientConfigDao.LastLogonContactName.get())) {
                FileExt = "您";
            }
            builder.append(String.format("%s邀请%s加入%s", operator, FileExt, groupLabel));
        }

        //exit
        if (!exitName.equals("")) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(String.format("%s已退出%s", exitName, groupLabel));
        }

        // Lines appear in the order removed, added, exited, separated by "\n". The result is ""
        // when none of them applies.
        return builder.toString();
    }

    /**
     * Incoming messages keep FileName. For outgoing messages, a path under a userdata directory is
     * returned as it is. Otherwise the name registered for this MD5 is looked up, falling back to
     * FileName when there is none.
     */
    public String GetFileName(){
        if(!IsSend ) return FileName;

        if (FileName.contains(File.separator + "userdata" + File.separator)) {
            return FileName;
        } else {
            String hashedName = FileDao.getFileNameWithHash(Util.ToHexString(Md5));
            if (hashedName != null) {
                return hashedName;
            } else return FileName;
        }
    }

    public String GetFilePath() {
        // Snapshot messages are stored by name in the database's data directory and are never
        // looked up by hash.
        if (this.ConversationId.equals("snapshot")) {
            return Util.getDbPath("data") + "/" + FileName;
        } else {
            String md5Hex = Util.ToHexString(Md5);
            String userPath = FileUtility.getSavePath(md5Hex);
            String docPath = FileUtility.getMyDocumentFilePath(md5Hex);
            // While a download is in progress or has failed, the save path is returned whether or
            // not the file exists, since it is the download target.
            switch (this.State) {
                case Receiving:
                case HeaderReceived:
                case ReceivedFailed:
                    return userPath;

                default:
                    // The plain path is returned even when only its encrypted variant exists, so
                    // callers must resolve the extension themselves. The save path is checked
                    // before the document path.
                    if (FileUtility.fileExistAtPath(userPath)) {
                        return userPath;
                    } else if (FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(userPath))) {
                        return userPath;
                    } else if (FileUtility.fileExistAtPath(docPath)) {
                        return docPath;
                    } else if (FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(docPath))) {
                        return docPath;
                    } else {
                        String filePath = FileDao.getPath(md5Hex);
                        // A path recorded in FileDao is used only when it lies under
                        // webbrowse_files and a plain or encrypted copy exists there. Otherwise
                        // FileName is the last resort.
                        if (!TextUtils.isEmpty(filePath) && filePath.contains(File.separator + "webbrowse_files")) {
                            if (FileUtility.fileExistAtPath(filePath)) {
                                return filePath;
                            } else if (FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(filePath))) {
                                return filePath;
                            }
                        }

                        return FileName;
                    }
            }
        }
    }

    /**
     * Follows the same rules as GetFilePath, but checks only the save path and its encrypted
     * variant before falling back to FileName.
     */
    public String GetEFilesPath() {
        if (this.ConversationId.equals("snapshot")) {
            return Util.getDbPath("data") + "/" + FileName;
        }

        String md5Hex = Util.ToHexString(Md5);
        String userPath = FileUtility.getSavePath(md5Hex);
        switch (this.State) {
            case Receiving:
            case HeaderReceived:
            case ReceivedFailed:
                return userPath;
            default:
                if (FileUtility.fileExistAtPath(userPath))
                    return userPath;
                else if (FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(userPath)))
                    return userPath;
                return FileName;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value. A -1 long or int stands for a null
     * SendTime, State or MediaType_2.
     */
    protected ImMessage(Parcel in) {
        Mid = in.readString();
        ConversationId = in.readString();
        ConversationName = in.readString();
        Sender = in.readInt();
        SenderName = in.readString();
        long tmpSendTime = in.readLong();
        SendTime = tmpSendTime == -1 ? null : new Date(tmpSendTime);
        int tmpState = in.readInt();
        // The enum is stored by ordinal, so reordering MessageState constants changes what a
        // parceled value means. An index outside the enum's range throws.
        State = tmpState == -1 ? null : MessageState.values()[tmpState];
        IsSend = in.readByte() != 0;
        Text = in.readString();
        FileName = in.readString();
        int tmpMediaType = in.readInt();
        MediaType_2 = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
        Md5 = in.createByteArray();
        FileExt = in.readString();
        AlarmTitle = in.readString();
        HandleUrl = in.readString();
        FileLength = in.readLong();
        FinishedLength = in.readLong();
        RowId = in.readInt();
        IsReaded = in.readByte() != 0;
        IsSelected = in.readByte() != 0;
        Participants = new ArrayList<>();
        in.readList(Participants, Long.class.getClassLoader());
    }

    /**
     * Parcelable requires this static field to be named CREATOR, and it rebuilds messages through
     * the Parcel constructor.
     */
    public static final Creator<ImMessage> CREATOR = new Creator<ImMessage>() {
        @Override
        public ImMessage createFromParcel(Parcel in) {
            return new ImMessage(in);
        }

        @Override
        public ImMessage[] newArray(int size) {
            return new ImMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Mid);
        dest.writeString(ConversationId);
        dest.writeString(ConversationName);
        dest.writeInt(Sender);
        dest.writeString(SenderName);
        dest.writeLong(SendTime != null ? SendTime.getTime() : -1);
        // A null State is written as -1 and otherwise as its ordinal; the constructor maps -1 back
        // to null.
        dest.writeInt(State == null ? -1 : State.ordinal());
        dest.writeByte((byte) (IsSend ? 1 : 0));
        dest.writeString(Text);
        dest.writeString(FileName);
        dest.writeInt(MediaType_2 == null ? -1 : MediaType_2.ordinal());
        dest.writeByteArray(Md5);
        dest.writeString(FileExt);
        dest.writeString(AlarmTitle);
        dest.writeString(HandleUrl);
        dest.writeLong(FileLength);
        dest.writeLong(FinishedLength);
        dest.writeInt(RowId);
        dest.writeByte((byte) (IsReaded ? 1 : 0));
        dest.writeByte((byte) (IsSelected ? 1 : 0));
        // Participants is written last, so it must stay the last value read by the constructor.
        dest.writeList(Participants);
    }
}
