/*
 * Machine-wide callbacks: OnEvent sees each handled event first and returns true to consume it,
 * OnExit and OnEnter wrap every state change including SetState, and OnTimer reports an expired
 * timer.
 */
package cn.rennevex.fsm;

//   状态机器的代理接口
public interface StateMachineDelegate<StateType, EventType>
{
    public void OnEnter(StateMachine<StateType, EventType> machine,
                        StateType state, Transition<StateType, EventType> transition);
    public void OnExit(StateMachine<StateType, EventType> machine,
                       StateType state, Transition<StateType, EventType> transition);
    public boolean OnEvent(StateMachine<StateType, EventType> machine, EventType event);
    public void OnTimer(StateMachine<StateType, EventType> machine);
}
