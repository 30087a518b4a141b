/*
 * Sends network-disk directory requests over the IM server session and routes their responses.
 * SendDirectory copies a Directory into an AddDirRequest, serializes it through ImManage as an
 * AddDir message and sends it on the server session. HandleNetDiskResponse dispatches responses by
 * request type, and any exception there is printed instead of propagated. The single instance is
 * created eagerly in the static field.
 */
package cn.rennevex.im;

import ND.AddDirRequest;
import ND.Directory;

import cn.rennevex.dao.ClientConfigDao;

import im.MessageType;
import im.ResponseMessageHeader;

public class NetDiskImSession {
    static NetDiskImSession g_Instance = new NetDiskImSession();
    public static NetDiskImSession Instance(){
        return g_Instance;
    }

    public void HandleNetDiskResponse(Object ret, ResponseMessageHeader messageHeader) {
        try {
            // Only AddDir is dispatched; responses of any other request type fall through with no
            // action.
            switch (messageHeader.RequestType) {
                case AddDir:
                    OnAddDirResponse(ret);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void SendDirectory(Directory directory){
        AddDirRequest addDirRequest = new AddDirRequest();
        addDirRequest.did = directory.did;
        addDirRequest.name = directory.name;
        addDirRequest.parent = directory.parent;
        addDirRequest.validTime = directory.validTime;

        // The root is the last logged-on contact id as a string, so a login must have stored that
        // id before this is called.
        addDirRequest.root = String.valueOf(ClientConfigDao.LastLogonContactId.get());

        ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.AddDir, addDirRequest, 0);
        ImManage.Instance().getServerSession().Send(result);
    }


    private void OnAddDirResponse(Object obj){

    }

    private void OnAddDirReceived(AddDirRequest addDirRequest){

    }


}
