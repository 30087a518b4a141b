/*
 * Describes one outgoing edge of a state: the triggering event, an optional status filter and the
 * id of the target state. The status defaults to -1, which StateMachine treats as matching any
 * message status.
 */
package cn.rennevex.fsm;

//   转变类
public class Transition<StateType, EventType>
{
    private StateType nextState;
    private EventType event;
    private int status = -1;
    private StateMachine<StateType, EventType> machine;
    public Transition(EventType event, int status, StateType nextState)
    {
        this.event = event;
        this.status = status;
        this.nextState = nextState;
    }
    /**
     * Leaving the status at -1 makes this transition fire for its event whatever status the
     * message carries.
     */
    public Transition(EventType event, StateType nextState)
    {
        this.event = event;
        this.nextState = nextState;
    }

    public void setEvent(EventType event)
    {
        this.event = event;
    }

    public EventType getEvent()
    {
        return event;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    public void setNextState(StateType nextState)
    {
        this.nextState = nextState;
    }

    public StateType getNextState()
    {
        return nextState;
    }
    /**
     * The machine is set only by State.AddTransition and StateMachine.AddState, which is why these
     * accessors are package-private.
     */
    void setMachine(StateMachine<StateType, EventType> machine)
    {
        this.machine = machine;
    }
    StateMachine<StateType, EventType> getMachine()
    {
        return machine;
    }
}
