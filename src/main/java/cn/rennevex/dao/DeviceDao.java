/*
 * Keeps a process-wide, in-memory cache of the logged-on account's devices, both as an ordered
 * list for display and as a map of online devices keyed by uid. refresh() asks the server for the
 * full device list and rebuilds both collections in the send callback, while update() merges
 * device changes into them. Both paths re-sort with CustomComparator and fire the DeviceChange UI
 * event so views can re-read devices() and OnLine(). refresh() or devices() must run before
 * update(), since only they create the collections.
 */
package cn.rennevex.dao;

import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.model.Contact;

import im.DeviceInfo;
import im.ImStatus;
import im.MessageType;
import im.QueryDevicesRequest;
import im.QueryDevicesResponse;
import im.ResponseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DeviceDao {

    /**
     * Created on the first instance() call and reused afterwards.
     */
    static private DeviceDao g_Instance;
    /**
     * Online devices first, each group ordered by most recent lastLogon.
     */
    private List<DeviceInfo> m_Devices;
    /**
     * Holds at most one entry per uid; its size is what OnLine() reports.
     */
    private HashMap<String, DeviceInfo> m_OnLine;

    static public DeviceDao instance() {
        if (g_Instance == null)
            g_Instance = new DeviceDao();
        return g_Instance;
    }

    public void refresh() {

        // Without a logged-on contact that has an account there is nothing to query, so the cache
        // is left unchanged.
        int lastLogonContactId = ClientConfigDao.LastLogonContactId.get();
        Contact self = ContactDao.getContact(lastLogonContactId);
        if (self == null || self.getAccount() == null) return;

        // Both collections are always created together, so a null list also means a null map.
        if (m_Devices == null) {
            m_OnLine = new HashMap<String, DeviceInfo>();
            m_Devices = new ArrayList<DeviceInfo>();
        }

        QueryDevicesRequest request = new QueryDevicesRequest(self.getAccount());
        ImManage.SerializeResult res = ImManage.Instance().SerializeRequest(MessageType.QueryDevices,request,0);
        ImManage.Instance().getServerSession().Send(res, new ImSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType responseType, Object response) {
                // A non-success response keeps the previous cache and fires no event.
                if(responseType == ResponseType.Success) {
                    m_Devices.clear();
                    m_OnLine.clear();

                    QueryDevicesResponse res = (QueryDevicesResponse)response;
                    List<DeviceInfo> devices = res.devices;

                    // Sorting before filling the map means that, when a uid appears online more
                    // than once, the device with the latest lastLogon is the one kept.
                    Collections.sort(devices,new CustomComparator());

                    for (DeviceInfo device : devices) {
                        if(device.status != ImStatus.OffLine && !m_OnLine.containsKey(device.uid))
                            m_OnLine.put(device.uid,device);
                        m_Devices.add(device);
                    }

                    UiEventManager.DeviceChange.Fire(EventArgs.Empty);
                }
            }
        });
    }

    /**
     * Merges changed devices one at a time: a cached uid is removed and, unless flagged removed,
     * re-inserted with the new data, while an unknown uid is added. Online devices are entered in
     * m_OnLine and offline ones dropped from it. Because the list is re-sorted after each device,
     * the insert positions only hold until that sort.
     */
    public void update(List<DeviceInfo> devices) {
        for (DeviceInfo device : devices) {
            boolean isUpdate = false;
            for (int i = 0; i < m_Devices.size(); i++) {
                if (m_Devices.get(i).uid.equals(device.uid)) {

                    if(device.removed) {
                        m_Devices.remove(i);
                        m_OnLine.remove(device.uid);
                    }
                    else {
                        m_Devices.remove(i);

                        // Clear the stale online entry first; it is put back below only if the new
                        // status is not OffLine.
                        if(m_OnLine.containsKey(device.uid))
                            m_OnLine.remove(device.uid);

                        if(device.status != ImStatus.OffLine){
                            m_Devices.add(0,device);

                            if(!m_OnLine.containsKey(device.uid))
                                m_OnLine.put(device.uid, device);
                        }
                        else
                            m_Devices.add(i, device);
                    }

                    isUpdate = true;

                    break;
                }
            }

            // No cached device had this uid, so it is treated as new.
            if(!isUpdate) {

                if(device.status != ImStatus.OffLine){
                    m_Devices.add(0,device);

                    if(!m_OnLine.containsKey(device.uid))
                        m_OnLine.put(device.uid, device);
                }
                else
                    m_Devices.add(device);
            }

            // The sort and the event run once per incoming device, not once per batch.
            Collections.sort(m_Devices,new CustomComparator());
            UiEventManager.DeviceChange.Fire(EventArgs.Empty);
        }
    }

    /**
     * Number of distinct uids with a non-offline device; zero before any refresh.
     */
    public int OnLine() {
        if (m_OnLine == null)
            m_OnLine = new HashMap<String, DeviceInfo>();

        return m_OnLine.size();
    }

    /**
     * Returns a copy holding at most the first 10 cached devices, so changing it leaves the cache
     * alone; with 14 cached devices, the 10 that sort first are returned.
     */
    public List<DeviceInfo> devices() {
        if (m_Devices == null) {
            m_OnLine = new HashMap<String, DeviceInfo>();
            m_Devices = new ArrayList<DeviceInfo>();
        }

        List<DeviceInfo> list = new ArrayList<>();
        list.addAll(m_Devices);
        if(list.size() > 10)
            list = list.subList(0,10);
        return list;
    }

    /**
     * Puts any status other than OffLine before OffLine, and within the same group the newest
     * lastLogon first, since the last compareTo swaps the arguments to sort descending.
     */
    class CustomComparator implements Comparator<DeviceInfo> {
        @Override
        public int compare(DeviceInfo d1, DeviceInfo d2) {
            if(d1.status != ImStatus.OffLine && d2.status == ImStatus.OffLine)
                return -1;
            else if(d1.status == ImStatus.OffLine && d2.status != ImStatus.OffLine)
                return 1;
            else
                return d2.lastLogon.compareTo(d1.lastLogon);
        }
    }
}
