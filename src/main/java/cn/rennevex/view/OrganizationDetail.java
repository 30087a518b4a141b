/*
 * Builds an organization's detail screen as one root cell that holds sections of cells, then hands
 * it to EditTable.CreateSubTable together with the navigation controller. Phone, fax, email and
 * address sections appear only when their fields are non-empty. The operations section is always
 * built, and configuration flags add bulk SMS, bulk mail, VOIP and favorite buttons. Each click
 * handler queries the DAOs when it is clicked, not when the screen is built. The group-chat
 * handler resolves the participants and passes them to OpenMessageView, which opens the chat and
 * may also post a membership-change message.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;

import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.control.ButtonClickDelegate;
import cn.rennevex.control.CellInfo;
import cn.rennevex.control.CellSelectedDelegate;
import cn.rennevex.control.CellType;
import cn.rennevex.control.EditTable;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.Section;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.model.Contact;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.KeyValue;
import cn.rennevex.model.Organization;
import cn.rennevex.model.Phone;
import cn.rennevex.util.Util;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.mail.Address;

import im.CType;
import im.InternalAppType;
import im.MediaType;

import java.util.ArrayList;
import java.util.List;

public class OrganizationDetail {
    /**
     * Adds one phone-number cell to the section. Selecting it calls Util.MakeCall with the cell's
     * number, and the flag passed is true only when the phone's type equals 0.
     */
    static void AddPhone(final Section section, final Phone phone) {
        CellInfo cell = section.AddCell();
        cell.setType(CellType.PhoneNumber);
        cell.setStringValue(phone.getPhoneNumber());
        cell.setTitle(phone.getPhoneTypeName());
        cell.setOnCellSelected(new CellSelectedDelegate() {
            public void CellSelected(CellInfo theCellInfo) {
                Util.MakeCall(theCellInfo.getStringValue(), phone.getPhoneType() == 0);
            }
        });
    }

    /**
     * Appends a Phone only when the number is non-null and non-empty, so blank organization fields
     * produce no cell. The type string becomes the cell's title.
     */
    static void AddPhone(List<Phone> phones, String phoneNumber, String phoneType) {
        if (phoneNumber == null || phoneNumber.length() <= 0)
            return;
        Phone phone = new Phone();
        phone.setPhoneNumber(phoneNumber);
        phone.setPhoneTypeName(phoneType);
        phones.add(phone);
    }

    /**
     * 显示部门详细信息
     *
     * @param organisation
     * @param ctrl
     */
    public static void ShowOrganizationDetail(final Organization organisation, final boolean isGroup, final NavigationController ctrl) {
        // Root cell of type Group, titled with the organization name plus a detail suffix. Every
        // section added below becomes part of the table that CreateSubTable shows.
        CellInfo cellInfo = new CellInfo();
        cellInfo.setType(CellType.Group);
        cellInfo.setTitle(String.format("%s－详情", organisation.getName()));

        // Numbers are collected first so the phone section is created only if at least one exists.
        // For example, if only phone2 and the fax are set, the section holds two cells in that
        // order.
        List<Phone> phones = new ArrayList<Phone>();
        AddPhone(phones, organisation.getPhone1(), "电话");
        AddPhone(phones, organisation.getPhone2(), "电话");
        AddPhone(phones, organisation.getPhone3(), "电话");
        AddPhone(phones, organisation.getFax(), "传真");

        // 显示电话
        if (phones.size() > 0) {
            Section section = cellInfo.AddSection();
            section.Header = "电话";
            section.DisplayHeader = true;
            for (Phone phone : phones) {
                AddPhone(section, phone);
            }
        }

        // 添加邮箱
        if (organisation.getEmail() != null && organisation.getEmail().length() > 0) {
            // Selecting the email cell passes its value to Util.SendEmail.
            Section section = cellInfo.AddSection();
            section.Header = "邮件";
            section.DisplayHeader = true;
            CellInfo cell = section.AddCell();
            cell.setType(CellType.Text);
            cell.setStringValue(organisation.getEmail());
            cell.setTitle("邮件");
            cell.setOnCellSelected(new CellSelectedDelegate() {
                public void CellSelected(CellInfo theCellInfo) {
                    Util.SendEmail(theCellInfo.getStringValue());
                }
            });
        }

        // 添加地址
        if (organisation.getAddress() != null && organisation.getAddress().length() > 0) {
            Section section = cellInfo.AddSection();
            section.Header = "地址";
            section.DisplayHeader = true;
            CellInfo cell = section.AddCell();
            cell.setType(CellType.Text);
            cell.setStringValue(organisation.getAddress());
            cell.setTitle("地址");

            // The zip code cell lives inside the address section, so a zip code without an address
            // is never shown.
            if (organisation.getZipCode() != null && organisation.getZipCode().length() > 0) {
                cell = section.AddCell();
                cell.setType(CellType.Text);
                cell.setStringValue(organisation.getZipCode());
                cell.setTitle("邮编");
            }
        }

        // 显示功能: 群聊
        Section section = cellInfo.AddSection();
        section.Header = "操作";
        section.DisplayHeader = true;
        CellInfo cell = section.AddCell();
        cell.setType(CellType.Button);
        cell.setTitle("发起群聊");
        cell.setOnClick(new ButtonClickDelegate() {
            public void ButtonClicked(CellInfo theCellInfo) {

                // Both the logon check and the connection check must pass, and each shows the same
                // alert when it fails.
                if (!ImManage.Instance().isLogon()) {
                    Util.Alert("无法连接服务器", "操作提示");
                    return;
                }
                if (!ImManage.Instance().isConnected()) {
                    Util.Alert("无法连接服务器", "操作提示");
                    return;
                }
                // Chat needs either a live MessageListView instance or integrate mode. Otherwise
                // there is nowhere to open the conversation.
                if (MessageListView.getInstance() == null && !Util.IsIntegrateMode()) {
                    Util.Alert("没有配置相关的聊天功能", "操作提示");
                    return;
                }
                // Contacts are filtered by safe level before they are counted, so a department
                // whose members are all filtered out gets the "no direct members" alert.
                ArrayList<Contact> orgContacts = ContactDao.getContactsByOrganizationId(organisation.getId());
                orgContacts = SafeManager.getContactBySafeLevel(orgContacts);
                if (orgContacts.size() == 0) {
                    Util.Alert(String.format("%s没有直属人员", organisation.getName()), "操作提示");
                    return;
                }
                List<Long> participantIds = new ArrayList<Long>();
                // The logged-on contact is moved to the front of the list. For example, contacts
                // 5, 9, 7 with localId 9 become 9, 5, 7.
                long localId = ClientConfigDao.LastLogonContactId.get();
                for (Contact c : orgContacts) {
                    long id = c.getId();
                    if (id == localId) {
                        participantIds.add(0, id);
                    } else {
                        participantIds.add(id);
                    }
                }
                // 如果只有自己
                if (participantIds.size() == 1 && participantIds.get(0) == localId) {
                    Util.Alert(String.format("%s只有您自己", organisation.getName()), "操作提示");
                    return;
                }
                // If the user is not a department member, they are prepended and the list size,
                // including the user, is checked against the discussion limit. For example, 10
                // members plus the user gives 11. The user is then asked to confirm a new
                // conversation.
                if (!participantIds.contains(localId)) {
                    participantIds.add(0, (long) ClientConfigDao.LastLogonContactId.get());
                    if (participantIds.size() > Util.getDiscussionMaxCount()) {
                        Util.Alert(String.format("请选择%d人以内来创建讨论组", Util.getDiscussionMaxCount()), "系统提示");
                        return;
                    }
                    AlertDialog.Builder buidler = new AlertDialog.Builder(Util.getContext());
                    buidler.setTitle("提示");
                    buidler.setMessage("您不是部门成员，将发起新的会话?");
                    // The positive button carries the cancel label and has no listener. Only the
                    // negative button opens a conversation.
                    buidler.setPositiveButton("取消", null);
                    buidler.setNegativeButton("新建会话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh id is generated on each confirmation, so every confirmation
                            // starts a separate Multiple-type conversation.
                            String conversationId = Util.generateConversationId();
                            OrganizationDetail.OpenMessageView(conversationId, organisation.getName(), participantIds, CType.Multiple);
                        }
                    });
                    AlertDialog dialog = buidler.create();
                    dialog.show();
                    return;
                }
                // 建立部门会话
                else {
                    // Department conversations get a deterministic id: the hex MD5 of "org_" plus
                    // the organization id, such as "org_12". Every member who opens the department
                    // chat therefore reaches the same conversation.
                    String message = String.format("org_%d", organisation.getId());
                    String conversationId = Util.ToHexString(Util.Md5OfBuffer(message.getBytes()));

                    OrganizationDetail.OpenMessageView(conversationId, organisation.getName(), participantIds, CType.Department);
                }
            }
        });

        // The bulk SMS and bulk mail buttons are shown only when this string resource is exactly
        // "true".
        boolean isShowBulkSmsAndMails = Util.getContext().getString(R.string.is_show_bulk_sms_and_mass_mails).equals("true");
        if (isShowBulkSmsAndMails) {
            // 直接群发短信
            cell = section.AddCell();
            cell.setType(CellType.Button);
            cell.setTitle("群发短信");
            cell.setOnClick(new ButtonClickDelegate() {
                public void ButtonClicked(CellInfo theCellInfo) {
                    // Mobile numbers come from OrganizationDao by organization id. An empty result
                    // shows an alert instead of opening SMS.
                    ArrayList<String> mobiles = OrganizationDao.getMobilesById(organisation.getId());
                    if (mobiles.size() == 0) {
                        Util.Alert(String.format("%s没有人员设置了默认手机", organisation.getName()), "操作提示");
                        return;
                    }
                    Util.SendShortMessages(mobiles);
                }
            });

            // 直接群发邮件
            cell = section.AddCell();
            cell.setType(CellType.Button);
            cell.setTitle("群发邮件");
            cell.setOnClick(new ButtonClickDelegate() {
                public void ButtonClicked(CellInfo theCellInfo) {
                    // Emails arrive as key/value pairs that are turned into Address objects. When
                    // a default mail account exists, its compose screen opens with every address.
                    ArrayList<KeyValue> emails = OrganizationDao.getEmailsById(organisation.getId());
                    if (emails.size() == 0) {
                        Util.Alert(String.format("%s没有人员设置了默认邮箱", organisation.getName()), "操作提示");
                        return;
                    }
                    try {
                        Preferences prefs = Preferences.getPreferences(Util.getContext());
                        Account account = prefs.getDefaultAccount();
                        if (account != null) {
                            ArrayList<Address> addrs = new ArrayList<Address>();
                            for (KeyValue kv : emails) {
                                addrs.add(new Address(kv.getKey(), kv.getValue()));
                            }
                            MessageActions.actionCompose(Util.getContext(), account, addrs);
                        } else {
                            ArrayList<String> emailStrings = OrganizationDao.getEmailsAddressById(organisation.getId());
                            Util.SendEmails(emailStrings);
                        }
                    } catch (ActivityNotFoundException e1) {
                        ArrayList<String> emailStrings = OrganizationDao.getEmailsAddressById(organisation.getId());
                        Util.SendEmails(emailStrings);
                    }
                }
            });
        }

        // The VOIP button is added to the operations section only when IPX is enabled in the
        // client configuration.
        if (ClientConfigDao.getIpxEnabled()) {
            // 直接发起Voip
            cell = section.AddCell();
            cell.setType(CellType.Button);
            cell.setTitle("VOIP");
            cell.setOnClick(new ButtonClickDelegate() {
                public void ButtonClicked(CellInfo theCellInfo) {
                    if (!ImManage.Instance().isLogon()) {
                        Util.Alert("无法连接服务器", "操作提示");
                        return;
                    }
                    ArrayList<Contact> orgContacts = ContactDao.getContactsByOrganizationId(organisation.getId());
                    orgContacts = SafeManager.getContactBySafeLevel(orgContacts);

                    if (orgContacts.size() == 0) {
                        Util.Alert(String.format("%s没有直属人员", organisation.getName()), "操作提示");
                        return;
                    }
                    // The logged-on user is skipped, so the call participants are the other
                    // visible department members.
                    long localId = ClientConfigDao.LastLogonContactId.get();
                    ArrayList<CallParticipant> participants = new ArrayList<CallParticipant>();
                    for (Contact c : orgContacts) {
                        CallParticipant p = new CallParticipant();
                        long id = c.getId();
                        if (id == localId) {
                            continue;
                        }
                        p.Id = c.getId();
                        p.Name = c.getName();
                        participants.add(p);
                    }
                    // The handler switches to the Voip tab. If no conference room view exists, it
                    // creates a call and pushes a new room onto the meeting navigation, when that
                    // navigation exists. Otherwise it adds each participant to the existing room.
                    if (Main.getInstance() != null) {
                        Main.getInstance().SetSelectedTab(InternalAppType.Voip);
                        if (ConferenceRoomView.GetInstance() == null) {
                            ConferenceCall call = ConferenceCall.Create(participants);
                            ConferenceRoomView view = new ConferenceRoomView(Util.getContext(), call);
                            if (Main.getInstance().getMeetingNavigation() != null) {
                                Main.getInstance().getMeetingNavigation().Push(view, "会议");
                            }
                        } else {
                            for (CallParticipant cp : participants) {
                                ConferenceRoomView.GetInstance().Add(cp, true);
                            }
                        }
                    }
                }
            });
        }


        // 加入收藏
        boolean isShowEcmFavorite = Util.getContext().getResources().getString(R.string.ecm_favorite).equals("true");
        // Favorites use a separate section. The isGroup flag chooses between the codes "3" and "2"
        // passed to ShowAddToFavorite.
        if (isShowEcmFavorite) {
            section = cellInfo.AddSection();
            cell = section.AddCell();
            cell.setType(CellType.Button);
            cell.setTitle("收藏");
            cell.setOnClick(new ButtonClickDelegate() {
                public void ButtonClicked(CellInfo theCellInfo) {
                    if (isGroup) {
                        FavoriteManage.ShowAddToFavorite(organisation.getId(), "3", ctrl, FavoriteGroup.INERT_GROUP_TYPE);
                    } else {
                        FavoriteManage.ShowAddToFavorite(organisation.getId(), "2", ctrl, FavoriteGroup.INERT_GROUP_TYPE);
                    }
                }
            });
        }

        // 创建并显示表
        EditTable.CreateSubTable(cellInfo, ctrl);
    }

    /**
     * Starts the message view first, then returns unless ConversationDao already holds the
     * conversation. For a stored conversation, it compares the stored participants with the new
     * list and posts a PersonChange message only when the comparison text is non-empty.
     */
    private static void OpenMessageView(String conversationId, String title, List<Long> participantIds, CType ctype) {
        MessageView.Start(conversationId, title, participantIds, MessageListView.GetMessageNavigation(), ctype);
        if (ConversationDao.QueryWithId(conversationId) == null) {
            return;
        }
        ImConversation conv = ImManage.Instance().GetConversationById(conversationId, participantIds, title, ctype);
        String changeMessage = ManageContactGroup.GetParticipantsInfo(conv.GetParticipants(), participantIds, conv.ConversationType);
        if (changeMessage != null && changeMessage.length() > 0) {
            // The message is built on a new ImConversation made from participantIds, while the
            // send goes through the stored conversation conv.
            ImMessage imMessage = new ImConversation(participantIds).BuildMessage(conversationId, "人员改变", MediaType.PersonChange);

            // When not logged on, the message is not sent. Its state is set to SendFailed and
            // persisted under its Mid.
            if (ImManage.Instance().isLogon())
                ImManage.Instance().getServerSession().SendMessage(conv, imMessage, participantIds);
            else {
                imMessage.State = MessageState.SendFailed;
                ImMessageDao.SetMessageState(imMessage.Mid, imMessage.State);
            }
        }
    }
}
