package cn.rennevex.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.rennevex.control.NavigationActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.netdisk.util.DialogUtil;

import im.AddUrlParameterRequest;
import im.AddUrlParameterResponse;
import im.KeyValue;
import im.MessageType;
import im.ResponseType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtility {

    // 用户详细
    public static String USER_DETAIL = "ecm://user/detail";
    // 服务号详细
    public static String SERVICE_NUMBER_DETAIL = "ecm://servicenumber/detail";

    /**
     * 替换url上的变量
     *
     */
    public static String HandleVariablesWithToken(String url) {
        // Uses URL encoding for the substituted values and appends the tokens, but makes no server
        // request and does no routing.
        return GetUrlWithTokens(HandleVariables(url));
    }

    /**
     * 替换url上的变量
     *
     */
    public static void HandleVariables(String url, IUrlCallBack callBack) {
        try {
            // A null or empty URL goes straight to the callback unchanged, with no substitution,
            // tokens or server request.
            if (TextUtils.isEmpty(url)) {
                callBack.HandlerEncrypt(url);
                return;
            }

            // Placeholders are substituted before the tokens are appended, so the appended token
            // text is never scanned for placeholders.
            String newUrl = GetUrlWithTokens(HandleVariables(url));
            DoUrlWithEncrypt(newUrl, callBack);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 替换url上的变量
     *
     */
    public static String HandleVariables(String url) {
        return HandleVariables(url, true);
    }

    /**
     * 替换url上的变量
     *
     */
    public static String HandleVariables(String url, boolean urlEncode) {


        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // Quick pre-check for any {[word]} placeholder, including {[]}; without one the URL is
        // returned as is, and no GUID is generated or config value read.
        Pattern p = Pattern.compile("\\{\\[\\w*\\]\\}");

        if (!p.matcher(url).find()) {
            return url;
        }

        // A single GUID per call feeds both {[sessionid]} and {[sessionhash]}, so the hash covers
        // the same id the URL carries.
        String sessionId = Util.generateGuid();
        // Matching is case-sensitive, which is why serverIp and serverip each get a replace. Only
        // user, LoginId, password and name go through quoteReplacement, so "$" or "\" in them is
        // kept literally. contactid and the server IP are never URL-encoded. Each hash is the hex
        // MD5 of "id|password". With urlEncode on, a name "a b" becomes "a+b". Placeholders not
        // listed here, such as {[e_x]}, stay in the URL for DoUrlWithEncrypt.
        return url.replaceAll("\\{\\[sessionid\\]\\}", valueEncoded(sessionId, urlEncode))
                .replaceAll("\\{\\[deviceid\\]\\}", valueEncoded(ClientConfigDao.GetUniqueId(), urlEncode))
                .replaceAll("\\{\\[user\\]\\}", Matcher.quoteReplacement(valueEncoded(ClientConfigDao.GetAccount(), urlEncode)))
                .replaceAll("\\{\\[LoginId\\]\\}", Matcher.quoteReplacement(valueEncoded(ClientConfigDao.GetLoginAccount(), urlEncode)))
                .replaceAll("\\{\\[password\\]\\}", Matcher.quoteReplacement(valueEncoded(ClientConfigDao.UserPassword.get(), urlEncode)))
                .replaceAll("\\{\\[name\\]\\}", Matcher.quoteReplacement(valueEncoded(ClientConfigDao.LastLogonContactName.get(), urlEncode)))
                .replaceAll("\\{\\[contactid\\]\\}", Integer.valueOf(ClientConfigDao.LastLogonContactId.get()).toString())
                .replaceAll("\\{\\[sessionhash\\]\\}", valueEncoded(Util.ToHexString(Util.Md5OfBuffer((sessionId + "|" + ClientConfigDao.UserPassword.get()).getBytes())), urlEncode))
                .replaceAll("\\{\\[devicehash\\]\\}", valueEncoded(Util.ToHexString(Util.Md5OfBuffer((ClientConfigDao.GetUniqueId() + "|" + ClientConfigDao.UserPassword.get()).getBytes())), urlEncode))
                .replaceAll("\\{\\[serverIp\\]\\}", ClientConfigDao.getCurrentServiceIp())
                .replaceAll("\\{\\[serverip\\]\\}", ClientConfigDao.getCurrentServiceIp());

    }

    /**
     * With urlEncode on, applies UTF-8 form encoding: "a b/c" becomes "a+b%2Fc". If that encoding
     * is rejected, the raw value is returned.
     */
    public static String valueEncoded(String value, boolean urlEncode) {
        if (urlEncode) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    /**
     * 解析url中需要加密的内容
     *
     * @param url      待解析的url
     * @param callBack URL操作回调
     */
    private static void DoUrlWithEncrypt(String url, final IUrlCallBack callBack) {
        Pattern p = Pattern.compile("\\{\\[e_\\w*\\]\\}|^ecm://|^ecms://|\\{\\[ecm_\\w*\\]\\}");
        if (p.matcher(url).find()) {
            AddUrlParameterRequest request = new AddUrlParameterRequest();
            request.url = url;

            ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.AddUrlParameter, request, 0);
            // Send is asynchronous, so routing happens later in SendFinished, after
            // DoUrlWithEncrypt has already returned.
            ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
                public void SendFinished(ResponseType responseType, Object object) {
                    if (responseType == ResponseType.Success) {
                        AddUrlParameterResponse response = (AddUrlParameterResponse) object;

                        if (response.url.startsWith("ecms://")) {
                            Util.Alert("服务器解析失败", "");
                        } else {
                            HandleCallBackUrl(response.url, callBack);
                        }
                    } else {
                        HandleCallBackUrl(url, callBack);
                    }
                }
            });
        } else {
            HandleCallBackUrl(url, callBack);
        }
    }

    private static void HandleCallBackUrl(String url, IUrlCallBack callBack) {
        if (url.startsWith("ecms://")) {
            Util.Alert("无法连接服务器，解析失败", "");
        } else if (url.startsWith("ecm://")) {
            HandleEcmCustomUrl(url);
        } else {
            callBack.HandlerEncrypt(url);
        }
    }

    /**
     * 处理ecm://打头的url
     */
    public static void HandleEcmCustomUrl(String url) {

        // Uses contains, not startsWith. An absent "user" query parameter gives a null account to
        // the lookup.
        if (url.contains(UrlUtility.USER_DETAIL)) {
            Uri uri = Uri.parse(url);
            String account = uri.getQueryParameter("user");

            // An unknown account only shows a toast and opens nothing.
            if (ContactDao.GetContactByAccount(account) == null) {
                DialogUtil.toastMsg("该用户不存在");
                return;
            }

            IntentUtil.startContactDetailView(account);
        } else if (url.contains(SERVICE_NUMBER_DETAIL)) {
            Uri uri = Uri.parse(url);
            String serverNumberId = uri.getQueryParameter("serviceId");

            if (ServiceNumberDao.GetServiceNumberByServiceID(serverNumberId) == null) {
                DialogUtil.toastMsg("该服务号不存在!!");
                return;
            }

            // NavigationActivity reads the "cn.rennevex.navigation" extra to pick the screen, here
            // "ServiceNumberDetail", with the id in "serviceNumId".
            Intent intent1 = new Intent(Util.getContext(), NavigationActivity.class);
            intent1.putExtra("cn.rennevex.navigation", "ServiceNumberDetail");
            intent1.putExtra("serviceNumId", serverNumberId);
            Util.getContext().startActivity(intent1);

        }
    }


    /**
     * Joins with "&" if the URL already has a "?", else with "?". For example, "h/p?a=1" plus
     * "k=v" gives "h/p?a=1&k=v". Empty tokens leave the URL unchanged.
     */
    static String GetUrlWithTokens(String url) {
        String tokens = GetUrlTokens();
        if (tokens.length() != 0) {
            if (url.contains("?")) {
                url += "&" + tokens;
            } else {
                url += "?" + tokens;
            }
        }
        return url;
    }

    /**
     * 获得第三方登陆token
     *
     *
     */
    public static String GetUrlTokens() {
        ArrayList<KeyValue> tokens = ImManage.Instance().getServerSession().getLoginTokens();
        if (tokens == null || tokens.size() == 0) {
            return "";
        }

        String urlTokens = "";

        for (KeyValue pair : tokens) {
            // Only keys with the "ThirdParty:" prefix are used; substring(11) strips those 11
            // characters. Key "ThirdParty:sso" with value "a b" yields "sso=a+b". Values are
            // encoded but keys are not, and an entry whose encoding fails is skipped.
            if (pair.key.startsWith("ThirdParty:")) {
                if (urlTokens.length() == 0) {
                    try {
                        urlTokens = pair.key.substring(11) + "=" + URLEncoder.encode(pair.value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        urlTokens += "&" + pair.key.substring(11) + "=" + URLEncoder.encode(pair.value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return urlTokens;
    }

    /**
     * Receives the final URL once it needs no server work or no longer carries an ecm/ecms scheme.
     */
    public interface IUrlCallBack {
        public void HandlerEncrypt(String url);
    }


}
