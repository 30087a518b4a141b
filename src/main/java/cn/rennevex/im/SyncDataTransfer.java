/*
 * Downloads incremental sync data for one data type over a UDT connection and hands each received
 * package file to SyncDataManager. Initialize connects, and the first send-ready callback sends a
 * GetSyncDateLog request. A successful reply starts a loop driven by m_Status: collect a 16-byte
 * header, append that unit's bytes to a package file, then read the next header. All incoming
 * bytes enter through OnDataReceived, which routes them by status. Bytes left over from one stage
 * are fed back into it for the next stage. A header whose from and to values are equal ends the
 * transfer with a one-byte reply and a disconnect.
 */
package cn.rennevex.im;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.LogVersionDao;
import cn.rennevex.update.SyncDataManager;
import cn.rennevex.util.UdtHandler;
import cn.rennevex.util.UdtHelper;
import cn.rennevex.util.Util;

import im.DataVersionType;
import im.MessageType;
import im.ResponseMessageHeader;
import im.ResponseType;
import im.SyncDataRequest;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

public class SyncDataTransfer extends ImSession implements UdtHandler
{
    /**
     * Drives OnDataReceived and OnSendReady; starting at Connecting means only the first
     * send-ready event sends the request.
     */
    SyncDataTransferStatus m_Status = SyncDataTransferStatus.Connecting;
    /**
     * Header bytes collected so far into m_Header; a header may arrive split across reads, so the
     * count persists between calls.
     */
    int m_HeaderLen = 0;
    byte[] m_Header = new byte[16];

    /**
     * Set once a full header is read; m_From also names the package file, so each unit goes to its
     * own file.
     */
    int m_From = 0;
    int m_To = 0;
    private int m_UnitLength;

    int m_Start = 0;
    /**
     * Bytes of the current unit already written, reset to 0 when the unit completes.
     */
    int m_FinishedLength = 0;

    DataVersionType m_DataType;
    int m_FromVersion;
    /**
     * Read once at construction and used in package file names.
     */
    private int m_DataVersion;

    public SyncDataTransfer(SyncDataRequest sdr)
    {
        m_DataType = sdr.type;
        m_FromVersion = sdr.fromVersion;
        m_DataVersion = LogVersionDao.GetDataVersion();
    }

    public void Initialize()
    {
        // Only opens the connection; the request is sent later, from OnSendReady.
        Connect();

    }

    private void SendRequest()
    {
        // Reports how many bytes the package file already holds, with a negative size clamped to
        // 0; m_From is still 0 at this point, so this is the unit-0 file.
        int len = (int) Util.FileSize(GetPackagePath());
        if (len < 0)
        {
            len = 0;
        }

        SyncDataRequest sdr = new SyncDataRequest(ClientConfigDao.GetUniqueId(),
                m_FromVersion, len, m_DataType);

        ImManage.SerializeResult sr = ImManage.Instance().SerializeRequest(
                MessageType.GetSyncDateLog, sdr, 0);

        UdtHelper.Send(getHandle(), sr.getData(), 0, sr.getDataLength());
    }

    private void Connect()
    {
        // Passes this instance as the UdtHandler, so the connection's callbacks come back here.
        setHandle(UdtHelper.ConnectServer(ClientConfigDao.getCurrentServiceIp(),
                ClientConfigDao.getCurrentServerPort(), this));
    }

    @Override
    protected void BuildStateMachine()
    {
    }

    @Override
    public void OnDataReceived(int udtHandle, final byte[] data, final int dataLength)
    {
        OnDataReceived(data, 0, dataLength);

    }

    private void HandleStreamHead(byte[] data, int start, int len)
    {
        // Copies only the bytes still missing from the 16-byte header; if len exceeds stepLen the
        // header is now complete, so the remaining bytes are unit data for WriteStream.
        int stepLen = Math.min(16 - m_HeaderLen, len);
        for (int i = 0; i < stepLen; i++)
        {
            m_Header[m_HeaderLen + i] = data[start + i];
        }
        m_HeaderLen += stepLen;

        if (m_HeaderLen == 16)
        {
            // Four little-endian ints at offsets 0, 4, 8 and 12.
            m_From = ReadInt(m_Header, 0);
            m_To = ReadInt(m_Header, 4);
            m_Start = ReadInt(m_Header, 8);
            m_UnitLength = ReadInt(m_Header, 12);

            m_Status = SyncDataTransferStatus.ReceivingStream;
            m_HeaderLen = 0;

            // Equal from and to marks the end: one zero byte is sent, the connection closed, and
            // no bytes after this header are processed.
            if (m_From == this.m_To)// finished
            {
                m_Status = SyncDataTransferStatus.Finished;

                byte[] buffer = { 0 };

                UdtHelper.Send(getHandle(), buffer, 0, buffer.length);

                Disconnect();

                return;
            }
        }

        if (len > stepLen)
        {
            WriteStream(data, start + stepLen, len - stepLen);
        }
    }

