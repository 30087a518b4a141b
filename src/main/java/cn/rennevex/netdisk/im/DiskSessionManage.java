/*
 * Keeps one shared manager for the disk server link and takes the UDT socket callbacks for it.
 * ConnectServer drops any old link, then opens a candidate session for each server address and
 * sends each one a Connect event. The first candidate whose socket reports send-ready becomes
 * serverSession, and all other candidates are marked for deallocation. Later data and disconnect
 * callbacks go to serverSession only when the socket handle matches. The candidate list doubles as
 * the lock that orders these steps, and getServerSession hands back a placeholder while no session
 * has been chosen.
 */
package cn.rennevex.netdisk.im;

import android.text.TextUtils;
import android.util.Log;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ServerAddressManage;
import cn.rennevex.im.SessionEvent;
import cn.rennevex.model.ServerAddress;
import cn.rennevex.util.UdtHandler;
import cn.rennevex.util.UdtHelper;
import cn.rennevex.util.Util;

import im.ImStatus;

import java.util.ArrayList;
import java.util.List;

public class DiskSessionManage implements UdtHandler {

    public boolean isConnected() {

        return isConnected;
    }

    private static DiskSessionManage gInstance = null;
    public static DiskSessionManage Instance() {
        if (gInstance == null) {
            gInstance = new DiskSessionManage();
        }
        return gInstance;
    }

    /**
     * The UDT worker runs on its own new thread, so Start returns right away.
     */
    public void Start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UdtHelper.RunUdtWorker();
            }
        }).start();
    }
    public void Stop() {
        UdtHelper.StopUdtWorker();
    }
    @Override
    public void OnDataReceived(int sockfd, byte[] data, int len) {
        // Data for any socket other than the chosen session's is ignored, and that includes all
        // data that arrives before a session is chosen.
        try {
            if (serverSession != null && sockfd == serverSession.getHandle()) {
                serverSession.OnDataReceived(data, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void OnSendReady(int sockfd) {
        try {
            synchronized (m_ServerSessions) {
                boolean bFind = false;
                // The matching candidate is removed while the for-each is still running. This
                // works only because the loop breaks right after; if the loop carried on, the
                // iterator would throw ConcurrentModificationException.
                for(DiskServerSession session : m_ServerSessions) {
                    if (session.getHandle() == sockfd) {
                        bFind = true;
                        Log.i("diskim", String.format("[%d] this session OnSendReady", sockfd));
                        serverSession= session;
                        m_ServerSessions.remove(serverSession);
                        session.SendReady();
                        break;
                    }
                }
                // Once one candidate has won, the rest are torn down. For example, if the LAN and
                // WAN sessions both connect, the first one to report send-ready is kept and the
                // other is deallocated.
                if (bFind) {
                    //销毁未使用session
                    for (DiskServerSession session2 : m_ServerSessions) {
                        session2.setDeallocState();
                    }
                    m_ServerSessions.clear();
                }

                // When no candidate matches, the send-ready is passed to the session already
                // chosen, whatever the sockfd is.
                if (!bFind && serverSession != null) {
                    serverSession.SendReady();
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void OnDisconnected(int sockfd) {
        try {
            // The socket is released before the handle check, so it is freed even when it does not
            // belong to the chosen session.
            UdtHelper.Disconnect(sockfd);
            if (sockfd == serverSession.getHandle()) {
                serverSession.OnDisconnected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public Object OnGetContext() {
        return null;
    }
    @Override
    public void SetContext(Object obj) {

    }

    private boolean isLogon;

    /**
     * Logging off also resets m_Status to OffLine; logging on leaves m_Status as it is.
     */
    void setLogon(boolean value) {
        if (isLogon != value) {
            isLogon = value;
            if (!isLogon) {
                m_Status = ImStatus.OffLine;
            }
        }
    }

    public boolean isLogon() {
        return isLogon;
    }
    private boolean isConnected;

    void setConnected(boolean value) {
        if (isConnected != value) {
            isConnected = value;
        }
    }

    /**
     * Candidate sessions that are waiting for their first send-ready. The list is also the lock
     * for choosing a session.
     */
    private final List<DiskServerSession> m_ServerSessions = new ArrayList<>();

    /**
     * The session that won the race in OnSendReady; it stays null until a win and again after
     * DisconnectServer.
     */
    private DiskServerSession serverSession;
    /**
     * Callers always get a non-null session here, because nullSession stands in when none is
     * chosen.
     */
    public DiskServerSession getServerSession() {
        if (serverSession != null) {
            return  serverSession;
        }
        return nullSession;
    }

    ImStatus m_Status = ImStatus.OffLine;

    public void ConnectServer() {
        synchronized (m_ServerSessions) {
            // DisconnectServer takes the same lock again, which is allowed because Java monitors
            // are reentrant. Every earlier session is torn down before the new candidates are
            // added.
            DisconnectServer();
            // When Util.isEcmHp() is true, ServerAddressManage supplies the addresses through its
            // callback.
            if (Util.isEcmHp()) {
                ServerAddressManage.getInstance().connect(new ServerAddressManage.IServerAddressCallback() {
                    @Override
                    public void result(List<ServerAddress> serverAddresses) {
                        for (ServerAddress address : serverAddresses) {
                            DiskServerSession session = new DiskServerSession(address.ip, address.port);
                            m_ServerSessions.add(session);
                            session.PutMessage(SessionEvent.Connect);
                        }
                    }
                });
            } else {
                // Otherwise the LAN address is added first and the WAN address second. A host left
                // empty is skipped: with only a WAN host set, there is one candidate; with neither
                // set, none.
                String diskLanServer = ClientConfigDao.getNetDiskIpxLanServer();
                int diskLanPort = ClientConfigDao.getNetDiskIpxLanPort();
                String diskWanServer = ClientConfigDao.getNetDiskIpxWanServer();
                int diskWanPort = ClientConfigDao.getNetDiskIpxWanPort();
                List<ServerAddress> list = new ArrayList<>();
                if (!TextUtils.isEmpty(diskLanServer)) {
                    list.add(new ServerAddress(diskLanServer, String.valueOf(diskLanPort)));
                }
                if (!TextUtils.isEmpty(diskWanServer)) {
                    list.add(new ServerAddress(diskWanServer, String.valueOf(diskWanPort)));
                }

                for (ServerAddress address : list) {
                    DiskServerSession session = new DiskServerSession(address.ip, address.port);
                    m_ServerSessions.add(session);
                    session.PutMessage(SessionEvent.Connect);
                }
            }
        }
    }

    public void DisconnectServer() {
        // The chosen session is marked for deallocation and dropped before the candidates are.
        if (serverSession != null) {
            serverSession.setDeallocState();
            serverSession = null;
        }
        synchronized (m_ServerSessions) {
            for (DiskServerSession session : m_ServerSessions) {
                session.setDeallocState();
            }
            m_ServerSessions.clear();
        }
        // with no session left the disk is neither connected nor logged on (requests then get NotLogin)
        setConnected(false);
        setLogon(false);
    }

    /**
     * A placeholder built with the no-argument constructor and returned by getServerSession.
     */
    private DiskServerSession nullSession = new DiskServerSession();


}
