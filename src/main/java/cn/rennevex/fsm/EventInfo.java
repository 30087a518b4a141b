package cn.rennevex.fsm;

/**
 * One event queued for a StateMachine: the event id and the status it came with (-1: none).
 */
public class EventInfo<EventType>
{
    private final EventType messageId;
    private final int status;

    public EventInfo(EventType messageId, int status)
    {
        this.messageId = messageId;
        this.status = status;
    }

    public EventType getMessageId()
    {
        return messageId;
    }

    public int getStatus()
    {
        return status;
    }
}
