/*
 * Holds one state of the machine: its id, optional per-state enter and exit hooks, and an ordered
 * list of outgoing transitions that StateMachine scans in insertion order.
 */
package cn.rennevex.fsm;

import java.util.ArrayList;
import java.util.List;

//   状态类
public class State<StateType, EventType>
{
    private StateType id;

    /**
     * This field is package-private so that StateMachine can call the hooks directly, and it stays
     * null when the one-argument constructor is used.
     */
    TransitionDelegate<StateType, EventType> delegate;

    private StateMachine<StateType, EventType> machine;

    // 该状态支持的转移
    private List<Transition<StateType, EventType>> transitions = new ArrayList<Transition<StateType, EventType>>();

    public State(StateType id, TransitionDelegate<StateType, EventType> delegate)
    {
        this.id = id;
        this.delegate = delegate;
    }
    public State(StateType id)
    {
        this.id = id;
    }

    public List<Transition<StateType, EventType>> getTransitions()
    {
        return transitions;
    }

    public void setId(StateType id)
    {
        this.id = id;
    }

    public StateType getId()
    {
        return id;
    }

    //   增加转移类
    public void AddTransition(Transition<StateType, EventType> trans)
    {
        // getMachine() is null until StateMachine.AddState registers this state, and AddState then
        // re-points every transition. Transitions may therefore be added before or after the state
        // joins a machine.
        transitions.add(trans);
        trans.setMachine(getMachine());
    }

    public void setMachine(StateMachine<StateType, EventType> machine)
    {
        this.machine = machine;
    }

    public StateMachine<StateType, EventType> getMachine()
    {
        return machine;
    }
}
