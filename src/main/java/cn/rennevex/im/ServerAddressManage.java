/*
 * Finds server addresses over UDP. connect sends "account|index|requestId" to each configured
 * address on mPort and starts one Receive thread per datagram. Each thread waits on the shared
 * socket for a reply. dataReceived keeps replies that start with this instance's request id,
 * parses the "ip:port" fields and passes the list to the stored callback. Status text goes to
 * ClientConfigDao and is announced through UpdateLoginStatusDelegate. The constructor registers
 * the shared instance, and close ends the socket.
 */
package cn.rennevex.im;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.event.UpdateLoginStatusDelegate;
import cn.rennevex.model.ServerAddress;
import cn.rennevex.util.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class ServerAddressManage {
    private final String TAG = ServerAddressManage.class.getSimpleName();

    /**
     * Receive timeout in milliseconds for every Receive thread. A timed-out thread ends silently
     * without a callback.
     */
    private int mTimeOut = 5000;
    private int mIndex;
    private String[] mAddresses = {"192.168.1.104", "192.168.1.103", "192.168.1.104",};
    private int mPort = 9090;

    private DatagramSocket mClient;
    /**
     * Generated once per instance, so every datagram from that instance carries the same id, and
     * replies with another id are dropped.
     */
    private String mRequestId;

    private IServerAddressCallback mAddressCallback;

    private static ServerAddressManage gInstance;

    /**
     * The constructor assigns gInstance itself, so creating the object here is enough to fill the
     * field returned below.
     */
    public static ServerAddressManage getInstance() {
        if (gInstance == null) {
            new ServerAddressManage();
        }
        return gInstance;
    }

    public ServerAddressManage() {
        gInstance = this;
        // If the socket cannot be created, mClient stays null and connect returns at once.
        try {
            // 1. 创建UDP客户端
            mClient = new DatagramSocket();
            mClient.setSoTimeout(mTimeOut);
            //生成本次请求id
            mRequestId = Util.generateGuid();
        } catch (SocketException e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    /**
     * 流程：
     * 查询是否有网络连接
     * 发送UDP数据报，并在回调中返回结果
     *
     * @param callback 地址获取回调
     */
    public void connect(IServerAddressCallback callback) {
        if (mClient == null) {
            return;
        }
        if (!Util.IsLanConnected() && !Util.IsMobileConnected()) {
            updateLogStatus("无网络连接");
            return;
        }
        // The callback is stored before any datagram is sent, so a reply read by a Receive thread
        // finds it set.
        mAddressCallback = callback;
        String account = ClientConfigDao.GetAccount();

        try {
            //for循环地址，分别发送
            for (String str : mAddresses) {
                //格式 account|index|guid
                byte[] msg = String.format("%s|%s|%s", account, mIndex, mRequestId).getBytes();
                //2. 将数据封装成一个包裹
                DatagramPacket packet = new DatagramPacket(msg, msg.length, InetAddress.getByName(str), mPort);
                //3. 发送包裹
                mClient.send(packet);
                //接受地址信息
                Receive receive = new Receive();
                new Thread(receive).start();
            }

            updateLogStatus("连接中...");

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    private void updateLogStatus(String status) {
        ClientConfigDao.SetLoginStatus(status);
        ClientConfigDao.SetLoginTime(Util.DateNowToString());
        //更新状态栏广播
        UpdateLoginStatusDelegate.updateLoginStatus();
    }

    public class Receive implements Runnable {

        @Override
        public void run() {
            try {
                byte[] getMsg = new byte[1024];
                //1. 创建包裹
                DatagramPacket packetGet = new DatagramPacket(getMsg, getMsg.length);
                //2. 接收服务器响应的数据
                mClient.receive(packetGet);
                //3. 读取数据
                String data = new String(packetGet.getData(), 0, packetGet.getLength());
                System.out.println("收到:" + data);
                //4. 处理数据
                dataReceived(data);
            } catch (SocketTimeoutException exception) {
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * 处理查询回来的数据
     * 数据格式：guid|ip:port|
     * ip:port|
     * ip:port|
     *
     * @param data
     */
    public void dataReceived(String data) {
        List<ServerAddress> addresses = new ArrayList<>();
        // For example, data "G|h1:80|h2:81|" with G equal to mRequestId splits to
        // ["G","h1:80","h2:81"], since split drops the trailing empty field. G has no colon and is
        // skipped, so two ServerAddress entries result. For "h1:80:90", only "80" is taken as the
        // port.
        String[] datas = data.split("\\|");
        for (int i = 0; i < datas.length; i++) {
            String addressStr = datas[i];
            //判断id与现在的id匹配不，初始匹配
            if (i == 0 && !addressStr.equals(mRequestId)) {
                return;
            }
            //添加到列表中
            if (addressStr.length() > 0 && addressStr.contains(":")) {
                String[] ipPort = addressStr.split(":");
                addresses.add(new ServerAddress(ipPort[0], ipPort[1]));
            }
        }
        //列表不空再回调
        if (addresses.size() == 0) {
            return;
        }
        if (mAddressCallback != null) {
            mAddressCallback.result(addresses);
        }
    }

    /**
     * 更新登录状态
     */
    public void disconnect() {
        // Records and announces the failure status only; the socket stays open.
        updateLogStatus("无法获取服务器地址");
    }

    public void close() {
        mClient.close();
    }

    public void addIndex() {
    }

    /**
     * Receives the parsed addresses on the Receive thread that read the reply, not on the caller's
     * thread.
     */
    public interface IServerAddressCallback {
        void result(List<ServerAddress> serverAddressList);
    }
}