    private String GetPackagePath()
    {
        return Util.getCurrentEnterprisePath("inc/" + GetPackageName());
    }

    private String GetPackageName()
    {
        // For example, data version 5, type value 2 and m_From 7 give 5_2_7.incpackage under the
        // inc directory.
        return String.format("%s_%s_%s.incpackage", m_DataVersion,
                m_DataType.getValue(), m_From);
    }

    void WriteStream(byte[] data, int start, int len)
    {
        String desFile = GetPackagePath();
        try
        {
            // If desFile contains directories that don't exist,
            // automatically create them.
            //
            Util.CreateFileDir(desFile);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        try
        {

            // Opened in append mode, so a unit arriving over several reads builds up in one file.
            FileOutputStream out = new FileOutputStream(desFile, true);

            // Never writes past the end of the current unit: with m_UnitLength 100,
            // m_FinishedLength 90 and len 25, writeLen is 10.
            int writeLen = Math.min(len, m_UnitLength - m_FinishedLength);
            try
            {
                out.write(data, start, writeLen);
            }
            finally
            {
                out.close();
            }

            m_FinishedLength += writeLen;

            // Continuing that example, the unit completes and the file goes to SyncDataManager.
            // Status returns to ReceiveHead before the remaining 15 bytes are fed back, so they
            // are parsed as the next header.
            if (m_FinishedLength >= m_UnitLength)
            {
                m_FinishedLength = 0;
                m_Status = SyncDataTransferStatus.ReceiveHead;

                SyncDataManager.Instance().Execute(GetPackagePath());

                if (len > writeLen)
                {
                    OnDataReceived(data, start + writeLen, len - writeLen);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void OnSendReady(int udtHandle)
    {
        // Only a send-ready event while Connecting sends the request; later ones fall through.
        switch (m_Status)
        {
        case Connecting:

            m_Status = SyncDataTransferStatus.Connected;

            SendRequest();
            break;

        default:
            break;
        }
    }

    @Override
    public void SetContext(Object context)
    {
    }

    @Override
    public Object OnGetContext()
    {
        return null;
    }

    @Override
    public void PutMessage(SessionEvent sessionEvent)
    {
    }

    @Override
    protected void HandleResponse(TBinaryProtocol p)
    {
        ResponseMessageHeader rmh = new ResponseMessageHeader();
        try
        {
            rmh.read(p);
            switch (rmh.RequestType)
            {
            case GetSyncDateLog:
                if (rmh.Result == ResponseType.Success)
                {
                    m_Status = SyncDataTransferStatus.ReceiveHead;

                    // return rest data to manage
                    //
                    int restLen = m_Length - m_Position - m_PacketLength;
                    // restLen counts bytes in m_Buffer after this response packet; with status now
                    // ReceiveHead they are parsed as the start of the first stream header.
                    if (restLen > 0)
                    {
                        OnDataReceived(m_Buffer, m_Position + m_PacketLength, restLen);
                        // Moves m_Position past the bytes just handed over so they are not handled
                        // a second time.
                        m_Position += restLen;
                    }
                }
                else
                {
                    // Any other result closes the connection without reaching Finished, so
                    // OnDisconnected will not call Disconnected.
                    Disconnect();
                }
                break;

            default:
                break;
            }
        }
        catch (TException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Status decides whether bytes are a framed reply, header bytes or unit data; in the other
     * states they are ignored.
     */
    void OnDataReceived(byte[] data, int start, int len)
    {
        switch (m_Status)
        {
        case Connected:
            super.DataReceived(data, start, len);
            break;
        case ReceiveHead:
            HandleStreamHead(data, start, len);
            break;
        case ReceivingStream:
            WriteStream(data, start, len);
            break;
        default:
            break;
        }
    }

    private int ReadInt(byte[] buffer, int index)
    {
        int r = 0;
        for (int i = 0; i < 4; i++)
        {
            // Little-endian: bytes 0x10, 0x01, 0x00, 0x00 give 16 + 256 = 272.
            r += (buffer[i + index] & 0xff) << (i * 8);
        }
        return r;
    }

    private void SendFinished()
    {
        if (m_Status != SyncDataTransferStatus.Finished)
        {
            m_Status = SyncDataTransferStatus.Finished;
        }
    }

    @Override
    public void OnDisconnected(int udtHandle)
    {
        // Calls Disconnected only after a completed transfer; a disconnect in any other state does
        // nothing here.
        if (m_Status == SyncDataTransferStatus.Finished)
        {
            Disconnected();
        }
    }

}
